/*
 * Moves one file between a local directory and a server as a single XML request and reply. Each
 * upload and download entry point builds an IProtocol client, and the TCP ones also build a
 * SecurityService, then hands both to uploadFile or downloadFile. Upload reads the whole file,
 * then either Base64-encodes it or, with a SecurityService, encrypts it, and sends an fput
 * message. Download sends fget, checks the reply code, then decodes or decrypts filecontent and
 * writes it under the local directory. Both build their request with assembleMsg and treat any
 * reply code other than the fixed success literal as failure.
 */
package com.brarator.olp.sdk.file;

import com.brarator.olp.sdk.protocol.HttpClient;
import com.brarator.olp.sdk.protocol.IProtocol;
import com.brarator.olp.sdk.protocol.TcpClient;
import com.brarator.olp.sdk.security.SecurityService;
import com.brarator.olp.sdk.util.FileUtil;
import com.brarator.olp.sdk.util.XMLUtil;
import com.lsy.baselib.crypto.util.Base64;

import java.io.File;
import java.util.List;

public class FileTransfer {

  /**
   * 使用Https传输文件到服务器
   */
  public static boolean uploadFileByHttps(String localPath, String fileName, String url, int connTimeout,
      int readTimeout) throws Exception {
    IProtocol client = new HttpClient(url, connTimeout, readTimeout);
    
    // Passing null as the SecurityService selects plain Base64 content and an empty filekey
    // element.
    return uploadFile(localPath, fileName, client, null);
  }

  /**
   * 使用TCP传输文件到服务器
   */
  public static boolean uploadFileByTcp(String localPath, String fileName, String ip, int port, int connTimeout,
      int readTimeout) throws Exception {
    SecurityService secServ = new SecurityService();
    IProtocol client = new TcpClient(ip, port, connTimeout, readTimeout);
    
    // With a SecurityService the content goes out encrypted, paired with a key carried in the
    // filekey element.
    return uploadFile(localPath, fileName, client, secServ);
  }
  
  /**
   * 把本地文件传送到服务器
   */
  public static boolean uploadFile(String localPath, String fileName, IProtocol client, SecurityService secServ) throws Exception {
    byte[] recvMsg  = null;
    // Only fileName travels to the server; localPath is used only to find the file on this side.
    String fullName = localPath + "/" + fileName;
    File file       = new File(fullName);
    
    // Zero-length files are rejected as well as missing ones, so an empty file is never sent.
    if ((!file.exists()) || (file.length() == 0)) {
      throw new Exception("The local file doesn't exist or empty.");
    }
    
    // The whole file is read into memory at once and carried inside one message.
    byte[] fileBytes     = FileUtil.readFile(fullName);
    String fileContent   = "";
    String fileKey       = "";

    if (secServ != null) {
      // Element 0 of the returned list is used as the file content and element 1 as its key; an
      // empty list is reported as a missing parameter.
      List<byte[]> msgList = secServ.encryptMsg(fileBytes);
      if (msgList.size() == 0) {
        throw new Exception("The important parameter don't find.");
      }
      byte[] encryptedMsg = msgList.get(0);
      byte[] encryptedKey = msgList.get(1);
      // Both byte arrays become Strings with the platform default charset before they are placed
      // in the XML.
      fileContent = new String(encryptedMsg);
      fileKey     = new String(encryptedKey);
    } else {
      fileContent = new String(Base64.encode(fileBytes));
    }
    
    String sendMsg = assembleMsg("fput", fileName, fileContent, fileKey);
    // The XML is sent as UTF-8, and the reply fields are read from the bytes the client returns.
    recvMsg        = client.send(sendMsg.getBytes("UTF-8"));
    String retcode = new String(XMLUtil.getValue(recvMsg, "retcode"));
    String retmsg  = new String(XMLUtil.getValue(recvMsg, "retmsg"), "UTF-8");
    
    // Only an exact match of the literal success code counts; on failure the server's retmsg
    // becomes the exception text, or a default text when retmsg is empty.
    if ((retcode == null) || (!"AAAAAAA".equals(retcode))) {
      throw new Exception((retmsg.length() != 0) ? retmsg : "file upload failed");
    }
    
    return true;
  }

  /**
   * 转码文件module接口
   */
  public static String httpBase64EncodeFile(String localPath, String fileName) throws Exception {
      // Applies the same existence and non-empty check as uploadFile, but returns the Base64 text
      // instead of sending it.
      String fullName = localPath + "/" + fileName;
      File file       = new File(fullName);
      if ((!file.exists()) || (file.length() == 0)) {
          throw new Exception("The local file doesn't exist or empty.");
      }
      byte[] fileBytes     = FileUtil.readFile(fullName);
      return new String(Base64.encode(fileBytes));
  }
  
  /**
   * 使用Https从服务器下载文件
   */
  public static boolean downloadFileByHttps(String localPath, String fileName, String url, int connTimeout,
      int readTimeout) throws Exception {
    IProtocol client = new HttpClient(url, connTimeout, readTimeout);
    
    return downloadFile(localPath, fileName, client, null);
  }

  /**
   * 使用TCP从服务器下载文件
   */
  public static boolean downloadFileByTcp(String localPath, String fileName, String ip, int port, int connTimeout,
      int readTimeout) throws Exception {
    IProtocol client = new TcpClient(ip, port, connTimeout, readTimeout);
    SecurityService secServ = new SecurityService();
    
    return downloadFile(localPath, fileName, client, secServ);
  }
  
  /**
   * 把服务器上的文件下载到本地
   */
  public static boolean downloadFile(String localPath, String fileName, IProtocol client, SecurityService secServ) throws Exception {
    // Both names are checked before anything touches the disk, so an empty fileName can never
    // resolve to the directory itself.
    if ((fileName == null) || (fileName.length() == 0) || (localPath == null)
        || (localPath.length() == 0))
    {
      throw new Exception("The mandatory parameters are null.");
    }
    
    File localFile = new File(localPath);
    if (!localFile.exists()) {
      // Missing directories are created, parents included; mkdirs returning false aborts the
      // download.
      boolean dirFlag = localFile.mkdirs();
      
      if (!dirFlag) {
        throw new Exception("The local directory create failed.");
      }
    }
    
    String fullName = localPath + File.separator + fileName;
    localFile       = new File(fullName);
    // Example: localPath /tmp/out with fileName ../x resolves to /tmp/x, which lacks the /tmp/out/
    // prefix, so the download is refused before any request is made.
    if (!isInsideDirectory(new File(localPath), localFile)) {
      throw new Exception("The file name is outside the local directory.");
    }
    // An existing file is removed before the request, so it is gone even if the server then
    // reports failure; the result of delete is not checked.
    if (localFile.exists()) {
      localFile.delete();
    }

    // fget carries no content or key; only the file name tells the server what to return.
    String sendMsg = assembleMsg("fget", fileName, "");
    byte[] recvMsg = client.send(sendMsg.getBytes("UTF-8"));
    String retcode = new String(XMLUtil.getValue(recvMsg, "retcode"));
    String retmsg  = new String(XMLUtil.getValue(recvMsg, "retmsg"), "UTF-8");

    if ((retcode == null) || (!"AAAAAAA".equals(retcode))) {
      throw new Exception((retmsg.length() != 0) ? retmsg : "file download failed");
    } else {
      // Without a SecurityService the content is Base64 only; with one, the filekey element is
      // read too and both are passed to decryptMsg.
      byte[] base64FileContent = XMLUtil.getValue(recvMsg, "filecontent");
      byte[] fileContent       = null;
      if (secServ == null) {
        fileContent = Base64.decode(base64FileContent);
      } else {
        byte[] base64FileKey = XMLUtil.getValue(recvMsg, "filekey");
        fileContent = secServ.decryptMsg(base64FileContent, base64FileKey);
      }
      
      // 保存内容到本地文件中
      FileUtil.save2File(fullName, fileContent);
    }

    return true;
  }
  
  /**
   * 组装xml传输报文体
   */
  private static String assembleMsg(String ftpCode, String fileName, String fileContent, String filekey) {
      // Every element is always emitted, even when empty. The file name is the one value a caller
      // writes, so its XML markup characters are escaped; the others are codes and Base64.
      StringBuffer sb = new StringBuffer();
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      sb.append("<ROOT>");
      sb.append("<ftpcode>").append(ftpCode).append("</ftpcode>");
      sb.append("<srcpath>").append("</srcpath>");
      sb.append("<destpath>").append("</destpath>");
      sb.append("<filename>").append(fileName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</filename>");
      sb.append("<filedigestalg>").append("").append("</filedigestalg>");
      sb.append("<filedigest>").append("").append("</filedigest>");
      sb.append("<filekey>").append(filekey).append("</filekey>");
      sb.append("<filecontent>").append(fileContent).append("</filecontent>");
      sb.append("<remarks>").append("").append("</remarks>");

      return sb.toString();
  }
  
  /**
   * Canonical paths resolve .. segments and symbolic links, so the check compares real locations.
   * The separator is added to the prefix so that /data/in does not accept /data/inbox/x, and a
   * target equal to the directory itself is rejected as well.
   */
  private static boolean isInsideDirectory(File dir, File target) throws Exception {
    String dirPath    = dir.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix     = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return targetPath.startsWith(prefix);
  }

  // 组装xml传输报文体
  private static String assembleMsg(String ftpCode, String fileName, String fileContent) {
      // Used for fget, which sends no key, so the filekey element is written empty.
      return assembleMsg(ftpCode, fileName, fileContent, "");
  }
}
