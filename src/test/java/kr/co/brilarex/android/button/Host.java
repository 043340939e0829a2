/*
 * Takes the place of Android's process and system services in the tests. Its constructor closes
 * the previous test's main screen, resets statics through FreshProcess, grants the manifest's
 * permissions, turns Bluetooth on, creates BleService and registers its binder. launch then opens
 * MainActivity from the launcher intent, and connect drives the scan-and-tap path. Intents started
 * for the service are delivered only by pump, so callers must pump after anything that may start
 * the service.
 */
package kr.co.brilarex.android.button;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import kr.co.brilarex.android.button.ble.BleService;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;

/**
 * Plays the Android host's part under Robolectric: the service the app starts is created and its
 * binder registered for bindService, started-service intents reach onStartCommand, and the main
 * looper runs.
 */
public class Host {
    public final Application app;
    public final ServiceController<BleService> service;
    public ActivityController<MainActivity> main;
    /** Names of a click button and of a wheel button, as the app's filter supports them. */
    public static final String CLICK = "CODAClick";
    public static final String WHEEL = "CODAWheel";
    /**
     * Increases with each delivered start, so onStartCommand receives distinct start ids.
     */
    private int startId = 1;
    /** The last test's host. */
    private static Host last = null;

    public Host(Application app) throws Exception {
        this.app = app;
        // The main screen the last test left running would still fire its timers here: close it,
        // as a new process would not have it.
        if (last != null && last.main != null) {
            try {
                last.main.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by its test
            }
        }
        last = this;
        // The reset comes after the old screen is closed, so that screen's teardown cannot write
        // stale values into the freshly reset fields.
        FreshProcess.start();
        // A target-22 app gets every permission of its manifest when it is installed.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The phone's Bluetooth is on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BleService.class).create();
        // Every bindService call gets this one service instance's binder, so the activity talks to
        // the same object the tests drive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.get().onBind(new Intent(app, BleService.class)));
    }

    /** Launches the manifest's launcher intent, as the launcher would, and lets the service answer. */
    public MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so its views are live before
        // the service is pumped.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        pump();
        return main.get();
    }

    /** Launches the app in normal mode and connects a stand-in click button at the address. */
    public StubButton launchConnected(String address) throws InterruptedException {
        SettingsStore.putBoolean(app, "HID_MODE", false);
        launch();
        StubButton button = new StubButton(address, CLICK);
        connect(button);
        return button;
    }

    /** Delivers every intent started for BleService and runs the main looper until both are quiet. */
    public void pump() {
        ShadowApplication shadow = shadowOf(app);
        // Capped at 50 rounds so a service that keeps starting itself cannot loop forever;
        // anything left stays queued.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedService();
            if (intent == null) return;
            // Intents for other services are removed from the queue and dropped.
            if (BleService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, startId++);
            }
        }
    }

    /**
     * Connects a stand-in button as a user does in normal mode: the refresh icon starts a scan, the
     * button's advertisement puts it in the found list, a tap on it connects it through the
     * service, and message 5 moves it to the connected list.
     */
    public void connect(StubButton button) throws InterruptedException {
        MainActivity activity = main.get();
        activity.findViewById(R.id.imageview_refresh).performClick();
        pump();
        // The scan starts on a timer thread.
        long end = System.currentTimeMillis() + 5000;
        // A return of zero means no scan heard the advertisement yet; it is retried every 10 ms
        // for up to 5 s.
        while (button.advertise() == 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no scan heard the button");
            Thread.sleep(10);
        }
        pump();
        ListView found = activity.findViewById(R.id.listview_found_devices);
        int position = 0;
        while (!activity.foundAdapter.getDevice(position).getAddress().equals(button.getAddress())) position++;
        shadowOf(found).performItemClick(position);
        pump();
        // Membership in connectedDevices confirms that the result message was handled, not just
        // that the tap was sent.
        if (!activity.connectedDevices.contains(button.getDevice()))
            throw new AssertionError("the button did not reach the connected list");
    }
}
