/*
 * Checks how the shared SDKConfig singleton loads key and certificate paths from the classpath or
 * from a file. The classpath values are restored after each test because other tests read the same
 * instance.
 */
package com.brarator.olp.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SDKConfigTest {

	private final SDKConfig config = SDKConfig.getConfig();

	@AfterEach
	public void reload() {
		config.loadPropertiesFromSrc();
	}

	@Test
	public void loadsTheKeyMaterialFromTheClasspath() {
		// Clearing the path first shows the load sets it again rather than keeping an earlier
		// value.
		config.setMyCertPath(null);
		config.loadPropertiesFromSrc();
		assertTrue(config.getMyCertPath().endsWith("/stubs/test.cer"));
		assertTrue(config.getRemoteCertPath().endsWith("/stubs/test.cer"));
		assertTrue(config.getMyPrivateKeyPath().endsWith("/stubs/test.key"));
	}

	@Test
	public void blankKeysAndMissingFilesKeepEarlierValues(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("config.properties");
		// The surrounding spaces are expected to be trimmed, and the empty value to leave the
		// earlier remote path in place.
		Files.write(file, (SDKConfig.SDK_MYCERT_PATH + "= /keys/my.cer \n" + SDKConfig.SDK_REMOTECERT_PATH + "=\n").getBytes());
		String remote = config.getRemoteCertPath();
		config.loadPropertiesFromPath(file.toString());
		assertEquals("/keys/my.cer", config.getMyCertPath());
		assertEquals(remote, config.getRemoteCertPath());

		config.loadPropertiesFromPath("no/such/olp_sdk.properties");
		assertEquals("/keys/my.cer", config.getMyCertPath());
	}
}
