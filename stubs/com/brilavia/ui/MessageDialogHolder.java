/* Stand-in for the 99bill (快钱) SDK's message dialog: a plain AlertDialog with an OK button. */
package com.brilavia.ui;

import android.app.Activity;
import android.app.AlertDialog;

public class MessageDialogHolder {
    private final AlertDialog dialog;

    public MessageDialogHolder(Activity activity) {
        dialog = new AlertDialog.Builder(activity).setMessage("").setPositiveButton("确定", null).create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }
}
