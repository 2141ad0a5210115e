package cn.com.cyrevel.framework.service;

/**
 * 扩展的SQL服务远程接口
 */
public interface ExtendSqlServiceRemote extends ExtendSqlService {

}
