/*
 * Checks byte search, tag value extraction and the password round trip on small literal inputs.
 */
package com.brarator.olp.sdk.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

public class UtilTest {

	@Test
	public void indexOfFindsTheFirstMatchAtOrAfterFrom() {
		byte[] src = "<a>1</a><a>2</a>".getBytes();
		assertEquals(0, ByteUtil.indexOf(src, "<a>".getBytes(), 0));
		// In "<a>1</a><a>2</a>" the first "<a>" at or after index 1 starts at 8.
		assertEquals(8, ByteUtil.indexOf(src, "<a>".getBytes(), 1));
		assertEquals(-1, ByteUtil.indexOf(src, "<b>".getBytes(), 0));
		// From 13 only 3 bytes remain, fewer than the 4 of "</a>", so the loop never runs (i must
		// stay at or below 12).
		assertEquals(-1, ByteUtil.indexOf(src, "</a>".getBytes(), 13));
	}

	@Test
	public void getValueReadsUnclosedMessagesAndGivesEmptyForAbsentElements() {
		byte[] xml = "<ROOT><retcode>AAAAAAA</retcode><retmsg></retmsg>".getBytes();
		assertArrayEquals("AAAAAAA".getBytes(), XMLUtil.getValue(xml, "retcode"));
		// An element that is present but empty, and one that is absent, both give an empty array.
		assertArrayEquals(new byte[0], XMLUtil.getValue(xml, "retmsg"));
		assertArrayEquals(new byte[0], XMLUtil.getValue(xml, "filekey"));
	}

	@Test
	public void passwordRoundTrip() throws Exception {
		String encoded = PasswordUtil.encodePassword("<your-password>");
		assertNotEquals("<your-password>", encoded);
		assertEquals("<your-password>", PasswordUtil.decodePassword(encoded));
	}
}
