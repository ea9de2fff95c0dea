/*
 * Stand-in for the vendor crypto library com.lsy.baselib, which no registry serves: only the
 * members the SDK calls, done with java.util.Base64.
 */
package com.lsy.baselib.crypto.util;

/**
 * Base64 in the standard alphabet, bytes in and out.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Line breaks, as key and certificate files have them, are skipped.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
