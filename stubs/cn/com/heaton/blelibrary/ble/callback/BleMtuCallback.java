/*
 * Stand-in for the BLE library's MTU callback (no reachable registry serves the library).
 */
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleMtuCallback<T> {
    public void onMtuChanged(T device, int mtu, int status) {
    }
}
