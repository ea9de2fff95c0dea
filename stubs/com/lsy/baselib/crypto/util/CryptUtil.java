/*
 * Stand-in for the vendor crypto library com.lsy.baselib, which no registry serves: only the
 * members the SDK calls, done with the JDK and BouncyCastle.
 */
package com.lsy.baselib.crypto.util;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public class CryptUtil {

	/**
	 * The certificate from its DER encoding.
	 */
	public static X509Certificate generateX509Certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	/**
	 * The private key from a DER, password-encrypted PKCS#8 key.
	 */
	public static PrivateKey decryptPrivateKey(byte[] encryptedKey, char[] password) throws Exception {
		BouncyCastleProvider provider = new BouncyCastleProvider();
		PKCS8EncryptedPrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(encryptedKey);
		return new JcaPEMKeyConverter().getPrivateKey(info.decryptPrivateKeyInfo(
				new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(provider).build(password)));
	}
}
