// Stand-in for com.eplat.auth's account user service (not served): finds the user of a session.
package com.eplat.auth.spi;

import com.eplat.auth.domain.User;

public interface AccountUserService {

    User getUserBySessionId(String sessionId);
}
