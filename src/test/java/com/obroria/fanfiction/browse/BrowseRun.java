package com.obroria.fanfiction.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The list screens of the tabs as a user meets them: rows as drawn, taps, scrolling, the filter dialogs. */
class BrowseRun {

    /** Starts the app and opens the tab (1 Just In, 2 Browse, 3 Search, 4 Communities); returns the tab's activity. */
    static AbstractActivity tab(int index) {
        FanFicActivity main = AppRun.start();
        main.getTabHost().setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        return (AbstractActivity) main.getCurrentActivity();
    }

    static Fragment top(AbstractActivity tab) {
        ShadowLooper.idleMainLooper();
        return tab.getSupportFragmentManager().findFragmentById(R.id.rlt_main);
    }

    static ListView list(Fragment screen) {
        return (ListView) screen.getView().findViewById(R.id.lv_contents);
    }

    /** The text of the view id in each row the list draws now. */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** Whether a request's loading dialog is up. */
    static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** The message of the alert on screen, or null. */
    static String alert() {
        AlertDialog alert = UiWait.lastAlert();
        return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
    }

    /** Waits until no request is loading and the rows show exactly these texts in the view id. */
    static void shows(ListView list, int id, String... texts) {
        try {
            UiWait.until(() -> !busy() && column(list, id).equals(Arrays.asList(texts)));
        } catch (AssertionError e) {
            throw new AssertionError("rows show " + column(list, id), e);
        }
    }

    static void waitRows(ListView list, int count) {
        UiWait.until(() -> !busy() && list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
        ShadowLooper.idleMainLooper();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row and lets the list come to rest there. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps the screen's Filter and returns the dialog it opened. */
    static DialogFragment filter(AbstractActivity tab, Fragment screen, String dialogTag) {
        screen.getView().findViewById(R.id.ll_filter).performClick();
        ShadowLooper.idleMainLooper();
        return (DialogFragment) tab.getSupportFragmentManager().findFragmentByTag(dialogTag);
    }

    static ListView rows(DialogFragment dialog) {
        return (ListView) dialog.getView().findViewById(R.id.lv_filters);
    }

    /** In the dialog's key list taps the key's row, then the option with this value. */
    static void pick(DialogFragment dialog, int keyRow, String value) {
        ListView list = rows(dialog);
        tapRow(list, keyRow);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(String.valueOf(row(list, i).getTag()))) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no option " + value);
    }

    /** Taps the dialog's background, which closes it and applies the filters. */
    static void close(DialogFragment dialog) {
        ((ViewGroup) dialog.getView()).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks one option and closes the dialog. */
    static void filterBy(AbstractActivity tab, Fragment screen, String dialogTag, int keyRow, String value) {
        DialogFragment dialog = filter(tab, screen, dialogTag);
        pick(dialog, keyRow, value);
        close(dialog);
    }
}
