/*
 * Holds one host string and renders it escaped by JSONObject.quote; "task:8080" becomes
 * "RemoteServer":{"hosts":"task:8080"}.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * The task server the tag fetches its work from.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class RemoteServerPerson {
    private String hosts;

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    @Override
    public String toString() {
        return "\"RemoteServer\":{\"hosts\":" + JSONObject.quote(hosts) + "}";
    }
}
