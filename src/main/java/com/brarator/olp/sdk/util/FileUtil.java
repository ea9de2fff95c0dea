/*
 * Reads a whole file into memory or writes bytes to a path, with java.nio Files defaults, which
 * create or truncate the target.
 */
package com.brarator.olp.sdk.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件读写工具
 */
public class FileUtil {

	/**
	 * 读取整个文件
	 */
	public static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	/**
	 * 把数据写入文件，已有文件被覆盖
	 */
	public static void save2File(String path, byte[] data) throws IOException {
		Files.write(Paths.get(path), data);
	}
}
