/*
 * Front object of the SDK: a lazily created singleton that the app drives and that relays device
 * events to one ICDeviceManagerDelegate. addDevice parks a device in scanDevices and posts a
 * start-scan request to ICNotificationCenter. When a scan result with a waiting MAC comes back,
 * onBleUploadEvent takes the device out, creates an ICWeightScaleV3Worker under the same
 * upper-case MAC, and posts stop-scan once nothing is waiting. Workers report through
 * ICWUploadEvent, which onWorkerEvent maps onto delegate calls and which also removes finished
 * workers. initMgr makes both subscriptions, so it has to run after setDelegate and before scan
 * results can be handled.
 */
package cn.galvilio.icdevicemanager;

import android.content.Context;

import cn.galvilio.icdevicemanager.manager.ICSettingManager;
import cn.galvilio.icdevicemanager.manager.ble.ICBleManager;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleV3Worker;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 入口: 初始化, 添加/删除设备, 用户信息, 设置; 设备事件转给 ICDeviceManagerDelegate
 */
public class ICDeviceManager implements ICNotificationCenter.ICNotificationCallBack {
    /**
     * Created on the first shared() call; shared() is synchronized, so concurrent first calls
     * still produce a single instance.
     */
    private static ICDeviceManager instance;

    private ICDeviceManagerDelegate delegate;
    private ICBleManager bleManager;
    /**
     * Built together with the manager; the ICSettingManager constructor subscribes it to feedback
     * events.
     */
    private final ICDeviceManagerSettingManager settingManager = new ICSettingManager();
    /** 等待扫描到的设备, 以大写MAC为键 */
    private final Map<String, ICDevice> scanDevices = new HashMap<>();
    /**
     * One live worker per device, keyed by upper-case MAC. An entry stays until the worker reports
     * WorkerOver, and while it exists a new scan result for that MAC creates no second worker.
     */
    private final Map<String, ICBaseWorker> workers = new HashMap<>();
    /**
     * Handed to each worker when it is created; updateUserInfo and setUserList replace these
     * references for later workers.
     */
    private ICUserInfo userInfo = new ICUserInfo();
    private List<ICUserInfo> userList = new ArrayList<>();

    public static synchronized ICDeviceManager shared() {
        if (instance == null) {
            instance = new ICDeviceManager();
        }
        return instance;
    }

    public void setDelegate(ICDeviceManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public void initMgr(Context context) {
        // Keeps repeat calls from building a second ICBleManager or subscribing twice; the two
        // delegate calls below still run on every call.
        if (bleManager == null) {
            bleManager = new ICBleManager(context);
            ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
            ICNotificationCenter.subscribe(ICWUploadEvent.class, this);
        }
        delegate.onInitFinish(true);
        delegate.onBleState(bleManager.getBleState());
    }

    public ICDeviceManagerSettingManager getSettingManager() {
        return settingManager;
    }

    public void addDevice(ICDevice device) {
        // A second add with the same MAC, in any letter case, replaces the earlier entry;
        // start-scan is posted on every call.
        scanDevices.put(device.getMacAddr().toUpperCase(), device);
        ICNotificationCenter.post(ICBlePublishEvent.create(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan, null, null));
    }

    public void removeDevice(ICDevice device) {
        // Cancels a pending connection if no scan match has happened yet; only onBleUploadEvent
        // posts stop-scan.
        scanDevices.remove(device.getMacAddr().toUpperCase());
        ICBaseWorker worker = workers.get(device.getMacAddr().toUpperCase());
        // A stopped worker stays in workers until its WorkerOver event is handled.
        if (worker != null) {
            worker.stop();
        }
    }

    public void updateUserInfo(ICUserInfo userInfo) {
        // The value stored for later workers comes from userInfo.clone(), while the posted event
        // carries the argument object itself.
        this.userInfo = userInfo.clone();
        ICNotificationCenter.post(ICGPublishEvent.create(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, userInfo));
    }

    public void setUserList(List<ICUserInfo> userList) {
        // The stored ArrayList is a new list, so later adds or removes on the caller's list do not
        // change it; the posted event carries the caller's list.
        this.userList = new ArrayList<>(userList);
        ICNotificationCenter.post(ICGPublishEvent.create(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfoList, userList));
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        // Events of any other type are ignored.
        if (event instanceof ICBleUploadEvent) {
            onBleUploadEvent((ICBleUploadEvent) event);
        } else if (event instanceof ICWUploadEvent) {
            onWorkerEvent((ICWUploadEvent) event);
        }
    }

    private void onBleUploadEvent(ICBleUploadEvent event) {
        if (event.type == ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeStateChanged) {
            delegate.onBleState(((ICBleUStateModel) event.model).state);
        } else if (event.type == ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeScanDevice) {
            ICBleUScanDeviceModel model = (ICBleUScanDeviceModel) event.model;
            String mac = model.macAddr.toUpperCase();
            // Removing first means each waiting MAC is consumed by one matching result. If the
            // device was re-added while its old worker still exists, the result drops the entry
            // and returns without a new worker. A MAC that was never added gives null and is
            // ignored.
            ICDevice device = scanDevices.remove(mac);
            if (device == null || workers.containsKey(mac)) {
                return;
            }
            // With two devices added, the first match leaves one waiting and scanning continues;
            // the second match empties the map and stops the scan.
            if (scanDevices.isEmpty()) {
                ICNotificationCenter.post(ICBlePublishEvent.create(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, null, null));
            }
            ICBaseWorker worker = new ICWeightScaleV3Worker();
            workers.put(mac, worker);
            // The identifier keeps the scan result's original case; WorkerOver upper-cases it
            // again, so the removal hits the key stored here.
            worker.initWithIdentifier(model.macAddr, device, model, userInfo, userList);
        }
    }

    private void onWorkerEvent(ICWUploadEvent event) {
        ICDevice device = event.device;
        switch (event.type) {
            case ICWUploadEventTypeConnected:
                delegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
                break;
            case ICWUploadEventTypeDisConnected:
                delegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
                break;
            case ICWUploadEventTypeWorkerOver:
                workers.remove(event.identifier.toUpperCase());
                break;
            case ICWUploadEventTypeUploadDeviceInfo:
                delegate.onReceiveDeviceInfo(device, (ICDeviceInfo) event.data);
                break;
            case ICWUploadEventTypeUploadHistoryData:
                delegate.onReceiveWeightHistoryData(device, (ICWeightHistoryData) event.data);
                break;
            case ICWUploadEventTypeUploadRSSI:
                // The RSSI arrives as a boxed Integer and is unboxed for the delegate.
                delegate.onReceiveRSSI(device, (Integer) event.data);
                break;
            case ICWUploadEventTypeUploadDataEx: {
                ICWUUploadDataExModel model = (ICWUUploadDataExModel) event.data;
                delegate.onReceiveMeasureStepData(device, model.step, model.model);
                // For these two steps the delegate first gets onReceiveMeasureStepData and then
                // onReceiveWeightData with the same model object.
                if (model.step == ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData
                        || model.step == ICConstant.ICMeasureStep.ICMeasureStepMeasureOver) {
                    delegate.onReceiveWeightData(device, (ICWeightData) model.model);
                }
                break;
            }
            case ICWUploadEventTypeUploadData:
                onUploadData(device, (Map<String, Object>) event.data);
                break;
            default:
                break;
        }
    }

    /** type: 1 单位, 10 配网状态, 11 电量, 250 秤上的用户列表 */
    private void onUploadData(ICDevice device, Map<String, Object> data) {
        // The map value is unboxed, so a missing "type" key throws NullPointerException; types not
        // listed fall to default and are dropped.
        switch ((int) data.get("type")) {
            case 1:
                delegate.onReceiveWeightUnitChanged(device, ICConstant.ICWeightUnit.valueOf((int) data.get("unit")));
                break;
            case 10: {
                int state = (int) data.get("state");
                ICConstant.ICConfigWifiState[] states = ICConstant.ICConfigWifiState.values();
                // The state is used as an ordinal. Any value at or past the end of
                // ICConfigWifiState maps to ICConfigWifiStateFail, so with four constants a state
                // of 4 and a state of 7 both become Fail.
                delegate.onReceiveConfigWifiResult(device, state < states.length ? states[state] : ICConstant.ICConfigWifiState.ICConfigWifiStateFail);
                break;
            }
            case 11:
                // The third argument is always null on this path.
                delegate.onReceiveBattery(device, (int) data.get("battery"), null);
                break;
            case 250:
                delegate.onReceiveUserInfoList(device, (List<ICUserInfo>) data.get("users"));
                break;
            default:
                break;
        }
    }
}
