/*
 * Bridges publish commands to the Android Bluetooth stack and turns the stack's answers back into
 * upload events. The constructor subscribes to ICBlePublishEvent and registers an adapter-state
 * receiver. onNotificationCallBack switches on the command type and calls either the LE scanner or
 * a BluetoothGatt, uploading immediate refusals itself. Later results arrive in the scan callback,
 * the GATT callback and the state receiver, and every one goes through upload, which posts the
 * event on the main looper. The gatts map, keyed by MAC, is the state they share: connect adds
 * entries, and a disconnected callback or adapter power-off closes and removes them.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUConnectModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadRSSIModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanServiceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUWriteDataResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙桥: 把 ICBlePublishEvent 交给 Android 蓝牙, 结果在主线程以 ICBleUploadEvent 回复 (identifier 为设备MAC)
 */
public class ICBleManager implements ICNotificationCenter.ICNotificationCallBack {
    /**
     * Standard Client Characteristic Configuration descriptor. setCharacteristicNotification only
     * enables delivery locally, so this descriptor must also be written before the peripheral
     * starts sending notifications or indications.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * 秤的广播带 FFB0 服务数据: [0] 通讯方式 (0 连接, 1 广播), [1] 设备子类型, [2] 协议版本
     */
    private static final ParcelUuid SCALE_SERVICE = ParcelUuid.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Main-looper handler. upload posts through it so subscribers get every upload event on the
     * main thread, whichever thread the Bluetooth callback ran on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One GATT client per MAC. An entry exists from connect until a disconnected callback or
     * power-off; a missing entry turns most commands into no-ops or immediate failure uploads. It
     * is read and changed both from onNotificationCallBack and from the callbacks and receiver
     * below.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Prevents starting or stopping the scanner twice. The state receiver resets it on power-off
     * so a later start-scan is not ignored.
     */
    private boolean scanning;

    /**
     * After construction the instance receives commands and adapter broadcasts at once, since both
     * registrations happen here.
     */
    public ICBleManager(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        ICNotificationCenter.subscribe(ICBlePublishEvent.class, this);
    }

    /**
     * Transitional adapter states read as PoweredOff because isEnabled is true only when the
     * adapter is fully on.
     */
    public ICConstant.ICBleState getBleState() {
        return adapter.isEnabled() ? ICConstant.ICBleState.ICBleStatePoweredOn : ICConstant.ICBleState.ICBleStatePoweredOff;
    }

    /**
     * Handles one publish command. The event identifier is the device MAC and selects the open
     * GATT. Commands that succeed get their result later from the GATT callbacks; only refusals
     * detected here are uploaded directly.
     */
    @Override
    public void onNotificationCallBack(ICBaseEvent baseEvent) {
        // Relies on the subscription delivering only ICBlePublishEvent, so the cast cannot fail
        // for subscribed events.
        ICBlePublishEvent event = (ICBlePublishEvent) baseEvent;
        String mac = event.identifier;
        BluetoothGatt gatt = mac == null ? null : gatts.get(mac);
        switch (event.type) {
            case ICBlePublishEventTypeStartScan:
                // A start while already scanning is ignored rather than restarting, and nothing
                // happens while the adapter is off.
                if (!scanning && adapter.isEnabled()) {
                    scanning = true;
                    adapter.getBluetoothLeScanner().startScan(scanCallback);
                }
                break;
            case ICBlePublishEventTypeStopScan:
                if (scanning) {
                    scanning = false;
                    adapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
                break;
            case ICBlePublishEventTypeConnect:
                // A second connect for a MAC already in the map is ignored. The GATT is stored at
                // once, so later commands find it even before the connected callback; autoConnect
                // false asks for a direct connection attempt.
                if (gatt == null) {
                    BluetoothDevice device = adapter.getRemoteDevice(mac);
                    gatts.put(mac, device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE));
                }
                break;
            case ICBlePublishEventTypeDisconnect:
                // With a GATT, the disconnected state arrives through onConnectionStateChange,
                // which closes and removes it. Without one, a disconnected upload is sent at once
                // so the caller still gets an answer.
                if (gatt != null) {
                    gatt.disconnect();
                } else {
                    upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, mac,
                            connectModel(ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected), null);
                }
                break;
            case ICBlePublishEventTypeDiscoverService:
                // Only a refused request is reported here; with no GATT nothing is uploaded. The
                // service list comes from onServicesDiscovered.
                if (gatt != null && !gatt.discoverServices()) {
                    upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, mac, null, new Exception("discover services failed"));
                }
                break;
            // Answered at once from the services found by an earlier discovery. An unknown
            // service, or no GATT, uploads an empty characteristic list with an error.
            case ICBlePublishEventTypeDiscoverCharacteristic: {
                ICBlePScanModel model = (ICBlePScanModel) event.data;
                BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(model.service));
                ICBleUScanCharacteristicModel result = new ICBleUScanCharacteristicModel();
                result.service = model.service;
                result.characteristics = new ArrayList<>();
                if (service != null) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        result.characteristics.add(characteristicModel(characteristic));
                    }
                }
                upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic, mac, result,
                        service == null ? new Exception("service not found: " + model.service) : null);
                break;
            }
            // Two steps: enable delivery locally, then write the configuration descriptor. The
            // final result comes back in onDescriptorWrite.
            case ICBlePublishEventTypeSetNotify: {
                ICBlePSetNotifyModel model = (ICBlePSetNotifyModel) event.data;
                BluetoothGattCharacteristic characteristic = characteristic(gatt, model.service, model.characteristic);
                BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
                // A non-null descriptor implies gatt is non-null, since the characteristic came
                // from it. A characteristic without the descriptor fails before anything is
                // changed.
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, model.enable)) {
                    upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, mac, null, new Exception("set notify failed"));
                    break;
                }
                // Indication is chosen when supported. For example, properties 0x30 (notify and
                // indicate) write the indication value, while 0x10 writes the notification value.
                boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                descriptor.setValue(!model.enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, mac, null, new Exception("write descriptor failed"));
                }
                break;
            }
            // Any type other than with-response writes without response. onCharacteristicWrite
            // still reports both kinds.
            case ICBlePublishEventTypeWriteValue: {
                ICBlePWriteDataModel model = (ICBlePWriteDataModel) event.data;
                BluetoothGattCharacteristic characteristic = characteristic(gatt, model.service, model.characteristic);
                if (characteristic == null) {
                    upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, mac, null, new Exception("write failed"));
                    break;
                }
                characteristic.setWriteType(model.type == ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse
                        ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(model.data);
                // A refused write carries the characteristic model, so the caller can tell which
                // write failed.
                if (!gatt.writeCharacteristic(characteristic)) {
                    upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, mac, writeResultModel(characteristic), new Exception("write failed"));
                }
                break;
            }
            case ICBlePublishEventTypeReadValue: {
                ICBlePReadDataModel model = (ICBlePReadDataModel) event.data;
                BluetoothGattCharacteristic characteristic = characteristic(gatt, model.service, model.characteristic);
                // The value arrives later in onCharacteristicRead; only a missing characteristic
                // or a refused request is reported here.
                if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                    upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, mac, null, new Exception("read failed"));
                }
                break;
            }
            case ICBlePublishEventTypeReadRSSI:
                // Without a GATT, or if the stack refuses, nothing is uploaded for RSSI or MTU
                // requests.
                if (gatt != null) {
                    gatt.readRemoteRssi();
                }
                break;
            case ICBlePublishEventTypeRequestMTU:
                if (gatt != null) {
                    // event.data must be an Integer holding the requested MTU. The granted size
                    // arrives in onMtuChanged.
                    gatt.requestMtu((Integer) event.data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when there is no GATT, or when the service or characteristic is absent from the
     * discovered set. Services must be discovered first for any lookup to succeed.
     */
    private BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String service, String characteristic) {
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(UUID.fromString(service));
        return gattService == null ? null : gattService.getCharacteristic(UUID.fromString(characteristic));
    }

    /**
     * Builds the event on the calling thread and posts it. Even failures raised inside
     * onNotificationCallBack reach subscribers on a later main-loop turn, not re-entrantly.
     */
    private void upload(ICBleUploadEvent.ICBleUploadEventType type, String mac, ICBleUBaseModel model, Exception error) {
        final ICBleUploadEvent event = ICBleUploadEvent.create(type, mac, model, error);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ICNotificationCenter.post(event);
            }
        });
    }

    /**
     * GATT_SUCCESS maps to no error; any other status becomes an exception carrying the number,
     * e.g. status 8 gives "gatt status 8".
     */
    private static Exception error(int status) {
        return status == BluetoothGatt.GATT_SUCCESS ? null : new Exception("gatt status " + status);
    }

    private static ICBleUConnectModel connectModel(ICConstant.ICDeviceConnectState state) {
        ICBleUConnectModel model = new ICBleUConnectModel();
        model.state = state;
        return model;
    }

    /**
     * Tests each Android property bit and ORs in the matching model flag. For example, READ plus
     * NOTIFY yields the Read and Notify values combined. Bits outside these five are dropped.
     */
    private static ICBleCharacteristicModel characteristicModel(BluetoothGattCharacteristic characteristic) {
        int[][] properties = {
                {BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()},
                {BluetoothGattCharacteristic.PROPERTY_WRITE, ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWrite.getValue()},
                {BluetoothGattCharacteristic.PROPERTY_READ, ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyRead.getValue()},
                {BluetoothGattCharacteristic.PROPERTY_NOTIFY, ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyNotify.getValue()},
                {BluetoothGattCharacteristic.PROPERTY_INDICATE, ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyIndicate.getValue()}};
        ICBleCharacteristicModel model = new ICBleCharacteristicModel();
        model.characteristic = characteristic.getUuid().toString();
        for (int[] property : properties) {
            if ((characteristic.getProperties() & property[0]) != 0) {
                model.property |= property[1];
            }
        }
        return model;
    }

    /**
     * Pairs the owning service UUID with the characteristic model; shared by refused-write uploads
     * and onCharacteristicWrite.
     */
    private static ICBleUWriteDataResultModel writeResultModel(BluetoothGattCharacteristic characteristic) {
        ICBleUWriteDataResultModel model = new ICBleUWriteDataResultModel();
        model.service = characteristic.getService().getUuid().toString();
        model.characteristic = characteristicModel(characteristic);
        return model;
    }

    /**
     * Only the final on and off states are handled; turning-on and turning-off broadcasts are
     * ignored. On off, every GATT is closed and forgotten with no per-device disconnect upload
     * from here. Both states upload a state change with a null MAC.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is treated as off.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
                return;
            }
            if (state == BluetoothAdapter.STATE_OFF) {
                for (BluetoothGatt gatt : gatts.values()) {
                    gatt.close();
                }
                gatts.clear();
                scanning = false;
            }
            ICBleUStateModel model = new ICBleUStateModel();
            model.state = state == BluetoothAdapter.STATE_ON ? ICConstant.ICBleState.ICBleStatePoweredOn : ICConstant.ICBleState.ICBleStatePoweredOff;
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeStateChanged, null, model, null);
        }
    };

    /**
     * Keeps only advertisements whose FFB0 service data has at least the three header bytes. Each
     * matching advertisement is uploaded, with no filtering of repeats.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] data = result.getScanRecord() == null ? null : result.getScanRecord().getServiceData(SCALE_SERVICE);
            if (data == null || data.length < 3) {
                return;
            }
            ICBleUScanDeviceModel model = new ICBleUScanDeviceModel();
            model.macAddr = result.getDevice().getAddress();
            // Only a first byte of 1 means broadcast; every other value, including unknown ones,
            // is treated as connect.
            model.communication_type = data[0] == 1 ? ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast
                    : ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
            // Masking reads the byte unsigned, e.g. 0xC8 becomes 200 rather than -56.
            model.deviceSubType = data[1] & 0xFF;
            model.protocol_ver = data[2] & 0xFF;
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeScanDevice, model.macAddr, model, null);
        }
    };

    /**
     * Each callback turns one asynchronous GATT result into an upload keyed by the device MAC,
     * with the status converted by error.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            // Connected is reported only with a success status. A connected state with a failing
            // status matches neither branch and uploads nothing.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, mac,
                        connectModel(ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected), null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing releases the client, and removing the entry lets a later connect for
                // this MAC create a fresh GATT.
                gatt.close();
                gatts.remove(mac);
                upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, mac,
                        connectModel(ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected), error(status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The service list is uploaded even when the status fails, alongside the error.
            ICBleUScanServiceModel model = new ICBleUScanServiceModel();
            model.services = new ArrayList<>();
            for (BluetoothGattService service : gatt.getServices()) {
                model.services.add(service.getUuid().toString());
            }
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, gatt.getDevice().getAddress(), model, error(status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ICBleUSetNotifyModel model = new ICBleUSetNotifyModel();
            model.service = descriptor.getCharacteristic().getService().getUuid().toString();
            model.characteristic = characteristicModel(descriptor.getCharacteristic());
            // Ends the set-notify sequence started in onNotificationCallBack.
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, gatt.getDevice().getAddress(), model, error(status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reports writes of either type with the status converted by error.
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, gatt.getDevice().getAddress(),
                    writeResultModel(characteristic), error(status));
        }

        // Shared path for reads and notifications. Both changed callbacks land here with a success
        // status, so a notification is uploaded as a ReadData event.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            ICBleUReadDataModel model = new ICBleUReadDataModel();
            model.service = characteristic.getService().getUuid().toString();
            model.characteristic = characteristicModel(characteristic);
            model.data = value;
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, gatt.getDevice().getAddress(), model, error(status));
        }

        /** Android 12 及以下 */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // This overload carries no value argument, so the value is taken from the
            // characteristic before forwarding.
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // A notification or indication is reported exactly like a successful read.
            onCharacteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
        }

        /** Android 12 及以下 */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // A failing status still uploads the RSSI value along with the error.
            ICBleUReadRSSIModel model = new ICBleUReadRSSIModel();
            model.rssi = rssi;
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadRSSI, gatt.getDevice().getAddress(), model, error(status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // The characteristic-scan model serves only as a carrier for mtuSize here.
            ICBleUScanCharacteristicModel model = new ICBleUScanCharacteristicModel();
            // ATT 头占3字节, 上报可用的数据长度
            model.mtuSize = mtu - 3;
            // For example, an MTU of 23 uploads 20. A failing status still uploads the size
            // together with the error.
            upload(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeMTUChanged, gatt.getDevice().getAddress(), model, error(status));
        }
    };
}
