/*
 * Holds one address string and renders it escaped by JSONObject.quote; "fw:80" becomes
 * "Upgrade":{"address":"fw:80"}.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * Where the tag fetches its firmware upgrade from.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class UpgradePerson {
    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "\"Upgrade\":{\"address\":" + JSONObject.quote(address) + "}";
    }
}
