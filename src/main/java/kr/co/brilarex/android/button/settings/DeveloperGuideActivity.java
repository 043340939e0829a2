/*
 * Shows a developer guide whose image and text depend on BluetoothHelper.isFullMode(), with the
 * device name from the launching intent put into the chosen string. onCreate reads the name before
 * calling updateGuide so that the format argument is set. onNewIntent stores a new intent but does
 * not redraw the guide.
 */
package kr.co.brilarex.android.button.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.R;

public class DeveloperGuideActivity extends Activity {
    private TextView guideText;
    private ImageView guideImage;
    private String deviceName;
    
    private void updateGuide() {
        guideText = (TextView) findViewById(R.id.textview_guide);
        guideImage = (ImageView) findViewById(R.id.imageview_guide);

        String guide;
        if (BluetoothHelper.isFullMode()) {
            guideImage.setImageResource(R.drawable.developer_guide);
            // deviceName fills the format argument of the string resource; a missing extra is
            // formatted as the text null.
            guide = getString(R.string.guide, deviceName);
        } else {
            guideImage.setImageResource(R.drawable.developer_guide_old);
            guide = getString(R.string.guide_old, deviceName);
        }
        
        guideText.setText(guide);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_guide);

        deviceName = getIntent().getStringExtra("extra_device_name");
        updateGuide();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

}
