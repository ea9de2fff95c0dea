/*
 * Takes an element's raw bytes by searching for its literal open and close tags.
 */
package com.brarator.olp.sdk.util;

/**
 * 报文取值工具：按标签名直接查找，不做 XML 解析，报文可以不完整
 */
public class XMLUtil {

	/**
	 * 取第一个 &lt;name&gt; 与其后 &lt;/name&gt; 之间的字节，元素不存在时返回空数组
	 */
	public static byte[] getValue(byte[] xml, String name) {
		byte[] openTag = ("<" + name + ">").getBytes();
		int start = ByteUtil.indexOf(xml, openTag, 0);
		if (start == -1) {
			return new byte[0];
		}
		start += openTag.length;
		// The close tag is searched from the value's start, so "<a></a>" gives an empty array. A
		// tag with attributes or spaces, like "<a x>", is not found.
		int end = ByteUtil.indexOf(xml, ("</" + name + ">").getBytes(), start);
		if (end == -1) {
			return new byte[0];
		}
		byte[] value = new byte[end - start];
		System.arraycopy(xml, start, value, 0, value.length);
		return value;
	}
}
