/*
 * Browses the Samba card against a real smbd started by host.sh around the class, under a fixed
 * folder in target. The share's guest folder gets movie.mp4 before any test runs. The test goes
 * network, workgroup, server, share, then opens the file and backs out level by level until the
 * activity finishes. Rows are compared sorted, so the order the server lists them in does not
 * matter.
 */
package com.t101.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Browsing the Samba card against the samba test host (src/test/samba/host.sh: server FMTEST of
 * WORKGROUP with the guest share "public"), its mount by the stand-in stubs/mount.cifs.
 */
@RunWith(RobolectricTestRunner.class)
public class SambaTest extends FileListDriver {

    /** smbd, as the guest, must reach its directories: not under a TemporaryFolder (mode 700) */
    private static final File host = new File("target/samba-host");

    private static void host(String command) throws Exception {
        // Runs host.sh with the command and host folder, its output shown in the test log; a
        // nonzero exit fails the class.
        Process p = new ProcessBuilder("bash", "src/test/samba/host.sh", command, host.getPath()).inheritIO().start();
        assertEquals("host.sh " + command, 0, p.waitFor());
    }

    @BeforeClass
    public static void startHost() throws Exception {
        host("start");
        assertTrue(new File(host, "share/movie.mp4").createNewFile());
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host("stop");
    }

    @Test
    public void walksFromTheNetworkIntoAShareAndBack() throws Exception {
        open("smb://", 16);
        assertRows(true, "WORKGROUP");
        click("WORKGROUP");
        assertRows(true, "FMTEST");
        click("FMTEST");
        assertRows(true, "IPC$", "public");
        click("public");
        assertRows(true, "movie.mp4");
        String shown = ((TextView) activity.findViewById(R.id.full_path)).getText().toString();
        // Files of a share are shown under a local mount path ending in samba/FMTEST_public, made
        // by the mount stub.
        assertTrue(shown, shown.endsWith("/samba/FMTEST_public/movie.mp4"));
        click("movie.mp4");
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());

        // From inside the share, back returns to the server's share list.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertRows(true, "IPC$", "public");
        // From the server list, back goes straight to the network root with its workgroup.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertRows(true, "WORKGROUP");
        key(activity, KeyEvent.KEYCODE_BACK);
        // Back at the root leaves the activity.
        assertTrue(activity.isFinishing());
    }
}
