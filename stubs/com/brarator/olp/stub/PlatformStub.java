/*
 * Stand-in for the payment platform, a server that can't be had here. It answers the SDK's
 * samples on 127.0.0.1 through the SDK's own classes: signed and encrypted messages are
 * verified and answered, fput stores a file in its folder, fget sends one back, and anything
 * else is echoed. Run it with the folder for its files as the only argument; HTTPS takes its
 * key from javax.net.ssl.keyStore.
 */
package com.brarator.olp.stub;

import com.brarator.olp.sdk.SDKConfig;
import com.brarator.olp.sdk.protocol.TcpClient;
import com.brarator.olp.sdk.security.SecurityService;
import com.brarator.olp.sdk.util.ByteUtil;
import com.brarator.olp.sdk.util.FileUtil;
import com.brarator.olp.sdk.util.XMLUtil;
import com.lsy.baselib.crypto.util.Base64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLContext;

public class PlatformStub {

	public static final int[] TCP_PORTS = { 31138, 31137, 9996, 9999 };

	public static final int[] HTTP_PORTS = { 30761, 9994, 9997 };

	public static final int[] HTTPS_PORTS = { 30872, 30406 };

	private static final String SUCCESS = "AAAAAAA";

	private static final String NOT_FOUND = "EEEEEEE";

	private final File folder;

	private final SecurityService security;

	private PlatformStub(File folder, SecurityService security) {
		this.folder = folder;
		this.security = security;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "platform"));
	}

	/**
	 * Opens every port and returns; the listening threads keep running.
	 */
	public static void start(File folder) throws Exception {
		folder.mkdirs();
		SDKConfig.getConfig().loadPropertiesFromSrc();
		PlatformStub stub = new PlatformStub(folder, new SecurityService());
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		for (int port : TCP_PORTS) {
			ServerSocket server = new ServerSocket(port, 50, loopback);
			new Thread(() -> stub.acceptTcp(server, port), "tcp-" + port).start();
		}
		for (int port : HTTP_PORTS) {
			HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
			server.createContext("/", exchange -> stub.serveHttp(exchange, port));
			server.start();
		}
		for (int port : HTTPS_PORTS) {
			HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server.createContext("/", exchange -> stub.serveHttp(exchange, port));
			server.start();
		}
		System.out.println("platform stand-in listening on 127.0.0.1, files in " + folder.getAbsolutePath());
	}

	private void acceptTcp(ServerSocket server, int port) {
		while (true) {
			try {
				Socket socket = server.accept();
				new Thread(() -> serveTcp(socket, port)).start();
			} catch (IOException e) {
				System.out.println(port + ": accept failed: " + e);
				return;
			}
		}
	}

	/**
	 * One framed request, one framed reply: an 8-digit zero-padded length, then the body.
	 */
	private void serveTcp(Socket socket, int port) {
		try (Socket s = socket) {
			byte[] reply = answer(new TcpClient("127.0.0.1", port).read(s.getInputStream()), true, port);
			byte[] header = String.format("%08d", reply.length).getBytes();
			s.getOutputStream().write(ByteUtil.linkByteArrays(header, reply));
		} catch (Exception e) {
			System.out.println(port + ": failed: " + e);
		}
	}

	private void serveHttp(HttpExchange exchange, int port) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			reply = answer(exchange.getRequestBody().readAllBytes(), false, port);
		} catch (Exception e) {
			System.out.println(port + ": failed: " + e);
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			status = 500;
		}
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private byte[] answer(byte[] request, boolean tcp, int port) throws Exception {
		if (ByteUtil.indexOf(request, "<sessionkey>".getBytes(), 0) == 0) {
			byte[] msg = security.decryptAndVerifySign(request);
			System.out.println(port + ": verified a signed message of " + msg.length + " bytes, sent it back signed and encrypted");
			return security.signAndEncryptMsg(msg);
		}
		String ftpcode = new String(XMLUtil.getValue(request, "ftpcode"), StandardCharsets.UTF_8);
		String fileName = new String(XMLUtil.getValue(request, "filename"), StandardCharsets.UTF_8)
				.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		File file = new File(folder, fileName);
		if ("fput".equals(ftpcode)) {
			byte[] content = XMLUtil.getValue(request, "filecontent");
			byte[] key = XMLUtil.getValue(request, "filekey");
			byte[] data = key.length == 0 ? Base64.decode(content) : security.decryptMsg(content, key);
			FileUtil.save2File(file.getPath(), data);
			System.out.println(port + ": stored " + fileName + " (" + data.length + " bytes)");
			return reply(SUCCESS, "file stored", fileName, "", "");
		}
		if ("fget".equals(ftpcode)) {
			if (!file.isFile()) {
				System.out.println(port + ": has no file " + fileName);
				return reply(NOT_FOUND, "file not found: " + fileName, fileName, "", "");
			}
			byte[] data = FileUtil.readFile(file.getPath());
			System.out.println(port + ": sent " + fileName + " (" + data.length + " bytes)");
			if (tcp) {
				List<byte[]> encrypted = security.encryptMsg(data);
				return reply(SUCCESS, "", fileName, new String(encrypted.get(1)), new String(encrypted.get(0)));
			}
			return reply(SUCCESS, "", fileName, "", new String(Base64.encode(data)));
		}
		System.out.println(port + ": echoed " + request.length + " bytes");
		return request;
	}

	private static byte[] reply(String retcode, String retmsg, String fileName, String fileKey, String fileContent) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT>");
		sb.append("<retcode>").append(retcode).append("</retcode>");
		sb.append("<retmsg>").append(retmsg).append("</retmsg>");
		sb.append("<filename>").append(fileName).append("</filename>");
		sb.append("<filekey>").append(fileKey).append("</filekey>");
		sb.append("<filecontent>").append(fileContent).append("</filecontent>");
		return sb.append("</ROOT>").toString().getBytes(StandardCharsets.UTF_8);
	}
}
