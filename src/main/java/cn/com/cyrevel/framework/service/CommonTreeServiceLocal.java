/*
 * Declares no members of its own and inherits the CommonTreeService contract unchanged.
 */
package cn.com.cyrevel.framework.service;

public interface CommonTreeServiceLocal extends CommonTreeService {

}
