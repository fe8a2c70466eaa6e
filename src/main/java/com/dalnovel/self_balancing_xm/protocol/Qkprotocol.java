/*
 * Builds command frames for a self-balancing scooter's main control board and decodes the 20-byte
 * frames the board sends back, reporting decoded values through listener interfaces. The outgoing
 * builders share no state. Each returns a new array holding a start byte, a command code, a length
 * byte, the payload, an XORcheck checksum over all bytes before it, and an end byte. Incoming
 * frames enter at parseScooterRespond, which checks the length and checksum and then routes on
 * byte 1 to the state, parameter or load parser. Each of those splits the frame into fields and
 * hands them to smaller parse methods. Those methods push results to QkScooterCallback,
 * ScooterCall and IFPlatformAngleSetting, skipping any listener that is null, and also write the
 * auto-close time to PrefUtil and close the alarm dialog through DialogUtil.
 */
package com.dalnovel.self_balancing_xm.protocol;

import android.content.Context;

import com.dalnovel.self_balancing_xm.R;
import com.dalnovel.self_balancing_xm.util.DialogUtil;
import com.dalnovel.self_balancing_xm.util.HexUtil;
import com.dalnovel.self_balancing_xm.util.PrefUtil;

/**
 * Normally shared through getInstance. The three listener fields can be replaced by their setters
 * at any time, and the parse methods read them at the moment of each call, so a newly set listener
 * only sees frames parsed after it was set.
 */
public class Qkprotocol {

    /**
     * Created lazily by getInstance and never reset anywhere in this class.
     */
    private static Qkprotocol mInstance;
    /**
     * Used only to look up the localized alarm and exception strings in parseErrorMessage and
     * parseExceptionMessage.
     */
    private Context mContext;
    /**
     * Receives the auto-balance code, the turn-direction code and the auto-close time decoded from
     * state frames; may stay null, in which case those values are dropped.
     */
    private ScooterCall scooterCall;
    public void setScooterCall(ScooterCall call) {
        scooterCall = call;
    }

    /**
     * Receives only the platform angle byte from load frames; null means the angle is ignored.
     */
    private IFPlatformAngleSetting ifPlatformAngleSetting;

    public void setScooterCallPlatformAngleSetting(IFPlatformAngleSetting setting) {
        ifPlatformAngleSetting = setting;
    }

    /**
     * Target of almost every decoded value; every use is guarded by a null check, so parsing
     * without a listener runs but reports nothing here.
     */
    private QkScooterCallback mCallback;
    /**
     * PrefUtil is initialised here because parseScooterStateRespond later writes the close time
     * through PrefUtil.
     */
    public Qkprotocol(Context context, QkScooterCallback callback) {
        this.mCallback = callback;
        this.mContext = context;
        PrefUtil.init(context);
    }

    /**
     * Only the first call's context and callback are used; later arguments are ignored, so use
     * setmCallback to change the listener. The second null check inside the lock stops a thread
     * that waited on the lock from building another instance.
     */
    public static Qkprotocol getInstance(Context context, QkScooterCallback callback) {
        if (mInstance == null) {
            synchronized (Qkprotocol.class) {
                if (mInstance == null) {
                    mInstance = new Qkprotocol(context, callback);
                }
            }
        }
        return mInstance;
    }

    /**
     * Swaps the main listener on an existing instance, including the shared one returned by
     * getInstance.
     */
    public void setmCallback(QkScooterCallback callback) {
        mCallback = callback;
    }

    /**
     * 获取滑板车基本信息
     * @return
     */
    public byte[] queryScooterDriveringState() {
        // Query frame: command 0x01 with payload 0x01. The 0x00 at index 4 is only a placeholder
        // that the checksum overwrites.
        byte[] state = new byte[]{(byte) 0xFA, (byte) 0x01, (byte) 0x06, (byte) 0x01, (byte) 0x00, (byte) 0xAF};
        byte[] bytes = new byte[4];
        // The checksum covers the start byte, command, length and payload (indexes 0 to 3), not
        // the checksum slot or the end byte; every builder below follows the same pattern.
        System.arraycopy(state, 0, bytes, 0, bytes.length);
        state[4] = XORcheck.getXOR(bytes);
        return state;
    }

    /**
     *  解析主控板返回的数据（20字节，校验通过后按类型分发）
     */
    public void parseScooterRespond(byte[] data) {
        // Frames of any other length are dropped silently. This also guarantees that indexes up to
        // 19 exist for the parsers; callers invoking the sub-parsers directly must supply the same
        // 20-byte layout.
        if (data.length != 20) {
            return;
        }
        // A frame whose checksum fails is dropped with no callback.
        if (!XORcheck.decryptXOR(data)) {
            return;
        }
        // Java bytes are signed, so -95, -94 and -93 are the type bytes 0xA1, 0xA2 and 0xA3. The
        // values are mutually exclusive, so at most one parser runs; any other type byte is
        // ignored.
        if (data[1] == -95) {
            parseScooterStateRespond(data);
        }
        if (data[1] == -94) {
            parseScooterParameter(data);
        }
        if (data[1] == -93) {
            parseScooterLoad(data);
        }
    }

    /**
     * 解析滑板车工作状态数据
     */
    public void parseScooterStateRespond(byte[] data) {
        // State frame layout: byte 3 work state, 4 battery, 5 speed, 6 to 11 mileage, 12 body
        // flags, 13 speed limit, 14 and 15 sensitivity, 16 auto-close time, 17 light mode.
        byte workState = data[3];      //工作状态
        byte electricity = data[4];    //电量
        byte rate = data[5];           //滑板车当前速度
        byte[] bytes = new byte[6];
        System.arraycopy(data, 6, bytes, 0, 6);
        byte lightModeValue = data[17];  //当前车灯模式
        byte bodyState = data[12];
        byte rateLimiting = data[13];
        byte lowSensitivity = data[14];
        byte highSensitivity = data[15];
        // data[16] widens as a signed byte, so a raw 0x90 is stored and reported as -112. It is
        // saved before any listener is called.
        PrefUtil.putInt("set_close_time", data[16]);

        // Listeners receive values in the order of these calls, so workMode arrives before the
        // body-state flags of the same frame.
        parseState(workState);                      //解析车模式与状态
        parseScooterElectricity(electricity);       //解析电量
        parseScooterRate(rate);                     //解析速度
        parseScooterMileage(bytes);                 //解析行驶里程
        parseLightMode(lightModeValue);             //解析车灯模式
        parseScooterRateLimiting(rateLimiting);     //限速值
        parseScooterBodyState(workState,bodyState); //车辆状态
        parseSensitivity(lowSensitivity,highSensitivity);
        if (scooterCall != null) {
            scooterCall.autoCloseTime(data[16]);
        }

    }

    /**
     * 解析滑板车模式与状态
     * @param data
     */
    public void parseState(byte data) {
        // Codes 0 to 7 pass through unchanged. Any other byte, for example 0x09 or a negative
        // byte, is reported as 0.
        int state = 0;
        if (data == 0x00) {
            state = 0;
        } else if (data == 0x01) {
            state = 1;
        } else if (data == 0x02) {
            state = 2;
        } else if (data == 0x03) {
            state = 3;
        } else if (data == 0x04) {
            state = 4;
        } else if (data == 0x05) {
            state = 5;
        } else if (data == 0x06) {
            state = 6;
        } else if (data == 0x07) {
            state = 7;
        }
        if (mCallback != null) {
            mCallback.workMode(state);
        }
    }

    /**
     * 解析滑板车当前速度
     * 放大10倍。
     */
    public void parseScooterRate(byte data) {
        // The byte is read unsigned and divided by ten: raw 0x7B (123) gives 12.3, and the largest
        // value, 0xFF, gives 25.5.
        double rate = byteToInt(data) / 10.0;
        if (mCallback != null) {
            mCallback.scooterRate(rate);
        }
    }

    /**
     * 解析车灯模式（低4位）
     * @param data
     */
    public void parseLightMode(byte data){
        // Only the low four bits decide the mode. For example, 0x23 is 35, 35 % 16 = 3, so mode 3
        // is reported. A low nibble of 0 or of 9 to 15 (such as 0x10 or 0x0A) falls through and
        // reports 0.
        int state = 0;
        if (data == 0x00) {
            state = 0;
        } else if ( byteToInt(data) % 16 == 0x01) {
            state = 1;
        } else if ( byteToInt(data) % 16 == 0x02) {
            state = 2;
        } else if ( byteToInt(data) % 16 == 0x03) {
            state = 3;
        } else if ( byteToInt(data) % 16 == 0x04) {
            state = 4;
        } else if ( byteToInt(data) % 16 == 0x05) {
            state = 5;
        } else if ( byteToInt(data) % 16 == 0x06) {
            state = 6;
        } else if ( byteToInt(data) % 16 == 0x07) {
            state = 7;
        } else if ( byteToInt(data) % 16 == 0x08) {
            state = 8;
        }
        if (mCallback != null) {
            mCallback.lightMode(state);
        }
    }

    /**
     * 限速值
     */
    public void parseScooterRateLimiting(byte data) {
        // Reported as the unsigned raw value from 0 to 255, with no scaling.
        int rateLimiting = byteToInt(data);
        if (mCallback != null){
            mCallback.scooterRateLimiting(rateLimiting);
        }
    }

    /**
     * Bit i of the flags byte is character 7 - i of byteToBit. Bit 0 is charging, 1 speed
     * limiting, 2 turn direction, 3 light effect, 4 sliding start, 5 calibration, 6 custom colour
     * and 7 auto balance. The mCallback flags are sent only when mCallback is set, while the two
     * ScooterCall codes below are sent whenever scooterCall is set. Example: 0x81 reads
     * "10000001", so charging is true and auto balance sends 0x11.
     */
    public void parseScooterBodyState(byte workModel, byte data){
        String bodyStateBit = byteToBit(data);
        if (mCallback != null) {
            if ('1' == bodyStateBit.charAt(7)){
                mCallback.isBatteryCharging(true);
            }else{
                mCallback.isBatteryCharging(false);
            }

            if ('1' == bodyStateBit.charAt(6)){
                mCallback.isSpeedLimitingStart(true);
            }else{
                mCallback.isSpeedLimitingStart(false);
            }

            if ('1' == bodyStateBit.charAt(4)){
                mCallback.isLightEffectStart(true);
            }else{
                mCallback.isLightEffectStart(false);
            }

            if ('1' == bodyStateBit.charAt(3)){
                mCallback.isSlidingStart(true);
            }else{
                mCallback.isSlidingStart(false);
            }

            // Only a set bit is reported. The false result comes from parseErrorMessage on its
            // calibration-failure bit, so a clear bit here sends nothing.
            if ('1' == bodyStateBit.charAt(2)){
                mCallback.calibration(true);
            }

            if ('1' == bodyStateBit.charAt(1)){
                mCallback.customColorEnabled(true);
            }else {
                mCallback.customColorEnabled(false);
            }
        }

        // Bit 7 maps to 0x11 or 0x10 and bit 2 to 0x21 or 0x20. These are the same values that
        // rateLimitingState accepts as payloads.
        if ('1' == bodyStateBit.charAt(0)){
            if (scooterCall != null){
                scooterCall.autoBalanceCtl(0x11);
            }
        }else{
            if (scooterCall != null){
                scooterCall.autoBalanceCtl(0x10);
            }
        }

        if ('1' == bodyStateBit.charAt(5)){
            if (scooterCall != null){
                scooterCall.turnDirEnable(0x21);
            }
        }else{
            if (scooterCall != null){
                scooterCall.turnDirEnable(0x20);
            }
        }
    }

    /**
     * 解析滑板车参数
     */
    public void parseScooterParameter(byte[] data) {
        // Parameter frame layout: bytes 3 to 5 dither results, 6 to 13 device and model info, 14
        // and 15 error flags, 16 and 17 exception flags.
        byte frontDitherResult = data[3];
        byte middleDitherResult = data[4];
        byte rearDitherResult = data[5];
        byte batLow = data[6];
        byte restoreOverValue = data[7]; // 滑板车未装载值
        byte bodyInfoFirst = data[8];
        byte fwInfo = data[9];
        byte scooterUuid  = data[10];
        byte serialNumber = data[13];
        byte errCode = data[14];
        byte errCode2 = data[15];
        byte exceptionCode1 = data[16];
        byte exceptionCode2 = data[17];

        parseModel(bodyInfoFirst,serialNumber);   //解析滑板车型号
        parseValueLoad(restoreOverValue);               //解析滑板车未装载值
        parseDeviceInfo(frontDitherResult, middleDitherResult, rearDitherResult, batLow, fwInfo, scooterUuid);
        // Bytes 9 and 10 feed both device-info parsers under different names. In parseDeviceInfo
        // they become the system and BLE versions; here they become the driver weight and system
        // version. Byte 6 is likewise read as the driver weight there and as the voltage
        // protection value here.
        parseDeviceInfo_V2(data[11], data[12], data[6], data[12], fwInfo, scooterUuid);
        parseErrorMessage(errCode, errCode2);             //解析车辆错误报警信息
        parseExceptionMessage(exceptionCode1, exceptionCode2);         //解析车辆运行异常

        // Both message parsers return early when their byte pair is zero, so a frame with all four
        // bytes clear sends no errorMsg and only closes the alarm dialog.
        if (byteToInt(exceptionCode1)== 0 && byteToInt(exceptionCode2) == 0 && byteToInt(errCode) == 0 && byteToInt(errCode2) == 0) {
            DialogUtil.dismissAlarmDialog();
        }
    }

    public void parseValueLoad(byte data){
        // The unsigned raw byte, 0 to 255, is reported with no scaling.
        int load = byteToInt(data);         //得到滑板车未装载值
        if (mCallback != null){
            mCallback.loadValue(load);
        }
    }

    /**
     * Load frame layout: byte 3 front load, 4 rear load, 5 to 16 four RGB triples, 17 platform
     * angle. The loads are read unsigned, from 0 to 255.
     */
    public void parseScooterLoad(byte[] data) {
        byte frontLoad = data[3];
        byte rearLoad = data[4];
        byte angleValue = data[17];
        byte[] bytes = new byte[12];
        System.arraycopy(data, 5, bytes, 0, bytes.length);

        parseColor(bytes);                                  //解析颜色

        if (mCallback != null) {
            mCallback.load(byteToInt(frontLoad), byteToInt(rearLoad));
        }
        if (ifPlatformAngleSetting != null){
            // The angle is widened from a signed byte, unlike the unsigned loads. So 0xF6 is
            // reported as -10, and the range is -128 to 127.
            ifPlatformAngleSetting.platforAngleSettingBack(angleValue);
        }
    }

    /**
     * Expects six bytes holding three two-byte pairs, each decoded by HexUtil.bytes2IntBig. The
     * total and the charge count are passed on as decoded, while the single-trip value is divided
     * by ten at the callback, so a raw 57 becomes 5.7.
     */
    public void parseScooterMileage(byte[] data) {
        byte[] totalBytes = new byte[2];
        byte[] singleBytes = new byte[2];
        byte[] chargingBytes = new byte[2];
        System.arraycopy(data, 0, totalBytes, 0, totalBytes.length);
        System.arraycopy(data, 2, singleBytes, 0, singleBytes.length);
        System.arraycopy(data, 4, chargingBytes, 0, chargingBytes.length);
        double totalMileage = HexUtil.bytes2IntBig(totalBytes);                                 //累计里程
        double singleMileage = HexUtil.bytes2IntBig(singleBytes);                               //本次里程
        int chargingConunter = HexUtil.bytes2IntBig(chargingBytes);                             //充电次数
        if (mCallback != null) {
            mCallback.scooterMileage(totalMileage, singleMileage/10, chargingConunter);
        }
    }

    /**
     * Needs at least twelve bytes: r, g, b triples starting at offsets 0, 3, 6 and 9. Each
     * component is unsigned, from 0 to 255.
     */
    public void parseColor(byte[] data) {
        if (mCallback != null) {
            mCallback.firstColor(byteToInt(data[0]),byteToInt(data[1]),byteToInt(data[2]));
            mCallback.secondColor(byteToInt(data[3]),byteToInt(data[4]),byteToInt(data[5]));
            mCallback.thirdColor(byteToInt(data[6]),byteToInt(data[7]),byteToInt(data[8]));
            mCallback.fourthColor(byteToInt(data[9]),byteToInt(data[10]),byteToInt(data[11]));
        }
    }

    /**
     * 电池电量
     */
    public void parseScooterElectricity(byte data) {
        // The battery level is reported as the unsigned raw byte, with no scaling.
        int lithiumBattery = byteToInt(data);
        if (mCallback != null) {
            mCallback.scooterElectricity(lithiumBattery);
        }
    }

    /**
     * The version and the model come from two independent lookups, and both are reported in one
     * scooterModel call.
     */
    public void parseModel(byte bodyInfoFirst , byte serialNumber){
        String modelName = "CHIC-PI";
        String version = "0";
        int modelType = 2;

        // A serial byte not listed leaves the version "0"; for example, 0x66 gives "10.2".
        if (serialNumber == 0x0c){
            version = "1.2";
        }else if(serialNumber == 0x65){
            version = "10.1";
        }else if(serialNumber == 0x66){
            version = "10.2";
        }else if(serialNumber == 0x67){
            version = "10.3";
        }else if(serialNumber == 0x68){
            version = "10.4";
        }else if(serialNumber == 0x69){
            version = "10.5";
        }else if(serialNumber == 0x6a){
            version = "10.6";
        }else if(serialNumber == 0x6b){
            version = "10.7";
        }else if(serialNumber == 0x6c){
            version = "10.8";
        }else if(serialNumber == 0x6d){
            version = "10.9";
        }

        // Bytes 0x11 to 0x14 give type 1, bytes 0x21 to 0x32 keep the default type 2, 0x42 gives
        // type 3 with its own name, and any other byte gives type 3 with the default name. Every
        // literal is below 0x80, so comparing against the signed byte gives the expected result.
        if (bodyInfoFirst == 0x11){
            modelType = 1;
            modelName = "SMART-S/C";
        }else if (bodyInfoFirst == 0x12){
            modelType = 1;
            modelName = "SMART-F";
        }else if (bodyInfoFirst == 0x13){
            modelType = 1;
            modelName = "SMART-B";
        }else if (bodyInfoFirst == 0x14){
            modelType = 1;
            modelName = "SMART-K";
        }else if(bodyInfoFirst == 0x21){
            modelName = "休闲款";
        }else if(bodyInfoFirst == 0x22){
            modelName = "精灵款";
        }else if(bodyInfoFirst == 0x23){
            modelName = "精灵款PLUS";
        }else if(bodyInfoFirst == 0x31){
            modelName = "越野款";
        }else if(bodyInfoFirst == 0x32){
            modelName = "越野警用款";
        }else if(bodyInfoFirst == 0x42){
            modelType = 3;
            modelName = "CHIC-PI MAX";
        }else{
            modelType = 3;
        }

        if (mCallback != null) {
            mCallback.scooterModel(modelType, modelName,  version);
        }

    }

    /**
     * 解析滑板车设备信息
     */
    public void parseDeviceInfo(byte frontDitherResult, byte middleDitherResult, byte rearDitherResult, byte batLow, byte fwInfo , byte scooterUuid) {
        // Each dither value is offset by 40: raw 50 gives 10, raw 0 gives -40, and raw 255 gives
        // 215.
        int front = byteToInt(frontDitherResult) - 40;
        int middle = byteToInt(middleDitherResult) - 40;
        int rear = byteToInt(rearDitherResult) - 40;
        // These values are divided by ten as floats: raw 11 gives "1.1" and raw 0 gives "0.0".
        String systemVersion = String.valueOf(byteToInt(fwInfo)/10.0f);
        String bleVersion = String.valueOf(byteToInt(scooterUuid)/10.0f);
        String driverWeight = String.valueOf(byteToInt(batLow)/10.0f);

        if (mCallback != null) {
            mCallback.deviceInfo(front, middle, rear, driverWeight, systemVersion, bleVersion);
        }
    }

    /**
     * 解析滑板车设备信息（第二版）
     */
    public void parseDeviceInfo_V2(byte bodyInfoFirst , byte serialNumber, byte voltagePro, byte decoderNumber, byte fwInfo, byte scooterUuid) {
        // The serial value is turned into a float string, so raw 12 gives "12.0"; the output-power
        // value is always "0". The other values are unsigned bytes divided by ten.
        String keepOnOutputValueBattery = String.valueOf(byteToInt(bodyInfoFirst)/ 10.0f);
        String  serialNumberText = String.valueOf((float) byteToInt(serialNumber));
        String  voltageProtectionValue = String.valueOf(byteToInt(voltagePro)/ 10.0f);
        String  keepOnOutputValuePower = "0";
        String  driverWeight = String.valueOf(byteToInt(fwInfo)/ 10.0f);
        String  systemVersion = String.valueOf(byteToInt(scooterUuid)/ 10.0f);

        if (mCallback != null) {
            mCallback.deviceInfo_v2(keepOnOutputValueBattery, serialNumberText, voltageProtectionValue, keepOnOutputValuePower, driverWeight,systemVersion);
        }
    }

    /**
     * 解析滑板车传感器数值--灵敏度设置
     */
    public void parseSensitivity(byte low , byte high){
        int lowSens = byteToInt(low);
        int highSens = byteToInt(high);
        if(mCallback != null){
            mCallback.sensitivity(lowSens,highSens);
        }
    }

    /**
     * 解析车辆运行异常
     */
    public void parseExceptionMessage(byte errCode1 , byte errCode2){
        // A zero pair means no exceptions, and the method returns with no callback.
        if (byteToInt(errCode1) == 0 && byteToInt(errCode2) == 0){
            return;
        }
        // Character 7 - i of each string is bit i. The first byte maps all eight bits, while the
        // second maps only bits 7 down to 3 (characters 0 to 4).
        String errCode1Bit = byteToBit(errCode1);
        String errCode2Bit = byteToBit(errCode2);
        StringBuffer sb = new StringBuffer();
        if ('1' == errCode1Bit.charAt(7)) {
            sb.append(mContext.getResources().getString(R.string.exception_overload)+"\n");
        }
        if ('1' == errCode1Bit.charAt(6)) {
            sb.append(mContext.getResources().getString(R.string.exception_driver_too_light)+"\n");
        }
        if ('1' == errCode1Bit.charAt(5)) {
            sb.append(mContext.getResources().getString(R.string.exception_driver_too_heavy)+"\n");
        }
        if ('1' == errCode1Bit.charAt(4)) {
            sb.append(mContext.getResources().getString(R.string.exception_battery_low)+"\n");
        }

        if ('1' == errCode1Bit.charAt(3)) {
            sb.append(mContext.getResources().getString(R.string.exception_platform_tilt)+"\n");
        }

        if ('1' == errCode1Bit.charAt(2)) {
            sb.append(mContext.getResources().getString(R.string.exception_run_in_charging)+"\n");
        }
        if ('1' == errCode1Bit.charAt(1)) {
            sb.append(mContext.getResources().getString(R.string.exception_charge_in_running)+"\n");
        }
        if ('1' == errCode1Bit.charAt(0)) {
            sb.append(mContext.getResources().getString(R.string.exception_pressure_value_abnormal)+"\n");
        }
        if ('1' == errCode2Bit.charAt(4)) {
            sb.append(mContext.getResources().getString(R.string.exception_shake)+"\n");
        }
        if ('1' == errCode2Bit.charAt(3)) {
            sb.append(mContext.getResources().getString(R.string.exception_over_speed)+"\n");
        }
        if ('1' == errCode2Bit.charAt(2)) {
            sb.append(mContext.getResources().getString(R.string.exception_running_on_one_leg)+"\n");
        }
        if ('1' == errCode2Bit.charAt(1)) {
            sb.append(mContext.getResources().getString(R.string.exception_right_motor)+"\n");
        }
        if ('1' == errCode2Bit.charAt(0)) {
            sb.append(mContext.getResources().getString(R.string.exception_left_motor)+"\n");
        }
        // The builder can stay empty even when the early check passed. For example, the pair 0x00
        // and 0x07 sets only the unmapped low bits, so no errorMsg is sent.
        if (mCallback != null && !"".equals(sb.toString())) {
            mCallback.errorMsg(sb.toString());
        }
    }

    /**
     * 解析车辆错误报警信息
     */
    public void parseErrorMessage(byte errCode, byte errCode2) {
        // All sixteen bits map to an alarm string. This parser runs before parseExceptionMessage
        // in parseScooterParameter, so one frame can produce two errorMsg calls, with errors
        // first.
        if (byteToInt(errCode) == 0 && byteToInt(errCode2) == 0) {
            return;
        }
        String errCode1Bit = byteToBit(errCode);
        String errCode2Bit = byteToBit(errCode2);
        StringBuffer sb = new StringBuffer();
        if ('1' == errCode1Bit.charAt(7)) {
            sb.append(mContext.getResources().getString(R.string.alarm_high_voltage)+"\n");
        }
        if ('1' == errCode1Bit.charAt(6)) {
            sb.append(mContext.getResources().getString(R.string.alarm_size_wheel_switch)+"\n");
        }
        if ('1' == errCode1Bit.charAt(5)) {
            sb.append(mContext.getResources().getString(R.string.alarm_right_electric_current)+"\n");
        }
        if ('1' == errCode1Bit.charAt(4)) {
            sb.append(mContext.getResources().getString(R.string.alarm_left_electric_current)+"\n");
        }

        if ('1' == errCode1Bit.charAt(3)) {
            sb.append(mContext.getResources().getString(R.string.alarm_gyroscope_dropping)+"\n");
        }

        if ('1' == errCode1Bit.charAt(2)) {
            sb.append(mContext.getResources().getString(R.string.alarm_pressure_sensor)+"\n");
        }
        if ('1' == errCode1Bit.charAt(1)) {
            sb.append(mContext.getResources().getString(R.string.alarm_right_motor)+"\n");
        }
        if ('1' == errCode1Bit.charAt(0)) {
            sb.append(mContext.getResources().getString(R.string.alarm_left_motor)+"\n");
        }
        if ('1'== errCode2Bit.charAt(7)) {
            sb.append(mContext.getResources().getString(R.string.alarm_wheel_stalling)+"\n");
        }

        if ('1'== errCode2Bit.charAt(6)){
            sb.append(mContext.getResources().getString(R.string.alarm_dip_protection)+"\n");
        }

        // Besides adding its string, this bit is the only place that reports a failed calibration
        // to the listener.
        if ('1'== errCode2Bit.charAt(5)){
            sb.append(mContext.getResources().getString(R.string.alarm_calibration_failure)+"\n");
            if (mCallback != null) {
                mCallback.calibration(false);
            }
        }

        if ('1'== errCode2Bit.charAt(4)){
            sb.append(mContext.getResources().getString(R.string.alarm_low_voltage)+"\n");
        }

        if ('1'== errCode2Bit.charAt(3)){
            sb.append(mContext.getResources().getString(R.string.alarm_battery_exception)+"\n");
        }

        if ('1'== errCode2Bit.charAt(2)){
            sb.append(mContext.getResources().getString(R.string.alarm_battery_low_temperature)+"\n");
        }

        if ('1'== errCode2Bit.charAt(1)){
            sb.append(mContext.getResources().getString(R.string.alarm_battery_high_temperature)+"\n");
        }

        if ('1'== errCode2Bit.charAt(0)){
            sb.append(mContext.getResources().getString(R.string.alarm_battery_communication_dropping)+"\n");
        }
        if (mCallback != null && !"".equals(sb.toString())) {
            mCallback.errorMsg(sb.toString());
        }
    }

    /**
     * Only 0 and 1 become payloads; any other action, such as 5, leaves the payload at 0 and still
     * returns a valid frame.
     */
    public byte[] dealControlSwitch(int action) {
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x02, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    /**
     * Six codes are accepted: 0x00, 0x01, 0x10, 0x11, 0x20 and 0x21. Any other action is sent as
     * payload 0.
     */
    public byte[] rateLimitingState(int action) {
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x03, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
            case 0x10:
                bytes[3] = 0x10;
                break;
            case 0x11:
                bytes[3] = 0x11;
                break;
            case 0x20:
                bytes[3] = 0x20;
                break;
            case 0x21:
                bytes[3] = 0x21;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    /**
     * Values 0x01 to 0x0F pass through unchanged. Values outside that range, such as 0x10 or -1,
     * are sent as 0.
     */
    public byte[] headLightSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x04, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            default:
                // 只接受 0x01~0x0F，其余保持 0
                if (action >= 0x01 && action <= 0x0F) {
                    bytes[3] = (byte)action;
                }
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    /**
     * Uses the same 1 to 15 rule as headLightSetting, but with command 0x05.
     */
    public byte[] tailLightSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x05, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            default:
                // 只接受 0x01~0x0F，其余保持 0
                if (action >= 0x01 && action <= 0x0F) {
                    bytes[3] = (byte)action;
                }
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    /**
     * There is no range check: the cast keeps the low eight bits, so 300 is sent as 0x2C and -1 as
     * 0xFF. The other single-byte builders that cast directly behave the same way.
     */
    public byte[] maxRateSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x06, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }


    public byte[] steeringSensitivitySetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x07, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] pitchSensitivitySetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x08, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] vehicleCalibration(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x09, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] assistanceModeSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x0A, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] lightEffectSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x0B, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] slidingStartSwitch(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x0C, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] updateFirmwareSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x0F, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    /**
     * A negative angle such as -10 is sent as 0xF6, which matches the signed way parseScooterLoad
     * reads the angle back.
     */
    public byte[] platformAngleSet(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x0D, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    //自动关机时间
    public byte[] closedTimeSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x10, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] lockedSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x11, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] closedSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x12, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] restoreSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x14, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        switch (action) {
            case 0x00:
                bytes[3] = 0x00;
                break;
            case 0x01:
                bytes[3] = 0x01;
                break;
        }
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] minLoadSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x17, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] maxLoadSetting(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x18, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] loadCalibration(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x19, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] unitSwitch(int action){
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x1A, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] customColorSwitch(int action) {
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x20, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)action;
        byte[] xor = new byte[4];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[4] = XORcheck.getXOR(xor);
        return bytes;
    }

    /**
     * Colour frames are eight bytes long with length byte 0x08. The r, g and b values go at
     * indexes 3 to 5, the checksum over the first six bytes at index 6, and the end byte at index
     * 7. Each component keeps only its low eight bits, so 256 is sent as 0.
     */
    public byte[] setFirstColor(int r, int g, int b) {
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x21, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)r;
        bytes[4] = (byte)g;
        bytes[5] = (byte)b;
        byte[] xor = new byte[6];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[6] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] setSecondColor(int r, int g, int b) {
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x22, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)r;
        bytes[4] = (byte)g;
        bytes[5] = (byte)b;
        byte[] xor = new byte[6];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[6] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] setThirdColor(int r, int g, int b) {
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x23, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)r;
        bytes[4] = (byte)g;
        bytes[5] = (byte)b;
        byte[] xor = new byte[6];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[6] = XORcheck.getXOR(xor);
        return bytes;
    }

    public byte[] setFourthColor(int r, int g, int b) {
        byte[] bytes = new byte[]{(byte) 0xFA, (byte) 0x24, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xAF};
        bytes[3] = (byte)r;
        bytes[4] = (byte)g;
        bytes[5] = (byte)b;
        byte[] xor = new byte[6];
        System.arraycopy(bytes, 0, xor, 0, xor.length);
        bytes[6] = XORcheck.getXOR(xor);
        return bytes;
    }

    /**
     * byte 转无符号 int
     *
     * @param b
     * @return
     */
    public int byteToInt(byte b) {
        // Masking drops the sign extension: byte 0xF6 gives 246, where plain widening would give
        // -10.
        return b & 0xFF;
    }

    //byte 转 8 位二进制字符串（高位在前）
    public String byteToBit(byte b) {
        // The most significant bit comes first, so index 0 is bit 7: 0x05 gives "00000101".
        // Shifting the sign-extended int and then masking keeps negative bytes correct, so 0x80
        // gives "10000000".
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }


    /**
     * Called from parseScooterBodyState with 0x11 or 0x10 and 0x21 or 0x20, and from
     * parseScooterStateRespond with the signed close-time byte.
     */
    public interface ScooterCall {
        void autoBalanceCtl(int mode);
        void turnDirEnable(int mode);
        void autoCloseTime(int time);
    }

    /**
     * Receives the signed angle byte of each load frame.
     */
    public interface IFPlatformAngleSetting{
        void platforAngleSettingBack(int val);
    }

    /**
     * Every method is called synchronously on the thread that runs the parse method, in the order
     * that the parser reaches each field.
     */
    public interface QkScooterCallback {
        void lightMode(int mode);

        void workMode(int mode);

        /**
         * True comes from the body-state flag and false from the error-flag bit; each frame sends
         * at most one of them.
         */
        void calibration(Boolean res);

        void customColorEnabled(boolean flag);

        void scooterElectricity(int electricity);

        void scooterRateLimiting(int scooterRateLimiting);

        void deviceInfo(int front, int middle, int rear, String driverWeight, String systemVersion, String bleVersion);

        void deviceInfo_v2(String keepOnOutputValueBattery, String serialNumber, String voltageProtectionValue, String keepOnOutputValuePower, String driverWeight, String systemVersion);

        void sensitivity(int lowSensitivity, int highSensitivity);

        void scooterModel(int type, String model, String versionName);

        void scooterRate(double scooterRate);

        /**
         * The single-trip distance arrives already divided by ten, while the total distance does
         * not.
         */
        void scooterMileage(double totalMileage, double singleMileage, int chargingConunter);

        void load(int front, int rear);

        void loadValue(int value);

        /**
         * The text is one or more localized lines, each ending in a newline.
         */
        void errorMsg(String error);

        void isBatteryCharging(Boolean flag);

        void isSpeedLimitingStart(Boolean flag);

        void isLightEffectStart(Boolean flag);

        void isSlidingStart(Boolean flag);

        void firstColor(int r,int g,int b);
        void secondColor(int r,int g,int b);
        void thirdColor(int r,int g,int b);
        void fourthColor(int r,int g,int b);
    }


}
