/*
 * Exercises FileTransfer and MutlUse without a network. It covers Base64 of a local file, the
 * messages for empty, missing or out-of-folder files, and the upload XML, read through an
 * IProtocol that parses it.
 */
package com.brarator.olp.sdk.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarator.olp.sdk.mutluse.MutlUse;
import com.brarator.olp.sdk.protocol.IProtocol;
import com.lsy.baselib.crypto.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local rules of FileTransfer, and the request it builds, read by an XML parser as a server
 * reads it.
 */
public class FileTransferTest {

	@TempDir
	Path dir;

	@Test
	public void base64EncodesALocalFileAndRefusesAnEmptyOne() throws Exception {
		// Bytes 0 and 0xff make the round trip cover values that are not text.
		byte[] content = { 0, 1, 2, (byte) 0xff };
		Files.write(dir.resolve("a.jpg"), content);
		assertArrayEquals(content, Base64.decode(MutlUse.httpBase64encodeFile(dir.toString(), "a.jpg").getBytes()));

		Files.write(dir.resolve("empty.txt"), new byte[0]);
		// Protocol and last argument are null, so the empty-file check has to fail before either
		// is used.
		Exception e = assertThrows(Exception.class, () -> FileTransfer.uploadFile(dir.toString(), "empty.txt", null, null));
		assertEquals("The local file doesn't exist or empty.", e.getMessage());
		assertThrows(Exception.class, () -> FileTransfer.httpBase64EncodeFile(dir.toString(), "missing.txt"));
	}

	@Test
	public void aFileNameWithMarkupCharactersReachesTheServerAsItIs() throws Exception {
		Files.write(dir.resolve("R&D <1>.txt"), "report".getBytes());
		String[] sentName = new String[1];
		// This fake server parses with StAX, which decodes entities, so sentName holds the name a
		// parser reads. It answers retcode AAAAAAA, the code the stub uses for success.
		IProtocol server = new IProtocol() {
			public byte[] send(byte[] msg) throws Exception {
				XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(msg));
				// Skips events up to the filename start element. A request without one would run
				// past the end and throw.
				while (!(reader.isStartElement() && reader.getLocalName().equals("filename"))) {
					reader.next();
				}
				sentName[0] = reader.getElementText();
				return "<retcode>AAAAAAA</retcode><retmsg></retmsg>".getBytes();
			}

			public String send(String msgStr, String encoding) {
				throw new UnsupportedOperationException();
			}
		};
		FileTransfer.uploadFile(dir.toString(), "R&D <1>.txt", server, null);
		assertEquals("R&D <1>.txt", sentName[0]);
	}

	@Test
	public void downloadRefusesEmptyNamesAndPathsOutsideTheFolder() throws Exception {
		Exception e = assertThrows(Exception.class, () -> FileTransfer.downloadFile(dir.toString(), "", null, null));
		assertEquals("The mandatory parameters are null.", e.getMessage());
		// "in/../x" resolves to dir/x, outside dir/in, so the name is refused before any request
		// is made.
		e = assertThrows(Exception.class, () -> FileTransfer.downloadFile(dir.resolve("in").toString(), "../x", null, null));
		assertEquals("The file name is outside the local directory.", e.getMessage());
	}
}
