/*
 * Stand-in for the ADF framework's DialogFrame, which is not served: one wait dialog at a time, which any
 * DialogFrame can dismiss, and alerts.
 */
package com.jalvirex.adf.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogFrame
{
    private static ProgressDialog waitDialog;
    private final Context context;

    public DialogFrame(Context context)
    {
        this.context = context;
    }

    public void waitDialog(String message, String title, boolean cancelable)
    {
        unWaitDialog();
        waitDialog = ProgressDialog.show(context, title, message, true, cancelable);
    }

    public void unWaitDialog()
    {
        if (waitDialog != null)
        {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    public void alert(String title, String message, DialogInterface.OnClickListener listener)
    {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", listener).show();
    }
}
