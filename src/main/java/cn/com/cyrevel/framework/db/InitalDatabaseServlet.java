/*
 * Imports the platform's base data when the servlet initializes, if the inital.data.flag setting
 * is "true". Each configured data file is resolved under the data folder of the configuration
 * directory and passed to DbUnitUtils.importData() in list order. Afterwards the flag is saved as
 * "false", so the next startup skips the import. Failures are logged and reported through
 * PzhBaseException with a message chosen by exception kind.
 */
package cn.com.cyrevel.framework.db;

import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.dbunit.DatabaseUnitException;

public class InitalDatabaseServlet extends GenericServlet {

    private static final long serialVersionUID = 5294212995250957179L;

    private static final String DATA = "data";

    @Override
    public void init() throws ServletException {
        super.init();

        // Compares with the value read when DbUnitConfConstant was loaded; only the exact
        // lower-case string "true" triggers an import.
        if ("true".equals(DbUnitConfConstant.INITAL_DATA_FLAG)) {
            LogUtils.getSingleton().info("开始导入平台的基础数据!");
            try {
                String[] dataFiles = DbUnitConfConstant.DATABASE_DATA_FILE.split(",");

                for (String file : dataFiles) {
                    DbUnitUtils.importData(new FileInputStream(new File(
                            getDataFileFullPath(file))));
                }

            } catch (DatabaseUnitException e) {
                LogUtils.getSingleton().error(e);
                PzhBaseException.throwPzhBaseException("初始化示例平台数据时，数据连接异常。");
            } catch (SQLException e) {
                LogUtils.getSingleton().error(e);
                e.printStackTrace();
                PzhBaseException.throwPzhBaseException("初始化示例平台数据时，数据导入异常。");
            } catch (Exception e) {
                LogUtils.getSingleton().error(e);
                e.printStackTrace();
                PzhBaseException.throwPzhBaseException("示例平台安装异常。");
            }
            DbUnitConfConstant.setInitalDataFlag("false");
            LogUtils.getSingleton().info("平台的基础数据导入完成!");
        }

    }

    /**
     * Requests are ignored; the servlet is used only for the side effect of init().
     */
    public void service(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {

    }

    /**
     * For example, "dbunit-data-0.xml" resolves to TORI_CONF_PATH, then "data", then the file
     * name, joined with the platform separator.
     */
    private String getDataFileFullPath(String file) {
        return DbUnitConfConstant.TORI_CONF_PATH + File.separator + DATA + File.separator + file;
    }
}
