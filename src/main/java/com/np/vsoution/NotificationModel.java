/*
 * Holds one notification as four strings (id, username, datetime and description), set once by the
 * constructor and read through getters. Being Serializable, a list of them can go into an Intent
 * extra or Bundle.
 */
package com.np.vsoution;

import java.io.Serializable;

public class NotificationModel implements Serializable {

    private String id = "", username = "", datetime = "", description = "";

    public NotificationModel(String id, String username, String datetime, String description) {
        this.id = id;
        this.username = username;
        this.datetime = datetime;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDescription() {
        return description;
    }
}
