/*
 * Adds nothing to ExtendEntityService and carries the same contract under a separate type.
 */
package cn.com.cyrevel.framework.service;

public interface ExtendEntityServiceRemote extends ExtendEntityService {

}
