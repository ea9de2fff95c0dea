/*
 * Stand-in for the vendor crypto library com.lsy.baselib, which no registry serves: only the
 * members the SDK calls.
 */
package com.lsy.baselib.crypto.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	/**
	 * The whole file as bytes.
	 */
	public static byte[] read4file(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}
}
