/*
 * Checks the rules the file list and its menu rely on. File types are judged only by the extension
 * of the last name segment. Samba items walk up from share to server to network root, while local
 * paths drop their last segment. Opening a file no app can take either shows a toast, offers a
 * type dialog or does nothing visible. A folder copy recreates the folder and its subtree under
 * the target.
 */
package com.t101.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import Util.FileEditorUtil;
import Util.FileOpenUtil;
import Util.TypeFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The rules that the file list and its menu rest on: file types, samba paths, openers without an
 * app, copies.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typesGoByTheExtensionOfTheName() throws Exception {
        // The extension is matched regardless of case.
        assertTrue(TypeFilter.isMovieFile("/a/b.MKV"));
        // An extension-like part in a directory name does not count.
        assertFalse(TypeFilter.isMovieFile("/a.mp4/readme"));
        // A name that merely equals an extension, with no dot, is not a music file.
        assertFalse(TypeFilter.isMusicFile("/a/mp3"));
        // Folders pass the movie filter so they stay in a filtered listing, while files of other
        // types are dropped.
        assertTrue(TypeFilter.mMovieFilter.accept(tmp.newFolder("folder")));
        assertFalse(TypeFilter.mMovieFilter.accept(tmp.newFile("b.mp3")));
    }

    @Test
    public void sambaPathsWalkUpToTheNetwork() {
        FileItemAdapter.SambaFileItem share = new FileItemAdapter.SambaFileItem("smb://FMTEST/public/");
        assertTrue(share.isShareDirectory());
        // A share path (server plus share, with a trailing slash) gets type 19.
        assertEquals(19, share.type);
        assertEquals("public", share.getShowName());
        assertEquals("smb://FMTEST/", share.getParentPath(share.fullDirPath));
        assertEquals("smb://", share.getParentPath("smb://WORKGROUP/"));
        assertFalse(new FileItemAdapter.SambaFileItem("/mnt/a/b.txt").isShareDirectory());
        assertEquals("/mnt/a", share.getParentPath("/mnt/a/b.txt"));
    }

    @Test
    public void withoutAnAppTheUserIsToldOrOfferedATypeAndIsoIsOnlyLogged() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With this on, starting an activity that nothing resolves fails, as on a device with no
        // matching app.
        shadowOf(activity.getApplication()).checkActivities(true);
        FileOpenUtil opener = new FileOpenUtil(activity);
        opener.openFile("/a/b.iso");
        // An iso starts nothing and shows no dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        opener.openFile("/a/b.mp3");
        assertEquals("No app can play this music", ShadowToast.getTextOfLatestToast());
        opener.openFile("/a/b.pdf");
        // A pdf offers a dialog of four types to open it as.
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void foldersAreCopiedWholeUnderTheirName() throws Exception {
        File source = tmp.newFolder("a", "b");
        assertTrue(new File(source, "c.txt").createNewFile());
        File target = tmp.newFolder("t");
        // The folder a is copied into t under its own name, with its subfolder b and file.
        assertTrue(new FileEditorUtil(null).copyToDirectory(tmp.getRoot() + "/a", target.getPath()));
        assertTrue(new File(target, "a/b/c.txt").isFile());
    }
}
