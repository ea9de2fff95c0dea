/*
 * Stand-in for the vendor crypto library com.lsy.baselib, which no registry serves: only the
 * members the SDK calls, done with BouncyCastle's CMS.
 */
package com.lsy.baselib.crypto.protocol;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * PKCS#7 (CMS) signed-data, SHA-256 with RSA.
 */
public class PKCS7Signature {

	/**
	 * A DER signed-data over data, carrying cert and any further certificates in chain; the content
	 * is left out (a detached signature) unless attach is true.
	 */
	public static byte[] sign(byte[] data, PrivateKey key, X509Certificate cert, X509Certificate[] chain,
			boolean attach) throws Exception {
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		certs.add(cert);
		if (chain != null) {
			certs.addAll(Arrays.asList(chain));
		}
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
		generator.addCertificates(new JcaCertStore(certs));
		return generator.generate(new CMSProcessableByteArray(data), attach).getEncoded(ASN1Encoding.DER);
	}

	/**
	 * True only when every signer of the detached signature signed exactly data with the pair of
	 * key.
	 */
	public static boolean verifyDetachedSignature(byte[] data, byte[] signature, PublicKey key) throws Exception {
		CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(data), signature);
		boolean verified = false;
		for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
			try {
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(key))) {
					return false;
				}
			} catch (CMSException | OperatorCreationException e) {
				return false;
			}
			verified = true;
		}
		return verified;
	}
}
