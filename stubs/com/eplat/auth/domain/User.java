// Stand-in for com.eplat.auth's signed-in user (not served): only the id.
package com.eplat.auth.domain;

public class User {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
