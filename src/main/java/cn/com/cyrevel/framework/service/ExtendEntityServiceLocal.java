/*
 * Declares no members of its own and inherits the ExtendEntityService contract unchanged.
 */
package cn.com.cyrevel.framework.service;

public interface ExtendEntityServiceLocal extends ExtendEntityService {

}
