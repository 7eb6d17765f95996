/*
 * Base for list tests: it starts FileListActivity with a scan path and device type in its intent
 * extras, then drives it with DPAD key events run through Robolectric's main looper. open must
 * come first, because it sets activity and list, and every other instance method reads them. Rows
 * are the show names of the FileItems in the list's adapter. assertRows and focus poll with await,
 * since the screen changes only as the looper is idled. click is focus followed by DPAD_CENTER.
 */
package com.t101.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives FileListActivity as a user does with the remote: started as a device card starts it,
 * moved through with DPAD keys.
 */
public abstract class FileListDriver {

    protected FileListActivity activity;
    protected ListView list;

    /**
     * The extras scan_path and scan_device_type are the ones a device card puts in its intent, so
     * the activity starts as it does from the main screen.
     */
    protected void open(String path, int deviceType) {
        Intent i = new Intent().putExtra("scan_path", path).putExtra("scan_device_type", deviceType);
        activity = Robolectric.buildActivity(FileListActivity.class, i).setup().get();
        list = activity.findViewById(R.id.file_list);
    }

    /** Runs the main looper until the condition holds or 10 s have passed; returns the condition. */
    static boolean await(BooleanSupplier condition) throws Exception {
        // Runs at most 1000 rounds of idle plus a 10 ms sleep, so about 10 s; the sleep gives work
        // on other threads time to post to the looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more, so a condition met in the last round still counts; callers decide
        // whether false fails.
        return condition.getAsBoolean();
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        assertTrue(what, await(condition));
    }

    static void key(Activity a, int code) {
        // Sends both down and up, so handlers acting on either edge see a full press; the idle
        // then runs whatever the key posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FileItemAdapter.FileItem item(int position) {
        return (FileItemAdapter.FileItem) list.getAdapter().getItem(position);
    }

    protected List<String> rows() {
        List<String> names = new ArrayList<String>();
        // With no adapter yet the result is empty rather than a failure.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(item(i).getShowName());
        }
        return names;
    }

    private List<String> rows(boolean sorted) {
        List<String> rows = rows();
        if (sorted) {
            rows.sort(null);
        }
        return rows;
    }

    /** Waits until the list holds these rows (in this order when sorted is false) and shows them. */
    protected void assertRows(boolean sorted, String... names) throws Exception {
        // Arrays.asList is backed by the varargs array, so sorting it also sorts the caller's
        // array.
        List<String> want = Arrays.asList(names);
        if (sorted) {
            want.sort(null);
        }
        View loading = activity.findViewById(R.id.loading);
        // The wait's own result is ignored; the asserts below then fail with the actual rows and
        // visibility.
        await(() -> rows(sorted).equals(want) && loading.getVisibility() != View.VISIBLE);
        assertEquals(want, rows(sorted));
        assertNotEquals(View.VISIBLE, loading.getVisibility());
    }

    /** Moves the focus up or down the list to the row of that name; full_path shows its path. */
    protected void focus(String name) throws Exception {
        int target = rows().indexOf(name);
        // At most 10 key presses, so a row more than 10 steps from the selection is not reached; a
        // name not in the list gives -1, which no selection reaches.
        for (int i = 0; i < 10 && list.getSelectedItemPosition() != target; i++) {
            key(activity, list.getSelectedItemPosition() < target ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        // Waiting on full_path, not just the selected position, confirms the activity itself
        // handled the move.
        waitFor("focus on " + name, () -> ((TextView) activity.findViewById(R.id.full_path)).getText().toString()
                .equals(item(target).showPath));
    }

    protected void click(String name) throws Exception {
        focus(name);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }
}
