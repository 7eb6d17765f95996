/*
 * Drives FileListActivity under Robolectric on a temporary root folder, using key events, menu
 * buttons and dialogs. It checks the rows shown, the files on disk and the toasts. Each test
 * builds its files with start, which opens the root as a local device. menu opens the options
 * dialog with the menu key and clicks one button, and input fills the rename or new-folder dialog.
 * The main looper is idled after clicks so posted work has run before the next check, and later
 * results are awaited with waitFor.
 */
package com.t101.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file list: FileListActivity started as a local device card starts it, driven with the
 * remote's keys; the menu opens with the menu key on the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest extends FileListDriver {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;

    /** Makes the files ("name/" is a folder, "a/b" lies in a) and opens root as device type 18. */
    private void start(String... names) throws Exception {
        // A fresh folder under the rule's temporary folder, which is deleted after each test.
        root = tmp.newFolder("root");
        for (String name : names) {
            File f = new File(root, name);
            // Names are handled in order, so a folder must come before the files inside it: "sub/"
            // then "sub/x.mp3".
            if (name.endsWith("/")) {
                f.mkdirs();
            } else {
                // Each file holds its own name as text, so "a.txt" is 5 bytes.
                write(f, name);
            }
        }
        open(root.getPath(), 18);
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void menu(int buttonId) {
        key(activity, KeyEvent.KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(buttonId).performClick();
        // Idling runs the work the button posted before the caller inspects rows or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the rename or new folder dialog and presses its create button. */
    private void input(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_inputText)).setText(text);
        dialog.findViewById(R.id.input_create_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both a valid name and an empty name must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void browseEntersFoldersAndGoesBackUp() throws Exception {
        start("sub/", "a.txt");
        assertRows(true, "a.txt", "sub");
        focus("a.txt");
        // Focusing a row shows its full path in the full_path view.
        assertEquals(new File(root, "a.txt").getPath(), ((TextView) activity.findViewById(R.id.full_path)).getText().toString());
        click("sub");
        // An empty folder lists only the placeholder row.
        assertRows(true, ".file_back");
        assertTrue(((FileItemAdapter.FileItem) list.getAdapter().getItem(0)).isNull);
        // The first BACK goes up to root, and only a BACK at root finishes the activity.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertRows(true, "a.txt", "sub");
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typeButtonsRescanTheRootWithTheirFilter() throws Exception {
        // x.mp3 lies only in sub, so a filter that rescanned the shown folder instead of the root
        // would list it.
        start("sub/", "sub/x.mp3", "a.mp4", "b.MP3", "c.jpg", "d.txt");
        assertRows(true, "a.mp4", "b.MP3", "c.jpg", "d.txt", "sub");
        click("sub");
        assertRows(true, "x.mp3");
        // Each DPAD_RIGHT moves to the next type button, video then picture then music. The list
        // leaves sub and shows root through that filter, with folders kept.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.findViewById(R.id.btn_video).isSelected());
        assertRows(true, "a.mp4", "sub");
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertRows(true, "c.jpg", "sub");
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // b.MP3 matches despite the upper case, because extensions are lowercased.
        assertRows(true, "b.MP3", "sub");
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Three DPAD_LEFT presses return to the unfiltered list, d.txt included.
        assertRows(true, "a.mp4", "b.MP3", "c.jpg", "d.txt", "sub");

        // Quick moves start a scan while the one before still fills the list.
        List<String> all = new ArrayList<String>(rows());
        // 2000 extra files make each scan long enough for the next key to arrive while it is still
        // running.
        for (int i = 0; i < 2000; i++) {
            all.add(i + ".mp4");
            new File(root, i + ".mp4").createNewFile();
        }
        for (int i = 0; i < 5; i++) {
            key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // The last move is back to all types. The list must then hold exactly the earlier rows
        // plus the 2000 files, with nothing left over from an abandoned scan.
        assertRows(true, all.toArray(new String[0]));
    }

    @Test
    public void clickOnAFileViewsItWithTheTypeOfItsExtension() throws Exception {
        start("a.mp4", "b.abc");
        assertRows(true, "a.mp4", "b.abc");
        click("a.mp4");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(new File(root, "a.mp4")), view.getData());

        click("b.abc");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(chooser).getItems().length);
        shadowOf(chooser).clickOnItem(3);
        assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void longClickStartsSelectionModeAndBackLeavesIt() throws Exception {
        start("a.txt", "b.txt");
        assertRows(true, "a.txt", "b.txt");
        // The long press checks a.txt and starts selection mode. The following click checks b.txt
        // instead of opening it.
        longClick("a.txt");
        click("b.txt");
        waitFor("both checked", () -> checked().equals(Arrays.asList(true, true)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_checkbox).getVisibility());
        // BACK in selection mode clears every check and hides the boxes without finishing the
        // activity.
        key(activity, KeyEvent.KEYCODE_BACK);
        waitFor("none checked", () -> checked().equals(Arrays.asList(false, false)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_checkbox).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** Holds the remote's OK key down on that row. */
    private void longClick(String name) throws Exception {
        focus(name);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // One second of looper time is longer than the platform's long-press timeout, so the key
        // counts as a long press before it is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Boolean> checked() {
        List<Boolean> checked = new ArrayList<Boolean>();
        // Reads only the row views on screen, in screen order; with two rows, both are visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            checked.add(((CheckBox) list.getChildAt(i).findViewById(R.id.item_checkbox)).isChecked());
        }
        return checked;
    }

    @Test
    public void copyAndCutPasteIntoTheShownFolder() throws Exception {
        start("sub/", "sub/a.txt", "a.txt", "b.txt");
        // Root a.txt now holds "new" while sub/a.txt holds "sub/a.txt", so an overwrite can be
        // told apart from a missed copy.
        write(new File(root, "a.txt"), "new");
        assertRows(true, "a.txt", "b.txt", "sub");
        focus("b.txt");
        // Cut followed by paste moves b.txt: it appears in sub and is gone from root.
        menu(R.id.cut_button);
        click("sub");
        assertRows(true, "a.txt");
        menu(R.id.paste_button);
        assertRows(true, "a.txt", "b.txt");
        assertFalse(new File(root, "b.txt").exists());

        key(activity, KeyEvent.KEYCODE_BACK);
        assertRows(true, "a.txt", "sub");
        focus("a.txt");
        menu(R.id.copy_button);
        // Pasting a.txt into its own folder asks to overwrite, then the paste fails. The file
        // keeps "new" rather than being truncated.
        menu(R.id.paste_button);
        confirm("Overwrite a.txt");
        waitFor("a file pasted onto itself fails", () -> "Paste failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new", read(new File(root, "a.txt")));
        click("sub");
        assertRows(true, "a.txt", "b.txt");
        menu(R.id.paste_button);
        // Pasting into sub overwrites sub/a.txt after confirmation, giving it root's content.
        confirm("Overwrite a.txt");
        waitFor("overwritten", () -> read(new File(root, "sub/a.txt")).equals("new"));
    }

    private static void confirm(String message) {
        // Checks the exact dialog message before pressing the positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aFolderIsNotPastedIntoItself() throws Exception {
        start("sub/", "sub2/");
        focus("sub");
        menu(R.id.copy_button);
        click("sub2");
        assertRows(true, ".file_back");
        // Pasting the copied folder into a sibling folder copies it there.
        menu(R.id.paste_button);
        assertRows(true, "sub");
        key(activity, KeyEvent.KEYCODE_BACK);
        assertRows(true, "sub", "sub2");
        focus("sub");
        menu(R.id.copy_button);
        click("sub");
        assertRows(true, ".file_back");
        // Pasting a folder into itself is refused with a toast, and neither folder gains an entry:
        // root keeps sub and sub2, and sub stays empty.
        menu(R.id.paste_button);
        assertEquals("Cannot copy sub: the target is the source", ShadowToast.getTextOfLatestToast());
        assertEquals(2, root.list().length);
        assertEquals(0, new File(root, "sub").list().length);
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure reads as "", so a waitFor check can poll a file that has not been
            // written yet.
            return "";
        }
    }

    @Test
    public void deleteRemovesAFolderWithAllItHolds() throws Exception {
        // A folder holding a folder holding a file, so the delete must empty each level before
        // removing it.
        start("sub/", "sub/in/", "sub/in/x.txt", "a.txt");
        focus("sub");
        menu(R.id.delete_button);
        assertRows(true, "a.txt");
        assertFalse(new File(root, "sub").exists());
    }

    @Test
    public void theCheckedFilesAreCopiedOrDeletedTogether() throws Exception {
        start("sub/", "a.txt", "b.txt", "c.txt");
        // With two rows checked, copy and paste act on both.
        longClick("a.txt");
        click("b.txt");
        menu(R.id.copy_button);
        click("sub");
        assertRows(true, ".file_back");
        menu(R.id.paste_button);
        assertRows(true, "a.txt", "b.txt");
        key(activity, KeyEvent.KEYCODE_BACK);
        assertRows(true, "a.txt", "b.txt", "c.txt", "sub");
        longClick("a.txt");
        click("b.txt");
        menu(R.id.copy_button);
        // Delete removes the checked a.txt and b.txt from root.
        menu(R.id.delete_button);
        assertRows(true, "c.txt", "sub");
        // The delete ended selection mode: paste now looks for a single copied file.
        menu(R.id.paste_button);
        assertRows(true, "c.txt", "sub");
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        start("a.txt", "b.txt");
        focus("a.txt");
        menu(R.id.rename_button);
        // b.txt already exists, so the rename is refused and a.txt stays.
        input("b");
        assertEquals("A file of that name exists", ShadowToast.getTextOfLatestToast());
        menu(R.id.rename_button);
        // An empty name closes the dialog without renaming, since the next rename still starts
        // from a.txt.
        input("");
        menu(R.id.rename_button);
        input("c");
        assertEquals("a.txt renamed to c.txt", ShadowToast.getTextOfLatestToast());
        assertRows(true, "b.txt", "c.txt");
    }

    @Test
    public void newFolderIsMadeInTheShownFolder() throws Exception {
        start("a.txt");
        focus("a.txt");
        menu(R.id.mkdir_button);
        // An empty name makes no folder; only "new" appears afterwards.
        input("");
        menu(R.id.mkdir_button);
        input("new");
        assertRows(true, "a.txt", "new");
        assertTrue(new File(root, "new").isDirectory());
        menu(R.id.mkdir_button);
        // mkdir fails on a name that already exists, and that is reported as a failure.
        input("new");
        assertEquals("New folder failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortPutsFoldersFirst() throws Exception {
        start("sub/", "B.txt", "a.txt", "c.txt");
        // c.txt becomes the largest file at 12 bytes, while a.txt and B.txt keep 5.
        write(new File(root, "c.txt"), "largest file");
        // B.txt is the newest, a minute ahead, and a.txt the oldest, a minute behind, with c.txt
        // between them.
        new File(root, "B.txt").setLastModified(System.currentTimeMillis() + 60000);
        new File(root, "a.txt").setLastModified(System.currentTimeMillis() - 60000);
        assertRows(true, "B.txt", "a.txt", "c.txt", "sub");
        focus("a.txt");
        menu(R.id.sort_button);
        // Item 0 sorts by name ignoring case, with folders first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertRows(false, "sub", "a.txt", "B.txt", "c.txt");
        menu(R.id.sort_button);
        // Item 2 puts the largest file, c.txt, first after the folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertRows(false, "sub", "c.txt", "a.txt", "B.txt");
        menu(R.id.sort_button);
        // Item 1 sorts newest first: B.txt, c.txt, then a.txt.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertRows(false, "sub", "B.txt", "c.txt", "a.txt");
    }
}
