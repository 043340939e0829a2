/*
 * ActionListener that selects option 8: it checks the option in the UI, saves it for the address
 * in SettingsStore and applies it, in that order.
 */
package kr.co.brilarex.android.button.settings;

/**
 * Same steps as a checkbox change, but with option 8 and applyBehavior false.
 */
class CustomLongClickListener implements ActionListener {

    final FunctionActivity activity;
    
    CustomLongClickListener(FunctionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void applyChoice() {
        activity.setCheckedOption(8);
        SettingsStore.putInt(activity.context, activity.address, 8);
        activity.applyBehavior(8, false);
    }

}
