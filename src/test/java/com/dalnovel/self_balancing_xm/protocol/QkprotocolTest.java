/*
 * Unit tests for how the protocol builds command frames and parses answers, run under Robolectric
 * so that preferences, string resources and dialogs exist. setUp puts one dynamic proxy into all
 * three callback slots, so every callback lands in a single ordered list as its name followed by
 * its bracketed arguments, and the tests assert on that list. Encoding tests compare the byte
 * arrays the command methods return. Parsing tests hand in answers built by frame, which fills the
 * header, payload, XOR check and tail. The state test also reads the stored auto-off time back
 * from preferences.
 */
package com.dalnovel.self_balancing_xm.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dalnovel.self_balancing_xm.R;
import com.dalnovel.self_balancing_xm.util.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QkprotocolTest {

    private final List<String> calls = new ArrayList<>();
    private Application app;
    private Qkprotocol protocol;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One recorder stands for the app's three callbacks and writes down every call, in order.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Qkprotocol.QkScooterCallback.class, Qkprotocol.ScooterCall.class,
                        Qkprotocol.IFPlatformAngleSetting.class},
                (proxy, method, args) -> {
                    // Arrays.toString gives the bracketed form the tests compare against: workMode
                    // called with 2 becomes workMode[2].
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
        // The constructor takes only the main callback, and the other two are set afterwards;
        // later tests rely on setmCallback(null) removing just the main one.
        protocol = new Qkprotocol(app, (Qkprotocol.QkScooterCallback) recorder);
        protocol.setScooterCall((Qkprotocol.ScooterCall) recorder);
        protocol.setScooterCallPlatformAngleSetting((Qkprotocol.IFPlatformAngleSetting) recorder);
    }

    /** A 20-byte answer FA type 14 data[3..17] check AF, its check byte worked out here. */
    private static byte[] frame(int type, int... data) {
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xFA;
        frame[1] = (byte) type;
        frame[2] = 0x14;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
        }
        // frame[18] starts at zero, so XOR-ing bytes 0 to 17 into it leaves their XOR, the same
        // value XORcheck.getXOR gives for those bytes.
        for (int i = 0; i < 18; i++) {
            frame[18] ^= frame[i];
        }
        frame[19] = (byte) 0xAF;
        return frame;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void queryFrame() {
        // FA ^ 01 = FB, ^ 06 = FD, ^ 01 = FC, the check byte.
        assertArrayEquals(bytes(0xFA, 0x01, 0x06, 0x01, 0xFC, 0xAF), protocol.queryScooterDriveringState());
    }

    @Test
    public void settingFramesCarryTheirPayload() {
        // Switch code 1 is sent as payload 01, and FA ^ 02 ^ 06 ^ 01 gives the check FF.
        assertArrayEquals(bytes(0xFA, 0x02, 0x06, 0x01, 0xFF, 0xAF), protocol.dealControlSwitch(1));
        // A switch code it does not know, and a light level out of 0x01-0x0F, send payload 0.
        assertArrayEquals(bytes(0xFA, 0x02, 0x06, 0x00, 0xFE, 0xAF), protocol.dealControlSwitch(5));
        assertArrayEquals(bytes(0xFA, 0x04, 0x06, 0x00, 0xF8, 0xAF), protocol.headLightSetting(0x10));
        // A value setting keeps the low eight bits.
        assertArrayEquals(bytes(0xFA, 0x06, 0x06, 0x2C, 0xD6, 0xAF), protocol.maxRateSetting(300));
    }

    @Test
    public void colourFrame() {
        // Each colour keeps its low byte, so 300 is sent as 2C; the length byte is 08 for this
        // eight-byte frame, and 80 is the XOR of the six bytes before it.
        assertArrayEquals(bytes(0xFA, 0x21, 0x08, 0xFF, 0x80, 0x2C, 0x80, 0xAF),
                protocol.setFirstColor(255, 128, 300));
    }

    @Test
    public void stateFrameReportsEveryValueAndStoresTheAutoOffTime() {
        // The expected list traces as 50 to 80, 7D (125) to 12.5, 01 F4 to 500, 00 7B (123) to
        // 12.3, 00 05 to 5, 14 to 20 and 0A to 10; the order of the calls is asserted too.
        protocol.parseScooterRespond(frame(0xA1, 0x02, 0x50, 0x7D, 0x01, 0xF4, 0x00, 0x7B, 0x00, 0x05,
                0xB5, 0x14, 0x03, 0x05, 0x0A, 0x23));
        assertEquals(Arrays.asList("workMode[2]", "scooterElectricity[80]", "scooterRate[12.5]",
                "scooterMileage[500.0, 12.3, 5]", "lightMode[3]", "scooterRateLimiting[20]",
                "isBatteryCharging[true]", "isSpeedLimitingStart[false]", "isLightEffectStart[false]",
                "isSlidingStart[true]", "calibration[true]", "customColorEnabled[false]",
                "autoBalanceCtl[17]", "turnDirEnable[33]", "sensitivity[3, 5]", "autoCloseTime[10]"), calls);
        // The auto-off value is also stored in preferences under set_close_time, which is read
        // back here.
        assertEquals(10, closeTime());

        // An unknown work mode is reported as 0, and the auto-off byte is signed.
        calls.clear();
        protocol.parseScooterRespond(frame(0xA1, 0x09, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xF0, 0));
        assertTrue(calls.contains("workMode[0]"));
        // 0xF0 read as a signed byte is 240 - 256 = -16, and that is also the value stored.
        assertTrue(calls.contains("autoCloseTime[-16]"));
        assertEquals(-16, closeTime());

        // Without the main callback, the scooterCall values still arrive.
        calls.clear();
        protocol.setmCallback(null);
        protocol.parseScooterRespond(frame(0xA1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0, 0, 0, 0, 0));
        assertEquals(Arrays.asList("autoBalanceCtl[16]", "turnDirEnable[32]", "autoCloseTime[0]"), calls);
    }

    private int closeTime() {
        return app.getSharedPreferences("self_balancing_xm", Context.MODE_PRIVATE).getInt("set_close_time", 0);
    }

    @Test
    public void parameterFrameReportsModelAndDeviceInfo() {
        // 12, 25 and 36 come out as 1.2, 2.5 and 3.6, and 0x64 is the load value 100.
        protocol.parseScooterRespond(frame(0xA2, 45, 40, 30, 36, 0x64, 0x11, 12, 25, 50, 5, 0x0C, 0, 0, 0, 0));
        assertEquals(Arrays.asList("scooterModel[1, SMART-S/C, 1.2]", "loadValue[100]",
                "deviceInfo[5, 0, -10, 3.6, 1.2, 2.5]", "deviceInfo_v2[5.0, 5.0, 3.6, 0, 1.2, 2.5]"), calls);

        calls.clear();
        // 0x50 where the frame above had 0x11 gives model type 3, and version byte 0 gives the
        // version text 0 where 0x0C gave 1.2.
        protocol.parseScooterRespond(frame(0xA2, 0, 0, 0, 0, 0, 0x50, 0, 0, 0, 0, 0x00, 0, 0, 0, 0));
        assertEquals("scooterModel[3, CHIC-PI, 0]", calls.get(0));
    }

    @Test
    public void alarmAndExceptionBitsGiveTheirLinesInBitOrder() {
        // 81 04 carry three alarm bits and 01 08 carry two exception bits; the expected text lists
        // them in bit order, one newline-ended line each, with alarms and exceptions in two
        // separate errorMsg calls after calibration[false]; subList skips the four model and
        // device-info calls that come first.
        protocol.parseScooterRespond(frame(0xA2, 0, 0, 0, 0, 0, 0x11, 0, 0, 0, 0, 0x0C, 0x81, 0x04, 0x01, 0x08));
        assertEquals(Arrays.asList("calibration[false]",
                "errorMsg[" + app.getString(R.string.alarm_high_voltage) + "\n"
                        + app.getString(R.string.alarm_left_motor) + "\n"
                        + app.getString(R.string.alarm_calibration_failure) + "\n]",
                "errorMsg[" + app.getString(R.string.exception_overload) + "\n"
                        + app.getString(R.string.exception_shake) + "\n]"),
                calls.subList(4, calls.size()));

        // Without the main callback, a calibration failure is read and nothing is reported.
        calls.clear();
        protocol.setmCallback(null);
        protocol.parseScooterRespond(frame(0xA2, 0, 0, 0, 0, 0, 0x11, 0, 0, 0, 0, 0x0C, 0, 0x04, 0, 0));
        assertEquals(new ArrayList<String>(), calls);
    }

    @Test
    public void allClearParameterFrameClosesTheAlarmDialog() {
        // The dialog is opened directly here, so only the parser can close it.
        DialogUtil.showAlarmDialog(app, "alarm");
        // With the alarm bit 01 set, the dialog is left showing.
        protocol.parseScooterRespond(frame(0xA2, 0, 0, 0, 0, 0, 0x11, 0, 0, 0, 0, 0x0C, 0x01, 0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // All four alarm and exception bytes zero close it.
        protocol.parseScooterRespond(frame(0xA2, 0, 0, 0, 0, 0, 0x11, 0, 0, 0, 0, 0x0C, 0, 0, 0, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadFrameReportsColoursLoadsAndSignedAngle() {
        // C8 is read unsigned as the load 200, while the last byte F6 is signed, 246 - 256 = -10.
        protocol.parseScooterRespond(frame(0xA3, 60, 0xC8, 0xFF, 0x00, 0x80, 1, 2, 3, 0x10, 0x20, 0x30,
                0xAA, 0xBB, 0xCC, 0xF6));
        assertEquals(Arrays.asList("firstColor[255, 0, 128]", "secondColor[1, 2, 3]", "thirdColor[16, 32, 48]",
                "fourthColor[170, 187, 204]", "load[60, 200]", "platforAngleSettingBack[-10]"), calls);
    }

    @Test
    public void badCheckOrLengthIsDropped() {
        byte[] badCheck = frame(0xA3, 60);
        // Flipping one bit of the check byte makes the XOR comparison fail.
        badCheck[18] ^= 0x01;
        protocol.parseScooterRespond(badCheck);
        // Cutting off the AF tail leaves 19 bytes, and that frame is dropped too; neither frame
        // may reach any callback.
        protocol.parseScooterRespond(Arrays.copyOf(frame(0xA3, 60), 19));
        assertEquals(new ArrayList<String>(), calls);
    }
}
