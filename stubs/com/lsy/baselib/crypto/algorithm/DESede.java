/*
 * Stand-in for the vendor crypto library com.lsy.baselib, which no registry serves: only the
 * members the SDK calls, done with the JDK's JCE.
 */
package com.lsy.baselib.crypto.algorithm;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES, CBC mode with PKCS#5 padding.
 */
public class DESede {

	public static final int DESEDE_KEY_168_BIT = 168;

	private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

	/**
	 * A new random key of the given size in bits, as bytes.
	 */
	public static byte[] createKey(int keySize) throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("DESede");
		generator.init(keySize);
		return generator.generateKey().getEncoded();
	}

	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, data, key, iv);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
