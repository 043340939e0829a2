/*
 * Shows help text in a dialog built from the dialog_help layout, and keeps the latest dialog in
 * one static field. The OK button's DialogDismissListener closes that dialog, and fetchHelp checks
 * it so help does not stack. Built-in help comes from getCustomHelpText, which maps an action type
 * code to a string resource; showCustomHelp passes that text and the action's title to showDialog.
 * Remote help is fetched by a HelpFetchTask started from fetchHelp, and currentLanguage reduces
 * the device language to a two-letter code.
 */
package kr.co.brilarex.android.button.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.settings.custom.RunAction;

public class HelpDialog {

    /**
     * Last dialog that showDialog created. It stays set after dismissal, so callers test isShowing
     * rather than null. DialogDismissListener in this package shares it.
     */
    static AlertDialog dialog = null;

    /**
     * Maps an action type code to its help string, using the codes 0-5, 11, 21-25, 31-33, 41,
     * 51-53, 900-906, 1001-1006 and 1011-1013. An unlisted code, or a lookup that throws, leaves
     * the result null.
     */
    private static String getCustomHelpText(Context context, int type) {
        String text = null;
        // Example: type 902 matches its case and returns the help_custom_as_media_next text, while
        // type 6 matches no case and yields null.
        switch (type) {
            case 0:
                // Each lookup is wrapped so that a failed resource lookup is only logged; the
                // method still returns, with text left null.
                try {
                    text = context.getString(R.string.help_custom_none);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    text = context.getString(R.string.help_custom_as_google_now);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    text = context.getString(R.string.help_custom_as_default_voice_command);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    text = context.getString(R.string.help_custom_as_current_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    text = context.getString(R.string.help_custom_as_next_group_voice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    text = context.getString(R.string.help_custom_as_next_group_vib);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    text = context.getString(R.string.help_custom_as_vibration_100ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                try {
                    text = context.getString(R.string.help_custom_as_flash_light);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 22:
                try {
                    text = context.getString(R.string.help_custom_as_take_a_picture_front_sound);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    text = context.getString(R.string.help_custom_as_take_a_picture_front_vib);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 24:
                try {
                    text = context.getString(R.string.help_custom_as_take_a_picture_back_sound);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 25:
                try {
                    text = context.getString(R.string.help_custom_as_take_a_picture_back_vib);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 31:
                try {
                    text = context.getString(R.string.help_custom_as_voice_recording);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 32:
                try {
                    text = context.getString(R.string.help_custom_as_voice_recording_start);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 33:
                try {
                    text = context.getString(R.string.help_custom_as_voice_recording_stop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 41:
                try {
                    text = context.getString(R.string.help_custom_as_find_my_phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 51:
                try {
                    text = context.getString(R.string.help_custom_as_button_call_1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 52:
                try {
                    text = context.getString(R.string.help_custom_as_button_call_2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 53:
                try {
                    text = context.getString(R.string.help_custom_as_button_call_3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The codes jump from 53 to 900, so any type from 54 to 899 matches nothing and falls
            // through to null.
            case 900:
                try {
                    text = context.getString(R.string.help_custom_as_media_information);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 901:
                try {
                    text = context.getString(R.string.help_custom_as_media_play_pause);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 902:
                try {
                    text = context.getString(R.string.help_custom_as_media_next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 903:
                try {
                    text = context.getString(R.string.help_custom_as_media_previous);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 904:
                try {
                    text = context.getString(R.string.help_custom_as_media_stop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 905:
                try {
                    text = context.getString(R.string.help_custom_as_media_volume_up);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 906:
                try {
                    text = context.getString(R.string.help_custom_as_media_volume_down);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Codes 1001-1006 read help_custom_ck_ strings rather than help_custom_as_ ones, so
            // 1001 and 901 pick different resources.
            case 1001:
                try {
                    text = context.getString(R.string.help_custom_ck_media_play_pause);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1002:
                try {
                    text = context.getString(R.string.help_custom_ck_media_next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1003:
                try {
                    text = context.getString(R.string.help_custom_ck_media_previous);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1004:
                try {
                    text = context.getString(R.string.help_custom_ck_media_stop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1005:
                try {
                    text = context.getString(R.string.help_custom_ck_volume_up);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1006:
                try {
                    text = context.getString(R.string.help_custom_ck_volume_down);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Codes 1007-1010 have no case, so they return null.
            case 1011:
                try {
                    text = context.getString(R.string.help_custom_ck_back_key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1012:
                try {
                    text = context.getString(R.string.help_custom_ck_power_button);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1013:
                try {
                    text = context.getString(R.string.help_custom_ck_home_button);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        // May be null; TextView.setText treats null as empty text, so the dialog then shows no
        // message.
        return text;
    }

    /**
     * Starts a fetch of help for the given package and button. The call is ignored while a help
     * dialog is already on screen.
     */
    public static void fetchHelp(Context context, String title, String packageName, String button) {   
        if (HelpDialog.dialog != null && HelpDialog.dialog.isShowing()) {
            return;
        }
        // A missing connection only shows a toast; execution continues and the task is still
        // started.
        if (!AppUtils.isNetworkConnected(context)) {
            AppUtils.showToast(context, context.getString(R.string.check_network));
        }
        // The argument order differs from this method's own, because the title moves to the end.
        HelpFetchTask task = new HelpFetchTask(context, packageName, button, title);
        task.execute();
    }
    
    /**
     * Shows built-in help for a RunAction, whose type picks the text and whose title heads the
     * dialog. A null action does nothing. Any exception from the action or from showDialog is
     * logged and swallowed, so then no dialog appears.
     */
    public static void showCustomHelp(Context context, RunAction action) {
        if (action != null) {
            try {
                int type = action.getType();
                String title = action.getTitle();
                String text = getCustomHelpText(context, type);
                showDialog(context, title,text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } 
    
    /**
     * Reduces the device language to one of two codes, so supporting another language means adding
     * a branch here.
     */
    static String currentLanguage(Context context) {
        if(AppUtils.isKorean(context)){
            return "ko";
        }else{
            //현재 한글을 제외한 모든 언어는 영어로 처리한다.(Other language default is english)
            return "en";
        }       
    }
    
    /**
     * Puts the message into the layout's text view and wires the layout's OK button to
     * DialogDismissListener, which closes the dialog through the static field. The context must be
     * an Activity because it is cast to get its LayoutInflater; any other Context throws
     * ClassCastException.
     */
    static void showDialog(Context context, String title, String message) {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_help, null);
        TextView tv = (TextView) v.findViewById(R.id.textview_message);
        Button okButton = (Button) v.findViewById(R.id.button_ok);
        tv.setText(message);
        // The layout's own button closes the dialog; the builder is given no button of its own.
        okButton.setOnClickListener(new DialogDismissListener());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(v);
        // Replaces the static reference before showing, so dismiss and isShowing checks target
        // this newest dialog. An earlier dialog still on screen can no longer be reached through
        // the field.
        dialog = builder.create();
        dialog.show();
    }
}
