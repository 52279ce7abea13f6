/*
 * Holds the two sign-in strings and renders them as one JSON member, both escaped by
 * JSONObject.quote, with appID always written before appSecret.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * The app id and secret the tag signs in with.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class ApplicationPerson {
    private String appID;
    private String appSecret;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public String toString() {
        return "\"Application\":{\"appID\":" + JSONObject.quote(appID) + ",\"appSecret\":" + JSONObject.quote(appSecret) + "}";
    }
}
