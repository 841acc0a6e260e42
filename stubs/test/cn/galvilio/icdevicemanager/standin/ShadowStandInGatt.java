/*
 * Stand-in for the scale's side of a Bluetooth LE link (a device, not rebuilt here): a Robolectric
 * shadow of BluetoothGatt, registered in robolectric.properties. A GATT connection to the MAC of a
 * StandInScale connects and serves that scale; every answer comes through the main looper, never
 * inside the caller's call. A connection to any other MAC never answers.
 */
package cn.galvilio.icdevicemanager.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Looks up the StandInScale by MAC in setGattCallback, registers its services and notifications,
 * then posts the connection; later requests are forwarded to that scale. Unlike a real link, every
 * request method here returns true at once.
 */
@Implements(BluetoothGatt.class)
public class ShadowStandInGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;
    private StandInScale scale;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        scale = StandInScale.find(gatt.getDevice().getAddress());
        if (scale == null) {
            return;
        }
        for (BluetoothGattService service : scale.services()) {
            addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                allowCharacteristicNotification(characteristic);
            }
        }
        post(() -> {
            super.connect();
            scale.connected(this);
        });
    }

    @Implementation
    @Override
    protected void disconnect() {
        post(() -> {
            if (scale != null) {
                scale.disconnected();
            }
            super.disconnect();
        });
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        post(() -> super.discoverServices());
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        boolean enable = descriptor.getValue()[0] != 0;
        post(() -> {
            scale.setNotifying(descriptor.getCharacteristic().getUuid(), enable);
            super.writeDescriptor(descriptor);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // On Android the write status comes from the remote device; here onCharacteristicWrite
        // always gets GATT_SUCCESS, before the scale handles the value.
        byte[] value = characteristic.getValue().clone();
        post(() -> {
            getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            scale.received(characteristic.getUuid(), value);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        post(() -> getGattCallback().onCharacteristicRead(gatt, characteristic, scale.read(characteristic.getUuid()), BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected boolean readRemoteRssi() {
        setRssi(scale.rssi);
        post(() -> super.readRemoteRssi());
        return true;
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        post(() -> super.requestMtu(mtu));
        return true;
    }

    /** The scale sends a value on a notify or indicate characteristic. */
    void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
        post(() -> getGattCallback().onCharacteristicChanged(gatt, characteristic, value));
    }
}
