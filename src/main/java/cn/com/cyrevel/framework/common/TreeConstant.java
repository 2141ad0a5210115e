package cn.com.cyrevel.framework.common;

/**
 * 树相关常量
 */
public abstract class TreeConstant {
    /**
     * 编码树每一层编码的长度，如001001为第二层
     */
    public static final int CELL_CODE_LENGTH = 3;
}
