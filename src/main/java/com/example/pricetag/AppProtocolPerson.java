/*
 * Holds one protocol string and renders it as a single JSON member; JSONObject.quote escapes
 * quotes and backslashes, so any value still parses inside the frame.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * The protocol the tag talks to its servers with (PricetagBean.ProMqtt, ProHttp or ProHttp_server).
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class AppProtocolPerson {
    private String protocol;

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return "\"AppProtocol\":{\"protocol\":" + JSONObject.quote(protocol) + "}";
    }
}
