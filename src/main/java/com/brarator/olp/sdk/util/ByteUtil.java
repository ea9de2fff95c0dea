/*
 * Joins byte arrays end to end, and finds a byte sequence in an array by comparing it at each
 * start position in turn.
 */
package com.brarator.olp.sdk.util;

/**
 * 字节数组工具
 */
public class ByteUtil {

	/**
	 * 按顺序连接多个字节数组
	 */
	public static byte[] linkByteArrays(byte[]... arrays) {
		int len = 0;
		for (byte[] array : arrays) {
			len += array.length;
		}
		byte[] result = new byte[len];
		int pos = 0;
		for (byte[] array : arrays) {
			System.arraycopy(array, 0, result, pos, array.length);
			pos += array.length;
		}
		return result;
	}

	/**
	 * 从 from 开始查找 sub 在 src 中第一次出现的位置，找不到返回 -1
	 */
	public static int indexOf(byte[] src, byte[] sub, int from) {
		// A negative from starts at 0. An empty sub matches at from, and a from past src.length -
		// sub.length gives -1.
		for (int i = Math.max(from, 0); i <= src.length - sub.length; i++) {
			int j = 0;
			while (j < sub.length && src[i + j] == sub[j]) {
				j++;
			}
			if (j == sub.length) {
				return i;
			}
		}
		return -1;
	}
}
