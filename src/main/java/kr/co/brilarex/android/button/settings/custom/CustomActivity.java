/*
 * Lets the user assign a function code to each of four button gestures (click, double click,
 * triple click, long press) in each of nine groups for one device, and gives static helpers that
 * read, repair and push those settings. Settings are strings in SettingsStore. The key
 * address+"_CUSTOM" holds the current group index, address+"_CUSTOM"+group holds four codes joined
 * by "|", address+"_CUSTOM"+group+pos holds "label|package|action" for a compatible-app slot, and
 * address+"_CUSTOM_GROUP_NICK_NAME"+group holds the nick name. onCreate runs initViews, and
 * onResume runs refreshAll, which rebuilds both lists and shows the current group through
 * showGroup. Group switches and resets send key codes through fetchValues to the main activity's
 * startModeOperation, and a runnable continues the work after the device answers; the four-slot
 * arrays set up in initViews are shared with those listener and runnable classes.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.PackageNameChecker;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.ButtonEventText;
import kr.co.brilarex.android.button.ble.MusicMetaReceiver;
import kr.co.brilarex.android.button.settings.FunctionActivity;
import kr.co.brilarex.android.button.settings.SettingsStore;

/**
 * 
 * Personalization Settings
 *
 */
public class CustomActivity extends Activity {

	/**
	 * Code 0 means no function assigned. Such a button shows the placeholder label, and empty
	 * groups are stored as "0|0|0|0".
	 */
	private static final int VALUE_NONE = 0;
	
	/**
	 * Set to this activity in initViews; the static helpers take their own context argument
	 * instead.
	 */
	Context context;
	
	private PackageManager packageManager;
	
	InputMethodManager inputMethodManager;
	
	/**
	 * Read from the launching intent in initViews and passed on to the settings screen in
	 * openSettings.
	 */
	private String deviceName;
	/**
	 * Prefix of every settings key this class uses; a null extra would make the keys start with
	 * "null" through string concatenation.
	 */
	String address;


	/**
	 * Codes of the group on screen, index 0 to 3 for click, double click, triple click and long
	 * press; showGroup fills it from storage.
	 */
	int[] functionCodes;
	/**
	 * Scratch values not yet applied: switchGroup loads the next group into it, and resetFunctions
	 * zeroes it before sending it to the device.
	 */
	int[] pendingValues;
	
	/**
	 * Per-slot label, package and action token of compatible apps, parallel by slot index;
	 * loadCompatibleApps fills them and saveGroupFunctions writes them back.
	 */
	String[] appLabels;
	String[] appPackages;
	String[] appActions;
	
	/**
	 * Group on screen, 0 to 8; showGroup sets it and switchGroup steps from it.
	 */
	int currentGroup;
	
	TextView groupLabel;
	CustomEditText nickNameEdit;
	private ImageButton previousButton;
	private ImageButton nextButton;
	private ImageView triggerIcon;
	private TextView triggerValue;
	private ImageButton removeButton;
	private ImageButton timeButton;
	private ImageButton bluetoothButton;
	private ImageButton wifiButton;
	
	private Button clickButton;
	private Button doubleClickButton;
	private Button tripleClickButton;
	private Button longPressButton;

	private LinearLayout layoutFunction;
	
	private ListView listviewDefault;
	private ArrayList defaultItems;
	private FunctionListAdapter defaultAdapter;

	private ListView compatibleListView;
	private ArrayList compatibleItems;
	private FunctionListAdapter compatibleAdapter;
	
	/**
	 * One listener shared by the default list and the compatible-app list.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * -1 means no gesture button is selected and the function panel is hidden; selectButton keeps
	 * the two in step.
	 */
	int selectedButtonIndex = -1;
	
	// 미디어 기능 코드를 모드에 맞게 리매핑 ( HID: 1001~1006, Classic: 901~906 )
	// Classic 모드에서는 통화 관련 코드( 1011~1013 )를 0으로 초기화함.
	private static int remapFunctionCode( Context context, int functionCode ) {
		// Codes not listed pass through unchanged, such as 0 or 2001. In HID mode 905 becomes 1005
		// and 1011 stays 1011; in Classic mode 1003 becomes 903.
		if( BluetoothHelper.isHidMode( context ) ) {
			// HID모드인 경우는 Classic 코드를 HID 코드로 매핑해 줌.
			switch( functionCode ) {
				case 901: functionCode = 1001; break;
				case 902: functionCode = 1002; break;
				case 903: functionCode = 1003; break;
				case 904: functionCode = 1004; break;
				case 905: functionCode = 1005; break;
				case 906: functionCode = 1006; break;
			}
		} else {
			// Classic모드인 경우는 HID 코드를 Classic 코드로 매핑해 줌.
			switch( functionCode ) {
				case 1001: functionCode = 901; break;
				case 1002: functionCode = 902; break;
				case 1003: functionCode = 903; break;
				case 1004: functionCode = 904; break;
				case 1005: functionCode = 905; break;
				case 1006: functionCode = 906; break;
				case 1011: functionCode =   0; break;
				case 1012: functionCode =   0; break;
				case 1013: functionCode =   0; break;
		   }
		} // if( BluetoothHelper.isHidMode( context ) )...else...
		return functionCode;
	}
	
	/**
	 * Reads the compatible-app entry of one slot for the instance's own address.
	 */
	private String readFunctionPref( int group, int clickPos ) {
		return CustomActivity.loadFunctionPref( context, address, group, clickPos );
	}

	/**
	 * Callers treat a null or empty result as no nick name and fall back to the group number.
	 */
	public static String readGroupNickName( Context context, String address, int group ) {
		return SettingsStore.getString( context, address+"_CUSTOM_GROUP_NICK_NAME"+group );
	}
	
	/**
	 * Group and position are joined as digits, so group 1 slot 2 reads "..._CUSTOM12". Groups run
	 * 0 to 8, so a two-digit suffix never matches a single-digit group key.
	 */
	private static String loadFunctionPref( Context context, String address, int group, int pos ) {
		return SettingsStore.getString( context, address+"_CUSTOM"+group+pos );
	}

	/**
	 * Persists the index under the same key that readGroupCountPref reads back.
	 */
	void saveCurrentGroup(int group) {
		CustomActivity.writeCurrentGroup( context, address, group );
	}

	/**
	 * Every case from 0 to 3 sets the same placeholder text; any other value changes only the text
	 * color.
	 */
	void setButtonLabel( int clickMode, Button button ) {
		
		button.setTextColor( getResources().getColor(R.color.text_group_action_button) );
		
		switch( clickMode ) {
		case 0:
			button.setText( R.string.custom_select_function );
			break;

		case 1:
			button.setText( R.string.custom_select_function );
			break;

		case 2:
			button.setText( R.string.custom_select_function );
			break;

		case 3:
			button.setText( R.string.custom_select_function );
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reloads the group from storage rather than from the fields, so a saved change shows up here,
	 * and then refreshes buttons, group number, nick name and alarm trigger.
	 */
	void showGroup( int group, boolean refreshOnly ) {

		String funcName;
		Button button;
		
		// Set first so that switchGroup and the listener classes see the new group even if a later
		// step throws.
		currentGroup = group;
		
		// local에 있는 값을 읽어서 뿌려줌.
		CustomActivity.loadFunctionValues( context, address, functionCodes, group );
		
		// compatible list
		loadCompatibleApps( appLabels, appPackages, appActions, group );
		
		// 버튼
		for( int i = 0; i < functionCodes.length; i++ ) {
			
			int functionCode = functionCodes[i];
			button = getButton( i );
			
			if( functionCode == VALUE_NONE ) {
				setButtonLabel( i, button );
			} else {
				// Function
				funcName = RunAction.getActionLabel( context, functionCode, address, readGroupCount(), i );
				// Assigned slots get their action label in the highlight color instead of the
				// placeholder.
				setHighlightedButton( funcName, button );
			}
		}
		
		// group 표시
		groupLabel.setText( getString(R.string.group) + " " + ( group + 1 ) );

		// nick name
		loadNickName( group );
		
		// Alarm
		showTrigger( CustomGroupAlarmActivity.loadAlarm( context, address, group ) );
		
		// Moves focus to the group label, away from the nick name field.
		groupLabel.requestFocus();
	}

	/**
	 * The codes string comes from functionValues, but which compatible entries are written depends
	 * on the functionCodes field. For example, a field slot 1 holding 2001 writes
	 * appLabels[1]|appPackages[1]|appActions[1] under address+"_CUSTOM"+group+"1".
	 */
	void saveGroupFunctions( int group, int[] functionValues ) {
		// Function
		CustomActivity.saveFunctions( context, address, group, functionValues );
		
		// compatible
		for( int i = 0; i < 4; i++ ) {
			
			if( functionCodes[i] == 2001 ) {
				String key = address+"_CUSTOM"+group+i;
				String value = appLabels[i] + "|" + appPackages[i] + "|" + appActions[i];
				SettingsStore.putString( context, key, value );
			}
		} // for( int i = 0; i < 4; i++ )...
	}

	/**
	 * Makes two passes over all nine groups. The first seeds missing groups with "0|0|0|0". The
	 * second rewrites any code that remapFunctionCode changes for the current Bluetooth mode. A
	 * group is saved only if something changed. The device is reconfigured only for the current
	 * group, and only when computeMode returns 8. Any exception ends the whole pass.
	 */
	public static void normalizePreferences( Context context, String address ) {
		// All nine groups are walked, not only the current one, so a mode change is carried into
		// groups that are not in use.
		try {
			int i, j;
			
			// [ NONE / NONE / NONE / NONE ] 값을 넣어줌. ( 일단 CUSTOM 값이 없는 경우 ) 
			int[] functionValues = new int[4];
			for( i = 0; i < functionValues.length; i++ ) functionValues[i] = 0;
			for( i = 0; i < 9; i++ ) {
				String functionPref = readFunctionRaw( context, address, i );
				// Only missing or empty group strings are seeded; groups that already hold values
				// keep them.
				if( functionPref == null || functionPref.length() <= 0 ) {
					saveFunctions( context, address, i, functionValues );
				}
			}
			
			// 현재 사용중인 GROUP 번호 얻어옴.
			int groupIndex = -1;
			String groupNum = CustomActivity.readGroupCountPref( context, address );
			if( groupNum != null && groupNum.length() > 0 ) {
				groupIndex = Integer.valueOf( groupNum ).intValue();
			}
			
			for( i = 0; i < 9; i++ ) {
				boolean changed = false;
				// loadFunctionValues zeroes the shared array first, so codes from the previous
				// group cannot leak into this one.
				CustomActivity.loadFunctionValues( context, address, functionValues, i );
				for( j = 0; j < 4; j++ ) {
					int oldCode = functionValues[j];
					int newCode = CustomActivity.remapFunctionCode( context, oldCode );
					if( oldCode != newCode ) {
						functionValues[j] = newCode;
						changed = true;
					}
				} // for( j = 0; j < 4; j++ )...
				if( changed ) {
					saveFunctions( context, address, i, functionValues );
					
					// 현재 사용중인 그룹 인경우 기기에 설정해 줌.
					if( i == groupIndex ) {
						// Stored function codes are turned into device key codes before they are
						// compared or sent.
						int click = RunAction.getKeyCode( functionValues[ 0 ] );
						int doubleClick = RunAction.getKeyCode( functionValues[ 1 ] );
						int tripleClick = RunAction.getKeyCode( functionValues[ 2 ] );
						int longClick = RunAction.getKeyCode( functionValues[ 3 ] );
						
						int flag = FunctionActivity.computeMode( context, address, 10, click, doubleClick, tripleClick, longClick );
						if( flag == 8 ) {
							BleLog.logDebug( "[CustomActivity] ["+address+"] checkPref() => setDevice()" );
							// Sends with allInOne false, addAlarm true and no callback.
							requestDeviceSetup( context, address, i, click, doubleClick, tripleClick, longClick, false, true, null );
						}
					}
				} // if( changed )...
			} // for( i = 0; i < 9; i++ )...
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Does nothing when the application has no main activity registered; the request is dropped
	 * and no error is reported.
	 */
	private static void requestDeviceSetup(	Context context, String address, int group, int click, int doubleClick, int tripleClick, int longClick, boolean allInOne, boolean addAlarm, Runnable callback ) {
		try {
			MainActivity mainActivity = ((App)context.getApplicationContext()).getMainActivity();
			// All setup parameters go into DeviceMatchCallback, so it can act on them once the
			// mode operation returns.
			if( mainActivity != null ) {
				mainActivity.startModeOperation( context, address,
						new DeviceMatchCallback( click, doubleClick, tripleClick, longClick, context, address, group, addAlarm, allInOne, callback ),
						true, 10, click, doubleClick, tripleClick, longClick );
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Stores the codes joined by "|"; for example [3,0,21,0] is saved as "3|0|21|0".
	 */
	private static void saveFunctions( Context context, String address, int group, int[] functionValues ) {
		SettingsStore.putString( context, address+"_CUSTOM"+group, joinValues(group, functionValues) );
	}

	/**
	 * Sends a broadcast carrying the device address as "extra_address".
	 */
	private static void broadcastAction(Context context, String address, String packageName, String action) {
		BleLog.logDebug( "[CustomActivity] ["+address+"] broadcast: "+ action + " (" + packageName + ")" );
		Intent intent = new Intent( action );
		intent.putExtra( "extra_address", address );
		// The package name is added as a category, so under Android intent matching only receivers
		// whose filters declare that category receive it.
		intent.addCategory(packageName);
		context.sendBroadcast( intent, null );
	}
	
	/**
	 * Nothing happens when no current group is stored; a non-numeric stored value throws out of
	 * this method, since there is no catch here.
	 */
	public static void repairGroupIndex( Context context, String address, boolean force ) {
		// 현재 사용중인 GROUP 번호 얻어옴.
		int groupIndex = -1;
		String groupNum = CustomActivity.readGroupCountPref( context, address );
		if( groupNum != null && groupNum.length() > 0 ) {
			groupIndex = Integer.valueOf( groupNum ).intValue();
			
			// 사용 가능한 그룹으로 보정.
			int repairedIndex = CustomActivity.findGroupIndex( context, address, groupIndex );
			// The device is reconfigured only when findGroupIndex moved the index.
			if( repairedIndex != groupIndex ) {
				applyFunctionGroup( context, address, force, repairedIndex );
			}
		}
	}

	/**
	 * Reads the four codes through readTokenValue, which parses the stored string once per slot.
	 * The force flag is passed as allInOne, addAlarm is false, and ActivityRefreshRunnable runs
	 * afterwards. An empty or missing group string sends nothing.
	 */
	public static void applyFunctionGroup( Context context, String address, boolean force, int repairedIndex ) {

		String functionPref = readFunctionRaw( context, address, repairedIndex );
		if( functionPref != null && functionPref.length() > 0 ) {
			int click = CustomActivity.readTokenValue( context, address, repairedIndex, 0 );
			int doubleClick = CustomActivity.readTokenValue( context, address, repairedIndex, 1 );
			int tripleClick = CustomActivity.readTokenValue( context, address, repairedIndex, 2 );
			int longClick = CustomActivity.readTokenValue( context, address, repairedIndex, 3 );
			
			// 설정 하기 만 하도록 함.
			CustomActivity.requestDeviceSetup( context, address, repairedIndex, 
			  RunAction.getKeyCode( click ),
			  RunAction.getKeyCode( doubleClick ), 
			  RunAction.getKeyCode( tripleClick ), 
			  RunAction.getKeyCode( longClick ), 
			  force,
			  false,
			  new ActivityRefreshRunnable( context, repairedIndex ) );
		}
	}
	
	/**
	 * Zeroed first, so missing tokens stay 0: "3|21" gives [3,21,0,0], and tokens past the fourth
	 * are ignored. A null array is skipped. A token that does not parse stops the fill, leaving
	 * earlier slots set and the rest 0.
	 */
	private static void loadFunctionValues( Context context, String address, int[] functionValues, int group ) {
		// 일단 깨끗하게 만들어 줌.
		if( functionValues != null ) {
			for( int i = 0; i < functionValues.length; i++ ) functionValues[i] = 0;
			
			try {
				String functionPref = readFunctionRaw( context, address, group );
				if( functionPref != null && functionPref.length() > 0 ) {
					// StringTokenizer treats consecutive delimiters as one, so "3||21" yields
					// [3,21,0,0]: an empty middle slot shifts the later codes left.
					StringTokenizer tokenizer = new StringTokenizer( functionPref, "|" );
					
					// 1 click
					if ( tokenizer.hasMoreTokens() ) {
						String funcIndex = tokenizer.nextToken();
						if( funcIndex != null && funcIndex.length() > 0 ) {
							functionValues[0] = Integer.valueOf( funcIndex );
						}
					}
					// 2 click
					if( tokenizer.hasMoreTokens() ) {
						String funcIndex = tokenizer.nextToken();
						if( funcIndex != null && funcIndex.length() > 0 ) {
							functionValues[1] = Integer.valueOf( funcIndex );
						}
					}
					// 3 click
					if( tokenizer.hasMoreTokens() ) {
						String funcIndex = tokenizer.nextToken();
						if( funcIndex != null && funcIndex.length() > 0 ) {
							functionValues[2] = Integer.valueOf( funcIndex );
						}
					}
					// long press
					if( tokenizer.hasMoreTokens() ) {
						String funcIndex = tokenizer.nextToken();
						if( funcIndex != null && funcIndex.length() > 0 ) {
							functionValues[3] = Integer.valueOf( funcIndex );
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The highlight color marks a slot that has a function assigned.
	 */
	void setHighlightedButton( String text, Button button ) {
		button.setTextColor( getResources().getColor(R.color.text_highlight) );
		button.setText( text );
	}

	/**
	 * Exactly one set is shown: an existing alarm item shows its icon, its description and the
	 * remove button, while no item shows the time, Bluetooth and Wi-Fi buttons for adding one.
	 */
	void showTrigger( AlarmItem item ) {
		if( item != null ) {
			timeButton.setVisibility( View.GONE );
			bluetoothButton.setVisibility( View.GONE );
			wifiButton.setVisibility( View.GONE );
			
			triggerIcon.setVisibility( View.VISIBLE );
			triggerValue.setVisibility( View.VISIBLE );
			removeButton.setVisibility( View.VISIBLE );
			
			triggerIcon.setImageBitmap( item.getIcon() );
			triggerValue.setText( item.getDescription() );
			
		} else {
			timeButton.setVisibility( View.VISIBLE );
			bluetoothButton.setVisibility( View.VISIBLE );
			wifiButton.setVisibility( View.VISIBLE );
			
			triggerIcon.setVisibility( View.GONE );
			triggerValue.setVisibility( View.GONE );
			removeButton.setVisibility( View.GONE );
		}
	}

	/**
	 * List order follows the call order. The list is cleared first because this runs on every
	 * resume. Some items depend on the phone's camera. 21 needs a camera with a flash. 22 and 23
	 * need a camera plus a front camera, and 24 and 25 need a camera plus a back camera. 900
	 * needs the music meta receiver. 901 to 906 appear only in Classic mode, and 1001 to 1013
	 * only in HID mode.
	 */
	private void populateDefaultItems( FunctionListAdapter adapter ) {
		// One launcher bitmap is decoded per rebuild and shared by every item except code 0, which
		// gets none.
		Bitmap icon = BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher );
		adapter.clear();
		
		adapter.add( new RunAction( context, 0  , null, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 3  , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 41 , icon, null, null, null, true, false ) );
		
		if( AppUtils.hasCameraFeature( context ) && AppUtils.hasFlashFeature( context ) ) {
			adapter.add( new RunAction( context, 21 , icon, null, null, null, true, false ) );
		}
		
		adapter.add( new RunAction( context, 51 , icon, null, null, null, false, true ) );
		adapter.add( new RunAction( context, 52 , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 53 , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 31 , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 32 , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 33 , icon, null, null, null, true, false ) );
		
		// 카메라가 있어야 추가.
		if( AppUtils.hasCameraFeature( context ) ) {
			if( AppUtils.hasCameraFacing( true ) ) {
				adapter.add( new RunAction( context, 22 , icon, null, null, null, true, false ) );
				adapter.add( new RunAction( context, 23 , icon, null, null, null, true, false ) );
			}
			if( AppUtils.hasCameraFacing( false ) ) {
				adapter.add( new RunAction( context, 24 , icon, null, null, null, true, false ) );
				adapter.add( new RunAction( context, 25 , icon, null, null, null, true, false ) );
			}
		}
		
		adapter.add( new RunAction( context, 1  , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 2  , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 4  , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 5  , icon, null, null, null, true, false ) );
		adapter.add( new RunAction( context, 11 , icon, null, null, null, true, false ) );
		
		adapter.add( new RunAction( context, 101, icon, null, null, null, false, true ) );
		adapter.add( new RunAction( context, 102, icon, null, null, null, false, true ) );
		adapter.add( new RunAction( context, 103, icon, null, null, null, false, true ) );
		
		// 뮤직 메타 리시버가 있을때.
		if( MusicMetaReceiver.isReady() ) {
			adapter.add( new RunAction( context, 900, icon, null, null, null, true, false ) );
		}

		// Classic 모드일때만 추가.
		if( !BluetoothHelper.isHidMode( context ) ) {
			adapter.add( new RunAction( context, 901, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 902, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 903, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 904, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 905, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 906, icon, null, null, null, true, false ) );
		}
		
		// HID 모드일때만 추가.
		if( BluetoothHelper.isHidMode( context ) ) {
			adapter.add( new RunAction( context, 1001, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1002, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1003, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1004, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1005, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1006, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1011, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1012, icon, null, null, null, true, false ) );
			adapter.add( new RunAction( context, 1013, icon, null, null, null, true, false ) );
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Each broadcast receiver found for the action becomes a code-2001 item carrying its app
	 * label, its package, and the button number that ButtonEventText derives from the action. A
	 * package registered for several of the four actions appears once per action. An exception
	 * stops the scan but keeps the items already added.
	 */
	private void addReceiverItems( FunctionListAdapter adapter, String type ) {
		try {
			Intent intent = new Intent( type );
			final List<ResolveInfo> items = packageManager.queryBroadcastReceivers( intent, 0 );
			final int size = items.size();
			
			if( size > 0 ) {
				String label;
				Bitmap icon;
				
				for( int i = 0; i < size; i++ ) {
					// Packages that PackageNameChecker flags, and the one excluded package, are
					// skipped before their label and icon are loaded.
					ResolveInfo resolveInfo = items.get( i );
					
					// Filter
					String packageName = resolveInfo.activityInfo.packageName;
					
					// 1. App
					if( PackageNameChecker.isAppPackage( packageName ) ) {
						continue;
					}
					
					// 2. Particular Package
					if( isExcludedPackage( packageName ) ) {
						continue;
					}
					
					// Label
					label = packageManager.getApplicationLabel( resolveInfo.activityInfo.applicationInfo ).toString();
					
					// Icon
					icon = AppUtils.drawableToBitmap( resolveInfo.loadIcon( packageManager ) );
					
					// 리스트에 추가해 줌.
					adapter.add( new RunAction( context, 2001, icon, label, packageName, ButtonEventText.getButtonNumber( type ), true, false ) );
				} // for( int i = 0; i < size; i++ )...
			}
		} catch( Exception e ) { e.printStackTrace(); }
	}
	
	/**
	 * Wraps around the nine groups: next from 8 goes to 0, and previous from 0 goes to 8.
	 */
	void switchGroup( boolean next ) {
		int previousGroup = currentGroup;
		int nextGroup = currentGroup;
		
		// 9개 그룹을 순환함.
		if( next ) {
			if( nextGroup + 1 < 9 ) {
				nextGroup++;
			} else {
				nextGroup = 0;
			}
		} else if( nextGroup - 1 >= 0 ) {
			nextGroup--;
		} else {
			nextGroup = 8;
		}
		
		// local에 있는 값을 읽어옴.
		loadFunctionValues( context, address, pendingValues, nextGroup );
		
		// The screen is not redrawn here. The next group's stored values are sent to the device
		// first, and RefreshAllRunnable, given both group numbers and the values, continues once
		// startModeOperation reports back.
		fetchValues( pendingValues, false, new RefreshAllRunnable( this, previousGroup, nextGroup, pendingValues ) );
	}

	/**
	 * Sends the given codes to the device; RefreshRunnable wraps the caller's callback and runs
	 * after the main activity reports back.
	 */
	void requestValues( int[] functionValues, boolean force, Runnable callback ) {
		
		// 디바이스에 설정.
		fetchValues( functionValues, force, new RefreshRunnable( this, callback, functionValues ) );
	}

	/**
	 * Only non-empty tokens are written, so a slot with no stored entry keeps whatever an earlier
	 * group left in the arrays. A null array skips the whole load.
	 */
	private void loadCompatibleApps( String[] labels, String[] packages, String[] actions, int group ) {
		try {
			if( labels != null && packages != null && actions != null ) {
				// 4개
				int clickPos = 0;
				for( int i = 0; i < 4; i++ ) {
					clickPos = i;
					
					String value = readFunctionPref( group, clickPos );
					if( value != null && value.length() > 0 ) {
						StringTokenizer tokenizer = new StringTokenizer( value, "|" );
						
						// label
						if( tokenizer.hasMoreTokens() ) {
							String str = tokenizer.nextToken();
							if( str != null && str.length() > 0 ) {
								labels[clickPos] = str;
							}
						}
						// package
						if( tokenizer.hasMoreTokens() ) {
							String str = tokenizer.nextToken();
							if( str != null && str.length() > 0 ) {
								packages[clickPos] = str;
							}
						}
						// action
						if( tokenizer.hasMoreTokens() ) {
							String str = tokenizer.nextToken();
							if( str != null && str.length() > 0 ) {
								actions[clickPos] = str;
							}
						}
					} // if( value != null && value.length() > 0 )...
				} // for( int i = 0; i < 4; i++ )...
			}
		} catch( Exception e ) { e.printStackTrace(); }
	}
	
	/**
	 * Exact, case-sensitive match against one fixed package name.
	 */
	private boolean isExcludedPackage( String packageName ) {
		return packageName.equals( "com.joeware.android.gpulumera" );
	}

	/**
	 * Returns the code of one gesture in the current stored group. For "3|0|21|0" with clickPos 2
	 * it returns 21. It returns 0 when no current group is stored, the group string is empty, the
	 * token is missing, clickPos is outside 0 to 3, or parsing fails.
	 */
	public static int readGroupFunction( Context context, String address, int clickPos ) {
		int functionCode = 0;
		
		try {
			// 현재 사용중인 GROUP 번호 얻어옴.
			int groupIndex = -1;
			String groupNum = CustomActivity.readGroupCountPref( context, address );
			if( groupNum != null && groupNum.length() > 0 ) {
				groupIndex = Integer.valueOf( groupNum ).intValue();
				
				String str = readFunctionRaw( context, address, groupIndex );
				if( str != null && str.length() > 0 ) {
					StringTokenizer tokenizer = new StringTokenizer( str, "|" );
					

					int click = 0;
					int doubleClick = 0;
					int tripleClick = 0;
					int longClick = 0;

					// 1 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							click = Integer.valueOf( str );
						}
					}
					// 2 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							doubleClick = Integer.valueOf( str );
						}
					}
					// 3 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							tripleClick = Integer.valueOf( str );
						}
					}
					// 4 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							longClick = Integer.valueOf( str );
						}
					}

					// Only clickPos 0 to 3 selects a slot; any other value keeps the default 0.
					switch( clickPos ) {
						case 0:
							functionCode = click;
							break;
						case 1:
							functionCode = doubleClick;
							break;
						case 2:
							functionCode = tripleClick;
							break;
						case 3:
							functionCode = longClick;
							break;
					}
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
		
		return functionCode;
	}
	
	/**
	 * Same parsing as readGroupFunction, but for an explicit group; each call tokenizes the whole
	 * string again.
	 */
	private static int readTokenValue( Context context, String address, int group, int token ) {
		int result = 0;
		try {
			String functionPref = readFunctionRaw( context, address, group );
			if( functionPref != null && functionPref.length() > 0 ) {
				StringTokenizer tokenizer = new StringTokenizer( functionPref, "|" );
				
				int click = 0;
				int doubleClick = 0;
				int tripleClick = 0;
				int longClick = 0;
				String str = null;

				// 1 click
				if( tokenizer.hasMoreTokens() ) {
					str = tokenizer.nextToken();
					if( str != null && str.length() > 0 ) {
						click = Integer.valueOf( str );
					}
				}
				// 2 click
				if( tokenizer.hasMoreTokens() ) {
					str = tokenizer.nextToken();
					if( str != null && str.length() > 0 ) {
						doubleClick = Integer.valueOf( str );
					}
				}
				// 3 click
				if( tokenizer.hasMoreTokens() ) {
					str = tokenizer.nextToken();
					if( str != null && str.length() > 0 ) {
						tripleClick = Integer.valueOf( str );
					}
				}
				// 4 click
				if( tokenizer.hasMoreTokens() ) {
					str = tokenizer.nextToken();
					if( str != null && str.length() > 0 ) {
						longClick = Integer.valueOf( str );
					}
				}

				switch( token ) {
					case 0:
						result = click;
						break;
					case 1:
						result = doubleClick;
						break;
					case 2:
						result = tripleClick;
						break;
					case 3:
						result = longClick;
						break;
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
		return result;
	}
	
	/**
	 * The output depends only on functionValues. An empty array makes the first append throw, and
	 * after the catch the result is "".
	 */
	private static String joinValues( int group, int[] functionValues ) {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append( functionValues[0] );
			for( int i = 1; i < functionValues.length; i++ ) {
				builder.append( "|" + functionValues[i] );
			}
		} catch(Exception e) { e.printStackTrace(); }
		return builder.toString();
	}

	/**
	 * Builds the one-line summary of the current group's name and four action labels through the
	 * custom_summary format. Any exception returns "".
	 */
	public static String buildSummary( Context context, String address ) {
		String summary = "";
		
		try {
			String empty = context.getString( R.string.custom_none );
			
			String one = empty;
			String two = empty;
			String three = empty;
			String four = empty;
			
			String groupNum = CustomActivity.readGroupCountPref( context, address );
			if( groupNum != null && groupNum.length() > 0 ) {
				String str = readFunctionRaw( context, address, Integer.valueOf( groupNum ).intValue() );
				if( str != null && str.length() > 0 ) {
					StringTokenizer tokenizer = new StringTokenizer( str, "|" );
					
					// 1 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							// A stored 0 is still passed to getActionLabel; only a missing or
							// unparsable token keeps the custom_none text.
							one = RunAction.getActionLabel( context, Integer.valueOf( str ).intValue(), address, groupNum, 0 );
						}
					}
					// 2 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							two = RunAction.getActionLabel( context, Integer.valueOf( str ).intValue(), address, groupNum, 1 );
						}
					}
					// 3 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							three = RunAction.getActionLabel( context, Integer.valueOf( str ).intValue(), address, groupNum, 2 );
						}
					}
					// 4 click
					if( tokenizer.hasMoreTokens() ) {
						str = tokenizer.nextToken();
						if( str != null && str.length() > 0 ) {
							four = RunAction.getActionLabel( context, Integer.valueOf( str ).intValue(), address, groupNum, 3 );
						}
					}

				}
			} // if( groupNum != null && groupNum.length() > 0 )...
			
			// 그룹
			// else는 CUSTOM를 안했거나 CUSTOM 적용이 안된 '그룹1'로 처리함.
			String name = null;
			// With no stored index the name falls back to group 0, shown to the user as group 1.
			int groupNumber = groupNum == null || groupNum.length() <= 0 ? 0 : Integer.valueOf( groupNum ).intValue();
			String nickName = CustomActivity.readGroupNickName( context, address, groupNumber );
			if( nickName == null || nickName.length() <= 0 ) {
				name = context.getString( R.string.group ) + " " + ( groupNumber + 1 );
			} else {
				name = nickName;
			}
			
			summary = context.getString( R.string.custom_summary, name, one, two, three, four );
		} catch(Exception e) { e.printStackTrace(); }
		
		return summary;
	}
	
	/**
	 * Lists are rebuilt before showGroup, and readCurrentGroupIndex falls back to 0 when no group
	 * is stored.
	 */
	private void refreshAll() {
		// 리스트 표시
		populateDefaultItems( defaultAdapter );
		populateCompatibleApps( compatibleAdapter );
		
		// Group, Functions, Alarm
		showGroup( readCurrentGroupIndex(), false );
	}

	private void loadNickName( int group ) {
		// nick name load
		String nickName = readGroupNickName( context, address, group );
		// A missing nick name clears the field, so the previous group's name does not stay on
		// screen.
		String text = ( nickName == null ) ? "" : nickName;
		nickNameEdit.setText( text );
	}
	
	/**
	 * Tapping the selected button again, or passing hide, closes the panel and resets the index to
	 * -1; tapping another button moves the selection. An index outside 0 to 3 opens the panel with
	 * no button highlighted, because getButton returns null.
	 */
	void selectButton( int index, boolean hide ) {
		// Deselect All
		clickButton.setSelected( false );
		doubleClickButton.setSelected( false );
		tripleClickButton.setSelected( false );
		longPressButton.setSelected( false );
		
		if( !hide && selectedButtonIndex != index ) {
			layoutFunction.setVisibility( View.VISIBLE );
			selectedButtonIndex = index;
			
			Button button = getButton( index );
			if( button != null ) {
				button.setSelected( true );
			}
		} else {
			layoutFunction.setVisibility( View.GONE );
			selectedButtonIndex = -1;
		}
	}

	/**
	 * Stores the text as given, with no trimming; the edit field limits it to 30 characters.
	 */
	static void saveNickName( Context context, String address, int group, String name ) {
		SettingsStore.putString( context, address+"_CUSTOM_GROUP_NICK_NAME"+group, name );
	}

	/**
	 * Queries four broadcast actions, ending in .1 to .4, one per device button.
	 */
	private void populateCompatibleApps( FunctionListAdapter adapter ) {
		adapter.clear();
		addReceiverItems( adapter, "kr.co.brilarex.android.button.DEVICE.1" );
		addReceiverItems( adapter, "kr.co.brilarex.android.button.DEVICE.2" );
		addReceiverItems( adapter, "kr.co.brilarex.android.button.DEVICE.3" );
		addReceiverItems( adapter, "kr.co.brilarex.android.button.DEVICE.4" );
		
		// An empty result hides the compatible list; otherwise the list is shown and sorted.
		int size = adapter.getCount();
		
		if( size > 0 ) {
			compatibleListView.setVisibility( View.VISIBLE );
			
			// 실행 가능하면 정렬해 준다.
			adapter.sort();
			adapter.notifyDataSetChanged();
		} else {
			compatibleListView.setVisibility( View.GONE );
		}
	}

	/**
	 * Converts the four codes to key codes and starts the mode operation. If there is no main
	 * activity, or the array is shorter than four, the exception is caught and the callback never
	 * runs.
	 */
	private void fetchValues( int[] functionValues, boolean show, Runnable callback ) {
		try {
			int click = RunAction.getKeyCode( functionValues[0] );
			int doubleClick = RunAction.getKeyCode( functionValues[1] );
			int tripleClick = RunAction.getKeyCode( functionValues[2] );
			int longClick = RunAction.getKeyCode( functionValues[3] );
			
			MainActivity mainActivity = ((App)getApplication()).getMainActivity();
			// FinishOnResultCallback receives this activity, the follow-up runnable and the show
			// flag.
			mainActivity.startModeOperation( context, address, new FinishOnResultCallback( this, callback, show ), false, 10, click, doubleClick, tripleClick, longClick );
		} catch(Exception e) { e.printStackTrace(); }
	}

	// for group, item
	final Button getButton( int index ) {
		// Maps slot 0 to 3 to its gesture button; any other index returns null.
		Button button = null;
		switch( index ) {
		case 0: button = clickButton;
			break;
		case 1: button = doubleClickButton;
			break;
		case 2: button = tripleClickButton;
			break;
		case 3: button = longPressButton;
			break;
		}
		return button;
	}
	
	/**
	 * The current group index is stored as a decimal string under the bare "_CUSTOM" key, with no
	 * group suffix.
	 */
	private static String readGroupCountPref( Context context, String address ) {
		return SettingsStore.getString( context, address+"_CUSTOM" );
	}
	
	/**
	 * Every slot is set to 0 and sent to the device; nothing is written to storage here, and
	 * ResetRunnable runs after the device answers.
	 */
	private void resetFunctions() {
		int i;

		for( i = 0; i < functionCodes.length; i++ ) {
			pendingValues[i] = VALUE_NONE;
		}
		requestValues( pendingValues, false, new ResetRunnable( this ) );
	}

	/**
	 * Reads the compatible entry of the current group's slot. It skips the label, takes the
	 * package and then the third token, and turns that token into a broadcast action. Nothing is
	 * sent without a stored group, an entry, both tokens and a non-null action. StringTokenizer
	 * skips empty fields, so "|pkg|2" reads "pkg" as the label and "2" as the package.
	 */
	public static void sendGroupBroadcast( Context context, String address, int clickPos ) {
		String packageName = null;
		String buttonNumber = null;
		String groupNum = readGroupCountPref( context, address );
		if( groupNum != null && groupNum.length() > 0 ) {
			String value = loadFunctionPref( context, address, Integer.valueOf( groupNum ).intValue(), clickPos );
			if( value != null && value.length() > 0 ) {
				StringTokenizer tokenizer = new StringTokenizer( value, "|" );
				
				// label
				if( tokenizer.hasMoreTokens() ) {
					tokenizer.nextToken();
				}
				// package
				if( tokenizer.hasMoreTokens() ) {
					String str = tokenizer.nextToken();
					if( str != null && str.length() > 0 ) {
						packageName = str;
					}
				}
				// action
				if( tokenizer.hasMoreTokens() ) {
					String str = tokenizer.nextToken();
					if( str != null && str.length() > 0 ) {
						buttonNumber = str;
					}
				}
			}
		}
		if( packageName != null && buttonNumber != null ) {
			// The third token must be numeric; Integer.valueOf throws otherwise, and there is no
			// catch in this method.
			String action = ButtonEventText.getDeviceId( Integer.valueOf( buttonNumber ) );
			
			if( action != null ) {
				broadcastAction( context, address, packageName, action );
			}
		}
	}
	
	/**
	 * Opens the settings screen with this device's name and address.
	 */
	private void openSettings() {
		Intent intent = new Intent( context, CustomSettingsActivity.class );
		// CLEAR_TOP with SINGLE_TOP reuses an existing settings screen in the task, clearing what
		// sits above it and delivering the intent through onNewIntent.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		
		// Device
		intent.putExtra( "extra_device_name", deviceName );
		intent.putExtra( "extra_address", address );
		
		startActivity( intent );
	}

	/**
	 * Must run after setContentView, because every view comes from findViewById; it also reads the
	 * device extras once.
	 */
	private void initViews() {
		context = this;
		((App)getApplication()).setCurrentActivity( this );
		
		packageManager = getPackageManager();
		
		inputMethodManager = ( InputMethodManager )getSystemService(INPUT_METHOD_SERVICE);
		
		Intent intent = getIntent();
		address = intent.getStringExtra( "extra_address" );
		deviceName = intent.getStringExtra( "extra_device_name" );
		
		// Four slots, one per gesture, matching the four tokens of a stored group string.
		functionCodes  = new int[4];
		pendingValues  = new int[4];
		appLabels      = new String[4];
		appPackages    = new String[4];
		appActions     = new String[4];
		
		
		/*========================================
		 * 			Group
		 *========================================*/
		groupLabel = ( TextView )findViewById( R.id.textview_group );
		nickNameEdit = ( CustomEditText )findViewById( R.id.edittext_group_nick_name );
		previousButton = ( ImageButton )findViewById( R.id.imagebutton_previous );
		nextButton = ( ImageButton )findViewById( R.id.imagebutton_next );
		triggerIcon = ( ImageView )findViewById( R.id.imageview_trigger_icon );
		triggerValue = ( TextView )findViewById( R.id.textview_trigger_value );
		removeButton = ( ImageButton )findViewById( R.id.imagebutton_remove );
		timeButton = ( ImageButton )findViewById( R.id.imagebutton_time );
		bluetoothButton = ( ImageButton )findViewById( R.id.imagebutton_bt );
		wifiButton = ( ImageButton )findViewById( R.id.imagebutton_wifi );
		
		/*========================================
		 * 			Functions
		 *========================================*/
		clickButton = ( Button )findViewById( R.id.button_click );
		doubleClickButton = ( Button )findViewById( R.id.button_double_click );
		tripleClickButton = ( Button )findViewById( R.id.button_triple_click );
		longPressButton = ( Button )findViewById( R.id.button_long_press );
		
		layoutFunction = ( LinearLayout )findViewById( R.id.linearlayout_function );
		
		// 공통
		listviewDefault = ( ListView )findViewById( R.id.listview_custom_default );
		defaultItems = new ArrayList();
		defaultAdapter = new FunctionListAdapter( context, defaultItems );
		
		// 실행 가능한 App.
		compatibleListView = ( ListView )findViewById( R.id.listview_custom_compatible_app );
		compatibleItems = new ArrayList();
		compatibleAdapter = new FunctionListAdapter( context, compatibleItems );

		
		/*========================================
		 * 			Action
		 *========================================*/
		previousButton.setOnClickListener( new PreviousGroupClickListener( this ) );
		nextButton.setOnClickListener( new NextGroupClickListener( this ) );
		removeButton.setOnClickListener( new RemoveTriggerClickListener( this ) );
		timeButton.setOnClickListener( new TimeTriggerClickListener( this ) );
		bluetoothButton.setOnClickListener( new BluetoothTriggerClickListener( this ) );
		wifiButton.setOnClickListener( new WifiTriggerClickListener( this ) );
		
		clickButton.setOnClickListener( new ClickButtonListener( this ) );
		doubleClickButton.setOnClickListener( new DoubleClickButtonListener( this ) );
		tripleClickButton.setOnClickListener( new TripleClickButtonListener( this ) );
		longPressButton.setOnClickListener( new LongPressButtonListener( this ) );
		
		itemClickListener = new FunctionItemClickListener( this );
		
		/*========================================
		 * 			List
		 *========================================*/
		listviewDefault.setAdapter( defaultAdapter );
		listviewDefault.setOnItemClickListener( itemClickListener );

		compatibleListView.setAdapter( compatibleAdapter );
		compatibleListView.setOnItemClickListener( itemClickListener );
		
		nickNameEdit.setSelectAllOnFocus( true );
		
		InputFilter[] FilterArray = new InputFilter[1];
		// Nick names are cut to 30 characters at input time.
		FilterArray[0] = new InputFilter.LengthFilter( 30 );
		nickNameEdit.setFilters( FilterArray );
		
		nickNameEdit.setCustomEditTextListener(new FocusRequestCallback( this ) );
		nickNameEdit.addTextChangedListener( new NickNameTextWatcher( this ) );
		nickNameEdit.setOnEditorActionListener( new DoneEditorActionListener( this ) );
	}
	
	/**
	 * Writes the index that readGroupCountPref, readGroupFunction and buildSummary read back.
	 */
	static void writeCurrentGroup( Context context, String address, int group ) {
		SettingsStore.putString( context, address+"_CUSTOM", String.valueOf( group ) );
	}

	private String readGroupCount() {
		return readGroupCountPref( context, address );
	}
	
	private static String readFunctionRaw( Context context, String address, int group ) {
		return SettingsStore.getString( context, address+"_CUSTOM"+group );
	}
	
	/**
	 * Returns 0 when no index is stored or the stored value is not a number.
	 */
	private int readCurrentGroupIndex() {
		int group = 0;
		
		try {
			String groupValue = readGroupCount();
			if( groupValue != null && groupValue.length() > 0 ) {
				group = Integer.valueOf( groupValue ).intValue();
			}
		} catch(Exception e) { e.printStackTrace(); }
		return group;
	}
	
	// 사용 가능한 그룹으로 보정.
	private static int findGroupIndex( Context context, String address, int prevIndex ) {
		// Moves up one when the next group is configured. Otherwise it walks down and returns the
		// lowest group of the configured run just below prevIndex. For prev 3 with group 4 empty,
		// group 2 configured and group 1 empty, the result is 2. For prev 3 with group 2 empty, it
		// stays 3. For prev 0 with group 1 empty, it stays 0.
		int currentIndex = prevIndex;
		
		if( currentIndex + 1 < 9 && isGroupConfigured( context, address, currentIndex + 1 ) ) {
			currentIndex++;
		} else {
			// When group i is empty the walk stops and keeps i+1, the last configured group seen;
			// reaching 0 stops the walk at 0.
			for( int i = currentIndex - 1; i >= 0;  i-- ) {
				currentIndex = i;
				if( !isGroupConfigured( context, address, currentIndex ) ) {
					currentIndex++;
					break;
				}
				if( currentIndex == 0 ) {
					break;
				}
			}
		}
		return currentIndex;
	}
	
	/**
	 * A group counts as configured when its string exists and at least one slot is nonzero.
	 */
	private static boolean isGroupConfigured( Context context, String address, int group ) {
		String str = readFunctionRaw( context, address, group );
		if( str != null && str.length() > 0 ) {
			
			int click = CustomActivity.readTokenValue( context, address, group, 0 );
			int doubleClick = CustomActivity.readTokenValue( context, address, group, 1 );
			int tripleClick = CustomActivity.readTokenValue( context, address, group, 2 );
			int longClick = CustomActivity.readTokenValue( context, address, group, 3 );
			
			// "0|0|0|0", the seed written by normalizePreferences, counts as not configured.
			if( click != 0 || doubleClick != 0 || tripleClick != 0 || longClick != 0 ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Relabels the buttons from the current functionCodes without reloading storage, then retitles
	 * the run-app items 101 to 103 in the default list with fresh labels.
	 */
	public void refreshButtons() {
		int i;
		
		int functionCode;
		String funcName;
		Button button;
		
		// 버튼
		for( i = 0; i < functionCodes.length; i++ ) {
			functionCode = functionCodes[i];
			button = getButton( i );
			
			if( functionCode == VALUE_NONE ) {
				setButtonLabel( i, button );
			} else {
				// Function
				funcName = RunAction.getActionLabel( context, functionCode, address, readGroupCount(), i );
				setHighlightedButton( funcName, button );
			}
		}

		// 공통 function 이름 모두 조사하도록.
		String runApp1Label = RunAction.getActionLabel( context, 101, null, null, -1 );
		String runApp2Label = RunAction.getActionLabel( context, 102, null, null, -1 );
		String runApp3Label = RunAction.getActionLabel( context, 103, null, null, -1 );
		
		// 공통 function
		boolean runApp1Found = false;
		boolean runApp2Found = false;
		boolean runApp3Found = false;
		// The loop stops once all three run-app items are found; later items keep their titles.
		for( RunAction item : ( ArrayList<RunAction> )defaultItems ) {
			switch( item.getType() ) {
			case 101:
				item.setTitle( runApp1Label );
				runApp1Found = true;
				break;

			case 102:
				item.setTitle( runApp2Label );
				runApp2Found = true;
				break;

			case 103:
				item.setTitle( runApp3Label );
				runApp3Found = true;
				break;
			} // switch( item.getType() )...
			
			// 다 찾았다면 끝냄.
			if( runApp1Found && runApp2Found && runApp3Found ) {
				break;
			}
		}
		defaultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The layout is set before initViews, which depends on the views existing.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_custom );
		initViews();
		
		setTitle( getString( R.string.settings_checkbox_title_custom ) );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.custom_menu, menu );
		return true;
	}

	/**
	 * Replaces the intent that getIntent returns; address and deviceName are read only in
	 * initViews, so they keep their earlier values.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent( intent );
		super.onNewIntent(intent);
	}
	
	/**
	 * Settings opens the settings screen, and initialize resets all four slots; other items go to
	 * the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = true;
		
		switch( item.getItemId() ) {
		case R.id.custom_settings:
			openSettings();
			break;

		case R.id.custom_initialize:
			resetFunctions();
			break;

		default:
			result = super.onOptionsItemSelected( item );
		} // switch( item.getItemId() )...
		return result;
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState ) {
		super.onPostCreate( savedInstanceState );
	}

	/**
	 * Rebuilds the lists on every resume, so mode or app changes made elsewhere show
	 * up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshAll();
	}

	/**
	 * The app picker shown from this screen closes with it, and its static reference is let go,
	 * so the closed screen can be freed.
	 */
	@Override
	protected void onDestroy() {
		if( RunAppActions.appDialog != null ) {
			RunAppActions.appDialog.dismiss();
			RunAppActions.appDialog = null;
		}
		super.onDestroy();
	}
}
