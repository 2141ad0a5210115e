// Stand-in for com.cyrevel.httpclient's invoke constants (not served): the remote host settings.
package com.cyrevel.httpclient.common;

import com.cyrevel.common.constant.DocumentConstant;

/**
 * 远程调用的默认地址，取自 tori-document.properties 的 ip、port、system.
 */
public class ToriHttpInvokeConstant {

    /** IP地址 */
    public static final String DEFAULT_IP = DocumentConstant.IP;

    /** 端口 */
    public static final String DEFAULT_PORT = DocumentConstant.PORT;

    /** 系统 */
    public static final String DEFAULT_SYSTEM = DocumentConstant.SYSTEM;
}
