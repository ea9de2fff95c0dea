/*
 * Sends one request per TCP connection and returns its single reply. Both directions carry an
 * 8-byte zero-padded decimal length header. Each send opens a socket through createConnection,
 * writes the addMsgHeader output, then read parses the reply header with decode and passes the
 * length to readBody. The socket is closed after the reply is read; on an IOException it is closed
 * and the exception rethrown. Instances hold only the endpoint and timeouts, so calls share no
 * connection state.
 */
package com.brarator.olp.sdk.protocol;

import com.brarator.olp.sdk.log.Logger;
import com.brarator.olp.sdk.log.LoggerFactory;
import com.brarator.olp.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class TcpClient implements IProtocol {
	
	private Logger log = LoggerFactory.getLogger(TcpClient.class);
	
	/**
	 * Chunk size readBody uses for bodies of this length or more; shorter bodies are read straight
	 * into one array.
	 */
	private final int MAX_SIZE = 8 * 1024;

	/**
	 * Width of the length header in bytes; addMsgHeader and read both assume it.
	 */
	private final int HEADERLEN = 8;
	
	private String ip;

	private int port;

	private int connTimeout = 1000;

	/**
	 * Read timeout in milliseconds applied through setSoTimeout, so a stalled reply fails with an
	 * IOException after 60 s by default.
	 */
	private int readTimeOut = 60 * 1000;
	
	public TcpClient(String ip, int port, int connTimeout, int readTimeOut) {
		this.ip = ip;
		this.port = port;
		this.connTimeout = connTimeout;
		this.readTimeOut = readTimeOut;
	}

	public TcpClient(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public byte[] send(byte[] msg) throws Exception {
		byte[] respMsg = null;
		Socket socket = null;

		// Starting the retry count at 0 allows up to four connection attempts (repeats 0 through
		// 3) before the failure propagates.
		socket = createConnection(0);

		byte[] msgWithHead = addMsgHeader(msg);

		try {
			OutputStream out = socket.getOutputStream();
			out.write(msgWithHead);
			out.flush();

			InputStream in = socket.getInputStream();
			respMsg = read(in);
			socket.close();
		} catch (IOException e) {
			// Closing here is best-effort, so the original exception is the one rethrown.
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
			}
			throw e;
		}
		return respMsg;
	}

	@Override
	public String send(String msgStr, String encoding) throws Exception {
		String respMsg = null;
		Socket socket = null;

		// Starting at 3 means createConnection makes a single attempt and rethrows its failure
		// without retrying.
		socket = createConnection(3);

		// The same encoding converts the request to bytes and the reply back to text, so the
		// header counts encoded bytes, not characters.
		byte[] msg = msgStr.getBytes(encoding);

		byte[] msgWithHead = addMsgHeader(msg);

		try {
			OutputStream out = socket.getOutputStream();
			out.write(msgWithHead);
			out.flush();

			InputStream in = socket.getInputStream();
			byte[] respMsgBytes = read(in);
			respMsg = new String(respMsgBytes, encoding);
			socket.close();
		} catch (IOException e) {
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
			}
			throw e;
		}
		return respMsg;
	}
	
	/**
	 * Retries createClientSocket recursively, logging each error and raising repeats by one, until
	 * an attempt succeeds or one fails with repeats already at 3.
	 */
	private Socket createConnection(int repeats) throws Exception {
		Socket socket = null;
		try {
			socket = createClientSocket();
		} catch (Exception e) {
			if (repeats >= 3) {
				throw e;
			} else {
				log.info(new StringBuilder("retry times for [").append(repeats + 1).append("]").toString());
				log.error(e);
				repeats += 1;
				socket = createConnection(repeats);
			}
		}
		return socket;
	}
	
	private Socket createClientSocket() throws IOException {
		Socket socket = null;
		socket = new Socket();

		InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);
		socket.connect(inetSocketAddress, connTimeout);
		socket.setSoTimeout(readTimeOut);
		return socket;
	}

	// Prefixes the body with its length as a zero-padded decimal header
	private byte[] addMsgHeader(byte[] msgbody) {
		int msglen = msgbody.length;
		// Example: a 123-byte body gives str_headerlen 3, so five '0's are added and the header is
		// "00000123"; lengths of up to eight digits yield exactly HEADERLEN bytes.
		int str_headerlen = String.valueOf(msglen).length();

		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < (HEADERLEN - str_headerlen); i++) {
			stringBuilder.append('0');
		}
		stringBuilder.append(msglen);

		byte[] header = stringBuilder.toString().getBytes();
		int headlen = header.length;
		byte[] header_msg = new byte[headlen + msglen];
		System.arraycopy(header, 0, header_msg, 0, headlen);
		System.arraycopy(msgbody, 0, header_msg, headlen, msglen);
		return header_msg;
	}

	/**
	 * A single in.read must return all HEADERLEN header bytes; end of stream gives SocketException
	 * and a shorter read gives IOException.
	 */
	public byte[] read(InputStream in) throws IOException {
		
		byte[] lenHeader = new byte[HEADERLEN];
		int readLen = in.read(lenHeader);
		if (readLen == -1) {
			throw new SocketException("Read length header failed.");
		} else if (readLen < HEADERLEN) {
			throw new IOException(new StringBuilder("Read length header[").append(HEADERLEN).append("] failed!").toString());
		}
		
		int remainsLen = decode(lenHeader);
		
		// decode returns -1 for an empty or non-numeric header, which is rejected here before any
		// buffer is allocated.
		if (remainsLen < 0) {
			throw new IOException("Invalid length.");
		}
		
		return readBody(remainsLen, in);
	}
	
	/**
	 * Trims surrounding whitespace before the Util.isNum check, then parses as decimal, so
	 * "00000123" yields 123.
	 */
	public int decode(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			log.error("the length header is null.");
			return -1;
		}
		
		String slen = new String(bytes).trim();
		if (!Util.isNum(slen)) {
			log.error("Invalid the length header[", slen, "].");
			return -1;
		}
		
		return Integer.parseInt(slen);
	}

	/**
	 * Returns exactly msgLen bytes or throws IOException if the stream ends early; a zero length
	 * returns an empty array.
	 */
	protected byte[] readBody(int msgLen, InputStream in) throws IOException {
		byte[] body = null;

		int readLen = 0;

		if (msgLen < MAX_SIZE) {
			body = new byte[msgLen];
			int total = 0;
			// InputStream.read may return fewer bytes than requested, so reading continues at
			// offset total until the body is full.
			while (total < msgLen) {
				readLen = in.read(body, total, msgLen - total);
				if(readLen == -1){
					break;
				}
				total += readLen;
				if(log.isDebugEnabled()){
					log.debug("======================================");
					log.debug(new StringBuilder("total len[").append(msgLen).append("], total read len[").append(total).append("], current read len[").append(readLen).append("]").toString());
					log.debug("======================================");
				}
			}
			if(total < msgLen){
				throw new IOException("The actual length of message is small then defined length in header.");
			}
		}
		else{ 
			// Example: msgLen 20000 gives n = 2 full chunks (16384 bytes) and a remainder mn of
			// 3616.
			ByteBuffer buffer = ByteBuffer.allocate(msgLen);
			int n = msgLen / MAX_SIZE;
			
			int tmpReadLen = 0;
			
			byte[] temp = new byte[MAX_SIZE];
			for (int g = 0; g < n; ++g){
				readLen = 0;
				while(readLen != MAX_SIZE){
					tmpReadLen = in.read(temp, readLen, MAX_SIZE - readLen);
					if(tmpReadLen == -1){
						throw new IOException("The actual length of message is small then defined length in header.");
					}
					readLen += tmpReadLen;
					if(log.isDebugEnabled()){
						log.debug("===============================");
						log.debug("read(length=8192): readLen[", Integer.valueOf(readLen), "]length[", Integer.valueOf(msgLen), "]");
						log.debug("===============================");
					}
				}
				
				buffer.put(temp, 0, readLen);
			}
			
			int mn = msgLen - n * MAX_SIZE;
			// mn is 0 when msgLen is an exact multiple of MAX_SIZE, such as 8192, and then no
			// remainder is read.
			if (mn > 0) {
				temp = new byte[mn];
				readLen = 0;
				while(readLen != mn){
					tmpReadLen = in.read(temp, readLen, mn - readLen);
					if(tmpReadLen == -1){
						throw new IOException("The actual length of message is small then defined length in header.");
					}
					readLen += tmpReadLen;	
					if(log.isDebugEnabled()){
						log.debug("===================================");
						log.debug("read(length=mn): readLen[", Integer.valueOf(readLen), "]length[", Integer.valueOf(msgLen), "]");
						log.debug("===================================");
					}
				}
				buffer.put(temp, 0, readLen);
			}

			// The buffer was allocated to exactly msgLen and filled to capacity, so its backing
			// array is the whole body.
			body = buffer.array();
			buffer.clear();
			buffer = null;
		}
		return body;
	}

}
