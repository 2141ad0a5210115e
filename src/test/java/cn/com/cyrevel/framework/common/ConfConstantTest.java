/*
 * Checks that the configuration constants come from the directory named by the tori.conf.path
 * system property, from the classpath, or from defaults. It also checks that setInitalDataFlag
 * writes the properties file without changing the constant that is already loaded.
 */
package cn.com.cyrevel.framework.common;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.db.DbUnitConfConstant;
import com.cyrevel.common.constant.DocumentConstant;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class ConfConstantTest {

    @Test
    public void constantsComeFromConfDirClasspathOrDefaults() {
        // Needs tori.conf.path set as a system property when the test JVM starts.
        assertEquals(System.getProperty("tori.conf.path"), AbstractConfConstant.TORI_CONF_PATH);
        assertTrue(DbUnitConfConstant.JDBC_URL.contains("/backend_test?"));
        assertEquals("org.dbunit.ext.mysql.MySqlDataTypeFactory", DbUnitConfConstant.DBUNIT_DATATYPE_FACTORY_NAME);
        assertEquals("target/upload", DocumentConstant.DOCUMENT_BASE_PATH);
        assertEquals("http://127.0.0.1:6688/t_authClient", DocumentConstant.PREFIX_URL);
        assertEquals("target/upload-history",
                AbstractConfConstant.getToriConf("conf/tori-document.properties").getConfig("history.path", null));
        // A properties file that does not exist gives the caller's default, "d".
        assertEquals("d", AbstractConfConstant.getToriConf("missing.properties").getConfig("path", "d"));
    }

    @Test
    public void setInitalDataFlagSavesTheFile() throws Exception {
        Path file = Paths.get(AbstractConfConstant.TORI_CONF_PATH, "db-unit-conf.properties");
        // The file's bytes are saved so the finally block can restore them whatever the asserts
        // do.
        byte[] original = Files.readAllBytes(file);
        String flag = DbUnitConfConstant.INITAL_DATA_FLAG;
        // confUtils is shared by all constants classes: the last one loaded wins.
        AbstractConfConstant.setPropertyFileName("db-unit-conf.properties");
        try {
            DbUnitConfConstant.setInitalDataFlag("true");
            // The new value is read back from the file itself.
            assertEquals("true", AbstractConfConstant.getToriConf(file.getFileName().toString())
                    .getConfig("inital.data.flag", null));
            // The constant keeps the value it had when loaded; only the file changes.
            assertEquals(flag, DbUnitConfConstant.INITAL_DATA_FLAG);
        } finally {
            Files.write(file, original);
        }
    }
}
