/*
 * Adds nothing to CommonTreeService and carries the same contract under a separate type.
 */
package cn.com.cyrevel.framework.service;

public interface CommonTreeServiceRemote extends CommonTreeService {

}
