/*
 * Builds and shows the app's dialogs and toasts. Every dialog's context goes through
 * windowContext, so a tab's activity borrows its parent's window. The shorter overloads forward
 * with a null title. Each dialog method shows its dialog at once and returns it, so the caller can
 * dismiss it later.
 */
package com.obroria.fanfiction.models.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Shows the app's dialogs and toasts. A null listener only closes its dialog.
 */
public class AlertUtils {

    /**
     * Indeterminate and not cancelable: the caller dismisses it.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        return ProgressDialog.show(windowContext(context), title, message);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              DialogInterface.OnClickListener listener) {
        // A null title leaves the dialog with no title text.
        return showAlertDialog(context, null, message, listener);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener listener) {
        // Only one button, so any click ends the dialog through the listener or a plain close.
        return new AlertDialog.Builder(windowContext(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .show();
    }

    public static AlertDialog showConfirmationDialog(Context context, String message,
                                                     DialogInterface.OnClickListener yesListener,
                                                     DialogInterface.OnClickListener noListener) {
        return showConfirmationDialog(context, null, message, yesListener, noListener);
    }

    public static AlertDialog showConfirmationDialog(Context context, String title, String message,
                                                     DialogInterface.OnClickListener yesListener,
                                                     DialogInterface.OnClickListener noListener) {
        // Each button closes the dialog after its own listener runs, so passing null for
        // noListener gives a No that only closes.
        return new AlertDialog.Builder(windowContext(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", noListener)
                .show();
    }

    public static void showToast(Context context, String message) {
        // A toast needs no activity window, so the context is passed on unchanged.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A tab's activity has no window of its own to put a dialog on: its tab host has.
     */
    private static Context windowContext(Context context) {
        // getParent is non-null only for an activity embedded in another, such as a tab's activity
        // inside its tab host. Only one level up is taken.
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            return ((Activity) context).getParent();
        }
        // Plain contexts and top-level activities are returned as they are.
        return context;
    }
}
