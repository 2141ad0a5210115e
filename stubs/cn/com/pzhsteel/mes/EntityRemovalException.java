// Stand-in for an exception of a library that is not served.
package cn.com.pzhsteel.mes;

import cn.com.pzhsteel.PzhBaseException;

public class EntityRemovalException extends PzhBaseException {
    public EntityRemovalException(String message) {
        super(message);
    }
}
