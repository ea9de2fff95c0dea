/*
 * Holds one process-wide set of four key-material settings: local certificate path, local private
 * key path, its password and remote certificate path. Loaders read olp_sdk.properties from the
 * classpath, a file at a given path, or a ready Properties object. Each non-empty value is trimmed
 * and copied into the shared instance, and keys that are absent keep their earlier value. Load
 * failures are logged rather than thrown, so callers see only unchanged settings. Setters can
 * override any value after loading.
 */
package com.brarator.olp.sdk;

import com.brarator.olp.sdk.log.Logger;
import com.brarator.olp.sdk.log.LoggerFactory;
import com.brarator.olp.sdk.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * SDK相关配置
 */
public class SDKConfig {

	/**
	 * 日志对象
	 */
	private static Logger log = LoggerFactory.getLogger(SDKConfig.class);

	/**
	 * 配置文件名
	 */
	public static final String FILE_NAME = "olp_sdk.properties";

	/**
	 * 本地证书路径
	 */
	private String myCertPath;

	/**
	 * 本地私钥路径
	 */
	private String myPrivateKeyPath;

	/**
	 * 本地私钥密码
	 */
	private String myPrivateKeyPwd;

	/**
	 * 远程证书路径
	 */
	private String remoteCertPath;

	/**
	 * 属性配置项
	 */
	public static final String SDK_MYCERT_PATH = "olpsdk.myCert.path";

	public static final String SDK_MYPRIVATEKEY_PATH = "olpsdk.myPrivateKey.path";

	public static final String SDK_MYPRIVATEKEY_PWD = "olpsdk.myPrivateKey.pwd";

	public static final String SDK_REMOTECERT_PATH = "olpsdk.remoteCert.path";


	/**
	 * The instance is created eagerly at class initialisation, and the private constructor keeps
	 * it the only instance getConfig returns.
	 */
	private static SDKConfig config = new SDKConfig();

	private Properties properties;

	private SDKConfig() {

	}

	public static SDKConfig getConfig() {
		return config;
	}

    /**
     * 从指定路径读取属性文件
     * @param filePath 属性文件路径
     */
    public void loadPropertiesFromPath(String filePath) {
    	// A null or empty path falls back to the classpath file instead of failing.
    	if(filePath==null||filePath.length()<=0){
    		loadPropertiesFromSrc();
    		return;
    	}

        log.info("从路径读取配置文件: " + filePath);
        File file = new File(filePath);
        InputStream in = null;
        // A missing file is only logged, and all settings stay as they were.
        if (file.exists()) {
            try {
                in = new FileInputStream(file);
                // properties is replaced before load runs, so an IOException during reading leaves
                // it holding whatever was read so far.
                properties = new Properties();
                properties.load(in);
                loadProperties(properties);
            } catch (FileNotFoundException e) {
                log.error(e.getMessage(), e);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            } finally {
                if (in != null) {
                    try {
						in.close();
					} catch (IOException e) {
						log.error(e.getMessage(), e);
					}
                }
            }
        } else {
            log.error(filePath + "不存在,加载参数失败");
        }
    }

    /**
     * 从类路径下读取属性文件
     */
    public void loadPropertiesFromSrc() {
        InputStream in = null;
        // From a packaged jar the classpath root has no URL, and the log then names no folder.
        URL root = SDKConfig.class.getClassLoader().getResource("");
        String rootPath = (root == null) ? "" : root.getPath();
        try {
            log.info("从classpath: " + rootPath + " 获取属性文件" + FILE_NAME);
            in = SDKConfig.class.getClassLoader().getResourceAsStream(FILE_NAME);
            // Without the resource the method logs and returns early; the finally block still runs
            // but has no stream to close.
            if (in == null) {
                log.error(FILE_NAME +"属性文件未能在classpath指定的目录下 " + rootPath + " 找到!");
                return;
            }
            properties = new Properties();
            properties.load(in);
            loadProperties(properties);
        }catch (IOException e) {
            log.error(e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
					in.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
            }
        }
    }

    /**
     * 从属性文件中加载
     * @param properties 属性
     */
    public void loadProperties(Properties properties) {
        log.info("开始从属性文件中加载配置项");
        String value = null;
        // Each value is assigned inside the test and trimmed when stored, so " /a/my.cer " becomes
        // "/a/my.cer"; a value Util.isEmpty rejects leaves the field untouched.
        if (!Util.isEmpty(value = properties.getProperty(SDK_MYCERT_PATH))) {
            this.myCertPath = value.trim();
            log.debug("配置项：本地证书路径==>" + SDK_MYCERT_PATH + "==>" + value + " 已加载");
        }

        if (!Util.isEmpty(value = properties.getProperty(SDK_MYPRIVATEKEY_PATH))) {
            this.myPrivateKeyPath = value.trim();
            // Only the key name is logged here and for the password, while the two certificate
            // paths are logged with their untrimmed values.
            log.debug("配置项：本地私钥路径==>" + SDK_MYPRIVATEKEY_PATH + " 已加载");
        }

        if (!Util.isEmpty(value = properties.getProperty(SDK_MYPRIVATEKEY_PWD))) {
            this.myPrivateKeyPwd = value.trim();
            log.debug("配置项：本地私钥密码==>" + SDK_MYPRIVATEKEY_PWD + " 已加载");
        }

        if (!Util.isEmpty(value = properties.getProperty(SDK_REMOTECERT_PATH))) {
            this.remoteCertPath = value.trim();
            log.debug("配置项：远程证书路径==>" + SDK_REMOTECERT_PATH + "==>" + value + " 已加载");
        }
    }

	/**
	 * Holds the Properties from the last path or classpath load, or from setProperties;
	 * loadProperties does not store its argument, so this stays null if that was the only load.
	 */
	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getMyCertPath() {
		return myCertPath;
	}

	public void setMyCertPath(String myCertPath) {
		this.myCertPath = myCertPath;
	}

	public String getMyPrivateKeyPath() {
		return myPrivateKeyPath;
	}

	public void setMyPrivateKeyPath(String myPrivateKeyPath) {
		this.myPrivateKeyPath = myPrivateKeyPath;
	}

	public String getMyPrivateKeyPwd() {
		return myPrivateKeyPwd;
	}

	public void setMyPrivateKeyPwd(String myPrivateKeyPwd) {
		this.myPrivateKeyPwd = myPrivateKeyPwd;
	}

	public String getRemoteCertPath() {
		return remoteCertPath;
	}

	public void setRemoteCertPath(String remoteCertPath) {
		this.remoteCertPath = remoteCertPath;
	}
}
