/*
 * Holds one password string and renders it escaped by JSONObject.quote; "1234" gives
 * "DevicePassword":{"password":"1234"}.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * A new password for the tag.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class DevicePasswordPerson {
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "\"DevicePassword\":{\"password\":" + JSONObject.quote(password) + "}";
    }
}
