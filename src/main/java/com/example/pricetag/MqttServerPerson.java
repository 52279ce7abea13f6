/*
 * Holds one host string and renders it escaped by JSONObject.quote; "mqtt:1883" becomes
 * "MqttServer":{"hosts":"mqtt:1883"}.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * The MQTT server the tag subscribes to in MQTT mode.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class MqttServerPerson {
    private String hosts;

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    @Override
    public String toString() {
        return "\"MqttServer\":{\"hosts\":" + JSONObject.quote(hosts) + "}";
    }
}
