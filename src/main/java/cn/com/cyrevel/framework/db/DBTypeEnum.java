/*
 * Names the supported database products by a lower-case value and gives each one the DbUnit data
 * type factory class to use with it. getDBTypeEnum() resolves a product name regardless of case.
 */
package cn.com.cyrevel.framework.db;

public enum DBTypeEnum {

    ORACLE {
        public String getValue() {
            return "oracle";
        }

        public String getDbunitDataTypeFactoryName() {
            return "org.dbunit.ext.oracle.OracleDataTypeFactory";
        }
    },
    MYSQL {
        public String getValue() {
            return "mysql";
        }

        public String getDbunitDataTypeFactoryName() {
            return "org.dbunit.ext.mysql.MySqlDataTypeFactory";
        }
    };

    public static final String DBUNIT_DATA_TYPE_FACTORY_NAME = "dbunit.dataTypeFactoryName";

    public abstract String getValue();

    public abstract String getDbunitDataTypeFactoryName();

    /**
     * Lower-cases the input and compares it with each constant's getValue(), so "MySQL" resolves
     * to MYSQL; a name matching no constant raises a RuntimeException.
     */
    public static DBTypeEnum getDBTypeEnum(String productName) {
        productName = productName.toLowerCase();
        for (DBTypeEnum enumValue : DBTypeEnum.values()) {
            if (enumValue.getValue().equals(productName)) {
                return enumValue;
            }
        }
        throw new RuntimeException("系统不支持该数据库类型：" + productName);
    }
}
