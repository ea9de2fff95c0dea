/*
 * Static helpers that sign and encrypt a message, decrypt and verify one, send raw bytes over TCP
 * or HTTP, or do both in one round trip, plus a pass-through to FileTransfer's Base64 file
 * encoding. Every security helper builds a fresh SecurityService from the two certificate paths,
 * the private key path and the key password. The password is first passed through
 * PasswordUtil.encodePassword. Each transport helper creates a new client per call, with fixed
 * timeouts of 2000 for connecting and 30000 for reading.
 */
package com.brarator.olp.sdk.mutluse;

import com.brarator.olp.sdk.file.FileTransfer;
import com.brarator.olp.sdk.log.Logger;
import com.brarator.olp.sdk.log.LoggerFactory;
import com.brarator.olp.sdk.protocol.HttpClient;
import com.brarator.olp.sdk.protocol.TcpClient;
import com.brarator.olp.sdk.security.SecurityService;
import com.brarator.olp.sdk.util.PasswordUtil;

public class MutlUse {

    private static Logger log = LoggerFactory.getLogger(MutlUse.class);
    public static byte[] signAndEncrypt(byte[] stdrMsg, String myCertPath, String myKeyPath, String myKeyMima, String remoteCertPath) throws Exception{
        // SecurityService receives the password only in the form encodePassword returns, not as
        // the caller gave it.
        String encrymima = PasswordUtil.encodePassword(myKeyMima);
        SecurityService ss = new SecurityService(myCertPath, myKeyPath, encrymima, remoteCertPath);
        byte[] encryptData = ss.signAndEncryptMsg(stdrMsg);
        return encryptData;
    }

    public static byte[] decryptAndVeriSign(byte[] encryptMsg, String myCertPath, String myKeyPath, String myKeyMima, String remoteCertPath) throws Exception{
        String encrymima = PasswordUtil.encodePassword(myKeyMima);
        SecurityService ss = new SecurityService(myCertPath, myKeyPath, encrymima, remoteCertPath);
        byte[] stdrMsg = ss.decryptAndVerifySign(encryptMsg);
        return stdrMsg;
    }
    
    public static byte[] tcpSendMsg(String ip, int port, byte[] stdrMsg) throws Exception{
        // No connection outlives the call, because the client is created here and used for a
        // single send.
        TcpClient tcpClient = new TcpClient(ip, port, 2000, 30000);
        byte[] result=tcpClient.send(stdrMsg);
        return result;
    }
    
    public static byte[] httpSendMsg(String url, byte[] stdrMsg) throws Exception{
        HttpClient httpClient = new HttpClient(url, 2000, 30000);
        byte[] result=httpClient.send(stdrMsg);
        return result;
    }

    public static byte[] HttpClientEncryAndSign(String url, byte[] stdrMsg, String myCertPath, String myKeyPath, String myKeyMima, String remoteCertPath) throws Exception{
        String encrymima = PasswordUtil.encodePassword(myKeyMima);
        SecurityService ss = new SecurityService(myCertPath, myKeyPath, encrymima, remoteCertPath);
        byte[] encryptData = ss.signAndEncryptMsg(stdrMsg);
        // The ciphertext is logged at info level, turned into text with the platform default
        // charset.
        log.info("Http加密后的信息:" + new String(encryptData));     
        HttpClient httpClient = new HttpClient(url, 2000, 30000);
        byte[] result=httpClient.send(encryptData);
        log.info("Http响应的密文信息:" + new String(result));
        // The same SecurityService that signed the request decrypts and verifies the reply, so
        // both directions use one set of certificates and key.
        byte[] platMsg = ss.decryptAndVerifySign(result);
        return platMsg;
    }
    
    public static byte[] TcpEncryAndSign(String ip, int port, byte[] stdrMsg, String myCertPath, String myKeyPath, String myKeyMima, String remoteCertPath) throws Exception{
        TcpClient tcpClient = new TcpClient(ip, port, 2000, 30000);
        String encrymima = PasswordUtil.encodePassword(myKeyMima);
        SecurityService ss = new SecurityService(myCertPath, myKeyPath, encrymima, remoteCertPath);
        byte[] encryptData = ss.signAndEncryptMsg(stdrMsg);
        log.info("Tcp加密后的信息:" + new String(encryptData));             
        // Sends the signed and encrypted bytes rather than stdrMsg, so the server receives only
        // the output of signAndEncryptMsg.
        byte[] encryptResult=tcpClient.send(encryptData);
        log.info("Tcp响应的密文信息:" + new String(encryptResult));             
        byte[] platMsg = ss.decryptAndVerifySign(encryptResult);
        return platMsg;
    }

    public static String httpBase64encodeFile(String localPath, String fileName) throws Exception {
        // A missing or empty file raises the same exception that FileTransfer throws.
        String encodeMsg = FileTransfer.httpBase64EncodeFile(localPath, fileName);
        return encodeMsg;
    }
}
