/*
 * Adds nothing to CommonCodingTreeService and carries the same contract under a separate type.
 */
package cn.com.cyrevel.framework.service;

public interface CommonCodingTreeServiceRemote extends CommonCodingTreeService {

}
