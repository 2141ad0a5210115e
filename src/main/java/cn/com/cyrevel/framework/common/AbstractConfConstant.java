/*
 * Resolves one configuration directory when the class loads, then loads named config files from
 * it. The directory comes from the "tori.conf" properties resource on the classpath, and a
 * non-empty JVM system property tori.conf.path overrides it. getToriConf looks for the file in
 * that directory and falls back to the classpath when it is absent. Subclasses call
 * setPropertyFileName to fill the shared static confUtils. Static fields initialize in declaration
 * order, so pathProperties must be assigned before TORI_CONF_PATH reads it.
 */
package cn.com.cyrevel.framework.common;

import cn.com.pzhsteel.utils.ConfigUtils;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.exception.FrameworkException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractConfConstant {
    private static final String TORI_PATH_FILE = "tori.conf";
    /**
     * Must stay above TORI_CONF_PATH: static initializers run top to bottom, and moving this line
     * down would make TORI_CONF_PATH read a null Properties object.
     */
    private static Properties pathProperties = getPathProperties();

    /**
     * 配置文件所在路径
     */
    public static final String TORI_CONF_PATH = pathProperties.getProperty("tori.conf.path");

    /**
     * Static, so all subclasses share one instance, and the most recent setPropertyFileName call
     * replaces it.
     */
    protected static ConfigUtils confUtils;

    protected static void setPropertyFileName(String propertyFileName) {
        confUtils = getToriConf(propertyFileName);
    }

    public static ConfigUtils getToriConf(String fileName) {
        // When TORI_CONF_PATH is null (no key in tori.conf and no JVM property), java.io.File
        // treats the null parent as absent and resolves fileName against the working directory.
        File toriConf = new File(TORI_CONF_PATH, fileName);
        ConfigUtils confUtils = null;
        if (toriConf.exists()) {
            LogUtils.getSingleton().info(
                    "Load config file'" + fileName + "' in TORI_CONF_PATH:" + TORI_CONF_PATH + " succeed!");
            confUtils = ConfigUtils.getConfigSet(TORI_CONF_PATH, fileName);
        }
        else {
            LogUtils.getSingleton().info("Load config file'" + fileName + "' in TORI_CONF_PATH:" + TORI_CONF_PATH
                    + " failed, turn to classpath!");
            confUtils = ConfigUtils.getConfigSetInClassPath(fileName);
        }
        return confUtils;
    }

    private static Properties getPathProperties() {
        // 获取配置文件tori.conf中的路径；
        Properties result = getPropertiesFromFile();

        // 使用jvm参数值覆盖tori.conf中的路径；
        String toriConfPath = System.getProperty("tori.conf.path");

        // A JVM property set to the empty string does not override the file value.
        if (!StringUtils.isEmpty(toriConfPath)) {
            result.put("tori.conf.path", toriConfPath);
        }
        return result;
    }

    private static Properties getPropertiesFromFile() {
        Properties result = new Properties();
        try {
            // A missing resource gives a null stream, which leaves the Properties empty and so
            // makes TORI_CONF_PATH null.
            InputStream inputStream = FrameworkException.class.getClassLoader().getResourceAsStream(TORI_PATH_FILE);

            LogUtils.getSingleton().info("load imputstream = " + inputStream);

            // classpath中没有tori.conf时返回空配置
            if (inputStream != null) {
                try {
                    result.load(inputStream);
                }
                finally {
                    inputStream.close();
                }
            }
            return result;
        }
        catch (FileNotFoundException e) {
            return result;
        }
        catch (IOException e) {
            return result;
        }

    }
}
