/*
 * Runs the protocol layer end to end under Robolectric and prints each step. It builds a protocol
 * object whose callbacks print their name and arguments. It prints two command frames that the
 * protocol encodes. It then hands the protocol four 20-byte answers in turn: a running-state
 * frame, a parameter frame with an alarm bit set, a load frame and an all-clear parameter frame.
 * After each answer it prints whether the alarm dialog is showing, so you can watch errorMsg open
 * the dialog and the later all-clear frame close it; the two parameter frames must stay in that
 * order.
 */
package com.dalnovel.self_balancing_xm.example;

import android.content.Context;

import com.dalnovel.self_balancing_xm.protocol.Qkprotocol;
import com.dalnovel.self_balancing_xm.protocol.XORcheck;
import com.dalnovel.self_balancing_xm.util.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: does the app's part under Robolectric, the Android host. Run it with
 * mvn test -Dtest=QkprotocolExample
 */
@RunWith(RobolectricTestRunner.class)
public class QkprotocolExample {

    @Test
    public void run() {
        // The Robolectric application is the context for the protocol and also for the alarm
        // dialog that errorMsg opens.
        final Context context = RuntimeEnvironment.getApplication();
        // Every callback here only prints, except errorMsg, so errorMsg is the only reason the
        // dialog line after an answer can change.
        Qkprotocol protocol = Qkprotocol.getInstance(context, new Qkprotocol.QkScooterCallback() {
            public void lightMode(int mode) { print("lightMode", mode); }
            public void workMode(int mode) { print("workMode", mode); }
            public void calibration(Boolean res) { print("calibration", res); }
            public void customColorEnabled(boolean flag) { print("customColorEnabled", flag); }
            public void scooterElectricity(int electricity) { print("scooterElectricity", electricity); }
            public void scooterRateLimiting(int scooterRateLimiting) { print("scooterRateLimiting", scooterRateLimiting); }
            public void deviceInfo(int front, int middle, int rear, String driverWeight, String systemVersion, String bleVersion) {
                print("deviceInfo", front, middle, rear, driverWeight, systemVersion, bleVersion);
            }
            public void deviceInfo_v2(String keepOnOutputValueBattery, String serialNumber, String voltageProtectionValue,
                                      String keepOnOutputValuePower, String driverWeight, String systemVersion) {
                print("deviceInfo_v2", keepOnOutputValueBattery, serialNumber, voltageProtectionValue,
                        keepOnOutputValuePower, driverWeight, systemVersion);
            }
            public void sensitivity(int lowSensitivity, int highSensitivity) { print("sensitivity", lowSensitivity, highSensitivity); }
            public void scooterModel(int type, String model, String versionName) { print("scooterModel", type, model, versionName); }
            public void scooterRate(double scooterRate) { print("scooterRate", scooterRate); }
            public void scooterMileage(double totalMileage, double singleMileage, int chargingConunter) {
                print("scooterMileage", totalMileage, singleMileage, chargingConunter);
            }
            public void load(int front, int rear) { print("load", front, rear); }
            public void loadValue(int value) { print("loadValue", value); }
            public void errorMsg(String error) {
                // The error text can hold several newline-separated lines, so trim drops the outer
                // whitespace and the rest become semicolons to keep the printout on one line; the
                // dialog gets the text unchanged.
                print("errorMsg", error.trim().replace("\n", "; "));
                DialogUtil.showAlarmDialog(context, error);
            }
            public void isBatteryCharging(Boolean flag) { print("isBatteryCharging", flag); }
            public void isSpeedLimitingStart(Boolean flag) { print("isSpeedLimitingStart", flag); }
            public void isLightEffectStart(Boolean flag) { print("isLightEffectStart", flag); }
            public void isSlidingStart(Boolean flag) { print("isSlidingStart", flag); }
            public void firstColor(int r, int g, int b) { print("firstColor", r, g, b); }
            public void secondColor(int r, int g, int b) { print("secondColor", r, g, b); }
            public void thirdColor(int r, int g, int b) { print("thirdColor", r, g, b); }
            public void fourthColor(int r, int g, int b) { print("fourthColor", r, g, b); }
        });
        // These listeners are set apart from the main callback; the unit test expects
        // autoBalanceCtl, turnDirEnable and autoCloseTime from a running-state frame here, and the
        // load frame's angle through the lambda below.
        protocol.setScooterCall(new Qkprotocol.ScooterCall() {
            public void autoBalanceCtl(int mode) { print("autoBalanceCtl", mode); }
            public void turnDirEnable(int mode) { print("turnDirEnable", mode); }
            public void autoCloseTime(int time) { print("autoCloseTime", time); }
        });
        protocol.setScooterCallPlatformAngleSetting(val -> print("platforAngleSettingBack", val));

        // Command frames here are FA, type, a length byte 06, one payload byte, the XOR of the
        // four bytes before it, then AF, so this prints FA 01 06 01 FC AF.
        System.out.println("query frame:       " + hex(protocol.queryScooterDriveringState()));
        // 20 is 0x14 and FA ^ 06 ^ 06 ^ 14 = EE, so this prints FA 06 06 14 EE AF.
        System.out.println("max rate 20 frame: " + hex(protocol.maxRateSetting(20)));

        // 01 2C read high byte first is 300, so the total mileage printed is 300.0, not the unit
        // test's 500; 7D and 00 7B come out as 12.5 and 12.3.
        answer(protocol, "running state", 0xA1, 0x02, 0x50, 0x7D, 0x01, 0x2C, 0x00, 0x7B, 0x00, 0x05,
                0xB5, 0x14, 0x03, 0x05, 0x0A, 0x23);
        // 0x80 at data position 11, frame byte 14, sets an alarm bit, so errorMsg fires and the
        // dialog line after this answer prints true.
        answer(protocol, "parameters, left motor alarm", 0xA2, 45, 40, 30, 36, 0x64, 0x11, 12, 25, 50, 5, 0x0C,
                0x80, 0x00, 0x00, 0x00);
        // The last data byte F6 is read as a signed angle, 246 - 256 = -10.
        answer(protocol, "load", 0xA3, 60, 80, 0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00, 0xFF,
                0xFF, 0xFF, 0xFF, 0xF6);
        // The same parameters with all four alarm and exception bytes zero close the dialog that
        // the earlier frame opened, so this dialog line prints false.
        answer(protocol, "parameters, all clear", 0xA2, 45, 40, 30, 36, 0x64, 0x11, 12, 25, 50, 5, 0x0C,
                0x00, 0x00, 0x00, 0x00);
    }

    /** Hands the protocol one 20-byte answer FA type 14 data[3..17] check AF. */
    private static void answer(Qkprotocol protocol, String name, int type, int... data) {
        // Unset data positions stay zero; at most 15 values fit, in bytes 3 to 17.
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xFA;
        frame[1] = (byte) type;
        // 0x14 is 20, the frame's own length, as 06 is in the six-byte command frames.
        frame[2] = 0x14;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
        }
        // The check covers bytes 0 to 17, header and length included, which is the span
        // XORcheck.decryptXOR compares against the second-last byte.
        byte[] checked = new byte[18];
        System.arraycopy(frame, 0, checked, 0, checked.length);
        frame[18] = XORcheck.getXOR(checked);
        frame[19] = (byte) 0xAF;
        System.out.println("-- " + name + ": " + hex(frame));
        protocol.parseScooterRespond(frame);
        // getLatestDialog is null until some dialog has been shown, hence the null test before
        // isShowing.
        System.out.println("   alarm dialog showing: "
                + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    private static void print(String name, Object... values) {
        StringBuilder sb = new StringBuilder("   " + name + "(");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(values[i]);
        }
        System.out.println(sb.append(")"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte such as (byte) 0xFA formats as the two digits FA, not as a
            // sign-extended int.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }
}
