package cn.com.cyrevel.framework.service;

/**
 * 远程接口
 */
public interface EntityServiceRemote extends EntityService {

}
