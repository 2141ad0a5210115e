/*
 * Declares no members of its own and inherits the CommonCodingTreeService contract unchanged.
 */
package cn.com.cyrevel.framework.service;

public interface CommonCodingTreeServiceLocal extends CommonCodingTreeService {

}
