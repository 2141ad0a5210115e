/*
 * Runs InitalDatabaseServlet inside an embedded Jetty against a real database to check its startup
 * import, driven by inital.data.flag and the comma-separated DbUnit XML file list in
 * database.file.path. emptyTables loads the base settings from the directory named by the
 * tori.conf.path system property, writes two data files into a temporary folder and empties two
 * tables. start() stores changed settings in the temporary folder, loads the framework classes in
 * a fresh class loader pointed at it, starts the server and reads back the flag the servlet saved.
 * sql() runs one statement and returns the first column of the first row.
 */
package cn.com.cyrevel.framework.db;

import static org.junit.Assert.*;

import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InitalDatabaseServletTest {
    /**
     * JUnit creates and deletes this folder around each test, so every start() gets its own
     * configuration root.
     */
    @Rule
    public TemporaryFolder conf = new TemporaryFolder();
    /**
     * Holds the base settings from emptyTables; start() overwrites the flag and file list, stores
     * them, then reloads whatever the servlet left in the file, so tests can read the saved state
     * here.
     */
    private final Properties settings = new Properties();

    @Before
    public void emptyTables() throws Exception {
        // The directory named by tori.conf.path must hold db-unit-conf.properties with a jdbc.url,
        // or setup fails here.
        try (InputStream in = new FileInputStream(
                new File(System.getProperty("tori.conf.path"), "db-unit-conf.properties"))) {
            settings.load(in);
        }
        // The file list names bare file names, so the import is expected to find them in this data
        // folder beside the written properties.
        File data = conf.newFolder("data");
        // first.xml fills both tables with id 1; second.xml fills only sql_imp_a, with id 2.
        Files.write(new File(data, "first.xml").toPath(), ("<dataset><sql_imp_a id='1' name='first'/>"
                + "<sql_imp_b id='1'/></dataset>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "second.xml").toPath(),
                "<dataset><sql_imp_a id='2' name='second'/></dataset>".getBytes(StandardCharsets.UTF_8));
        // Tables are created if absent and emptied, so results do not depend on earlier runs.
        sql("create table if not exists sql_imp_a (id int, name varchar(20))");
        sql("create table if not exists sql_imp_b (id int)");
        sql("delete from sql_imp_a");
        sql("delete from sql_imp_b");
    }

    @Test
    public void importsListedFilesInOrderOnceThenSavesFlag() throws Exception {
        // With the flag true both files are imported and false is saved. sql_imp_a ends with only
        // second's row, so a later file replaced the table's rows from an earlier one, while
        // sql_imp_b keeps first's row because second.xml does not mention it.
        assertEquals("false", start("true", "first.xml,second.xml"));
        assertEquals("2 second", sql("select concat(id, ' ', name) from sql_imp_a"));
        assertEquals("1", sql("select group_concat(id) from sql_imp_b"));
    }

    @Test
    public void importsNothingWhenFlagIsFalse() throws Exception {
        assertEquals("false", start("false", "first.xml,second.xml"));
        // group_concat over an empty table returns NULL, showing nothing was imported.
        assertNull(sql("select group_concat(id) from sql_imp_a"));
    }

    @Test
    public void failedImportKeepsFlag() throws Exception {
        // A missing file makes servlet init fail, which Jetty reports from start() as a
        // ServletException wrapping the PzhBaseException; the flag stays true and first.xml's rows
        // stay, so earlier files are not undone.
        ServletException e = assertThrows(ServletException.class, () -> start("true", "first.xml,missing.xml"));
        assertTrue(e.getCause() instanceof PzhBaseException);
        assertEquals("true", settings.getProperty("inital.data.flag"));
        assertEquals("1", sql("select group_concat(id) from sql_imp_b"));
    }

    /**
     * Connects as root with an empty password; returns null both for statements without a result
     * set and for empty results.
     */
    private String sql(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(settings.getProperty("jdbc.url"), "root", "");
                Statement statement = connection.createStatement()) {
            if (!statement.execute(sql)) {
                return null;
            }
            ResultSet rs = statement.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Writes the settings, loads the framework classes afresh with tori.conf.path at the temporary
     * directory, starts Jetty with the servlet loaded on startup and returns the saved flag.
     */
    private String start(String flag, String files) throws Exception {
        File file = new File(conf.getRoot(), "db-unit-conf.properties");
        settings.setProperty("inital.data.flag", flag);
        settings.setProperty("database.file.path", files);
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        // Directory or archive holding the compiled framework classes, used as the new loader's
        // only search path.
        URL classes = InitalDatabaseServlet.class.getProtectionDomain().getCodeSource().getLocation();
        // Child-first for cn.com.cyrevel.framework. classes: they are defined again by this loader
        // so their static setup runs afresh against the temporary folder, while every other class,
        // such as LogUtils and the servlet API, comes from the parent and is shared.
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Loading under the per-name lock, as ClassLoader does, keeps two threads from
                // defining the same class twice.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null && name.startsWith("cn.com.cyrevel.framework.")) {
                        loaded = findClass(name);
                    }
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }
        };
        // The LogUtils singleton is created before tori.conf.path is switched, so any setup it
        // does runs with the original path.
        LogUtils.getSingleton();
        String confPath = System.getProperty("tori.conf.path");
        System.setProperty("tori.conf.path", conf.getRoot().getPath());
        try {
            // Forcing initialization of this loader's own copy of DbUnitConfConstant while the
            // property names the temporary root ties this run to the written settings; finally
            // restores the property for later code and tests.
            Class.forName(DbUnitConfConstant.class.getName(), true, loader);
        } finally {
            System.setProperty("tori.conf.path", confPath);
        }
        // The servlet class comes from the new loader, so it uses that loader's
        // DbUnitConfConstant.
        ServletHolder holder = new ServletHolder(
                loader.loadClass(InitalDatabaseServlet.class.getName()).asSubclass(Servlet.class));
        // A positive init order makes Jetty create and initialize the servlet inside
        // server.start(), so the import runs there and an init failure is thrown from start().
        holder.setInitOrder(1);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(holder, "/init");
        // Port 0 lets the system pick a free port; no request is ever sent.
        Server server = new Server(0);
        server.setHandler(context);
        try {
            server.start();
        } finally {
            // The server is stopped and the settings reloaded from the file even when start()
            // fails, so failedImportKeepsFlag can still check the saved flag.
            server.stop();
            settings.clear();
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        return settings.getProperty("inital.data.flag");
    }
}
