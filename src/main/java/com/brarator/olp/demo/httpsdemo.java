/*
 * Exercises the MutlUse helpers against fixed test endpoints: a local sign-and-encrypt followed by
 * decrypt-and-verify, plain HTTP and TCP sends, signed and encrypted HTTP and TCP sends, and an
 * XML request carrying a file that is sent encrypted over HTTP. The calls run in sequence, so any
 * exception ends the run.
 */
package com.brarator.olp.demo;

import com.brarator.olp.sdk.mutluse.MutlUse;

public class httpsdemo {

	public static void main(String[] args) throws Exception {

		String path = "C:\\Users\\sample-user\\Desktop\\zhongzhuan\\cert\\";
		String client_myCertPath = path+"other.cer";
		String client_myKeyPath = path+"other.key";
		String client_myKeyMima = "<your-password>";
		String client_remoteCertPath = path+"citic.cer";
		// The server set mirrors the client set: each side's remote certificate is the other
		// side's own certificate, which pairs client encryption with server decryption below.
		String server_myCertPath = path+"citic.cer";
		String server_myKeyPath = path+"citic.key";
		String server_myKeyMima = "<your-password>";
		String server_remoteCertPath = path+"other.cer";

		String sendMsg_test01 = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT><TranCode>test01</TranCode><messageNo>IC0801</messageNo></ROOT>";
		String sendMsg_test02 = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT><TranCode>test02</TranCode><messageNo>IC0801</messageNo></ROOT>";

		String url_9994 = Demo.host("http://203.0.113.30:9994");
		String ip = Demo.host("203.0.113.30");
		int port = 9996;
		String url_9997 = Demo.host("http://203.0.113.30:9997");
		int port9999 = 9999;

		//test01 是测试加密
		byte[] stdrMsg_9999 = sendMsg_test01.getBytes();





		//文件路径 filepath为文件所有的目录路径 filename为文件的全名
		String filepath = "C:/Users/sample-user/Desktop/1";
		String filename = "wlptdce.JPG";

		// getBytes() uses the platform default charset for the request bytes.
		byte[] stdrMsg = sendMsg_test01.getBytes();
		//调用SDK实现签名加密
		byte[] encry_result = MutlUse.signAndEncrypt(stdrMsg, client_myCertPath, client_myKeyPath,client_myKeyMima,client_remoteCertPath);

		//调用SDK实现解密验签
		MutlUse.decryptAndVeriSign(encry_result,server_myCertPath, server_myKeyPath,server_myKeyMima,server_remoteCertPath);


		//test02 是测试不加密的HTTP与TCP链接
		byte[] stdrMsg_https = sendMsg_test02.getBytes();
		MutlUse.httpSendMsg(url_9994,stdrMsg_https);


		/*
		 *  server端创建socket 端口为9996
		 *
		 *  port 加解密端口为9999
		 */
		byte[] stdrMsg_tcp = sendMsg_test02.getBytes();
		// Plain TCP goes to port 9996, while the encrypted TCP call below targets 9999.
		MutlUse.tcpSendMsg(ip, port, stdrMsg_tcp);

		byte[] stdrMsg_9997 = sendMsg_test01.getBytes();
		MutlUse.HttpClientEncryAndSign(url_9997, stdrMsg_9997,client_myCertPath, client_myKeyPath,client_myKeyMima,client_remoteCertPath);


		MutlUse.TcpEncryAndSign(ip, port9999, stdrMsg_9999,client_myCertPath, client_myKeyPath,client_myKeyMima,client_remoteCertPath);






		/*
		 *发送文件的代码demo
		 *
		 *url_9997  9997为测试文件的端口
		 */
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<ROOT>");
		sb.append("<TranCode>test01</TranCode>");
		// The string httpBase64encodeFile returns for the file is placed inside the filename
		// element, so it travels in the request body.
		sb.append("<filename>"+MutlUse.httpBase64encodeFile(filepath, filename)+"</filename>");
		sb.append("</ROOT>");
		byte[] enMsg = sb.toString().getBytes();
		System.out.println("filename is :"+sb.toString());
		//调用SDK实现加解密验响应
		byte[] fileresult9997 = MutlUse.HttpClientEncryAndSign(url_9997, enMsg,client_myCertPath, client_myKeyPath,client_myKeyMima,client_remoteCertPath);
		System.out.println("fileresult9997 is:"+new String(fileresult9997,"UTF-8"));

	}

}
