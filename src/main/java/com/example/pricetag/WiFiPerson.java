/*
 * Holds the network name and password and renders both escaped by JSONObject.quote, so an SSID
 * such as Shop "A" comes out as "Shop \"A\"" and the frame still parses.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * The Wi-Fi network the tag joins.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class WiFiPerson {
    private String ssid;
    private String passwd;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    @Override
    public String toString() {
        return "\"WiFi\":{\"ssid\":" + JSONObject.quote(ssid) + ",\"passwd\":" + JSONObject.quote(passwd) + "}";
    }
}
