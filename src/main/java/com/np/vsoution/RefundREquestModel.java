/*
 * Wraps a single username, set once and read back through getUsername.
 */
package com.np.vsoution;

public class RefundREquestModel {

    private String username = "";

    public RefundREquestModel(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
