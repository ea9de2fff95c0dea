/*
 * Stand-in for the vendor crypto library com.lsy.baselib, which no registry serves: only the
 * members the SDK calls, done with the JDK's JCE.
 */
package com.lsy.baselib.crypto.algorithm;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding, keys given in their encoded forms.
 */
public class RSA {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Encrypts with an X.509-encoded public key.
	 */
	public static byte[] encrypt(byte[] data, byte[] publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
		return cipher.doFinal(data);
	}

	/**
	 * Decrypts with a PKCS#8-encoded private key.
	 */
	public static byte[] decrypt(byte[] data, byte[] privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
		return cipher.doFinal(data);
	}
}
