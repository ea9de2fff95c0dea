/*
 * Round-trips messages through SecurityService and MutlUse's helpers with two key pairs, and
 * checks the errors for wrong keys and for missing tags. Tests that build SecurityService directly
 * reload SDKConfig first so it sees the classpath key paths.
 */
package com.brarator.olp.sdk.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarator.olp.sdk.SDKConfig;
import com.brarator.olp.sdk.mutluse.MutlUse;
import com.brarator.olp.sdk.util.ByteUtil;
import com.lsy.baselib.crypto.util.Base64;

import java.util.List;

import org.junit.jupiter.api.Test;

public class SecurityServiceTest {

	private static final String PASSWORD = "<your-password>";

	private static final String TEST_CER = "stubs/test.cer";

	private static final String TEST_KEY = "stubs/test.key";

	private static final String OTHER_CER = "src/test/resources/other.cer";

	private static final String OTHER_KEY = "src/test/resources/other.key";

	private final byte[] msg = "<ROOT><TranCode>test01</TranCode></ROOT>".getBytes();

	@Test
	public void configuredServiceReadsItsOwnSignedAndEncryptedMessage() throws Exception {
		SDKConfig.getConfig().loadPropertiesFromSrc();
		SecurityService ss = new SecurityService();
		assertArrayEquals(msg, ss.decryptAndVerifySign(ss.signAndEncryptMsg(msg)));
	}

	@Test
	public void anotherPairCannotDecryptOrForgeTheSignature() throws Exception {
		// The message is encrypted for OTHER_CER, so opening it with TEST_KEY must fail.
		byte[] forOther = MutlUse.signAndEncrypt(msg, TEST_CER, TEST_KEY, PASSWORD, OTHER_CER);
		assertThrows(Exception.class, () -> MutlUse.decryptAndVeriSign(forOther, TEST_CER, TEST_KEY, PASSWORD, TEST_CER));

		// This message is signed by the other pair and encrypted for TEST_CER. It decrypts with
		// TEST_KEY but verifies only when OTHER_CER is given as the sender's certificate.
		byte[] signedByOther = MutlUse.signAndEncrypt(msg, OTHER_CER, OTHER_KEY, PASSWORD, TEST_CER);
		Exception e = assertThrows(Exception.class,
				() -> MutlUse.decryptAndVeriSign(signedByOther, TEST_CER, TEST_KEY, PASSWORD, TEST_CER));
		assertEquals("The signature verify failed.", e.getMessage());
		assertArrayEquals(msg, MutlUse.decryptAndVeriSign(signedByOther, TEST_CER, TEST_KEY, PASSWORD, OTHER_CER));
	}

	@Test
	public void messagesWithoutTheirTagsAreRefused() throws Exception {
		SDKConfig.getConfig().loadPropertiesFromSrc();
		SecurityService ss = new SecurityService();
		// A plain message lacks the leading <sessionkey>. An open tag with no close tag gives the
		// second message instead.
		Exception e = assertThrows(Exception.class, () -> ss.decryptAndVerifySign(msg));
		assertEquals("can't search opentag", e.getMessage());
		e = assertThrows(Exception.class, () -> ss.decryptAndVerifySign("<sessionkey>abc".getBytes()));
		assertEquals("can't search closetag", e.getMessage());

		List<byte[]> unsigned = ss.encryptMsg(msg);
		// Builds a message from encryptMsg's parts: the key at index 1 inside sessionkey tags,
		// then the decoded body at index 0. It has no signature, so the next tag the parser seeks
		// is missing.
		byte[] noSignature = ByteUtil.linkByteArrays("<sessionkey>".getBytes(), unsigned.get(1), "</sessionkey>".getBytes(),
				Base64.decode(unsigned.get(0)));
		e = assertThrows(Exception.class, () -> ss.decryptAndVerifySign(noSignature));
		assertEquals("can't search opentag", e.getMessage());
	}
}
