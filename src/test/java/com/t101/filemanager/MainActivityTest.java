/*
 * Tests the device cards of MainActivity. Each test registers volumes on Robolectric's
 * StorageManager shadow, starts the activity with a launcher intent, and reads the card names from
 * the children of main_devices. Mount changes are shown to the activity through media broadcasts
 * and network changes through CONNECTIVITY_ACTION with a set active network. Volumes must be
 * registered before start to appear in the first layout.
 */
package com.t101.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t101.filemanager.Views.ShowPercentView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device cards: MainActivity as the launcher starts it; the volumes and the network are
 * Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private LinearLayout cards;

    /**
     * The same shadow the activity queries, so volumes added here after start show up once a
     * broadcast makes the activity read them again.
     */
    private final ShadowStorageManager storage = shadowOf(context.getSystemService(StorageManager.class));

    /**
     * The name serves as folder, id and description, so the card shows that name; the returned
     * folder lets callers build a media Uri.
     */
    private File volume(String name, String state) throws Exception {
        File dir = tmp.newFolder(name);
        storage.addStorageVolume(
                new StorageVolumeBuilder(name, dir, name, Process.myUserHandle(), state).build());
        return dir;
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        cards = controller.get().findViewById(R.id.main_devices);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            names.add(((TextView) cards.getChildAt(i).findViewById(R.id.devices_name)).getText().toString());
        }
        return names;
    }

    private void assertCards(String... names) throws Exception {
        // The await result is ignored so that assertEquals reports the cards actually shown.
        FileListDriver.await(() -> names().equals(List.of(names)));
        assertEquals(List.of(names), names());
    }

    @Test
    public void aCardForEachMountedVolumeThenTheNetworkDevices() throws Exception {
        volume("usb", Environment.MEDIA_MOUNTED);
        volume("gone", Environment.MEDIA_UNMOUNTED);
        start();
        // The unmounted volume gets no card, and the two network cards come after the volumes.
        assertCards("usb", "Samba", "NFS");
        DeviceItemView usb = (DeviceItemView) cards.getChildAt(0);
        // The first card holds the focus from the start, so a DPAD_CENTER right away opens it.
        assertTrue(usb.isFocused());
        assertTrue(usb.findViewById(R.id.percent_view) instanceof ShowPercentView);
        assertTrue(((TextView) usb.findViewById(R.id.size_totol)).getText().toString().startsWith("Total "));
        assertTrue(((TextView) usb.findViewById(R.id.size_used)).getText().toString().startsWith("Used "));
    }

    private void network(NetworkInfo.State state) {
        // A Wi-Fi network that is available, in the given state; the detailed state is left null.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // The info is both set as active and sent in the broadcast, so the activity gets the same
        // state whichever it reads.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void cardsFollowMountsAndTheNetwork() throws Exception {
        volume("usb", Environment.MEDIA_MOUNTED);
        start();
        assertCards("usb", "Samba", "NFS");
        File sd = volume("sd", Environment.MEDIA_MOUNTED);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        assertCards("usb", "sd", "Samba", "NFS");
        // Clearing the list removes usb as well, yet the broadcast names only sd; the expected
        // cards show the activity rebuilds from the storage manager, not from the broadcast's
        // path.
        storage.resetStorageVolumeList();
        volume("usb2", Environment.MEDIA_MOUNTED);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sd)));
        assertCards("usb2", "Samba", "NFS");

        // A disconnected network drops both network cards, leaving the volumes.
        network(NetworkInfo.State.DISCONNECTED);
        assertCards("usb2");
        network(NetworkInfo.State.CONNECTED);
        assertCards("usb2", "Samba", "NFS");

        controller.destroy();
        // Destroying the activity must unregister every receiver it registered for mounts and the
        // network.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void dpadCentreOnACardOpensItsDevice() throws Exception {
        File usb = volume("usb", Environment.MEDIA_MOUNTED);
        start();
        assertCards("usb", "Samba", "NFS");
        FileListDriver.key(controller.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(usb.getPath(), open.getStringExtra("scan_path"));
        // 18 is the device type a volume card sends; the Samba card sends 16, the value SambaTest
        // opens with.
        assertEquals(18, open.getIntExtra("scan_device_type", 0));

        // A touch click on the Samba card opens it the same way the key does.
        cards.getChildAt(1).performClick();
        open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("smb://", open.getStringExtra("scan_path"));
        assertEquals(16, open.getIntExtra("scan_device_type", 0));
    }
}
