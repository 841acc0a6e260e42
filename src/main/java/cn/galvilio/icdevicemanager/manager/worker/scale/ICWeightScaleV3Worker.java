package cn.galvilio.icdevicemanager.manager.worker.scale;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICCrc;
import cn.galvilio.icdevicemanager.common.ICLVGLImageConv;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTextTool;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICScaleSoundSettingData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICScaleDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ICWeightScaleV3Worker extends ICBaseWorker {

    private ICScaleDeviceInfo _deviceInfo;
    private ICBleProtocol _protocolHandler, _protocolHandlerIndicate;
    private final static String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_WRITE_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_WRITE_WITHOUTRESP_UUID = "0000FFB4-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_INDICATE_UUID = "0000FFB3-0000-1000-8000-00805F9B34FB";
    private final static String DEVINFO_SERVICE_UUID = "0000180A-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_MAC_UUID = "00002A23-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_MODEL_UUID = "00002A24-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_SN_UUID = "00002A25-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_FIRMWAREVER_UUID = "00002A26-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_HARDWAREVER_UUID = "00002A27-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_SOFTWAREVER_UUID = "00002A28-0000-1000-8000-00805F9B34FB";
    private final static String CHARACTERISTICS_MANFNAME_UUID = "00002A29-0000-1000-8000-00805F9B34FB";
    private Map _deviceInfoDict;
    private ArrayList<String> _deviceInfoUUIDs;
    private int _deviceInfoUUIDsReadIndex;
    int _nHistoryTime;
    ICWeightData _weightData;
    boolean _isFirstRev, _bWriteUser, _bStabilized, _isReady,
            _isSupportUploadBodyfat, _isCall, _isAllNotify,
            _isWriteWithResp, _noDeviceInfo, _isFirstCallDevInfo;
    boolean _isNewConfigWifi; // device supports the newer wifi config command
    int _cancelSendingEventId;
    double _temperature;
    HashMap<String, Integer> _settings;
    ICTimer _timer;
    ICConstant.ICWeightUnit _lastUploadWeight;
    private boolean _isWriting;
    private ArrayList<ICBaseWorker.ICBleWriteDataObject> _writeDatas;
    private int _writeIndex;
    int _nLastPackageIndex;
    private int _package_index;
    private int _nLastState;
    int _protocol_ver2 = -1;
    List<byte[]> _curSendingFrameDatas;
    int _curSendingFrameIndex;
    @Override
    public void initWorker() {
        _cancelSendingEventId = 0;
        _isNewConfigWifi = false;
        _protocol_ver2 = -1;
        _isAllNotify = false;
        _nHistoryTime = -1;
        _nLastPackageIndex = -1;
        _isReady = false;
        _bWriteUser = false;
        _bStabilized = false;
        _isFirstRev = false;
        _isSupportUploadBodyfat = false;
        _isCall = false;
        _temperature = 0;
        _isWriteWithResp = true;
        _noDeviceInfo = true;
        _isFirstCallDevInfo = true;
        _isWriting = false;
        _writeDatas = new ArrayList<ICBaseWorker.ICBleWriteDataObject>();
        _writeIndex = 0;
        _package_index = 0;
        _nLastState = -1;
        _curSendingFrameDatas = new ArrayList<>();
        _curSendingFrameIndex = 0;

        _lastUploadWeight = self.userInfo.weightUnit;
        _settings = new HashMap<String, Integer>();

        _deviceInfoUUIDs = new ArrayList<>();
        _deviceInfoUUIDsReadIndex = 0;
        _deviceInfo = new ICScaleDeviceInfo();

        if (self.scanInfo.deviceSubType == 12) {
            _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerWeightGeneralV2);
            _protocolHandlerIndicate = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerWeightGeneralV2);
        } else {
            _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerWeightGeneral);
            _protocolHandlerIndicate = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerWeightGeneral);
        }
        this.connect();
    }

    @Override
    public void dealloc() {
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
        super.dealloc();
    }

    private void addWriteDatasNoEventId(List<byte[]> datas) {
        ICBleWriteDataObject data = new ICBleWriteDataObject();
        data.eventId = 0;
        data.datas = datas;
        this.addWriteDatas(data);
    }

    private void checkOther(boolean isFirst) {
        if (_writeDatas.size() == 0) {
            return;
        }
        if (_isWriteWithResp) {
            if (_isWriting || !isFirst) {
               return;
            }
            _writeIndex = 0;
            List<byte[]> wd = _writeDatas.get(0).datas;
            _isWriting = true;
            this.writeData(wd.get(_writeIndex),
                    SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        } else {
            this.writeData(_writeDatas.get(0).datas.get(0),
                    SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
        }
    }

    private void addWriteDatas(ICBleWriteDataObject model) {
        if (model == null || model.datas.size() == 0) {
            ICLoggerHandler.logWarn(device.macAddr, "write data is empty");
            return;
        }
        int oldSize = _writeDatas.size();
        _writeDatas.add(model);
        if (_sendingFile != null && _sendingFile.isStart) {
            return;
        }
        checkOther(oldSize == 0);
    }

    private void writeNext(boolean success) {
        if (!success) {
            _isWriting = false;
            List<byte[]> wd = _writeDatas.get(0).datas;
            this.writeData(wd.get(_writeIndex),
                    SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
            _isWriting = true;
            return;
        }
        if (_writeDatas.size() == 0) {
            _writeIndex = 0;
            _isWriting = false;
            checkFile();
            return;
        }
        _writeIndex += 1;
        _isWriting = false;
        List<byte[]> wd = _writeDatas.get(0).datas;
        if (_writeIndex >= wd.size()) {
            _writeIndex = 0;
            _writeDatas.remove(0);
            if (_writeDatas.size() != 0) {
                wd = _writeDatas.get(0).datas;
            } else {
                wd = null;
                checkFile();
            }
        }
        if (wd != null) {
            _isWriting = true;
            this.writeData(wd.get(_writeIndex),
                    SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    public void writeFrameData(byte[] frame) {
        this.writeData(frame,
                SERVICE_UUID, CHARACTERISTICS_WRITE_WITHOUTRESP_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    public void writeFrameDatas(List<byte[]> data) {
        Iterator<byte[]> it = data.iterator();
        while (it.hasNext()) {
            byte[] b = it.next();
            this.writeData(b,
                    SERVICE_UUID, CHARACTERISTICS_WRITE_WITHOUTRESP_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
        }
    }

    private void postUploadData(ICConstant.ICMeasureStep step, Object data) {
        ICWUUploadDataExModel model = new ICWUUploadDataExModel();
        model.step = step;
        model.model = data;
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx, model);
    }

    private void checkAndWriteUser() {
        if (!_isAllNotify) {
            ICLoggerHandler.logInfo(device.macAddr, "wait notify enable");
            return;
        }
        this.updateInfo(self.userInfo.weightUnit, self.userInfo.lang);
        if (_deviceInfo.isSupportUserInfo) {
            this.updateUserList();
        }
    }


    private void handlePacketData(ICBleProtocolPacketData packetData, String uuid) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
            return;
        }
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
            return;
        }
        if (packetData.status != ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            return;
        }

        if (_deviceInfoDict == null) {
            _deviceInfoDict = new HashMap();
        }
        List<Map<String, Object>> decodeDatas = new ArrayList<>();
        List<Map<String, Object>> datas = _protocolHandler.decodeData(packetData.data, 0, _deviceInfoDict);
        if (datas != null && datas.size() > 0) {
            decodeDatas.addAll(datas);
        }
        if (uuid.equals(CHARACTERISTICS_INDICATE_UUID)) {
            datas = _protocolHandlerIndicate.decodeData(packetData.data, 0, _deviceInfoDict);
            if (datas != null && datas.size() > 0) {
                decodeDatas.clear();
                decodeDatas.addAll(datas);
            }
        }
        for (Map<String, Object> item : decodeDatas) {
            int package_index = (int) item.get("package_index");
            int unit_value = (int) item.get("unit");
            int cmd = (int) item.get("cmd");
            ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(decodeDatas));
            ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(unit_value);
            if (unit != null && unit != _lastUploadWeight) {
                _lastUploadWeight = unit;
                HashMap<String, Object> unit_dict = new HashMap<>();
                unit_dict.put("unit", unit_value);
                unit_dict.put("type", 1);
                this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unit_dict);
            }

            if (cmd == 0xA0) {
                _bStabilized = false;
                int state = (int) item.get("state");
                String key = "EVE_ID:" + (int) item.get("reply_package_index");
                if (_settings.containsKey(key)) { // 得不到eventid
                    int event_id = _settings.get(key);
                    if (state == 0) {
                        this.postFeedBackSettingEvent(event_id, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
                    } else {
                        this.postFeedBackSettingEvent(event_id, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                    }
                }
            } else if (cmd == 0xA2) { // realtime weight data
                if (_deviceInfoDict == null) {
                    _deviceInfoDict = new HashMap();
                }
                _nLastPackageIndex = -1;
                if (_bStabilized) {
                    _weightData = null;
                }
                _bStabilized = false;
                int precision_kg = (int) item.get("precision_kg");
                int precision_lb = (int) item.get("precision_lb");
                int weight_g = (int) item.get("weight_g");
                double weight_kg = (double) item.get("weight_kg");
                double weight_lb = (double) item.get("weight_lb");
                double weight_st_lb = (double) item.get("weight_st_lb");
                int weight_st = (int) item.get("weight_st");
                int state = (int) item.get("state");
                int hr = (int) item.get("hr");
                if (_weightData == null) {
                    _weightData = new ICWeightData();
                    if (_deviceInfo.bfaType == ICConstant.ICBFAType.ICBFATypeUnknown) {
                        this._weightData.bfa_type = this.userInfo.bfaType;
                    } else {
                        this._weightData.bfa_type = _deviceInfo.bfaType;
                    }
                }
                boolean isDataChanged = false;
                if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                    isDataChanged = true;
                }
                if (state != _weightData.state) isDataChanged = true;
                if (hr != _weightData.hr) isDataChanged = true;

                _weightData.isSupportHR = _deviceInfo.isSupportHr;
                _weightData.state = state;
                _weightData.hr = hr;

                if (isDataChanged) {
                    _weightData.kg_scale_division = _deviceInfo.kg_scale_division;
                    _weightData.lb_scale_division = _deviceInfo.lb_scale_division;
                    _weightData.electrode = _deviceInfo.pole;
                    _weightData.precision_kg = precision_kg;
                    _weightData.precision_st_lb = precision_lb;
                    _weightData.precision_lb = precision_lb;
                    _weightData.weight_g = weight_g;
                    _weightData.weight_kg = weight_kg;
                    _weightData.weight_lb = weight_lb;
                    _weightData.weight_st = weight_st;
                    _weightData.weight_st_lb = weight_st_lb;
                    _weightData.time = System.currentTimeMillis() / 1000;

                    _weightData.isStabilized = false;
                    _weightData.impendenceProperty = _deviceInfo.impendenceProperty;
                    _weightData.impendenceType = _deviceInfo.impendenceType;

                    _weightData.state = state;
                    if (state == 1) {
                        this.postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, this._weightData.clone());
                    } else {

                        if (_nLastState == state) {
                            return;
                        }
                        _nLastState = state;
                        _weightData.isStabilized = true;
                        if (state == 2) {
                            this.postUploadData(ICConstant.ICMeasureStep.ICMeasureStepAdcStart, this._weightData.clone());
                        } else if (state == 3) {
                            this.postUploadData(ICConstant.ICMeasureStep.ICMeasureStepAdcStart, this._weightData.clone());
                        } else if (state == 4) {
                            this.postUploadData(ICConstant.ICMeasureStep.ICMeasureStepHrStart, this._weightData.clone());
                        }
                    }
                }
            } else if (cmd == 0xA3 || cmd == 0xA7) { // stabilized weight data
                if (_deviceInfoDict == null) {
                    _deviceInfoDict = new HashMap();
                }
                int precision_kg = (int) item.get("precision_kg");
                int precision_lb = (int) item.get("precision_lb");
                int bfaType = (int) item.get("bfaType");
                int weight_g = (int) item.get("weight_g");
                double weight_kg = (double) item.get("weight_kg");
                double weight_lb = (double) item.get("weight_lb");
                double weight_st_lb = (double) item.get("weight_st_lb");
                int weight_st = (int) item.get("weight_st");
                int hr = (int) item.get("hr");
                List<Double> imps = (List<Double>) item.get("imps");
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                int userId = 0;
                if (cmd == 0xA7) {
                    userId = (int) item.get("userId");
                }
                if (_weightData == null) {
                    _weightData = new ICWeightData();
                } else if (_weightData.isStabilized) {
                    // same package already handled
                    if (_nLastPackageIndex == package_index) {
                        return;
                    }
                }
                _nLastPackageIndex = package_index;
                if (bfaType == 0) {
                    if (_deviceInfo.bfaType == ICConstant.ICBFAType.ICBFATypeUnknown) {
                        _weightData.bfa_type = self.userInfo.bfaType;
                    } else {
                        _weightData.bfa_type = _deviceInfo.bfaType;
                    }
                } else {
                    _weightData.bfa_type = ICCommon.getBFAType(bfaType);
                }

                _weightData.userId = userId;
                _weightData.kg_scale_division = _deviceInfo.kg_scale_division;
                _weightData.lb_scale_division = _deviceInfo.lb_scale_division;
                _weightData.electrode = _deviceInfo.pole;
                _weightData.impendenceProperty = _deviceInfo.impendenceProperty;
                _weightData.impendenceType = _deviceInfo.impendenceType;
                _weightData.state = 0;
                _weightData.hr = hr;
                _weightData.precision_kg = precision_kg;
                _weightData.precision_st_lb = precision_lb;
                _weightData.precision_lb = precision_lb;
                _weightData.weight_g = weight_g;
                _weightData.weight_kg = weight_kg;
                _weightData.weight_lb = weight_lb;
                _weightData.weight_st = weight_st;
                _weightData.weight_st_lb = weight_st_lb;
                _weightData.isStabilized = true;
                _weightData.time = timestamp;
                _weightData.temperature = _temperature;
                if (imps.size() > 0) {
                    _weightData.imp = imps.get(0);
                }
                if (imps.size() > 1) {
                    _weightData.imp2 = imps.get(1);
                }
                if (imps.size() > 2) {
                    _weightData.imp3 = imps.get(2);
                }
                if (imps.size() > 3) {
                    _weightData.imp4 = imps.get(3);
                }
                if (imps.size() > 4) {
                    _weightData.imp5 = imps.get(4);
                }
                _weightData.impendences = imps;
                _weightData.electrode = _deviceInfo.pole;
                if (_weightData.bfa_type.getValue() == 0x0A) {
                    if (imps.size() == 6) {
                        double rawImps[] = new double[6];
                        for (int index = 0; index < 6; index++) {
                            rawImps[index] = imps.get(index);
                        }
                        if (rawImps[0] > 10 && rawImps[1] > 10 && rawImps[2] > 10 && rawImps[3] > 10 && rawImps[4] > 10 && rawImps[5] > 10) {
                            List<Double> ps = new ArrayList<>();
                            ps.add((rawImps[1] + rawImps[2] + rawImps[3] + rawImps[4] - 2 * rawImps[0] - 2 * rawImps[5]) / 4);
                            ps.add((rawImps[0] + rawImps[2] - rawImps[4]) / 2);
                            ps.add((rawImps[0] + rawImps[4] - rawImps[2]) / 2);
                            ps.add((rawImps[5] + rawImps[3] - rawImps[4]) / 2);
                            ps.add((rawImps[5] + rawImps[4] - rawImps[3]) / 2);
                            _weightData.imp = ps.get(0);
                            _weightData.imp2 = ps.get(1);
                            _weightData.imp3 = ps.get(2);
                            _weightData.imp4 = ps.get(3);
                            _weightData.imp5 = ps.get(4);
                            imps = ps;
                            _weightData.electrode = 0x08;
                        } else if (rawImps[5] > 10 && _deviceInfo.isSupportChangePole) {
                            List<Double> ps = new ArrayList<>();
                            ps.add(rawImps[5]);
                            ps.add(0.0);
                            ps.add(0.0);
                            ps.add(0.0);
                            ps.add(0.0);
                            imps = ps;
                            _weightData.imp = ps.get(0);
                            _weightData.electrode = 0x04;
                        }
                    }
                } else if (_weightData.bfa_type.getValue() != 0x11) {
                    if (_deviceInfo.pole == 0x08) {
                        if (_weightData.bfa_type.getValue() == 0x08) {
                            List<Double> ps = new ArrayList<>();
                            double rawImps[] = new double[6];
                            for (int index = 0; index < 6 && index < imps.size(); index++) {
                                rawImps[index] = imps.get(index);
                            }
                            if (rawImps[0] > 10 && rawImps[1] > 10 && rawImps[2] > 10 && rawImps[3] > 10 && rawImps[4] > 10 && rawImps[5] > 10) {
                                _weightData.electrode = 0x08;
                                _weightData.bfa_type = ICConstant.ICBFAType.ICBFAType0A;
                            } else {
                                if (rawImps[5] > 10) {
                                    ps.add(rawImps[5]);
                                    _weightData.imp = ps.get(0);
                                    _weightData.electrode = 0x04;
                                }
                                imps = ps;
                            }
                        } else {
                            if (imps.size() > 0 && imps.size() % 6 == 0) {
                                List<Double> ps = new ArrayList<>();
                                for (int i = 0; i < imps.size() / 6; i++) {
                                    double rawImps[] = new double[6];
                                    for (int index = 0; index < 6; index++) {
                                        rawImps[index] = imps.get(index + 6 * i);
                                    }

                                    if (rawImps[0] > 10 && rawImps[1] > 10 && rawImps[2] > 10 && rawImps[3] > 10 && rawImps[4] > 10 && rawImps[5] > 10) {
                                        ps.add((rawImps[1] + rawImps[2] + rawImps[3] + rawImps[4] - 2 * rawImps[0] - 2 * rawImps[5]) / 4);
                                        ps.add((rawImps[0] + rawImps[2] - rawImps[4]) / 2);
                                        ps.add((rawImps[0] + rawImps[4] - rawImps[2]) / 2);
                                        ps.add((rawImps[5] + rawImps[3] - rawImps[4]) / 2);
                                        ps.add((rawImps[5] + rawImps[4] - rawImps[3]) / 2);
                                    } else {
                                        if (_deviceInfo.isSupportChangePole) {
                                            ps.add(rawImps[5]);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            break;
                                        } else {
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                        }
                                    }
                                }

                                _weightData.imp = ps.get(0);
                                _weightData.imp2 = ps.get(1);
                                _weightData.imp3 = ps.get(2);
                                _weightData.imp4 = ps.get(3);
                                _weightData.imp5 = ps.get(4);
                                _weightData.impendences = ps;
                                imps = ps;
                            }
                        }
                    }
                }
                _weightData.impendences = imps;
                ICAlgorithmManager.calc(userInfo, _weightData);
                this.replyDevice(package_index, true);
                this.postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                _bStabilized = true;
                _nLastState = 0;
            } else if (cmd == 0xA4 || cmd == 0xA5) {// upload history data
                if (_deviceInfoDict == null) {
                    _deviceInfoDict = new HashMap();
                }
                int precision_kg = (int) item.get("precision_kg");
                int precision_lb = (int) item.get("precision_lb");
                int bfaType = (int) item.get("bfaType");
                int weight_g = (int) item.get("weight_g");
                double weight_kg = (double) item.get("weight_kg");
                double weight_lb = (double) item.get("weight_lb");
                double weight_st_lb = (double) item.get("weight_st_lb");
                int weight_st = (int) item.get("weight_st");
                int hr = (int) item.get("hr");
                List<Double> imps = (List<Double>) item.get("imps");
                int timestamp = (int) item.get("time");
                int userId = 0;
                if (cmd == 0xA5) {
                    userId = (int) item.get("userId");
                }
                if (_nHistoryTime == timestamp) {
                    this.replyDevice(package_index, true);
                    return;
                }
                _nHistoryTime = timestamp;
                ICWeightHistoryData weightHistoryData = new ICWeightHistoryData();
                if (bfaType == 0) {
                    if (_deviceInfo.bfaType == ICConstant.ICBFAType.ICBFATypeUnknown) {
                        weightHistoryData.bfa_type = self.userInfo.bfaType;
                    } else {
                        weightHistoryData.bfa_type = _deviceInfo.bfaType;
                    }
                } else {
                    weightHistoryData.bfa_type = ICCommon.getBFAType(bfaType);
                }

                weightHistoryData.userId = userId;
                weightHistoryData.kg_scale_division = _deviceInfo.kg_scale_division;
                weightHistoryData.lb_scale_division = _deviceInfo.lb_scale_division;
                weightHistoryData.electrode = _deviceInfo.pole;
                weightHistoryData.impendenceProperty = _deviceInfo.impendenceProperty;
                weightHistoryData.impendenceType = _deviceInfo.impendenceType;
                weightHistoryData.hr = hr;
                weightHistoryData.precision_kg = precision_kg;
                weightHistoryData.precision_st_lb = precision_lb;
                weightHistoryData.precision_lb = precision_lb;
                weightHistoryData.weight_g = weight_g;
                weightHistoryData.weight_kg = weight_kg;
                weightHistoryData.weight_lb = weight_lb;
                weightHistoryData.weight_st = weight_st;
                weightHistoryData.weight_st_lb = weight_st_lb;
                weightHistoryData.time = timestamp;
                weightHistoryData.electrode = _deviceInfo.pole;
                if (imps.size() > 0) {
                    weightHistoryData.imp = imps.get(0);
                }
                if (imps.size() > 1) {
                    weightHistoryData.imp2 = imps.get(1);
                }
                if (imps.size() > 2) {
                    weightHistoryData.imp3 = imps.get(2);
                }
                if (imps.size() > 3) {
                    weightHistoryData.imp4 = imps.get(3);
                }
                if (imps.size() > 4) {
                    weightHistoryData.imp5 = imps.get(4);
                }
                weightHistoryData.impendences = imps;
                if (weightHistoryData.bfa_type.getValue() == 0x0A) {
                    if (imps.size() == 6) {
                        double rawImps[] = new double[6];
                        for (int index = 0; index < 6; index++) {
                            rawImps[index] = imps.get(index);
                        }
                        if (rawImps[0] > 10 && rawImps[1] > 10 && rawImps[2] > 10 && rawImps[3] > 10 && rawImps[4] > 10 && rawImps[5] > 10) {
                            List<Double> ps = new ArrayList<>();
                            ps.add((rawImps[1] + rawImps[2] + rawImps[3] + rawImps[4] - 2 * rawImps[0] - 2 * rawImps[5]) / 4);
                            ps.add((rawImps[0] + rawImps[2] - rawImps[4]) / 2);
                            ps.add((rawImps[0] + rawImps[4] - rawImps[2]) / 2);
                            ps.add((rawImps[5] + rawImps[3] - rawImps[4]) / 2);
                            ps.add((rawImps[5] + rawImps[4] - rawImps[3]) / 2);
                            weightHistoryData.imp = ps.get(0);
                            weightHistoryData.imp2 = ps.get(1);
                            weightHistoryData.imp3 = ps.get(2);
                            weightHistoryData.imp4 = ps.get(3);
                            weightHistoryData.imp5 = ps.get(4);
                            imps = ps;
                            weightHistoryData.electrode = 0x08;
                        } else if (rawImps[5] > 10 && _deviceInfo.isSupportChangePole) {
                            List<Double> ps = new ArrayList<>();
                            ps.add(rawImps[5]);
                            ps.add(0.0);
                            ps.add(0.0);
                            ps.add(0.0);
                            ps.add(0.0);
                            imps = ps;
                            weightHistoryData.imp = ps.get(0);
                            weightHistoryData.electrode = 0x04;
                        }

                    }
                } else if (weightHistoryData.bfa_type.getValue() != 0x11) {
                    if (_deviceInfo.pole == 0x08) {
                        if (weightHistoryData.bfa_type.getValue() == 0x08) {
                            List<Double> ps = new ArrayList<>();
                            double rawImps[] = new double[6];
                            for (int index = 0; index < 6 && index < imps.size(); index++) {
                                rawImps[index] = imps.get(index);
                            }
                            if (rawImps[0] > 10 && rawImps[1] > 10 && rawImps[2] > 10 && rawImps[3] > 10 && rawImps[4] > 10 && rawImps[5] > 10) {
                                weightHistoryData.electrode = 0x08;
                                weightHistoryData.bfa_type = ICConstant.ICBFAType.ICBFAType0A;
                            } else {
                                if (rawImps[5] > 10) {
                                    ps.add(rawImps[5]);
                                    weightHistoryData.imp = ps.get(0);
                                    weightHistoryData.electrode = 0x04;
                                }
                                imps = ps;
                            }
                        } else {
                            if (imps.size() > 0 && imps.size() % 6 == 0) {
                                List<Double> ps = new ArrayList<>();
                                for (int i = 0; i < imps.size() / 6; i++) {
                                    double rawImps[] = new double[6];
                                    for (int index = 0; index < 6; index++) {
                                        rawImps[index] = imps.get(index + 6 * i);
                                    }

                                    if (rawImps[0] > 10 && rawImps[1] > 10 && rawImps[2] > 10 && rawImps[3] > 10 && rawImps[4] > 10 && rawImps[5] > 10) {
                                        ps.add((rawImps[1] + rawImps[2] + rawImps[3] + rawImps[4] - 2 * rawImps[0] - 2 * rawImps[5]) / 4);
                                        ps.add((rawImps[0] + rawImps[2] - rawImps[4]) / 2);
                                        ps.add((rawImps[0] + rawImps[4] - rawImps[2]) / 2);
                                        ps.add((rawImps[5] + rawImps[3] - rawImps[4]) / 2);
                                        ps.add((rawImps[5] + rawImps[4] - rawImps[3]) / 2);
                                    } else {
                                        if (_deviceInfo.isSupportChangePole) {
                                            ps.add(rawImps[5]);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            break;
                                        } else {
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                            ps.add(0d);
                                        }
                                    }
                                }

                                weightHistoryData.imp = ps.get(0);
                                weightHistoryData.imp2 = ps.get(1);
                                weightHistoryData.imp3 = ps.get(2);
                                weightHistoryData.imp4 = ps.get(3);
                                weightHistoryData.imp5 = ps.get(4);
                                weightHistoryData.impendences = ps;
                                imps = ps;
                            }
                        }
                    }
                }
                weightHistoryData.impendences = imps;
                this.replyDevice(package_index, true);
                this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadHistoryData, weightHistoryData.clone());
            } else if (cmd == 0xA6) { //reply data msg
                int type = (int) item.get("data_type");
                if (type == 1) {
                    int state = (int) item.get("state");
                    HashMap<String, Object> msg_dict = new HashMap<>();
                    msg_dict.put("state", state);
                    msg_dict.put("type", 10);
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, msg_dict);
                } else if (type == 2) {
                    int state = (int) item.get("state");
                    ICConstant.ICSettingCallBackCode code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
                    if (state != 0) {
                        code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed;
                    }
                    String key = "EVE_ID:CFGSERVERURL";
                    if (_settings.containsKey(key)) {
                        this.postFeedBackSettingEvent(_settings.get(key), code);
                    }
                }
            } else if (cmd == 0xAD) {
                int state = (int) item.get("status");
                int type = (int) item.get("fileType");
                Map<String,Integer> info = (Map<String,Integer>)item.get("data");
                ICWeightScaleV3WorkerFileInfo fileInfo = this.getCurrentFileInfo();

                if (type == 0xff) {
                    if (fileInfo == null) {
                        return;
                    }
                    String key = "EVE_ID:" + _cancelSendingEventId;
                    ICConstant.ICSettingCallBackCode code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
                    ICLoggerHandler.logError(self.device.macAddr, "cancel file send success");
                    _sendingFile = null;
                    _cancelSendingEventId = 0;
                    if (_settings.containsKey(key)) {
                        this.postFeedBackSettingEvent(_settings.get(key), code);
                    }
                    checkOther(true);
                } else {
                    if (state == 0) {
                        int totalFrame = info.get("totalFrame");
                        int maxFrameLength = info.get("maxFrameLength");

                        if (maxFrameLength <= 1) {
                            ICLoggerHandler.logWarn(self.device.macAddr, "invalid max frame length " + maxFrameLength);
                            String key = String.format("EVE_ID:%d", fileInfo.eventId);
                            _sendingFile = null;
                            _cancelSendingEventId = 0;
                            if (_settings.containsKey(key)) {
                                this.postFeedBackSettingEvent(_settings.get(key), ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                            }
                            checkOther(true);
                            return;
                        }

                        fileInfo.maxFrameLength = maxFrameLength;
                        fileInfo.packageFrameCount = totalFrame;
                        byte[] fileData = fileInfo.fileData;
                        int len = fileData.length;
                        int index = 0;
                        List<byte[]> frames = new ArrayList<>();
                        while (index < len) {
                            int l1 = fileInfo.maxFrameLength - 1;
                            if (index + maxFrameLength > len) {
                                l1 = len - index;
                            }
                            byte[] frameData = new byte[l1];
                            System.arraycopy(fileData, index, frameData, 0, frameData.length);
                            index += frameData.length;
                            frames.add(frameData);
                        }
                        fileInfo.frameDatas = frames;
                        handleSendFile();
                    } else if (state == 1) {
                        int sendState = info.get("sendStatus");
                        if (sendState != 0) {
                            fileInfo.curSendIndex -= fileInfo.curSendFrameCount;
                            return;
                        } else {
                            handleSendFile();
                        }
                    } else if (state == 4) {
                        int sendState = info.get("sendStatus");
                        if (fileInfo == null) {
                            ICLoggerHandler.logWarn(self.device.macAddr, "Repeat upload Send Result " + sendState);
                            return;
                        }
                        String key = String.format("EVE_ID:%d", fileInfo.eventId);
                        ICLoggerHandler.logInfo(self.device.macAddr, "Send Result " + key + "    " + sendState);
                        ICConstant.ICSettingCallBackCode code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
                        _sendingFile = null;
                        _cancelSendingEventId = 0;
                        if (sendState != 0) {
                            code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed;
                        }
                        if (_settings.containsKey(key)) {
                            this.postFeedBackSettingEvent(_settings.get(key), code);
                        }
                        checkOther(true);
                    }
                }
            } else if (cmd == 0xA8) {
                int type = (int) item.get("type");
                if (type == 0) {
                    List<Map<String, Object>> infos = (List<Map<String, Object>>) item.get("userlist");
                    List<ICUserInfo> userInfos = new ArrayList<>();
                    Iterator<Map<String, Object>> it = infos.iterator();
                    while (it.hasNext()) {
                        Map<String, Object> t = it.next();
                        int userId = (int) t.get("userId");
                        int headSeq = (int) t.get("headSeq");
                        int headIndex = (int) t.get("headIndex");
                        int nickNameCS = (int) t.get("nickNameCS");
                        ICUserInfo info = new ICUserInfo();
                        info.userId = userId;
                        info.headTypeSequence = headSeq;
                        info.headType = headIndex;
                        info.nickNameCS = nickNameCS;
                        userInfos.add(info);
                    }
                    HashMap<String, Object> info = new HashMap<>();
                    info.put("type", 250);
                    info.put("users", userInfos);
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, info);
                }
            } else if (cmd == 0xA1 || cmd == 0xAA) { // device info
                _bStabilized = false;
                _deviceInfoDict = item;
                if (_timer != null) {
                    _timer.stop();
                    _timer = null;
                }
                int kg_scale_division = (int) item.get("kg_division");
                int lb_scale_division = (int) item.get("lb_division");
                int hr = (int) item.get("supportHr");
                int gravity = (int) item.get("supportGravity");
                int banlance = (int) item.get("supportBanlance");
                int ota = (int) item.get("supportOTA");
                int offLine = (int) item.get("supportOffline");
                int calc_type = (int) item.get("calc_type");
                int support_user_info = (int) item.get("supportUserInfo");
                int userCount_max = (int) item.get("userCount_max");
                int unit_support_kg = (int) item.get("unit_support_kg");
                int unit_support_lb = (int) item.get("unit_support_lb");
                int unit_support_st = (int) item.get("unit_support_st");
                int unit_support_jin = (int) item.get("unit_support_jin");
                int pole = (int) item.get("pole");
                int impedenceType = (int) item.get("freq_count");
                int fun_open_imp = (int) item.get("fun_open_imp");
                int fun_open_banlance = (int) item.get("fun_open_banlance");
                int fun_open_hr = (int) item.get("fun_open_hr");
                int fun_open_gravity = (int) item.get("fun_open_gravity");
                int batter_type = (int) item.get("batter_type");
                int alg_type = (int) item.get("alg_type");
                int imp_property = (int) item.get("imp_property");
                int imp_precision = (int) item.get("imp_precision");
                int imp_count = (int) item.get("imp_count");
                int alg_type2 = (int) item.get("alg_type2");
                int pole_support = (int) item.get("pole_support");

                int battery = (int) item.get("battery");
                _protocol_ver2 = (int) item.get("protocol_ver2");
                int wifi_test_state = (int) item.get("wifi_test_state");
                int sound_language_code = (int) item.get("sound_language_code");
                int sound_volume = (int) item.get("sound_volume");
                int sound_broadcast_enable = (int) item.get("sound_broadcast_enable");
                int sound_effects_enable = (int) item.get("sound_effects_enable");
                ArrayList sound_support_sound_language_list = (ArrayList) item.get("sound_support_sound_language_list");
                ArrayList<Map> support_funcs = (ArrayList<Map>) item.get("support_funs");
                this._deviceInfo.kg_scale_division = kg_scale_division;
                this._deviceInfo.lb_scale_division = lb_scale_division;
                this._deviceInfo.isSupportHr = hr > 0;
                this._deviceInfo.isSupportBalance = banlance > 0;
                this._deviceInfo.isSupportGravity = gravity > 0;
                this._deviceInfo.isSupportOTA = ota > 0;
                this._deviceInfo.isSupportOffline = offLine > 0;
                this._deviceInfo.bfDataCalcType = calc_type;
                this._deviceInfo.isSupportUserInfo = support_user_info > 0;
                this._deviceInfo.maxUserCount = userCount_max;
                this._deviceInfo.isSupportUnitKg = unit_support_kg > 0;
                this._deviceInfo.isSupportUnitLb = unit_support_lb > 0;
                this._deviceInfo.isSupportUnitStLb = unit_support_st > 0;
                this._deviceInfo.isSupportUnitJin = unit_support_jin > 0;
                this._deviceInfo.pole = pole == 1 ? 0x08 : 0x04;
                this._deviceInfo.impendenceType = impedenceType;
                this._deviceInfo.impendenceCount = imp_count;
                this._deviceInfo.impendencePrecision = imp_precision;
                this._deviceInfo.isSupportChangePole = pole_support > 0;
                this._deviceInfo.enableMeasureBalance = fun_open_banlance > 0;
                this._deviceInfo.enableMeasureImpendence = fun_open_imp > 0;
                this._deviceInfo.enableMeasureGravity = fun_open_gravity > 0;
                this._deviceInfo.enableMeasureHr = fun_open_hr > 0;
                this._deviceInfo.batteryType = batter_type;
                this._deviceInfo.bfaType = alg_type == 0 ? ICConstant.ICBFAType.ICBFATypeUnknown : ICCommon.getBFAType(alg_type);
                this._deviceInfo.bfaType2 = alg_type2 == 0 ? ICConstant.ICBFAType.ICBFATypeUnknown : ICCommon.getBFAType(alg_type2);
                this._deviceInfo.impendenceProperty = imp_property;
                ICScaleSoundSettingData soundSettingData = new ICScaleSoundSettingData();
                soundSettingData.soundLanguageCode = sound_language_code;
                soundSettingData.soundVolume = sound_volume;
                soundSettingData.soundBroadcastOn = sound_broadcast_enable == 1;
                soundSettingData.soundEffectsOn = sound_effects_enable == 1;
                soundSettingData.listSoundSupportLanguage = (sound_support_sound_language_list == null) ? new ArrayList<>() : sound_support_sound_language_list;
                _deviceInfo.icScaleSoundSettingData = soundSettingData;
                this.replyDevice(package_index, true);

                if (support_funcs != null) {
                    if (support_funcs.contains(ICConstant.ICDeviceFunction.ICDeviceFunctionSupportUploadBodyfat.getValue())) {
                        _isSupportUploadBodyfat = true;
                    }
                    if (support_funcs.contains(ICConstant.ICDeviceFunction.ICDeviceFunctionWiFi.getValue())) { //support config wifi
                        _isNewConfigWifi = true;
                    }
                }

                _deviceInfoDict.put("support_upload_bodyfat", (_isSupportUploadBodyfat) ? 1 : 0);
                this.checkAndWriteUser();
                if (!_isFirstRev) {
                    _isFirstRev = true;
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
                }
                if (!_noDeviceInfo) {
                    if (_isFirstCallDevInfo) {
                        _isFirstCallDevInfo = false;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDeviceInfo, _deviceInfo.clone());
                    }
                }
                if (batter_type == 1 || batter_type == 2) {
                    HashMap<String, Object> battery_dict = new HashMap<>();
                    battery_dict.put("battery", battery);
                    battery_dict.put("type", 11);
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, battery_dict);
                }
            }
        }
        if (decodeDatas.size() == 0) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
            return;
        }
    }

    private void replyDevice(int reply_package_index, boolean success) {
        HashMap<String, Object> reply_args = new HashMap<>();
        reply_args.put("reply_package_index", reply_package_index);
        reply_args.put("state", success ? 0 : 1);
        reply_args.put("package_index", _package_index);
        reply_args.put("unit", self.userInfo.weightUnit.getValue());
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        List<byte[]> bytes = _protocolHandler.encodeData(reply_args, 0x0B0);
        if (bytes != null && bytes.size() > 0) {
            this.addWriteDatasNoEventId(bytes);
        }
    }

    /**
     * update user info
     */
    private int updateInfo(ICConstant.ICWeightUnit icWeightUnit, int lang) {
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        int timeZone = (TimeZone.getDefault().getRawOffset() / 1000);

        HashMap<String, Object> dict = new HashMap<>();
        int reply_package_index = _package_index;
        dict.put("package_index", _package_index);
        dict.put("unit", icWeightUnit.getValue());
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        dict.put("time", timeStamp);
        dict.put("utc_offset", timeZone);
        dict.put("user_index", self.userInfo.userIndex);
        dict.put("height", self.userInfo.height);
        dict.put("weight", self.userInfo.weight);
        dict.put("nickname", self.userInfo.nickName);
        dict.put("nickNameCS", this.calcNickNameCheckSum(this.userInfo.nickName));
        dict.put("headIndex", self.userInfo.headType);
        dict.put("headSeq", self.userInfo.headTypeSequence);
        dict.put("peopleType", self.userInfo.peopleType.ordinal());
        dict.put("target_weight", self.userInfo.targetWeight);
        dict.put("start_weight", self.userInfo.startWeight);
        dict.put("sex", self.userInfo.sex.ordinal() == 1 ? 1 : 0);
        dict.put("age", self.userInfo.age);
        dict.put("userId", self.userInfo.userId);
        dict.put("fun_open_imp", self.userInfo.enableMeasureImpendence ? 1 : 0);
        dict.put("fun_open_banlance", self.userInfo.enableMeasureBalance ? 1 : 0);
        dict.put("fun_open_hr", self.userInfo.enableMeasureHr ? 1 : 0);
        dict.put("fun_open_gravity", self.userInfo.enableMeasureGravity ? 1 : 0);

        dict.put("lang", lang);
        int device_type = this.getDeviceType();
        int cmd = 0x0B1;
        if (device_type == 0x2B) {
            cmd = 0x0B8;
        }
        if (device_type == 0x28) {
            boolean isUseNewProtocol = false;
            if (_protocol_ver2 != -1) {
                isUseNewProtocol = _protocol_ver2 == 1;
            } else {
                isUseNewProtocol = self.scanInfo.protocol_ver == 1;
            }
            if (isUseNewProtocol) {
                cmd = 0x0BA;
            }
        } else if (device_type == 0x2C) {
            cmd = 0x0BE;
        }
        List<byte[]> datas = _protocolHandler.encodeData(dict, cmd);
        if (datas != null && datas.size() > 0) {
            this.addWriteDatasNoEventId(datas);
        }
        return reply_package_index;
    }

    private int getDeviceType() {
        int device_type = 0;
        if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
            device_type = self.scanInfo.deviceSubType | 0x20;
        } else {
            device_type = self.scanInfo.deviceSubType | 0xA0;
        }
        return device_type;
    }

    private void setServerUrl(String url) {
        int device_type = this.getDeviceType();
        HashMap<String, Object> url_data = new HashMap<>();
        url_data.put("device_type", device_type);
        url_data.put("url", url);
        int cmd = 0x0B5;
        if (device_type == 0x2B) {
            cmd = 0x0B7;
            url_data.put("package_index", _package_index);
            url_data.put("unit", self.userInfo.weightUnit.getValue());
            _package_index += 1;
            if (_package_index > 0xFF) {
                _package_index = 0;
            }
        }
        List<byte[]> datas = _protocolHandler.encodeData(url_data, cmd);
        if (datas != null && datas.size() > 0) {
            this.addWriteDatasNoEventId(datas);
        }
    }

    private void setUIItems(List<Integer> items) {
        HashMap<String, Object> items_data = new HashMap<>();
        int device_type = this.getDeviceType();
        items_data.put("device_type", device_type);
        items_data.put("items", items);
        items_data.put("package_index", _package_index);
        items_data.put("unit", self.userInfo.weightUnit.getValue());
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        int cmd = 0x0B6;
        List<byte[]> datas = _protocolHandler.encodeData(items_data, cmd);
        if (datas != null && datas.size() > 0) {
            this.addWriteDatasNoEventId(datas);
        }

    }

    private boolean configWifi(String ssid, String password, ICConstant.ICConfigWifiMode mode) {
        HashMap<String, Object> wifi_data = new HashMap<>();
        int device_type = this.getDeviceType();
        wifi_data.put("device_type", device_type);
        wifi_data.put("ssid", ssid);
        wifi_data.put("password", password);
        wifi_data.put("mode", mode.ordinal());
        wifi_data.put("package_index", _package_index);
        wifi_data.put("unit", self.userInfo.weightUnit.getValue());
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        int cmd = 0;
        if (_isNewConfigWifi) {  //new wifi protocol
            cmd = 0x0B9;
        } else {
            if (mode != ICConstant.ICConfigWifiMode.ICConfigWifiModeDefault) {
                return false;
            }
            cmd = 0x0B5;
        }
        List<byte[]> datas = _protocolHandler.encodeData(wifi_data, cmd);
        if (datas != null && datas.size() > 0) {
            this.addWriteDatasNoEventId(datas);
        }
        return true;
    }

    private void updateSoundSetting(ICScaleSoundSettingData data) {
        HashMap<String, Object> update_data = new HashMap<>();
        int device_type = this.getDeviceType();
        update_data.put("device_type", device_type);
        update_data.put("language_code", data.soundLanguageCode);
        update_data.put("volume", data.soundVolume);
        update_data.put("broadcast_enable", data.soundBroadcastOn ? 1 : 0);
        update_data.put("effects_enable", data.soundEffectsOn ? 1 : 0);
        update_data.put("package_index", _package_index);
        update_data.put("unit", self.userInfo.weightUnit.getValue());
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        int cmd = 0x0B7;
        List<byte[]> sounds = _protocolHandler.encodeData(update_data, cmd);
        this.addWriteDatasNoEventId(sounds);
    }

    private int sendCMD(int cmd, Object param) {
        int index = _package_index;
        HashMap<String, Object> update_data = new HashMap<>();
        int device_type = this.getDeviceType();
        update_data.put("device_type", device_type);
        update_data.put("cmd", cmd);
        if (cmd == 0x0A) {
            update_data.put("len", 1);
        }
        update_data.put("param", param == null ? "" : param);
        update_data.put("package_index", index);
        update_data.put("unit", self.userInfo.weightUnit.getValue());
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        List<byte[]> cmds = _protocolHandler.encodeData(update_data, 0xBD);
        this.addWriteDatasNoEventId(cmds);
        return index;
    }


    private void updateUserList() {
        List<ICUserInfo> userListArr = this.userInfoList;
        List<Object> userList = new ArrayList<>();
        Iterator<ICUserInfo> it = userListArr.iterator();
        while (it.hasNext()) {
            ICUserInfo item = it.next();
            HashMap<String, Object> userDict = new HashMap<>();
            userDict.put("user_index", item.userIndex);
            userDict.put("userId", item.userId);
            userDict.put("height", item.height);
            userDict.put("weight", item.weight);
            userDict.put("nickname", item.nickName);
            userDict.put("peopleType", item.peopleType.ordinal());
            userDict.put("target_weight", item.targetWeight);
            userDict.put("start_weight", item.startWeight);
            userDict.put("nickNameCS", this.calcNickNameCheckSum(item.nickName));
            userDict.put("headIndex", item.headType);
            userDict.put("headSeq", item.headTypeSequence);
            userDict.put("sex", item.sex.ordinal() == 1 ? 1 : 0);
            userDict.put("age", item.age);

            userDict.put("fun_open_imp", item.enableMeasureImpendence ? 1 : 0);
            userDict.put("fun_open_banlance", item.enableMeasureBalance ? 1 : 0);
            userDict.put("fun_open_hr", item.enableMeasureHr ? 1 : 0);
            userDict.put("fun_open_gravity", item.enableMeasureGravity ? 1 : 0);
            userList.add(userDict);
        }

        int device_type = this.getDeviceType();
        HashMap<String, Object> users_data = new HashMap<>();
        users_data.put("users", userList);
        users_data.put("protocol_ver", 0);
        users_data.put("package_index", _package_index);
        users_data.put("unit", self.userInfo.weightUnit.getValue());
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        int cmd = 0x0B2;
        if (device_type == 0x2B) {
            cmd = 0x0B4;
        }

        if (device_type == 0x28) {
            boolean isUseNewProtocol = false;
            if (_protocol_ver2 != -1) {
                isUseNewProtocol = _protocol_ver2 == 1;
            } else {
                isUseNewProtocol = self.scanInfo.protocol_ver == 1;
            }
            if (isUseNewProtocol) {
                cmd = 0x0BB;
            }
        } else if (device_type == 0x2C) {
            cmd = 0x0BF;
        }

        List<byte[]> datas = _protocolHandler.encodeData(users_data, cmd);
        if (datas != null && datas.size() > 0) {
            this.addWriteDatasNoEventId(datas);
        }
    }

    private int sendFileInfo(int type, int fileState, int fileSize, int originFileSize, int cs, int userId, int nickNameCS) {
        int device_type = this.getDeviceType();

        Map<String, Object> info_data = new HashMap<>();
        info_data.put("package_index", _package_index);
        info_data.put("unit", self.userInfo.weightUnit);
        info_data.put("device_type", device_type);
        info_data.put("fileType", type);
        info_data.put("fileDataType", fileState);
        info_data.put("fileSize", fileSize);
        info_data.put("originFileSize", originFileSize);
        info_data.put("cs", cs);
        info_data.put("userId", userId);
        info_data.put("nickNameCS", nickNameCS);
        _package_index += 1;
        if (_package_index > 0xFF) {
            _package_index = 0;
        }
        int cmd = 0xBC;
        List<byte[]> datas = _protocolHandler.encodeData(info_data, cmd);
        if (datas != null && datas.size() > 0) {
            this.addWriteDatasNoEventId(datas);
        }
        return _package_index;
    }

    private int calcNickNameCheckSum(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        return ICCrc.crc_modbus(name.getBytes());
    }

    private int calcCheckSum(byte[] bbytes) {
        int sum = 0;
        for (int index = 0; index < bbytes.length; index++) {
            byte byte0 = bbytes[index];
            int b = byte0 & 0xFF;
            sum += b;
        }
        return sum & 0xffff;
    }

    class ICWeightScaleV3WorkerFileInfo {
        public byte[] fileData;
        public int curSendIndex;
        public int eventId;
        public int type;   // fileType
        public int userId;
        public int cs;
        public int nickNameCS;
        public int maxFrameLength;
        public int packageFrameCount;
        public List<byte[]> frameDatas;

        public boolean isReady;
        public boolean isStart;
        public int curSendFrameCount;

        public ICWeightScaleV3WorkerFileInfo() {

        }
    }

    ICWeightScaleV3WorkerFileInfo _sendingFile;

    public void addFile(byte[] fileData, int type, int eventId, int userId, int nickNameCS) {
        ICWeightScaleV3WorkerFileInfo fileInfo = new ICWeightScaleV3WorkerFileInfo();
        fileInfo.fileData = fileData;
        fileInfo.curSendIndex = 0;
        fileInfo.eventId = eventId;
        fileInfo.type = type;
        fileInfo.userId = userId;
        fileInfo.nickNameCS = nickNameCS;
        fileInfo.cs = calcCheckSum(fileData);
        _sendingFile = fileInfo;
        if (_isWriting) {
            return;
        }
        checkFile();
    }

    private void checkFile() {
        ICWeightScaleV3WorkerFileInfo file = getCurrentFileInfo();
        if (file == null) {
            return;
        }
        if (file.isStart) {
            return;
        }
        this.sendFileInfo(file.type, 0, file.fileData.length, file.fileData.length, file.cs, file.userId, file.nickNameCS);
        file.isStart = true;
    }

    private void handleSendFile() {
        ICWeightScaleV3WorkerFileInfo fileInfo = getCurrentFileInfo();
        int end = fileInfo.curSendIndex + fileInfo.packageFrameCount;
        if (end > fileInfo.frameDatas.size()) {
            end = fileInfo.frameDatas.size();
        }
        _curSendingFrameDatas.clear();
        for (int i = fileInfo.curSendIndex; i < end; i++) {
            byte[] data = fileInfo.frameDatas.get(i);
            _curSendingFrameDatas.add(data);
        }
        fileInfo.curSendFrameCount = end - fileInfo.curSendIndex;
        fileInfo.curSendIndex += fileInfo.curSendFrameCount;

        _curSendingFrameIndex = 0;
        writeNextFrameData();
    }

    private void writeNextFrameData() {
        if (_curSendingFrameDatas == null || _curSendingFrameDatas.size() == 0) {
            return;
        }
        byte[] data = _curSendingFrameDatas.get(0);
        _curSendingFrameDatas.remove(0);
        HashMap<String, Object> update_data = new HashMap<>();
        update_data.put("data", ICCommon.byte2hex(data).replace(" ", ""));
        update_data.put("frame_index", _curSendingFrameIndex);
        _curSendingFrameIndex++;
        List<byte[]> cmds = _protocolHandler.encodeData(update_data, 0xFFA0);
        byte[] frame = cmds.get(0);
        writeFrameData(frame);

    }

    private ICWeightScaleV3WorkerFileInfo getCurrentFileInfo() {
        return _sendingFile;
    }
    // -------------- delegate api ---------------------//

    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        this.postWorkerOver();
    }

    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            this.discoverServices();
        } else {
            _bStabilized = false;
            this.postWorkerOver();
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onMtuChanged(Integer mtu, Exception error) {
        super.onMtuChanged(mtu, error);
        _protocolHandler.mtu = mtu;
        _protocolHandlerIndicate.mtu = mtu;
        this.discoverCharacteristics(SERVICE_UUID);
    }

    @Override
    public void onDiscoverServices(List<String> services, Exception error) {
        if (error != null) {
            this.cancelConnect();
            return;
        }
        if (services.contains(DEVINFO_SERVICE_UUID) || services.contains(DEVINFO_SERVICE_UUID.toLowerCase())) {
            _noDeviceInfo = false;
            this.discoverCharacteristics(DEVINFO_SERVICE_UUID);
        } else {
            if (scanInfo.deviceSubType == 12) {
                this.requestMtu(512);
            } else {
                this.discoverCharacteristics(SERVICE_UUID);
            }
        }
    }

    @Override
    public void onDiscoverCharacteristics(String serviceUuid, List<ICBleCharacteristicModel> characteristics, Exception error) {
        if (error != null) {
            this.cancelConnect();
            return;
        }
        if (serviceUuid.equalsIgnoreCase(DEVINFO_SERVICE_UUID)) {
            Iterator<ICBleCharacteristicModel> it = characteristics.iterator();
            while (it.hasNext()) {
                ICBleCharacteristicModel item = it.next();
                _deviceInfoUUIDs.add(item.characteristic);
            }
            this.readData(DEVINFO_SERVICE_UUID, _deviceInfoUUIDs.get(_deviceInfoUUIDsReadIndex));
            _deviceInfoUUIDsReadIndex += 1;
        } else if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {
            Iterator<ICBleCharacteristicModel> it = characteristics.iterator();
            while (it.hasNext()) {
                ICBleCharacteristicModel data = it.next();
                if (data.characteristic.equalsIgnoreCase(CHARACTERISTICS_WRITE_UUID)) {
                    if ((data.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) == 1) {
                        _isWriteWithResp = false;
                        break;
                    }
                }
            }
            this.setNotify(true, SERVICE_UUID, CHARACTERISTICS_INDICATE_UUID);
        }
    }

    @Override
    public void onUploadData(byte[] data, String serviceUuid, ICBleCharacteristicModel characteristic, Exception error) {
        if (error != null) {
            ICLoggerHandler.logInfo(device.macAddr, "upload data error," + error.getMessage());
            this.cancelConnect();
            return;
        }

        if (serviceUuid.equalsIgnoreCase(DEVINFO_SERVICE_UUID)) {
            if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_MAC_UUID)) {
                _deviceInfo.mac = device.macAddr;
            } else if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_MODEL_UUID)) {
                _deviceInfo.model = new String(data);
                _deviceInfo.model = _deviceInfo.model.replaceAll("\u0000", "");
            } else if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_SN_UUID)) {
                if (data == null || data.length == 0) {
                    _deviceInfo.sn = "";
                } else {
                    _deviceInfo.sn = new String(data);
                    _deviceInfo.sn = _deviceInfo.sn.replaceAll("\u0000", "");
                }
            } else if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_FIRMWAREVER_UUID)) {
                _deviceInfo.firmwareVer = new String(data);
                _deviceInfo.firmwareVer = _deviceInfo.firmwareVer.replaceAll("\u0000", "");
            } else if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_HARDWAREVER_UUID)) {
                _deviceInfo.hardwareVer = new String(data);
                _deviceInfo.hardwareVer = _deviceInfo.hardwareVer.replaceAll("\u0000", "");
            } else if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_SOFTWAREVER_UUID)) {
                _deviceInfo.softwareVer = new String(data);
                _deviceInfo.softwareVer = _deviceInfo.softwareVer.replaceAll("\u0000", "");
            } else if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_MANFNAME_UUID)) {
                _deviceInfo.manufactureName = new String(data);
                _deviceInfo.manufactureName = _deviceInfo.manufactureName.replaceAll("\u0000", "");
            }
            if (_deviceInfoUUIDsReadIndex == _deviceInfoUUIDs.size()) {
                if (scanInfo.deviceSubType == 12) {
                    this.requestMtu(512);
                } else {
                    this.discoverCharacteristics(SERVICE_UUID);
                }
            } else {
                this.readData(DEVINFO_SERVICE_UUID, _deviceInfoUUIDs.get(_deviceInfoUUIDsReadIndex));
                _deviceInfoUUIDsReadIndex += 1;
            }
        } else if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {
            ICBleProtocolPacketData packetData = _protocolHandler.addData(data);
            ICBleProtocolPacketData packetData2 = null;
            if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_INDICATE_UUID)) {
                packetData2 = _protocolHandlerIndicate.addData(data);
            }
            if (packetData2 != null && packetData2.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
                this.handlePacketData(packetData2, characteristic.characteristic);
            } else if (packetData != null && packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
                this.handlePacketData(packetData, characteristic.characteristic);
            }
        }
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo currentUserInfo, ICUserInfo oldUserInfo) {
        super.onUpdateUserInfo(currentUserInfo, oldUserInfo);
        _lastUploadWeight = currentUserInfo.weightUnit;
        if (!_isReady) {
            return;
        }
        ICConstant.ICWeightUnit weightUnit = currentUserInfo.weightUnit;
        this.updateInfo(weightUnit,  currentUserInfo.lang);
    }

    @Override
    public void onUpdateUserInfoList(List<ICUserInfo> userInfoList) {
        if (!_isReady) {
            return;
        }
        if (_deviceInfo.isSupportUserInfo) {
            this.updateUserList();
        }
    }


    @Override
    public void onSettingCmdEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode code, Object param) {
        if (!_isReady) {
            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
            return;
        }
        ICConstant.ICDeviceCommunicationType type = self.scanInfo.communication_type;

        if (type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
            return;
        }

        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICConstant.ICWeightUnit unit = (ICConstant.ICWeightUnit) param;
            self.userInfo.weightUnit = unit;
            _lastUploadWeight = unit;
            int ret = this.updateInfo(unit, this.userInfo.lang);
            _settings.put("EVE_ID:" + ret, eventId);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleConfigWifi) {
            if (self.scanInfo.deviceSubType != 11) {
                self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
                return;
            }
            HashMap<String, Object> map = (HashMap<String, Object>) param;
            String ssid = map.get("ssid").toString();
            String password = map.get("password").toString();
            ICConstant.ICConfigWifiMode mode = (ICConstant.ICConfigWifiMode) map.get("mode");
            boolean sent = this.configWifi(ssid, password, mode);
            self.postFeedBackSettingEvent(eventId, sent ? ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess : ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleServerUrl) {
            HashMap<String, Object> map = (HashMap<String, Object>) param;
            String url = map.get("server").toString();
            this.setServerUrl(url);
            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleSoundSetting) {
            ICScaleSoundSettingData setting = (ICScaleSoundSettingData) param;
            this.updateSoundSetting(setting);
            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUIItem) {
            HashMap<String, Object> map = (HashMap<String, Object>) param;
            this.setUIItems((List<Integer>) map.get("items"));
            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSendData) {
            Map<String, Object> sendDataInfo = (Map<String, Object>) param;
            ICConstant.ICSendDataType sendDataType = (ICConstant.ICSendDataType) sendDataInfo.get("type");
            int userId = (int) sendDataInfo.get("userId");
            ICWeightScaleV3WorkerFileInfo fileInfo = getCurrentFileInfo();
            if (fileInfo != null) {
                self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeWaitLastTaskOver);
                return;
            }
            String key = "EVE_ID:" + eventId;
            ICLoggerHandler.logInfo(self.device.macAddr, "Send Key=" + key);
            if (sendDataType == ICConstant.ICSendDataType.ICSendDataTypeNickName) {
                Object obj = sendDataInfo.get("obj");
                if (obj instanceof ICUserInfo) {
                    ICUserInfo info = (ICUserInfo) obj;
                    Bitmap image = ICTextTool.text2Image(info.nickName);
                    byte[] data = ICTextTool.image2BitmapFont(image);
                    int cs = this.calcNickNameCheckSum(info.nickName);
                    _settings.put(key, eventId);
                    addFile(data, 1, eventId, userId, cs);
                } else if (obj instanceof byte[]) {
                    byte[] data = (byte[]) obj;
                    int cs = this.calcCheckSum(data);
                    _settings.put(key, eventId);
                    addFile(data, 1, eventId, userId, cs);
                } else {
                    self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                    return;
                }
            } else if (sendDataType == ICConstant.ICSendDataType.ICSendDataTypePowerOnImg) {
                Object obj = sendDataInfo.get("obj");
                if (obj instanceof String) {
                    String imagePath = (String) obj;
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        ICLVGLImageConv lvglImageConv = new ICLVGLImageConv();
                        boolean ret = lvglImageConv.initWithImage(bitmap);
                        if (!ret) {
                            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                            return;
                        }
                        byte[] data = lvglImageConv.convert(1, false);
                        if (data == null) {
                            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                            return;
                        }
                        _settings.put(key, eventId);
                        addFile(data, 2, eventId, userId, 0);
                    } catch (Exception e) {
                        ICLoggerHandler.logError(device.macAddr, "convert bmp error " + e.getMessage());
                        self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                    }
                } else if (obj instanceof byte[]) {
                    byte[] data = (byte[]) obj;
                    _settings.put(key, eventId);
                    addFile(data, 2, eventId, userId, 0);
                } else {
                    self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                    return;
                }

            } else {
                self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
            }
            _package_index++;
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeCancelSendData) {
            ICWeightScaleV3WorkerFileInfo fileInfo = getCurrentFileInfo();
            if (fileInfo == null) {
                this.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed);
                return;
            }
            _cancelSendingEventId = eventId;
            this.sendFileInfo(0xff, 0, 0, 0, 0, 0, 0);
            checkOther(true);
            String key = "EVE_ID:" + _cancelSendingEventId;
            _settings.put(key, eventId);
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeCommand) {
            Map<String, Object> data = (Map<String, Object>) param;
            int cmd = (int) data.get("cmd");
            int ret = this.sendCMD(cmd, data.get("param"));
            if (cmd != 7) {
                this.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
            } else {
                String key = "EVE_ID:" + ret;
                _settings.put(key, eventId);
            }
        } else {
            self.postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }

    @Override
    public void onUpdateNotificationState(String serviceUuid, ICBleCharacteristicModel characteristic, Exception error) {
        if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {
            if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_INDICATE_UUID)) {
                if (error != null) {
                    this.cancelConnect();
                    return;
                }
                _timer = ICTimer.create(3000, new ICTimer.ICTimerCallBack() {
                    @Override
                    public void onCallBack() {
                        if (_timer != null) {
                            _timer.stop();
                            _timer = null;
                        }
                        cancelConnect();
                    }
                });
                _timer.start();
                _isReady = true;
                this.setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            } else if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_NOTIFY_UUID)) {
                ICLoggerHandler.logInfo(device.macAddr, "notify enabled");
                _isAllNotify = true;
                this.checkAndWriteUser();
            }
        }
    }

    @Override
    public void onWriteResult(String serviceUuid, ICBleCharacteristicModel characteristic, Exception error) {
        if (!_isReady) {
            return;
        }
        if (characteristic.characteristic.equalsIgnoreCase(CHARACTERISTICS_WRITE_WITHOUTRESP_UUID)) {
            writeNextFrameData();
            return;
        }
        if (error != null) {
            this.writeNext(false);
        } else {
            this.writeNext(true);
        }
    }

    @Override
    public void stop() {
        if (scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            bStop = true;
            this.stopScan();
            this.postWorkerOver();
            return;
        }

        _isReady = false;
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            this.setNotify(false, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.setNotify(false, SERVICE_UUID, CHARACTERISTICS_INDICATE_UUID);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.stop();
    }

}
