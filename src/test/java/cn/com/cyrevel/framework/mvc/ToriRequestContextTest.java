/*
 * Checks that ToriRequestContext keeps the session id and parameters per thread and derives the
 * current user from the session id.
 */
package cn.com.cyrevel.framework.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class ToriRequestContextTest {

    @Test
    public void perThreadSessionAndUser() throws Exception {
        Map<String, String> params = Collections.singletonMap("k", "v");
        ToriRequestContext.setSessionId("j27-main");
        ToriRequestContext.setParameters(params);
        final Object[] seen = new Object[4];
        // A new thread sees none of the main thread's values, so they are not inherited by child
        // threads; setting a session id there yields a user whose id is that session id.
        Thread other = new Thread(() -> {
            seen[0] = ToriRequestContext.getSessionId();
            seen[1] = ToriRequestContext.getParameters();
            seen[2] = ToriRequestContext.getCurrentUser();
            ToriRequestContext.setSessionId("j27-other");
            seen[3] = ToriRequestContext.getCurrentUser().getId();
        });
        other.start();
        other.join();
        assertNull(seen[0]);
        assertNull(seen[1]);
        assertNull(seen[2]);
        assertEquals("j27-other", seen[3]);
        assertEquals("j27-main", ToriRequestContext.getSessionId());
        assertEquals(params, ToriRequestContext.getParameters());
        assertEquals("j27-main", ToriRequestContext.getCurrentUser().getId());
        // The user built for a session id has that id; an empty id gives no user.
        assertEquals("j27-x", ToriRequestContext.getUserBySessionId("j27-x").getId());
        assertNull(ToriRequestContext.getUserBySessionId(""));
        // Cleared so the values set on this thread do not reach later tests that run on it.
        ToriRequestContext.setSessionId(null);
        ToriRequestContext.setParameters(null);
    }
}
