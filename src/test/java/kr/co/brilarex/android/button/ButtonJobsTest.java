package kr.co.brilarex.android.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;

/** The Bluetooth button jobs of the main screen, run as a user would with a stand-in button. */
@RunWith(RobolectricTestRunner.class)
public class ButtonJobsTest {
    /** A name the app's filter supports. */
    static final String NAME = "CODAClick";
    Application app;
    Host host;
    MainActivity activity;
    StubButton button;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        SettingsStore.putBoolean(app, "HID_MODE", false);
        activity = host.launch();
        button = new StubButton("00:11:22:33:44:55", NAME);
    }

    @Test
    public void tappingAFoundButtonConnectsItAndListsIt() throws Exception {
        host.connect(button);
        assertTrue(button.isConnected());
        assertEquals(0, activity.foundAdapter.getCount());
        assertEquals(1, activity.connectedAdapter.getCount());
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(button.getAddress(), shadowOf(notification).getContentText().toString());
    }
}
