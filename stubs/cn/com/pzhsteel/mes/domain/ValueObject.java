// Stand-in for the value-object marker of a library that is not served.
package cn.com.pzhsteel.mes.domain;

public interface ValueObject {
}
