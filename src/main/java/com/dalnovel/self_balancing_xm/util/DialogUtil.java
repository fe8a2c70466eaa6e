package com.dalnovel.self_balancing_xm.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The alarm dialog. The app shows it with the text that errorMsg hands it, and Qkprotocol closes
 * it when a parameter frame reports no error and no exception.
 */
public class DialogUtil {

    private static AlertDialog alarmDialog;

    /**
     * Shows one alarm dialog with this text. A dialog that is already showing is replaced, so one
     * dismiss always closes the alarm.
     */
    public static void showAlarmDialog(Context context, String message) {
        dismissAlarmDialog();
        alarmDialog = new AlertDialog.Builder(context).setMessage(message).create();
        alarmDialog.show();
    }

    public static void dismissAlarmDialog() {
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        alarmDialog = null;
    }
}
