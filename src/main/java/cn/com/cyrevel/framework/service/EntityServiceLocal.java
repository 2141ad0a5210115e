package cn.com.cyrevel.framework.service;

/**
 * 本地接口
 */
public interface EntityServiceLocal extends EntityService {

}
