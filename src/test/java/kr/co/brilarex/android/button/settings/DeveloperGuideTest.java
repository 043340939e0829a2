/*
 * Checks that DeveloperGuideActivity, opened by an explicit intent that carries a device name,
 * fills its text and image from one of two resource pairs, and that BluetoothHelper's full mode,
 * set before each build, decides which pair it uses.
 */
package kr.co.brilarex.android.button.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;

@RunWith(RobolectricTestRunner.class)
public class DeveloperGuideTest {
    /** An explicit intent opens the guide for the named button: the full-mode variant, or the old one. */
    @Test
    public void explicitIntentShowsTheGuideForTheButton() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().setClassName(host.app.getPackageName(), DeveloperGuideActivity.class.getName())
                .putExtra("extra_device_name", "My button");
        // Fails early if the manifest does not declare the activity, so the later builds test a
        // screen the intent can reach.
        assertNotNull(host.app.getPackageManager().resolveActivity(intent, 0));
        // Each row pairs a string id with a drawable id; the first row is expected in full mode
        // and the second outside it.
        int[][] variants = {{R.string.guide, R.drawable.developer_guide}, {R.string.guide_old, R.drawable.developer_guide_old}};
        for (int[] variant : variants) {
            BluetoothHelper.setFullMode(variant == variants[0]);
            Activity guide = Robolectric.buildActivity(DeveloperGuideActivity.class, intent).setup().get();
            // The expected text is the chosen string formatted with the name from the intent's
            // extra, so the extra must reach the text view.
            assertEquals(host.app.getString(variant[0], "My button"),
                    ((TextView) guide.findViewById(R.id.textview_guide)).getText().toString());
            ImageView image = guide.findViewById(R.id.imageview_guide);
            // The shadow records which drawable resource the image was created from, so the test
            // can compare resource ids instead of pixels.
            assertEquals(variant[1], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
