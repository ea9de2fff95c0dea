/*
 * Loads a local certificate, an encrypted local private key and a remote certificate, then wraps
 * and unwraps messages. Each message gets a fresh DESede session key, RSA-encrypted for the
 * receiver. signAndEncryptMsg and decryptAndVerifySign form one pair, using a tagged layout with a
 * PKCS#7 signature inside the ciphertext. encryptMsg and decryptMsg form an unsigned pair that
 * passes the Base64 message and key separately. Keys and certificates are set only in init and
 * only read afterwards.
 */
package com.brarator.olp.sdk.security;

import com.brarator.olp.sdk.SDKConfig;
import com.brarator.olp.sdk.util.ByteUtil;
import com.brarator.olp.sdk.util.PasswordUtil;
import com.lsy.baselib.crypto.algorithm.DESede;
import com.lsy.baselib.crypto.algorithm.RSA;
import com.lsy.baselib.crypto.protocol.PKCS7Signature;
import com.lsy.baselib.crypto.util.Base64;
import com.lsy.baselib.crypto.util.CryptUtil;
import com.lsy.baselib.crypto.util.FileUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class SecurityService {
	private X509Certificate myCert = null;

	private X509Certificate remoteCert = null;

	private PrivateKey myPrivateKey = null;

	/**
	 * Takes the three paths and the key password from SDKConfig, then loads them as the other
	 * constructor does.
	 */
	public SecurityService() throws Exception {
		String myCertPath = SDKConfig.getConfig().getMyCertPath();
		String myPrivateKeyPath = SDKConfig.getConfig().getMyPrivateKeyPath();
		String myPrivateKeyPwd = SDKConfig.getConfig().getMyPrivateKeyPwd();
		String remoteCertPath = SDKConfig.getConfig().getRemoteCertPath();
		init(myCertPath, myPrivateKeyPath, myPrivateKeyPwd, remoteCertPath);
	}

	public SecurityService(String myCertPath, String myPrivateKeyPath,
			String myPrivateKeyPwd, String remoteCertPath) throws Exception {
		init(myCertPath, myPrivateKeyPath, myPrivateKeyPwd, remoteCertPath);
	}

	/**
	 * The password goes through PasswordUtil.decodePassword first, and each file must hold Base64
	 * text that is decoded before parsing; any failure propagates out of the constructor.
	 */
	private void init(String myCertPath, String myPrivateKeyPath,
			String myPrivateKeyPwd, String remoteCertPath) throws Exception {
		
		myPrivateKeyPwd = PasswordUtil.decodePassword(myPrivateKeyPwd);
		
		char[] keyPassword = myPrivateKeyPwd.toCharArray();
		byte[] myCert = FileUtil.read4file(myCertPath);
		byte[] myPrivateKey = FileUtil.read4file(myPrivateKeyPath);
		byte[] remoteCert = FileUtil.read4file(remoteCertPath);

		this.myCert = CryptUtil.generateX509Certificate(Base64.decode(myCert));
		this.remoteCert = CryptUtil.generateX509Certificate(Base64
				.decode(remoteCert));
		this.myPrivateKey = CryptUtil.decryptPrivateKey(Base64
				.decode(myPrivateKey), keyPassword);
	}

	/**
	 * Output layout is "<sessionkey>" + Base64 RSA-encrypted key + "</sessionkey>" followed by raw
	 * DESede ciphertext of "<signature>" + Base64 signature + "</signature>" + msg, which
	 * decryptAndVerifySign parses.
	 */
	public byte[] signAndEncryptMsg(byte[] msg) throws Exception {
		byte[] newMsg = null;

		byte[] signature = PKCS7Signature.sign(msg, myPrivateKey, myCert, null, false);

		String b64StrSignature = new String(Base64.encode(signature));
		byte[] signedMsg = ByteUtil.linkByteArrays(new StringBuilder("<signature>")
				.append(b64StrSignature).append("</signature>").toString()
				.getBytes(), msg);

		byte[] sessionKey = DESede.createKey(DESede.DESEDE_KEY_168_BIT);
		
		byte[] iv = new byte[8];

		byte[] encryptMsg = DESede.encrypt(signedMsg, sessionKey, iv);

		PublicKey pubKey = remoteCert.getPublicKey();
		// Only the holder of the private key matching the remote certificate can recover this
		// session key.
		byte[] encryptedKey = RSA.encrypt(sessionKey, pubKey.getEncoded());


		newMsg = ByteUtil.linkByteArrays("<sessionkey>".getBytes(), Base64
				.encode(encryptedKey), "</sessionkey>".getBytes(), encryptMsg);

		return newMsg;
	}

	/**
	 * The list holds the Base64 ciphertext at index 0 and the Base64 encrypted session key at
	 * index 1; decryptMsg takes them in that order.
	 */
	public List<byte[]> encryptMsg(byte[] msg) throws Exception {
		
		byte[] sessionKey = DESede.createKey(DESede.DESEDE_KEY_168_BIT);
		
		byte[] iv = new byte[8];

		byte[] encryptedMsg = DESede.encrypt(msg, sessionKey, iv);

		byte[] b64EncryptedMsg = Base64.encode(encryptedMsg);

		PublicKey pubKey = remoteCert.getPublicKey();
		byte[] encryptedKey = RSA.encrypt(sessionKey, pubKey.getEncoded());

		byte[] b64EncryptedKey = Base64.encode(encryptedKey);
		List<byte[]> list = new ArrayList<byte[]>(2);
		list.add(b64EncryptedMsg);
		list.add(b64EncryptedKey);
		return list;
	}

	/**
	 * Expects both arguments still Base64-encoded, as encryptMsg returns them; the session key is
	 * recovered with the local private key.
	 */
	public byte[] decryptMsg(byte[] encryptedMsg, byte[] encryptedKey)
			throws Exception {

		byte[] b64DecodeMsg = Base64.decode(encryptedMsg);
		byte[] b64DecodeKey = Base64.decode(encryptedKey);

		byte[] sessionSecretData = RSA.decrypt(b64DecodeKey,
				myPrivateKey.getEncoded());

		byte[] iv = new byte[8];
		byte[] platMsg = DESede.decrypt(b64DecodeMsg, sessionSecretData, iv);

		return platMsg;
	}

	public byte[] decryptAndVerifySign(byte[] msg) throws Exception {
		String sKey = null;
		byte[] byteSecretData = null;

		String openTag = "<sessionkey>";
		String closeTag = "</sessionkey>";

		// The key lies between the first "<sessionkey>" and the next "</sessionkey>"; every byte
		// after that close tag is ciphertext, and a missing tag throws before any decryption.
		int start = ByteUtil.indexOf(msg, openTag.getBytes(), 0);
		if (start != -1) {

			int end = ByteUtil.indexOf(msg, closeTag.getBytes(), start
					+ openTag.length());
			if (end != -1) {
				// Tag lengths counted in chars serve as byte offsets, which holds because the tags
				// are ASCII.
				byte[] bytesKey = new byte[end - start - openTag.length()];
				System.arraycopy(msg, start + openTag.length(), bytesKey, 0, end
						- start - openTag.length());
				sKey = new String(bytesKey);

				byteSecretData = new byte[msg.length - end - closeTag.length()];
				System.arraycopy(msg, end + closeTag.length(), byteSecretData,
						0, msg.length - end - closeTag.length());

			} else {
				throw new Exception("can't search closetag");
			}
		} else {
			throw new Exception("can't search opentag");
		}

		byte[] sessionSecretData = RSA.decrypt(Base64.decode(sKey
				.getBytes()), myPrivateKey.getEncoded());
		byte[] iv = new byte[8];
		byte[] platMsg = DESede.decrypt(byteSecretData, sessionSecretData, iv);

		String openTag2 = "<signature>";
		String closeTag2 = "</signature>";

		// Bytes before "<signature>" are ignored, and the bytes after "</signature>" are the
		// message that is verified and returned.
		int start2 = ByteUtil.indexOf(platMsg, openTag2.getBytes(), 0);
		if (start2 != -1) {

			int end2 = ByteUtil.indexOf(platMsg, closeTag2.getBytes(), start2
					+ openTag2.length());
			if (end2 != -1) {
				byte[] byteb64sign = new byte[end2 - start2 - openTag2.length()];
				System.arraycopy(platMsg, start2 + openTag2.length(),
						byteb64sign, 0, end2 - start2 - openTag2.length());

				byte[] byteDecodeMsg = new byte[platMsg.length - end2
						- closeTag2.length()];
				System.arraycopy(platMsg, end2 + closeTag2.length(),
						byteDecodeMsg, 0, platMsg.length - end2
								- closeTag2.length());

				// The signature is checked as detached against the extracted bytes with the remote
				// certificate's key, and a false result throws.
				boolean result = PKCS7Signature.verifyDetachedSignature(byteDecodeMsg,
						Base64.decode(byteb64sign), remoteCert
								.getPublicKey());

				if (!result) {
					throw new Exception("The signature verify failed.");
				}
				return byteDecodeMsg;
			} else {
				throw new Exception("can't search closetag");
			}
		} else {
			throw new Exception("can't search opentag");
		}

	}
}
