/*
 * Reacts to a tap on a call-candidate row. It clears controller state and closes the launch
 * activity, then reads the tapped entry's number and places or dials it according to the
 * direct-call setting. Controller calls are skipped when no controller exists, and the speaker
 * refresh happens only after a direct call was placed.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.view.View;
import android.widget.AdapterView;

import kr.co.brilarex.android.button.App;

/**
 * Handles tapping an entry in the call-candidate list.
 * Resets the {@link VoiceCallController}, finishes the launch activity,
 * then calls or dials the selected number.
 */
class ContactCallItemListener implements AdapterView.OnItemClickListener {
    private final ButtonCallLaunchActivity activity;

    ContactCallItemListener(ButtonCallLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View rowView, int position, long id) {
        App app = (App) activity.getApplication();
        VoiceCallController controller = app.getButtonFunctionHandler().getButtonCallManager();

        if (controller != null) {
            controller.resetContactState();
        }

        activity.finishSilently();

        try {
            // Click handlers run on the UI thread, so this blocks it for 750 ms between finishing
            // the activity and starting the call.
            Thread.sleep(750L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (activity.adapter != null) {
            ContactEntry entry = activity.adapter.getPerson(position);

            if (entry != null) {
                String number = entry.number;

                if (number != null && number.length() > 0) {
                    // A missing setting reads as false, so by default the dialer opens rather than
                    // a call being placed.
                    boolean directDial = SettingsPrefs.getBoolean(
                            activity.context, "key_button_call_checkbox_call_directly");

                    if (directDial && controller != null) {
                        controller.refreshNavigationApp();
                    }

                    boolean callPlaced = CallUtils.callNumber(
                            activity.context, number, directDial);

                    // callNumber returns true only for a started direct call, so dialer-only taps
                    // never refresh the speaker.
                    if (callPlaced && controller != null) {
                        controller.refreshSpeakerState();
                    }
                }
            }
        }
    }
}
