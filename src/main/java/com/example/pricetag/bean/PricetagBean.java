/*
 * Plain holder with one getter and setter per form field; nothing is validated, so setters accept
 * null or any integer, and the protocol string is never checked against the three constants.
 */
package com.example.pricetag.bean;

import java.io.Serializable;

/**
 * The settings form as the activity saves it (Java-serialized, in Base64) in shared preferences.
 * The defaults are what a first start shows.
 */
public class PricetagBean implements Serializable {
    /**
     * Fixed so saved forms keep deserializing after compatible edits to the class; changing it
     * makes every form saved earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /** The protocol values that the tag is sent. */
    public static final String ProMqtt = "MQTT";
    public static final String ProHttp = "HTTP";
    public static final String ProHttp_server = "HTTP-SERVER";

    /**
     * These initializers run only for a new instance; on deserialization a field absent from the
     * saved data gets null or 0 instead, so a field added later reads back as null or 0 from older
     * saves.
     */
    private String wifiSSID = "";
    private String wifiPassword = "";
    private String appID = "";
    private String appSecret = "";
    private String taskAddress = "";
    /**
     * Shown as "5" in the cycle field on a first start; held as an int, so only a numeric cycle
     * survives a save.
     */
    private int queryCycle = 5;
    private String mqttAddress = "";
    private String iteminfoAddress = "";
    private String upgradeAddress = "";
    /**
     * Both levels start mid-range, so one step of ten moves them to 60 or 40.
     */
    private int volume = 50;
    private int brightness = 50;
    /**
     * The HTTP radio is the one checked on a first start.
     */
    private String appProtocol = ProHttp;
    private String username = "";
    private String serverAddress = "";

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getTaskAddress() {
        return taskAddress;
    }

    public void setTaskAddress(String taskAddress) {
        this.taskAddress = taskAddress;
    }

    public int getQueryCycle() {
        return queryCycle;
    }

    public void setQueryCycle(int queryCycle) {
        this.queryCycle = queryCycle;
    }

    public String getMqttAddress() {
        return mqttAddress;
    }

    public void setMqttAddress(String mqttAddress) {
        this.mqttAddress = mqttAddress;
    }

    public String getIteminfoAddress() {
        return iteminfoAddress;
    }

    public void setIteminfoAddress(String iteminfoAddress) {
        this.iteminfoAddress = iteminfoAddress;
    }

    public String getUpgradeAddress() {
        return upgradeAddress;
    }

    public void setUpgradeAddress(String upgradeAddress) {
        this.upgradeAddress = upgradeAddress;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getAppProtocol() {
        return appProtocol;
    }

    public void setAppProtocol(String appProtocol) {
        this.appProtocol = appProtocol;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }
}
