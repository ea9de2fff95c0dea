/*
 * Null-safe string checks. isNum accepts only ASCII digits, so "007" passes while "-1", "1.5" and
 * "" fail.
 */
package com.brarator.olp.sdk.util;

/**
 * 字符串工具
 */
public class Util {

	/**
	 * 字符串是否为空(null 或 "")
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字符串是否由一位或多位十进制数字组成
	 */
	public static boolean isNum(String str) {
		return !isEmpty(str) && str.chars().allMatch(c -> c >= '0' && c <= '9');
	}
}
