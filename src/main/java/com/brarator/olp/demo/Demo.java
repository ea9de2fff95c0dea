/*
 * Runs the SDK's example calls in sequence from main: password encoding, plain HTTP, HTTPS and TCP
 * sends, a local sign-and-encrypt round trip, file upload and download over HTTPS and TCP, and a
 * signed, encrypted TCP exchange. Examples that need key material either load olp_sdk.properties
 * into the shared SDKConfig singleton first or pass certificate and key paths straight to
 * SecurityService. Every network address goes through host(), so one system property redirects all
 * examples.
 */
package com.brarator.olp.demo;

import com.brarator.olp.sdk.SDKConfig;
import com.brarator.olp.sdk.file.FileTransfer;
import com.brarator.olp.sdk.protocol.HttpClient;
import com.brarator.olp.sdk.protocol.TcpClient;
import com.brarator.olp.sdk.security.SecurityService;
import com.brarator.olp.sdk.util.PasswordUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Demo {

	/**
	 * main declares Exception, so the first example that throws stops all later ones; only
	 * sendSignAndEncryptMsgByTcp catches its own errors. The constructor-based variants and
	 * loadProperties are not in this sequence.
	 */
	public static void main(String[] args) throws Exception {
		//加密用户密码
		encodePassword();
		sendMsgByHttp();
		sendMsgByHttps();
		sendMsgByTcp();
		signAndEncryptMsg();
		//文件上传--https
		uploadFileByHttps();
		//文件上传--tcp
		uploadFileByTcp();
		//文件下载--https
		downloadFileByHttps();
		//文件下载--tcp
		downloadFileByTcp();
		//加密验签---TCP
		sendSignAndEncryptMsgByTcp();

	}

	/**
	 * 样例地址：设置了系统属性 olp.host 时换成该主机，端口和路径不变；未设置时按原样返回
	 */
	static String host(String address) {
		String host = System.getProperty("olp.host");
		return host == null ? address : address.replaceFirst("\\d+\\.\\d+\\.\\d+\\.\\d+", host);
	}

	/**
	 * 加载配置，需要在加载其他代码前先加载
	 * @throws IOException
	 */
	public static void loadProperties() throws IOException {
		//方式1，从类路径中加载配置文件
		SDKConfig.getConfig().loadPropertiesFromSrc();
		//方式2，从指定路径中加载配置文件
		SDKConfig.getConfig().loadPropertiesFromPath("D:\\CBJUP_IDE\\workspace22\\citic-olp-sdk-1.1\\config.properties");
		//方法3，从文件中加载
		File file = new File("D:\\CBJUP_IDE\\workspace22\\citic-olp-sdk-1.1\\config.properties");
		// Each source goes through SDKConfig.loadProperties, which overwrites only the keys it
		// finds, so later sources win key by key while earlier values survive for absent keys.
		Properties properties = new Properties();
		// Unlike loadPropertiesFromPath, which only logs a missing file, this throws
		// FileNotFoundException out of the method; the stream is closed either way.
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		SDKConfig.getConfig().loadProperties(properties);
	}

	/**
	 * 文件上传--https
	 * @throws Exception
	 */
	public static void uploadFileByHttps() throws Exception {
		// The arguments are local directory, file name, target URL and two timeouts; a false
		// result is only printed and does not stop main.
		boolean result = FileTransfer.uploadFileByHttps("D:\\CBJUP_IDE\\workspace22\\WLPT-SDK\\file", "test01.txt", host("https://203.0.113.10:30872"), 1000, 30000);
		System.out.println(result);
	}

	/**
	 * 文件上传--tcp，需要通过配置文件配置加解密材料
	 * @throws Exception
	 */
	public static void uploadFileByTcp() throws Exception {
		//加载配置文件
		SDKConfig.getConfig().loadPropertiesFromSrc();
		// TCP takes host and port separately instead of a URL, and relies on the key material just
		// loaded into SDKConfig.
		boolean result = FileTransfer.uploadFileByTcp("D:\\CBJUP_IDE\\workspace22\\WLPT-SDK\\file", "test02.txt", host("203.0.113.10"), 31138 ,1000, 30000);
		System.out.println(result);
	}

	/**
	 * 文件上传--tcp，通过构造函数传入加密加解密材料
	 * @throws Exception
	 */
	public static void uploadFileByTcp2() throws Exception {
		// The key material is passed here instead of coming from olp_sdk.properties, so no
		// configuration load precedes this call.
		SecurityService ss = new SecurityService("/test/myCert.cer", "/test/myKey.key","mima","/test/remoteCert.cer");
		TcpClient tcpClient = new TcpClient(host("203.0.113.10"), 31138, 1000, 30000);
		boolean result = FileTransfer.uploadFile("D:\\CBJUP_IDE\\workspace22\\WLPT-SDK\\file", "test02.txt", tcpClient, ss);
		System.out.println(result);
	}

	/**
	 * 文件下载--https
	 * @throws Exception
	 */
	public static void downloadFileByHttps() throws Exception {
		boolean result = FileTransfer.downloadFileByHttps("D:\\CBJUP_IDE\\workspace22\\WLPT-SDK\\file", "test03.txt", host("https://203.0.113.10:30872"), 1000, 30000);
		System.out.println(result);
	}

	/**
	 * 文件下载--tcp，需要通过配置文件配置加密解密材料
	 * @throws Exception
	 */
	public static void downloadFileByTcp() throws Exception {
		//加载配置文件
		SDKConfig.getConfig().loadPropertiesFromSrc();
		boolean result = FileTransfer.downloadFileByTcp("D:\\CBJUP_IDE\\workspace22\\WLPT-SDK\\file", "test04.txt", host("203.0.113.10"), 31138, 1000, 30000);
		System.out.println(result);
	}

	/**
	 * http发送消息
	 * @throws Exception
	 */
	public static void sendMsgByHttp() throws Exception {
		HttpClient httpClient = new HttpClient(host("http://203.0.113.20:30761/preSvr"), 1000, 30000);
		byte[] result = httpClient.send("test".getBytes("UTF-8"));
		System.out.println(new String(result, "UTF-8"));
	}

	/**
	 * https发送消息
	 * @throws Exception
	 */
	public static void sendMsgByHttps() throws Exception {
		HttpClient httpClient = new HttpClient(host("https://203.0.113.20:30406"), 1000, 30000);
		// getBytes() and new String(result) use the platform default charset, unlike the explicit
		// UTF-8 in sendMsgByHttp.
		byte[] result = httpClient.send("test".getBytes());
		System.out.println(new String(result));
	}

	/**
	 * 签名加密后再解密验签，通过配置文件配置加密、解密材料
	 * @throws Exception
	 */
	public static void signAndEncryptMsg() throws Exception {
		//加载配置文件
		SDKConfig.getConfig().loadPropertiesFromSrc();
		SecurityService ss = new SecurityService();
		byte[] encryptData = ss.signAndEncryptMsg("lssssssssssssssdddddddddddddd".getBytes("UTF-8"));
		// One instance both encrypts and decrypts, using the configuration loaded above, so no
		// network is involved.
		byte[] platMsg = ss.decryptAndVerifySign(encryptData);
		System.out.println(new String(platMsg,"UTF-8"));
	}

	/**
	 * 签名加密后再解密验签，通过构造方法传入加密、解密材料
	 * @throws Exception
	 */
	public static void signAndEncryptMsg2() throws Exception {
		SecurityService ss = new SecurityService("/test/myCert.cer", "/test/myKey.key", "mima", "/test/remoteCert.cer");
		byte[] encryptData = ss.signAndEncryptMsg("lssssssssssssssdddddddddddddd".getBytes("UTF-8"));
		byte[] platMsg = ss.decryptAndVerifySign(encryptData);
		System.out.println(new String(platMsg, "UTF-8"));
	}

	/**
	 * 加密用户密码
	 * @throws Exception
	 */
	public static void encodePassword() throws Exception {
		String encryptPasswd = PasswordUtil.encodePassword("<your-password>");
		System.out.println(encryptPasswd);
	}

	/**
	 * TCP 直接发送消息
	 * @throws Exception
	 */
	public static void sendMsgByTcp() throws Exception {
		String ip = host("203.0.113.10");
		int port = 31138;
		int connTimeout=1000;
		int readTimeout = 30000;
		TcpClient tcpClient = new TcpClient(ip, port, connTimeout, readTimeout);
		String sendMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><utfp><basicInfo><messageNo>IC0801</messageNo><sendTime>2018-11-27 14:56:03</sendTime></utfp>";
		byte[] result = tcpClient.send(sendMsg.getBytes("UTF-8"));
		System.out.println(new String(result,"UTF-8"));
	}

	/**
	 * TCP  发送签名加密的消息并解密验签响应，通过配置文件配置加密、解密材料
	 */
	public static void sendSignAndEncryptMsgByTcp(){
		//加载配置文件
		SDKConfig.getConfig().loadPropertiesFromSrc();
		// Port 31137 differs from the 31138 used for plain TCP messages and files.
		TcpClient tcpClient = new TcpClient(host("203.0.113.10"),31137, 1000, 30000);
		try {
			String sendMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><utfp><basicInfo><ftpcode>IC0801</ftpcode><sendTime>2018-11-27 14:56:03</sendTime></utfp>";
			SecurityService ss = new SecurityService();
			// The same SecurityService signs and encrypts the request and then decrypts and
			// verifies the reply.
			byte[] encryptMsg = ss.signAndEncryptMsg(sendMsg.getBytes("UTF-8"));
			byte[] encryptResult = tcpClient.send(encryptMsg);
			byte[] result = ss.decryptAndVerifySign(encryptResult);
			System.out.println(new String(result,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * TCP  发送签名加密的消息并解密验签响应，通过构造方法传入加密、解密材料
	 */
	public static void sendSignAndEncryptMsgByTcp2(){
		TcpClient tcpClient = new TcpClient(host("203.0.113.10"),31137, 1000, 30000);
		try {
			String sendMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><utfp><basicInfo><ftpcode>IC0801</ftpcode><sendTime>2018-11-27 14:56:03</sendTime></utfp>";
			SecurityService ss = new SecurityService("/test/myCert.cer", "/test/myKey.key","mima","/test/remoteCert.cer");
			byte[] encryptMsg = ss.signAndEncryptMsg(sendMsg.getBytes("UTF-8"));
			byte[] encryptResult = tcpClient.send(encryptMsg);
			byte[] result = ss.decryptAndVerifySign(encryptResult);
			System.out.println(new String(result,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
