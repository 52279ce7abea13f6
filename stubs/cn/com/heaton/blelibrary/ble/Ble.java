/*
 * Stand-in for the BLE library's client (no reachable registry serves the library). There is no
 * radio here: each device is a Tag stand-in that is always in reach. As with a real link, connect
 * finishes later on the main thread, and callbacks reach the caller on the main thread (at once
 * when called there). A cancelled callback is called no more.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble<T extends BleDevice> {
    private static final Ble<BleDevice> INSTANCE = new Ble<>();
    private static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    private final Map<String, T> devices = new ConcurrentHashMap<>();
    private final Map<String, BleConnectCallback<T>> connectCallbacks = new ConcurrentHashMap<>();
    private final Map<String, BleNotifyCallback<T>> notifyCallbacks = new ConcurrentHashMap<>();
    private final Set<Object> live = ConcurrentHashMap.newKeySet();

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) INSTANCE;
    }

    /** Reports connecting, then, once the main thread is free, connected, services and ready. */
    public void connect(T device, BleConnectCallback<T> callback) {
        String address = device.getBleAddress();
        devices.put(address, device);
        connectCallbacks.put(address, callback);
        live.add(callback);
        if (!device.isDisconnected()) {
            return;
        }
        device.setConnectionState(BleDevice.CONNECTING);
        onMain(callback, () -> callback.onConnectionChanged(device));
        // Connecting never fails here, so onConnectFailed is never called, unlike a real link,
        // where the library reports failures and timeouts through it.
        new Handler(Looper.getMainLooper()).post(() -> {
            BleConnectCallback<T> current = connectCallbacks.get(address);
            if (!device.isConnecting() || current == null) {
                return;
            }
            device.setConnectionState(BleDevice.CONNECTED);
            current.onConnectionChanged(device);
            // The gatt passed here is always null in this stub, while a real Android connection
            // hands over the live BluetoothGatt.
            current.onServicesDiscovered(device, (BluetoothGatt) null);
            current.onReady(device);
        });
    }

    public void disconnect(T device) {
        end(device, false);
    }

    public void cancelConnecting(T device) {
        end(device, true);
    }

    private void end(T device, boolean cancel) {
        device.setConnectionState(BleDevice.DISCONNECTED);
        Tag.of(device.getBleAddress()).notifying = false;
        BleConnectCallback<T> callback = connectCallbacks.get(device.getBleAddress());
        if (callback != null) {
            onMain(callback, () -> {
                if (cancel) {
                    callback.onConnectCancel(device);
                }
                callback.onConnectionChanged(device);
            });
        }
    }

    public void setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        Tag.of(address).mtu = mtu;
        live.add(callback);
        // This stub always reports the MTU asked for, with GATT_SUCCESS. On a real Android link
        // the reported MTU is the one agreed with the peer, which can be smaller, and the request
        // can fail.
        onMain(callback, () -> callback.onMtuChanged(devices.get(address), mtu, BluetoothGatt.GATT_SUCCESS));
    }

    public void enableNotify(T device, boolean enable, BleNotifyCallback<T> callback) {
        String address = device.getBleAddress();
        Tag.of(address).notifying = enable;
        if (!enable) {
            notifyCallbacks.remove(address);
            return;
        }
        notifyCallbacks.put(address, callback);
        live.add(callback);
        onMain(callback, () -> callback.onNotifySuccess(device));
    }

    /** False when the device is not connected; else the tag gets the bytes and onWriteSuccess follows. */
    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        if (!device.isConnected()) {
            return false;
        }
        Tag.of(device.getBleAddress()).frames.add(new String(data, StandardCharsets.UTF_8));
        live.add(callback);
        onMain(callback, () -> callback.onWriteSuccess(device, characteristic(data)));
        return true;
    }

    public void cancelCallback(Object callback) {
        live.remove(callback);
        connectCallbacks.values().removeIf(callback::equals);
        notifyCallbacks.values().removeIf(callback::equals);
    }

    /** A notification from the tag at this address. */
    void changed(String address, byte[] value) {
        T device = devices.get(address);
        BleNotifyCallback<T> callback = notifyCallbacks.get(address);
        if (device != null && device.isConnected() && callback != null) {
            onMain(callback, () -> callback.onChanged(device, characteristic(value)));
        }
    }

    private static BluetoothGattCharacteristic characteristic(byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    private void onMain(Object callback, Runnable call) {
        Runnable guarded = () -> {
            if (live.contains(callback)) {
                call.run();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            new Handler(Looper.getMainLooper()).post(guarded);
        }
    }
}
