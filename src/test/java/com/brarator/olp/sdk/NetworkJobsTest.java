/*
 * Runs the SDK's TCP, HTTP and HTTPS clients, its sign-and-encrypt helpers and its file transfers
 * against PlatformStub, which is started once for the class on 127.0.0.1. The stub echoes plain
 * messages, answers signed ones signed and encrypted, and keeps uploads in a shared temporary
 * folder that the tests read directly. Two tests use a local ServerSocket or an in-memory stream
 * instead, to check how TcpClient frames replies and closes its socket.
 */
package com.brarator.olp.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarator.olp.sdk.file.FileTransfer;
import com.brarator.olp.sdk.mutluse.MutlUse;
import com.brarator.olp.sdk.protocol.HttpClient;
import com.brarator.olp.sdk.protocol.TcpClient;
import com.brarator.olp.stub.PlatformStub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SDK's network jobs against the platform stand-in, as Demo and httpsdemo call them.
 */
public class NetworkJobsTest {

	private static final String HOST = "127.0.0.1";

	private static final String PASSWORD = "<your-password>";

	private static final String CER = "stubs/test.cer";

	private static final String KEY = "stubs/test.key";

	private final byte[] msg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT><TranCode>test01</TranCode></ROOT>".getBytes();

	@TempDir
	static Path platformDir;

	/**
	 * A fresh directory for each test, used as the client's local folder.
	 */
	@TempDir
	Path local;

	@BeforeAll
	public static void startPlatform() throws Exception {
		PlatformStub.start(platformDir.toFile());
	}

	@Test
	public void plainMessagesOverTcpHttpAndHttps() throws Exception {
		// Ports 31138 and 9996 are stub TCP ports that echo. Port 30406 echoes over HTTPS, which
		// works only if the JVM trusts the stub's certificate.
		assertArrayEquals(msg, new TcpClient(HOST, 31138, 1000, 30000).send(msg));
		assertEquals("文本", new TcpClient(HOST, 9996).send("文本", "UTF-8"));
		assertArrayEquals(msg, MutlUse.httpSendMsg("http://" + HOST + ":30761/preSvr", msg));
		assertArrayEquals(msg, new HttpClient("https://" + HOST + ":30406", 1000, 30000).send(msg));
	}

	@Test
	public void signedAndEncryptedExchangesOverTcpAndHttp() throws Exception {
		// Ports 31137 and 9997 take the stub's <sessionkey> branch: it verifies and decrypts with
		// the classpath keys and answers signed and encrypted. The test passes the same
		// certificate as both own and remote, matching that pair.
		assertArrayEquals(msg, MutlUse.TcpEncryAndSign(HOST, 31137, msg, CER, KEY, PASSWORD, CER));
		assertArrayEquals(msg, MutlUse.HttpClientEncryAndSign("http://" + HOST + ":9997", msg, CER, KEY, PASSWORD, CER));
	}

	@Test
	public void filesGoUpAndComeBackOverHttps() throws Exception {
		byte[] content = "upload over https".getBytes();
		Files.write(local.resolve("https.txt"), content);
		// The stub stores the uploaded file under its own name in platformDir, which is read back
		// directly for comparison.
		assertTrue(FileTransfer.uploadFileByHttps(local.toString(), "https.txt", "https://" + HOST + ":30872", 1000, 30000));
		assertArrayEquals(content, Files.readAllBytes(platformDir.resolve("https.txt")));

		Path down = local.resolve("down");
		// The test does not create "down" beforehand, so it relies on the download creating the
		// folder.
		assertTrue(FileTransfer.downloadFileByHttps(down.toString(), "https.txt", "https://" + HOST + ":30872", 1000, 30000));
		assertArrayEquals(content, Files.readAllBytes(down.resolve("https.txt")));
	}

	@Test
	public void filesGoUpAndComeBackEncryptedOverTcp() throws Exception {
		// Over TCP the stub sends file content encrypted, so the shared configuration is reloaded
		// first to hold the classpath key paths.
		SDKConfig.getConfig().loadPropertiesFromSrc();
		byte[] content = "upload over tcp".getBytes();
		Files.write(local.resolve("tcp.txt"), content);
		assertTrue(FileTransfer.uploadFileByTcp(local.toString(), "tcp.txt", HOST, 31138, 1000, 30000));
		assertArrayEquals(content, Files.readAllBytes(platformDir.resolve("tcp.txt")));

		Path down = local.resolve("down");
		assertTrue(FileTransfer.downloadFileByTcp(down.toString(), "tcp.txt", HOST, 31138, 1000, 30000));
		assertArrayEquals(content, Files.readAllBytes(down.resolve("tcp.txt")));
	}

	@Test
	public void aFailingRetcodeThrowsTheRetmsg() throws Exception {
		Exception e = assertThrows(Exception.class,
				() -> FileTransfer.downloadFileByHttps(local.toString(), "none.txt", "https://" + HOST + ":30872", 1000, 30000));
		assertEquals("file not found: none.txt", e.getMessage());
	}

	@Test
	public void bothTcpSendsCloseTheirSocketOnceTheReplyIsRead() throws Exception {
		// A backlog of 1 is enough because the two sends connect one after the other, and each is
		// accepted by its own replyOnce.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			TcpClient client = new TcpClient(HOST, server.getLocalPort());
			CompletableFuture<Integer> next = replyOnce(server, client);
			assertArrayEquals("ok".getBytes(), client.send(msg));
			// If the client kept its socket open, the server's read would time out after 5 s and
			// get() would throw.
			assertEquals(-1, next.get());
			next = replyOnce(server, client);
			assertEquals("ok", client.send("文本", "UTF-8"));
			assertEquals(-1, next.get());
		}
	}

	/**
	 * Answers one connection with "ok", then gives what the next read finds: -1 once the client
	 * has closed its socket, a timeout if it has not.
	 */
	private static CompletableFuture<Integer> replyOnce(ServerSocket server, TcpClient client) {
		return CompletableFuture.supplyAsync(() -> {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				// The request is consumed with the client's own framing reader, so the next read
				// sees only what follows it.
				client.read(socket.getInputStream());
				// An 8-digit zero-padded length, 00000002, followed by the 2 body bytes.
				socket.getOutputStream().write("00000002ok".getBytes());
				return socket.getInputStream().read();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	@Test
	public void aLengthHeaderThatIsNotANumberIsRefused() throws Exception {
		TcpClient client = new TcpClient(HOST, 31138);
		// The first 8 bytes must be a decimal length. "0000x002" is not all digits, so read fails
		// before taking the body.
		assertArrayEquals("ab".getBytes(), client.read(new ByteArrayInputStream("00000002ab".getBytes())));
		IOException e = assertThrows(IOException.class, () -> client.read(new ByteArrayInputStream("0000x002ab".getBytes())));
		assertEquals("Invalid length.", e.getMessage());
	}
}
