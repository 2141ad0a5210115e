/*
 * Loads a DbUnit flat XML data set into the database that DbUnitConfConstant describes. It
 * registers the JDBC driver by class name, opens a DriverManager connection and wraps it in a
 * DbUnit connection, schema-qualified only when a schema is configured. It then installs the
 * configured data type factory and runs CLEAN_INSERT with the parsed stream.
 */
package cn.com.cyrevel.framework.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConfig;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.datatype.IDataTypeFactory;
import org.dbunit.dataset.xml.FlatXmlDataSetBuilder;
import org.dbunit.operation.DatabaseOperation;

/**
 * 使用DbUnit将flat xml数据文件导入DbUnitConfConstant配置的数据库
 */
public abstract class DbUnitUtils {

    public static void importData(InputStream inputStream) throws DatabaseUnitException, SQLException,
            ReflectiveOperationException {
        // Loading the driver class registers it with DriverManager before the connection is
        // requested.
        Class.forName(DbUnitConfConstant.JDBC_DRIVER_CLASS_NAME);
        Connection jdbcConnection = DriverManager.getConnection(DbUnitConfConstant.JDBC_URL,
                DbUnitConfConstant.JDBC_USER_NAME, DbUnitConfConstant.JDBC_PASSWORD);
        // A null or empty JDBC_SCHEMA gives a connection with no schema.
        IDatabaseConnection connection = StringUtils.isEmpty(DbUnitConfConstant.JDBC_SCHEMA)
                ? new DatabaseConnection(jdbcConnection)
                : new DatabaseConnection(jdbcConnection, DbUnitConfConstant.JDBC_SCHEMA);
        try {
            // The factory class is created through its no-arg constructor; if it does not
            // implement IDataTypeFactory, the cast throws ClassCastException.
            connection.getConfig().setProperty(DatabaseConfig.PROPERTY_DATATYPE_FACTORY,
                    (IDataTypeFactory) Class.forName(DbUnitConfConstant.DBUNIT_DATATYPE_FACTORY_NAME).newInstance());
            // CLEAN_INSERT first deletes every row of each table named in the data set, then
            // inserts the listed rows.
            DatabaseOperation.CLEAN_INSERT.execute(connection, new FlatXmlDataSetBuilder().build(inputStream));
        } finally {
            // The connection is closed even when the factory lookup or the insert throws.
            connection.close();
        }
    }
}
