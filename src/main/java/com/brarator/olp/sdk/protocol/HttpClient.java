/*
 * Each send opens a new connection to the fixed URL, writes the whole message, logs the status
 * code and returns the body read to its end, then disconnects. The String overload encodes the
 * text in the given charset, sends the bytes and decodes the reply in that same charset.
 */
package com.brarator.olp.sdk.protocol;

import com.brarator.olp.sdk.log.Logger;
import com.brarator.olp.sdk.log.LoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP/HTTPS 客户端：把报文 POST 到 url，返回整个响应体。HTTPS 信任 JVM 所信任的证书。
 */
public class HttpClient implements IProtocol {

	private Logger log = LoggerFactory.getLogger(HttpClient.class);

	private String url;

	private int connTimeout = 1000;

	private int readTimeOut = 60 * 1000;

	public HttpClient(String url, int connTimeout, int readTimeOut) {
		this.url = url;
		this.connTimeout = connTimeout;
		this.readTimeOut = readTimeOut;
	}

	@Override
	public byte[] send(byte[] msg) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(readTimeOut);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A fixed length makes the body stream without buffering and sets Content-Length, so
			// exactly msg.length bytes must be written.
			conn.setFixedLengthStreamingMode(msg.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(msg);
			}
			// getResponseCode sends the request and reads the status. For a status of 400 or
			// above, HttpURLConnection's getInputStream throws instead of returning the error
			// body.
			log.debug("http response code[", Integer.valueOf(conn.getResponseCode()), "] from ", url);
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public String send(String msgStr, String encoding) throws Exception {
		return new String(send(msgStr.getBytes(encoding)), encoding);
	}
}
