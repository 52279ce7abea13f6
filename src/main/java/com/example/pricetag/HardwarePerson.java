/*
 * Holds two integers and renders each as its own member under the same Hardware key; both are
 * written unquoted and unclamped, so a volume of 60 gives "Hardware":{"volume":60}.
 */
package com.example.pricetag;

/**
 * The tag's speaker volume and screen brightness. Each goes out alone: toVolume and toBrightness
 * give the JSON member that a +SET-DEVICE frame carries.
 */
public class HardwarePerson {
    private int volume;
    private int brightness;

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String toVolume() {
        return "\"Hardware\":{\"volume\":" + volume + "}";
    }

    public String toBrightness() {
        return "\"Hardware\":{\"brightness\":" + brightness + "}";
    }
}
