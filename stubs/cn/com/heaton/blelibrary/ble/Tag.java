/*
 * Stand-in for the price tag at the far end of the BLE link: it keeps every frame written to it,
 * in order, with the MTU asked for and whether notifications are on, and sends notifications back
 * through the Ble stand-in. Tests and runs read the frames from here.
 */
package cn.com.heaton.blelibrary.ble;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tag {
    private static final Map<String, Tag> TAGS = new ConcurrentHashMap<>();

    public final String address;
    public final List<String> frames = new CopyOnWriteArrayList<>();
    public volatile int mtu;
    public volatile boolean notifying;

    private Tag(String address) {
        this.address = address;
    }

    /** The tag at this address. */
    public static Tag of(String address) {
        return TAGS.computeIfAbsent(address, Tag::new);
    }

    /** Sends the text, UTF-8 encoded, as a notification to whoever enabled them. */
    public void send(String text) {
        Ble.getInstance().changed(address, text.getBytes(StandardCharsets.UTF_8));
    }
}
