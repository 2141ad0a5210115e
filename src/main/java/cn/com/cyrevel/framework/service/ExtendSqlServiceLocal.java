package cn.com.cyrevel.framework.service;

/**
 * 扩展的SQL服务本地接口
 */
public interface ExtendSqlServiceLocal extends ExtendSqlService {

}
