/*
 * Holds one host string and renders it escaped by JSONObject.quote; "info:80" becomes
 * "ItemInfoServer":{"hosts":"info:80"}.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * The server the tag reports its item info to in MQTT mode.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class ItemInfoServerPerson {
    private String hosts;

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    @Override
    public String toString() {
        return "\"ItemInfoServer\":{\"hosts\":" + JSONObject.quote(hosts) + "}";
    }
}
