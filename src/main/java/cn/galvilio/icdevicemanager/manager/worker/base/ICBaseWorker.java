/*
 * Base class for device workers that reach a Bluetooth LE device only through
 * ICNotificationCenter: each request (scan, connect, discovery, notify, read, write, RSSI, MTU,
 * advertising) is wrapped in a publish event stamped with this worker's identifier and posted.
 * Replies come back through onNotificationCallBack, which routes BLE uploads, setting requests and
 * global events to empty hook methods that subclasses override. One initWithIdentifier overload
 * must run first: it clones the user data, subscribes to three event classes, may start a periodic
 * RSSI timer, and finally calls initWorker. Upload handling updates state, bleState, mtu and the
 * connected flag that gates the timer, while setting and global events replace userInfo and
 * userInfoList. Calling dealloc, or postWorkerOver which calls it, unsubscribes the worker and
 * stops the timer.
 */
package cn.galvilio.icdevicemanager.manager.worker.base;

import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUConnectModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadRSSIModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanServiceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUWriteDataResultModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingFeedbackEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ICBaseWorker implements ICNotificationCenter.ICNotificationCallBack {
    /**
     * Set to this during init and used for some calls inside the event handlers.
     */
    public ICBaseWorker self;
    /**
     * Starts as PoweredOn and is changed only by StateChanged uploads whose identifier does not
     * match this worker's.
     */
    public ICConstant.ICBleState bleState;
    /**
     * Stamped on every BLE publish and worker upload event, and compared case-insensitively with
     * incoming upload events to pick out this worker's replies.
     */
    public String identifier;
    public ICDevice device;
    public ICUserInfo userInfo;
    /**
     * Only the push_type overload of initWithIdentifier assigns this; the others leave it at 0.
     */
    public int push_type;
    public List<ICUserInfo> userInfoList;
    /**
     * Starts at 20 and is overwritten by the size reported in an MTU change upload that carries no
     * error.
     */
    public int mtu;
    /**
     * Read from the "ota_file_path" key of the otaInfo map, and only by the overload that takes
     * that map.
     */
    public String otaFilePath;
    /**
     * Set false at init and true in stop; the base class itself never reads it.
     */
    public boolean bStop;
    /**
     * Last connection state taken from a ConnectChanged upload, forced to Disconnected whenever
     * that upload carries an error.
     */
    public ICConstant.ICDeviceConnectState state;
    /**
     * Its communication_type decides at init whether the RSSI timer is created.
     */
    public ICBleUScanDeviceModel scanInfo;
    /**
     * When true, scan results are passed on only if their MAC matches this worker's device.
     */
    private boolean _bScanSelf;
    private ICTimer _readRssiTimer;
    /**
     * Set to 5000 at the start of init, then replaced by the configured rssiRefreshSpeed before it
     * is used.
     */
    private int _readRSSITime;
    /**
     * True only while the last ConnectChanged state was Connected; a Bluetooth adapter state
     * change also clears it.
     */
    private boolean _isBLEConnected = false;

    /**
     * Needs non-null aDevice and aUserInfo, since both are dereferenced at once, and a non-null
     * aScanInfo whenever the configured RSSI speed is 1000 or more. The worker keeps clone()
     * results of the user info and of each list entry, not the caller's objects.
     */
    public void initWithIdentifier(String aIdentifier, ICDevice aDevice, ICBleUScanDeviceModel aScanInfo, ICUserInfo aUserInfo, List<ICUserInfo> aUserInfoList) {
        ICLoggerHandler.logInfo(aDevice.getMacAddr(), "create %s worker, userInfo:%s", getClass().getSimpleName(), aUserInfo);
        _readRSSITime = 5000;
        self = this;
        _bScanSelf = true;
        identifier = aIdentifier;
        device = aDevice;
        userInfo = aUserInfo.clone();
        scanInfo = aScanInfo;
        userInfoList = new ArrayList<>();
        // A null list leaves the worker with an empty list instead of null.
        if (aUserInfoList != null) {
            for (ICUserInfo info : aUserInfoList) {
                userInfoList.add(info.clone());
            }
        }
        mtu = 20;
        bStop = false;
        bleState = ICConstant.ICBleState.ICBleStatePoweredOn;

        // The worker subscribes before initWorker runs, so it is already listening when a subclass
        // posts its first requests from there.
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
        ICNotificationCenter.subscribe(ICSettingPublishEvent.class, this);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, this);
        _readRSSITime = ICConfigManager.shared().rssiRefreshSpeed;
        // Polling needs a period of at least 1000 and a connect-type device: a speed of 500
        // creates no timer, while 2000 creates one firing at that period.
        if (_readRSSITime >= 1000) {
            if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                _readRssiTimer = ICTimer.create(_readRSSITime, new ICTimer.ICTimerCallBack() {
                    @Override
                    public void onCallBack() {
                        // The timer keeps firing while disconnected; only this flag stops it from
                        // posting RSSI reads then.
                        if (_isBLEConnected) {
                            readRSSI();
                        }
                    }
                });
                _readRssiTimer.start();
            }
        }

        // Runs last, so a subclass override sees every field already set and the subscriptions
        // active.
        initWorker();
    }

    /**
     * Same steps as the first overload, plus the OTA path; otaInfo must not be null, a missing key
     * leaves otaFilePath null, and a non-String value fails the cast.
     */
    public void initWithIdentifier(String aIdentifier, ICDevice aDevice, ICBleUScanDeviceModel aScanInfo, ICUserInfo aUserInfo, List<ICUserInfo> aUserInfoList, Map<String, Object> otaInfo) {
        ICLoggerHandler.logInfo(aDevice.getMacAddr(), "create %s worker, userInfo:%s", getClass().getSimpleName(), aUserInfo);
        _readRSSITime = 5000;
        self = this;
        _bScanSelf = true;
        identifier = aIdentifier;
        device = aDevice;
        scanInfo = aScanInfo;
        userInfo = aUserInfo.clone();
        userInfoList = new ArrayList<>();
        if (aUserInfoList != null) {
            for (ICUserInfo info : aUserInfoList) {
                userInfoList.add(info.clone());
            }
        }
        otaFilePath = (String) otaInfo.get("ota_file_path");
        mtu = 20;
        bStop = false;
        bleState = ICConstant.ICBleState.ICBleStatePoweredOn;

        ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
        ICNotificationCenter.subscribe(ICSettingPublishEvent.class, this);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, this);
        _readRSSITime = ICConfigManager.shared().rssiRefreshSpeed;
        if (_readRSSITime >= 1000) {
            if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                _readRssiTimer = ICTimer.create(_readRSSITime, new ICTimer.ICTimerCallBack() {
                    @Override
                    public void onCallBack() {
                        if (_isBLEConnected) {
                            readRSSI();
                        }
                    }
                });
                _readRssiTimer.start();
            }
        }

        initWorker();
    }

    /**
     * Same steps as the first overload, plus storing push_type.
     */
    public void initWithIdentifier(String aIdentifier, ICDevice aDevice, ICBleUScanDeviceModel aScanInfo, ICUserInfo aUserInfo, List<ICUserInfo> aUserInfoList, int push_type) {
        ICLoggerHandler.logInfo(aDevice.getMacAddr(), "create %s worker, userInfo:%s", getClass().getSimpleName(), aUserInfo);
        _readRSSITime = 5000;
        self = this;
        _bScanSelf = true;
        identifier = aIdentifier;
        device = aDevice;
        userInfo = aUserInfo.clone();
        scanInfo = aScanInfo;
        this.push_type = push_type;

        mtu = 20;
        userInfoList = new ArrayList<>();
        if (aUserInfoList != null) {
            for (ICUserInfo info : aUserInfoList) {
                userInfoList.add(info.clone());
            }
        }
        bStop = false;
        bleState = ICConstant.ICBleState.ICBleStatePoweredOn;

        ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
        ICNotificationCenter.subscribe(ICSettingPublishEvent.class, this);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, this);
        _readRSSITime = ICConfigManager.shared().rssiRefreshSpeed;
        if (_readRSSITime >= 1000) {
            if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                _readRssiTimer = ICTimer.create(_readRSSITime, new ICTimer.ICTimerCallBack() {
                    @Override
                    public void onCallBack() {
                        if (_isBLEConnected) {
                            readRSSI();
                        }
                    }
                });
                _readRssiTimer.start();
            }
        }

        initWorker();
    }

    /**
     * Subclass hook called once at the end of each init overload; empty here.
     */
    public void initWorker() {

    }

    /**
     * Removes every subscription and stops the timer; because the field is nulled, a second call
     * only repeats the unsubscribe.
     */
    public void dealloc() {
        ICNotificationCenter.unsubscribe(this);
        if (_readRssiTimer != null) {
            _readRssiTimer.stop();
            _readRssiTimer = null;
        }
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        if (event instanceof ICBleUploadEvent) {
            onHandleBleUploadEvent((ICBleUploadEvent) event);
        } else if (event instanceof ICSettingPublishEvent) {
            onHandleSettingEvent((ICSettingPublishEvent) event);
        } else if (event instanceof ICGPublishEvent) {
            onHandleGlobalEvent((ICGPublishEvent) event);
        }
    }

    public void onReceiveMemoryWarning() {

    }

    /**
     * Unlike dealloc, this keeps the subscriptions, so the ConnectChanged reply to the disconnect
     * request still reaches onConnectState.
     */
    public void stop() {
        bStop = true;
        if (_readRssiTimer != null) {
            _readRssiTimer.stop();
            _readRssiTimer = null;
        }
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect, null);
    }

    /**
     * Defaults to passing on only scan results for this worker's own device.
     */
    public void startScan() {
        this.startScan(true);
    }

    /**
     * With bScanSelf false, every scan result tagged with this identifier goes to onScanDevice.
     * Scanning starts with an empty service list, while stopScan sends the configured services.
     */
    public void startScan(boolean bScanSelf) {
        _bScanSelf = bScanSelf;
        ICBlePScanModel dataModel = new ICBlePScanModel();
        dataModel.type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        dataModel.addServices(new ArrayList<String>());
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan, dataModel);
    }

    public void stopScan() {
        ICBlePScanModel dataModel = new ICBlePScanModel();
        dataModel.type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        dataModel.addServices(ICConfigManager.shared().getServices());
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, dataModel);
    }

    public void onScanDevice(ICBleUScanDeviceModel model) {

    }

    /**
     * The int is boxed to Integer, which is not an ICBlePBaseModel, so the call resolves to the
     * private Object overload of postBleEvent.
     */
    public void requestMtu(int mtu) {
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeRequestMTU, mtu);
    }

    public void onMtuChanged(Integer mtu, Exception error) {

    }

    public void connect() {

        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeConnect, null);
    }

    /**
     * Stops RSSI polling and requests a disconnect, but leaves bStop and the subscriptions
     * unchanged.
     */
    public void cancelConnect() {
        if (_readRssiTimer != null) {
            _readRssiTimer.stop();
            _readRssiTimer = null;
        }
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect, null);
    }

    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception error) {

    }

    public void onBleStateChange(ICConstant.ICBleState state) {

    }

    /**
     * An empty scan model asks for every service; the answer arrives as a DiscoverService upload.
     */
    public void discoverServices() {
        ICBlePScanModel dataModel = new ICBlePScanModel();
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverService, dataModel);
    }

    public void onDiscoverServices(List<String> services, Exception error) {

    }

    /**
     * Names the service with an empty characteristic list; the answer arrives as a
     * DiscoverCharacteristic upload.
     */
    public void discoverCharacteristics(String service) {
        ICBlePScanModel dataModel = new ICBlePScanModel();
        dataModel.setService(service, new ArrayList<>());
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverCharacteristic, dataModel);
    }

    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception error) {

    }

    public void setNotify(boolean flag, String service, String character) {
        ICBlePSetNotifyModel dataModel = new ICBlePSetNotifyModel();
        dataModel.service = service;
        dataModel.characteristic = character;
        dataModel.enable = flag;
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeSetNotify, dataModel);
    }

    public void onUpdateNotificationState(String service, ICBleCharacteristicModel character, Exception error) {

    }

    public void writeData(byte[] data, String service, String character, ICBlePWriteDataModel.ICBlePWriteDataType type) {
        // The payload is logged as hex before the write request is posted.
        ICLoggerHandler.logInfo(device.getMacAddr(), "write data:%s, type=%s", ICCommon.byte2hex(data), type);
        ICBlePWriteDataModel dataModel = new ICBlePWriteDataModel();
        dataModel.service = service;
        dataModel.characteristic = character;
        dataModel.data = data;
        dataModel.type = type;
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeWriteValue, dataModel);
    }

    public void onWriteResult(String service, ICBleCharacteristicModel characteristic, Exception error) {

    }

    public void readData(String service, String character) {
        ICBlePReadDataModel dataModel = new ICBlePReadDataModel();
        dataModel.service = service;
        dataModel.characteristic = character;
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeReadValue, dataModel);
    }

    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception error) {

    }

    /**
     * Called by the RSSI timer; the value comes back as a ReadRSSI upload, which is then forwarded
     * through postRSSI.
     */
    public void readRSSI() {
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeReadRSSI, null);
    }

    public void onUploadRSSI(Integer rssi, Exception error) {

    }

    /**
     * Republishes the value on the worker upload channel, tagged with this device and identifier.
     */
    public void postRSSI(int rssi) {
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadRSSI, rssi);
    }

    public void postWorkerOver() {
        // dealloc runs first so no further events reach this worker, then the WorkerOver event
        // hands this worker object to its receivers.
        dealloc();
        ICLoggerHandler.logInfo(device.getMacAddr(), "worker over");
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeWorkerOver, this);
    }

    public void postReConnect() {
        // Drops every subscription, then posts this worker as the data of a ReConnect worker
        // event.
        ICNotificationCenter.unsubscribe(this);
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeReConnect, this);
    }

    public void postAdv(byte[] data) {
        // A byte array is not an ICBlePBaseModel, so this resolves to the private Object overload.
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypePostAdv, data);
    }

    public void postWorkerEvent(ICWUploadEvent.ICWUploadEventType type, Object data) {
        // Carries the device, identifier and payload; the last argument of create is always null
        // here.
        ICWUploadEvent event = ICWUploadEvent.create(type, device, identifier, data, null);
        ICNotificationCenter.post(event);
    }

    /**
     * When a caller passes a literal null, both overloads apply and Java picks this one because
     * ICBlePBaseModel is the more specific type.
     */
    public void postBleEvent(ICBlePublishEvent.ICBlePublishEventType type, ICBlePBaseModel data) {
        ICBlePublishEvent event = ICBlePublishEvent.create(type, identifier, data);
        ICNotificationCenter.post(event);
    }

    /**
     * Takes payloads that are not BLE models, such as the boxed MTU or advertising bytes.
     */
    private void postBleEvent(ICBlePublishEvent.ICBlePublishEventType type, Object data) {
        ICBlePublishEvent event = ICBlePublishEvent.create(type, identifier, data);
        ICNotificationCenter.post(event);
    }

    /**
     * Sends the result code back together with the eventId of the setting request and the device.
     */
    public void postFeedBackSettingEvent(Integer eventId, ICConstant.ICSettingCallBackCode code) {
        ICSettingFeedbackEvent event = new ICSettingFeedbackEvent();
        event.feedbackEventId = eventId;
        event.code = code;
        event.device = device;
        ICNotificationCenter.post(event);
    }

    public void postGlobalEvent(ICGPublishEvent.ICGPublishEventType type, Object data) {
        ICGPublishEvent event = ICGPublishEvent.create(type, data);
        // The payload is assigned to model again after create, so it is always set on the posted
        // event.
        event.model = data;
        ICNotificationCenter.post(event);
    }

    /**
     * Uploads carrying this identifier, compared case-insensitively, go to the first switch;
     * uploads with another or a null identifier are used only for adapter state changes.
     */
    private void onHandleBleUploadEvent(ICBleUploadEvent event) {
        if (event.identifier != null && event.identifier.equalsIgnoreCase(identifier)) {
            switch (event.type) {
                case ICBleUploadEventTypeScanDevice: {
                    ICBleUScanDeviceModel model = (ICBleUScanDeviceModel) event.model;
                    // The MAC check filters the upload only while scanning for this device alone.
                    if (_bScanSelf) {
                        if (ICCommon.isEqualMac(device.getMacAddr(), model.macAddr)) {
                            onScanDevice(model);
                        }

                    } else {
                        onScanDevice(model);
                    }
                    break;
                }
                case ICBleUploadEventTypeConnectChanged: {
                    ICBleUConnectModel model = (ICBleUConnectModel) event.model;
                    // An error forces Disconnected whatever state the model reports.
                    if (event.error != null) {
                        state = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                    } else {
                        state = model.state;
                    }
                    // Any state other than Connected clears the flag, which pauses the timer's
                    // RSSI reads.
                    if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                        _isBLEConnected = true;
                    } else {
                        _isBLEConnected = false;
                    }
                    onConnectState(state, event.error);
                    break;
                }
                case ICBleUploadEventTypeDiscoverService: {
                    ICBleUScanServiceModel model = (ICBleUScanServiceModel) event.model;
                    // A missing model is passed on as a null list alongside the error.
                    onDiscoverServices(model != null ? model.services : null, event.error);
                    break;
                }
                case ICBleUploadEventTypeDiscoverCharacteristic: {
                    ICBleUScanCharacteristicModel model = (ICBleUScanCharacteristicModel) event.model;
                    // A missing model is passed on as an empty service name and a null
                    // characteristic list.
                    onDiscoverCharacteristics(model != null ? model.service : "", model != null ? model.characteristics : null, event.error);
                    break;
                }
                case ICBleUploadEventTypeSetNotify: {
                    ICBleUSetNotifyModel model = (ICBleUSetNotifyModel) event.model;
                    onUpdateNotificationState(model != null ? model.service : "", model != null ? model.characteristic : null, event.error);
                    break;
                }
                case ICBleUploadEventTypeWriteData: {
                    ICBleUWriteDataResultModel model = (ICBleUWriteDataResultModel) event.model;
                    onWriteResult(model != null ? model.service : null, model != null ? model.characteristic : null, event.error);
                    break;
                }
                case ICBleUploadEventTypeReadData: {
                    ICBleUReadDataModel model = (ICBleUReadDataModel) event.model;
                    onUploadData(model != null ? model.data : null, model != null ? model.service : null, model != null ? model.characteristic : null, event.error);
                    break;
                }
                case ICBleUploadEventTypeReadRSSI: {
                    ICBleUReadRSSIModel model = (ICBleUReadRSSIModel) event.model;
                    // With no model, neither postRSSI nor onUploadRSSI runs; otherwise the value
                    // is published before the hook sees it with any error.
                    if (model == null) {
                        break;
                    }
                    postRSSI(model.rssi);
                    onUploadRSSI(model.rssi, event.error);
                    break;
                }
                case ICBleUploadEventTypeMTUChanged: {
                    ICBleUScanCharacteristicModel model = (ICBleUScanCharacteristicModel) event.model;
                    // mtu changes only when there is no error; the model is read without a null
                    // check, so this case expects one even on error.
                    if (event.error == null) {
                        mtu = model.mtuSize;
                    }
                    onMtuChanged(model.mtuSize, event.error);
                    break;
                }
            }
        } else {
            switch (event.type) {
                // A Bluetooth adapter state change clears the connected flag, so RSSI polling
                // stops until the next Connected upload.
                case ICBleUploadEventTypeStateChanged: {
                    ICBleUStateModel model = (ICBleUStateModel) event.model;
                    bleState = model.state;
                    _isBLEConnected = false;
                    onBleStateChange(model.state);
                    break;
                }
            }
        }
    }

    private void onHandleGlobalEvent(ICGPublishEvent event) {
        if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring) {
            onReceiveMemoryWarning();
        } else if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo) {
            ICUserInfo model = (ICUserInfo) event.model;
            // An equal user info changes nothing and the hook is not called.
            if (model.equals(userInfo)) {
                return;
            }
            // The old value is cloned before it is replaced, so the hook receives both the new and
            // the previous info.
            ICUserInfo oldInfo = userInfo.clone();
            userInfo = model.clone();
            ICLoggerHandler.logInfo(device.getMacAddr(), "update user info:%s", model);
            onUpdateUserInfo(userInfo, oldInfo);

        } else if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfoList) {
            List<ICUserInfo> dataList = (List<ICUserInfo>) event.model;

            // The lists count as the same when their sizes match and each new entry equals some
            // current entry; for example, current [A, A] and new [A, B] have equal size, but B is
            // not found, so the list is replaced.
            boolean bSame = true;
            if (dataList.size() != userInfoList.size()) {
                bSame = false;
            } else {
                // 比较每个Member, 都相同
                for (ICUserInfo info : dataList) {
                    boolean finded = false;
                    for (ICUserInfo tempInfo : userInfoList) {
                        if (info.equals(tempInfo)) {
                            finded = true;
                            break;
                        }
                    }
                    if (!finded) {
                        bSame = false;
                        break;
                    }
                }
            }

            // ListInfo是否相同？相同, 不做任何
            if (!bSame) {
                userInfoList.clear();
                if (dataList != null) {
                    for (ICUserInfo info : dataList) {
                        userInfoList.add(info.clone());
                    }
                }
                // The hook receives the worker's own list of clones, not the event's list.
                onUpdateUserInfoList(userInfoList);
            }
        }
    }

    private void onHandleSettingEvent(ICSettingPublishEvent event) {
        // Setting requests are matched by device MAC, not by identifier.
        if (ICCommon.isEqualMac(device.getMacAddr(), event.device.getMacAddr())) {
            if (event.type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetUserInfo) {
                ICUserInfo model = (ICUserInfo) event.model;
                // An equal user info still reports Success, but the hook is not called.
                if (model.equals(userInfo)) {
                    self.postFeedBackSettingEvent(event.eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
                    return;
                }
                ICUserInfo oldInfo = userInfo.clone();
                userInfo = model.clone();
                ICLoggerHandler.logInfo(device.getMacAddr(), "update user info:%s", model);
                onUpdateUserInfo(userInfo, oldInfo);
                // The Success feedback is posted only after the subclass hook has run.
                postFeedBackSettingEvent(event.eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);

            } else if (event.type == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetUserList) {
                List<ICUserInfo> dataList = (List<ICUserInfo>) event.model;
                boolean bSame = true;
                if (dataList.size() != userInfoList.size()) {
                    bSame = false;
                } else {
                    // 比较每个Member, 都相同
                    for (ICUserInfo info : dataList) {
                        boolean finded = false;
                        for (ICUserInfo tempInfo : userInfoList) {
                            if (info.equals(tempInfo)) {
                                finded = true;
                                break;
                            }
                        }
                        if (!finded) {
                            bSame = false;
                            break;
                        }
                    }
                }

                // ListInfo是否相同？相同, 不做任何
                if (!bSame) {
                    userInfoList.clear();
                    if (dataList != null) {
                        for (ICUserInfo info : dataList) {
                            userInfoList.add(info.clone());
                        }
                    }
                    onUpdateUserInfoList(userInfoList);
                    self.postFeedBackSettingEvent(event.eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
                } else {
                    self.postFeedBackSettingEvent(event.eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
                }
            } else {
                // Any other setting code goes to onSettingCmdEvent with its eventId and payload.
                onSettingCmdEvent(event.eventId, event.type, event.model);
            }
        }
    }

    /**
     * Called with the new and previous user info after userInfo has already been replaced; empty
     * here.
     */
    public void onUpdateUserInfo(ICUserInfo newInfo, ICUserInfo oldInfo) {

    }

    public void onUpdateUserInfoList(List<ICUserInfo> list) {

    }

    /**
     * Unless overridden, every other setting command is answered with FunctionIsNotSupport.
     */
    public void onSettingCmdEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode type, Object data) {
        self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    /**
     * Groups a list of byte arrays with a service, characteristic, eventId and tag; as a
     * non-static inner class, each instance is tied to a worker instance.
     */
    public class ICBleWriteDataObject {
        public List<byte[]> datas;
        public String service;
        public String character;
        public Integer eventId;
        public Integer tag;
    }
    
}
