/*
 * Turns a private-key password into Base64 text of its triple-DES CBC encryption, and back. Key
 * and IV are fixed in the class, so decodePassword reverses any encodePassword output without
 * stored state.
 */
package com.brarator.olp.sdk.util;

import com.lsy.baselib.crypto.algorithm.DESede;
import com.lsy.baselib.crypto.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 私钥密码的加密与解密。加密结果为 Base64 文本，可直接写入 olp_sdk.properties。
 */
public class PasswordUtil {

	/**
	 * 加密密码用的三重DES密钥
	 */
	private static final byte[] KEY = "olp-sdk-private-key-pwd!".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Eight bytes, the DESede block size that CBC needs for its IV.
	 */
	private static final byte[] IV = new byte[8];

	/**
	 * 加密用户密码
	 */
	public static String encodePassword(String password) throws Exception {
		byte[] encrypted = DESede.encrypt(password.getBytes(StandardCharsets.UTF_8), KEY, IV);
		return new String(Base64.encode(encrypted), StandardCharsets.US_ASCII);
	}

	/**
	 * 解密 encodePassword 加密的密码
	 */
	public static String decodePassword(String encodedPassword) throws Exception {
		byte[] encrypted = Base64.decode(encodedPassword.getBytes(StandardCharsets.US_ASCII));
		return new String(DESede.decrypt(encrypted, KEY, IV), StandardCharsets.UTF_8);
	}
}
