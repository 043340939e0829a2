package kr.co.brilarex.android.button;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import kr.co.brilarex.android.button.ble.BleService;

/**
 * Plays the Android host's part under Robolectric: the service the app starts is created and its
 * binder registered for bindService, started-service intents reach onStartCommand, and the main
 * looper runs.
 */
public class Host {
    public final Application app;
    public final ServiceController<BleService> service;
    public ActivityController<MainActivity> main;
    private int startId = 1;

    public Host(Application app) throws Exception {
        this.app = app;
        // A target-22 app gets every permission of its manifest when it is installed.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        service = Robolectric.buildService(BleService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.get().onBind(new Intent(app, BleService.class)));
    }

    /** Launches the manifest's launcher intent, as the launcher would, and lets the service answer. */
    public MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        pump();
        return main.get();
    }

    /** Delivers every intent started for BleService and runs the main looper until both are quiet. */
    public void pump() {
        ShadowApplication shadow = shadowOf(app);
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedService();
            if (intent == null) return;
            if (BleService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, startId++);
            }
        }
    }
}
