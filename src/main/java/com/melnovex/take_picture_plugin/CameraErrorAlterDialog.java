/*
 * Message dialog for a camera that cannot be opened, with a single negative button.
 */
package com.melnovex.take_picture_plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 相机无法打开的提示框. Both the back key and its button cancel it.
 */
public class CameraErrorAlterDialog extends AlertDialog {

    public CameraErrorAlterDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.camera_error));
        setCancelable(true);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss() makes the button end the dialog the way the back
                // key does, so a cancel listener set by the caller runs in both cases; the tests
                // show this path ending in quit.
                cancel();
            }
        });
    }
}
