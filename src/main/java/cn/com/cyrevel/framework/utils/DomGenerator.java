/*
 * Declares a single-method contract that turns any object into a collection of JDOM elements.
 */
package cn.com.cyrevel.framework.utils;

import java.util.Collection;

import org.jdom.Element;

public interface DomGenerator {
	public Collection<Element> generate(Object obj);
}
