/*
 * Click listener that dismisses whatever dialog CustomGroupAlarmActivity.deviceDialog holds when
 * tapped, so that static field must already be set.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

/**
 * Closes the device dialog through the static reference set by showAddDeviceDialog.
 */
class DismissDeviceDialogListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        CustomGroupAlarmActivity.deviceDialog.dismiss();
    }
}
