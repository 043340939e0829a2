/*
 * ActionListener that selects option 7 for the activity's button: it marks the option checked on
 * screen, stores it under the button's address in SettingsStore, and then applies it.
 */
package kr.co.brilarex.android.button.settings;

/**
 * Same steps as a checkbox change, but with option 7 and applyBehavior false.
 */
class CompatibleAppLongClickListener implements ActionListener {

    final FunctionActivity activity;
    
    CompatibleAppLongClickListener(FunctionActivity activity) {
        this.activity = activity;
    }
    @Override
    public void applyChoice() {
        activity.setCheckedOption(7);
        SettingsStore.putInt(activity.context, activity.address, 7);
        activity.applyBehavior(7, false);
    }
}
