/*
 * Reads database and DbUnit settings from db-unit-conf.properties once, during class
 * initialization, into public constants. Each key has a MySQL-oriented default.
 * setInitalDataFlag() writes the inital.data.flag property back and saves it, which
 * InitalDatabaseServlet uses so the data import is not repeated.
 */
package cn.com.cyrevel.framework.db;

import cn.com.cyrevel.framework.common.AbstractConfConstant;

public abstract class DbUnitConfConstant extends AbstractConfConstant {

    public static final String JDBC_DRIVER_CLASS_NAME;
    public static final String JDBC_URL;
    public static final String JDBC_USER_NAME;
    public static final String JDBC_PASSWORD;
    public static final String DBUNIT_DATATYPE_FACTORY_NAME;
    // 数据文件
    public static final String DATABASE_DATA_FILE;

    // 帐套数据文件
    public static final String DATABASE_ACCOUNT_SET_DATA_FILE;

    public static final String INITAL_DATA_FLAG;

    public static final String JDBC_SCHEMA;

    static {
        // Java runs static blocks in textual order, so the property file name is set here before
        // the next block reads any key.
        setPropertyFileName("db-unit-conf.properties");
    }

    static {
        JDBC_DRIVER_CLASS_NAME = confUtils.getConfig("jdbc.driverClassName",
                "com.mysql.jdbc.Driver");
        JDBC_URL = confUtils.getConfig("jdbc.url",
                "jdbc:mysql://localhost:3306/going_rest");
        JDBC_USER_NAME = confUtils.getConfig("jdbc.username", "root");
        JDBC_PASSWORD = confUtils.getConfig("jdbc.password", "");
        DBUNIT_DATATYPE_FACTORY_NAME = confUtils.getConfig("dbunit.dataTypeFactoryName",
                "org.dbunit.ext.mysql.MySqlDataTypeFactory");
        // A comma-separated list of file names; InitalDatabaseServlet splits it on "," and imports
        // the files in list order.
        DATABASE_DATA_FILE = confUtils.getConfig("database.file.path",
                "dbunit-data-0.xml,dbunit-data-1.xml");
        DATABASE_ACCOUNT_SET_DATA_FILE = confUtils.getConfig(
                "database.account.file.path",
                "dbunit-account-set-data-0.xml,dbunit-account-set-data-1.xml");

        INITAL_DATA_FLAG = confUtils.getConfig("inital.data.flag", "false");
        JDBC_SCHEMA = confUtils.getConfig("jdbc.schema", "");
    }

    /**
     * Only the saved property changes; INITAL_DATA_FLAG keeps the value read at class load, so the
     * new value takes effect on the next load.
     */
    public static void setInitalDataFlag(String status) {
        confUtils.setConfig("inital.data.flag", status);
        confUtils.save();
    }

}
