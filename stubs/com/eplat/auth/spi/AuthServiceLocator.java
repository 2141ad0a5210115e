// Stand-in for com.eplat.auth's service locator (not served): a user per non-empty session, its id the session id.
package com.eplat.auth.spi;

import com.eplat.auth.domain.User;

import org.apache.commons.lang.StringUtils;

public class AuthServiceLocator {

    private static final AccountUserService ACCOUNT_USER_SERVICE = new AccountUserService() {
        public User getUserBySessionId(String sessionId) {
            if (StringUtils.isEmpty(sessionId)) {
                return null;
            }
            User user = new User();
            user.setId(sessionId);
            return user;
        }
    };

    public static AccountUserService getAccountUserService() {
        return ACCOUNT_USER_SERVICE;
    }
}
