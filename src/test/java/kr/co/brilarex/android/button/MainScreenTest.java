/*
 * Launches the app as the launcher does and checks the main screen's first state. The service is
 * bound, and App hands out a binder and the same service that Host holds. The BUTTON log shows the
 * opening exchange of messages 3 and 4. With no button connected, the list is empty, the mode text
 * reads full_mode and the empty-list panel is shown.
 */
package kr.co.brilarex.android.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void launcherIntentShowsMainScreenAndBindsService() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        MainActivity activity = host.launch();
        App app = (App) activity.getApplication();

        assertTrue(activity.serviceBound);
        assertNotNull(app.getBleBinder());
        // App must return the service Host created, so the activity and the application talk to
        // one service.
        assertEquals(host.service.get(), app.getBleService());
        // The service's first reply (3) asked for the connected list, and the list (4) came back.
        String log = ShadowLog.getLogsForTag("BUTTON").toString();
        assertTrue(log.contains("handleMessage( Incoming ) what => 3"));
        assertTrue(log.contains("handleMessage( Incoming ) what => 4"));
        // Nothing was connected in this test, so the list that came back holds no device.
        assertEquals(0, activity.connectedDevices.size());
        assertEquals(activity.getString(R.string.full_mode),
                ((TextView) activity.findViewById(R.id.textview_mode)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_no_connected_devices).getVisibility());
    }
}
