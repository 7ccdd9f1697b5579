// Stand-in for Matisse's IncapableCause (com.zhihu.matisse.internal.entity), for this build: why a
// filter refuses an item, and how the picker tells the user (toast, dialog, or nothing).
package com.zhihu.matisse.internal.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class IncapableCause {
    public static final int TOAST = 0x00;
    public static final int DIALOG = 0x01;
    public static final int NONE = 0x02;

    private final int mForm;
    private final String mMessage;

    public IncapableCause(int form, String message) {
        mForm = form;
        mMessage = message;
    }

    public static void handleCause(Context context, IncapableCause cause) {
        if (cause == null) {
            return;
        }
        switch (cause.mForm) {
            case NONE:
                break;
            case DIALOG:
                new AlertDialog.Builder(context)
                        .setMessage(cause.mMessage)
                        .setPositiveButton("确定", null)
                        .show();
                break;
            case TOAST:
            default:
                Toast.makeText(context, cause.mMessage, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
