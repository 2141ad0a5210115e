// Stand-in for the settings helper of a library that is not served: a properties file that can be saved back.
package cn.com.pzhsteel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

public class ConfigUtils {
    private final Properties properties = new Properties();
    private final File file;

    private ConfigUtils(File file, InputStream in) {
        this.file = file;
        if (in != null) {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static ConfigUtils getConfigSet(String path, String fileName) {
        File file = new File(path, fileName);
        try {
            return new ConfigUtils(file, new FileInputStream(file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An absent resource gives an empty set; a resource in a directory is saved back there.
     */
    public static ConfigUtils getConfigSetInClassPath(String fileName) {
        URL url = ConfigUtils.class.getClassLoader().getResource(fileName);
        try {
            File file = url != null && "file".equals(url.getProtocol()) ? new File(url.toURI()) : null;
            return new ConfigUtils(file, url == null ? null : url.openStream());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getConfig(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public void setConfig(String key, String value) {
        properties.setProperty(key, value);
    }

    public void save() {
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
