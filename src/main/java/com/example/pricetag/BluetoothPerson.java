/*
 * Holds one name string and renders it escaped by JSONObject.quote, so a name with quotes still
 * gives a parseable member.
 */
package com.example.pricetag;

import org.json.JSONObject;

/**
 * A new Bluetooth name for the tag.
 * Its string form is the JSON member that a +SET-DEVICE frame carries.
 */
public class BluetoothPerson {
    private String newname;

    public void setNewname(String newname) {
        this.newname = newname;
    }

    @Override
    public String toString() {
        return "\"Bluetooth\":{\"newname\":" + JSONObject.quote(newname) + "}";
    }
}
