// Stand-in for the logger of a library that is not served: the project's own AbstractLogUtils, as one instance.
package cn.com.pzhsteel.utils;

import com.cyrevel.common.utils.AbstractLogUtils;

public class LogUtils extends AbstractLogUtils {
    private static final LogUtils SINGLETON = new LogUtils();

    public static LogUtils getSingleton() {
        return SINGLETON;
    }
}
