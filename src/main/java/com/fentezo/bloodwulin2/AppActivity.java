/*
 * Hosts the Cocos2d-x game and stores the root instance in the static m_Context, which static
 * helpers and both SDK bridges use to reach the activity. onCreate finishes any non-root instance.
 * The root keeps the screen on, starts FMOD, registers network and battery receivers, sets up
 * AccountSdk then Sdk, and checks runtime permissions. Lifecycle events reach the bridges only
 * once m_Context is set. Permissions go from a request dialog to the system prompt, then to a
 * settings dialog and the settings screen, whose return lands in onActivityResult for a re-check.
 */
package com.fentezo.bloodwulin2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendalix.txjhl.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;

public class AppActivity extends Cocos2dxActivity {
	public static final String TAG = "bloodwulin2";
	/**
	 * Set only in onCreate of the task-root instance and never cleared here; getNetwork, exitGame
	 * and the dialogs use it.
	 */
	public static AppActivity m_Context;
	public static Intent m_Intent;

	private static native void nativeResume();

	private static native void nativePause();

	static {
		// Loads the fmod native library when the class loads, before onCreate calls FMOD.init.
		System.loadLibrary("fmod");
	}

	NetworkChangeReceiver m_NetworkReceiver = null;
	BatteryBroadcastReceiver m_BatteryReceiver = null;

	/**
	 * Returns the ConnectivityManager type of the active network, such as 1 for Wi-Fi or 0 for
	 * mobile, or -1 when none is active.
	 */
	public static int getNetwork() {
		ConnectivityManager connectMgr = (ConnectivityManager) m_Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();

		if (connectMgr == null || networkInfo == null) {
			return -1;
		} else {
			return networkInfo.getType();
		}
	}

	public static String onNativeCrashed() {
		Log.d(TAG, "onNativeCrashed");
		return "ok";
	}

	public static void addMsgNotification(int cmdId, String title,
			int delayBySec, int repeatDelaySec) {
		Log.d("MsgNotification", "addMsgNotification, key=" + cmdId + ",msg="
				+ title + ",delalt=" + delayBySec + ",repeatTime="
				+ repeatDelaySec);
	}

	public static void removeMsgNotification(int cmdId) {
		Log.d("MsgNotification", "removeMsgNotification, id=" + cmdId);
	}

	public static void setMsgNotification(boolean bEnable) {
	}

	public static void exitGame() {
		// Finishes the activity and then ends the whole process, native game code included.
		m_Context.finish();
		System.exit(0);
	}

	public static void exitGameDialog() {
		// Creates a dialog, so it must run on the UI thread; AccountSdk.sdkExtend posts it there.
		// Confirm calls exitGame, and cancel only closes the dialog.
		AlertDialog alertDlg = new AlertDialog.Builder(m_Context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(m_Context.getString(R.string.exitgame_title))
				.setMessage(m_Context.getString(R.string.exitgame_msg))
				.setPositiveButton(m_Context.getString(R.string.exitgame_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppActivity.exitGame();
							}
						})
				.setNegativeButton(
						m_Context.getString(R.string.exitgame_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).create();
		alertDlg.setOwnerActivity(m_Context);
		alertDlg.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Menu and back key-ups return false without reaching the base class; back also notifies
		// Sdk with code 3 and an empty message.
		case KeyEvent.KEYCODE_MENU:
			return false;
		case KeyEvent.KEYCODE_BACK:
			Sdk.onExtendCallback(3, "");
			return false;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setEnableVirtualButton(false);
		super.onCreate(savedInstanceState);
		// A non-root instance finishes and returns here, before setting the statics, registering
		// receivers or initialising SDKs. The m_Context and null checks elsewhere depend on this.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		m_Context = AppActivity.this;
		m_Intent = this.getIntent();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FMOD.init(this);

		m_NetworkReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(m_NetworkReceiver, filter);
		m_BatteryReceiver = new BatteryBroadcastReceiver();
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The battery broadcast is sticky, so registering delivers the current state at once and
		// the cached level is filled soon after start.
		registerReceiver(m_BatteryReceiver, batteryFilter);

		// AccountSdk goes first: its sdkInit builds the Google plugin from the activity stored by
		// setCurrentActivity.
		AccountSdk.setCurrentActivity(AppActivity.this);
		AccountSdk.sdkInit();
		Sdk.setCurrentActivity(AppActivity.this);
		Sdk.sdkInit();

		// Stops at the first missing permission and shows one request dialog; with the permissions
		// array empty, no dialog appears.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查运行时权限
			for (int i = 0; i < permissions.length; i++) {
				int permissionResult = ContextCompat.checkSelfPermission(this,
						permissions[i]);
				if (permissionResult != PackageManager.PERMISSION_GRANTED) {
					// 跳转系统申请权限界面
					showDialogTipUserRequestPermission();
					break;
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips forwarding when no root instance has set m_Context.
		if (m_Context != null) {
			Sdk.onResume();
			AccountSdk.onResume();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_Context != null) {
			Sdk.onPause();
			AccountSdk.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (m_Context != null) {
			AccountSdk.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		// FMOD is closed before the base class tears down, by the instance that opened it.
		if (m_Context == this) {
			FMOD.close();
		}
		super.onDestroy();
		// Only the instance held in m_Context tears down the SDKs; a finished non-root instance
		// leaves them to the root.
		if (m_Context == this) {
			AccountSdk.onDestroy();
			Sdk.onDestroy();
		}
		// The receivers are null in a non-root instance, which returns from onCreate before
		// creating them, so nothing is unregistered there.
		if (m_NetworkReceiver != null) {
			unregisterReceiver(m_NetworkReceiver);
		}
		if (m_BatteryReceiver != null) {
			unregisterReceiver(m_BatteryReceiver);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent rather than the one that
		// started the activity.
		setIntent(intent);
		m_Intent = intent;
		if (m_Context != null) {
			AccountSdk.onNewIntent(intent);
		}
	}

	private AlertDialog m_Dialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BloodWuLin", "onActivityResult, " + resultCode);
		// Code 9528 is the return from the app settings screen opened by goToAppSetting. A
		// still-missing permission reopens the settings dialog; when all are granted, that dialog
		// is closed and success is shown. Any other code goes to AccountSdk.
		if (requestCode == MY_PERMISSIONS_SETTINGS_CODE) {
			boolean isAllGranted = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 检查运行时权限
				for (int i = 0; i < permissions.length; i++) {
					int permissionResult = ContextCompat.checkSelfPermission(
							this, permissions[i]);
					if (permissionResult != PackageManager.PERMISSION_GRANTED) {
						showDialogTipUserGoToAppSetting();
						isAllGranted = false;
						break;
					}
				}
				if (isAllGranted) {
					// m_Dialog is set only by showDialogTipUserGoToAppSetting.
					if (m_Dialog != null && m_Dialog.isShowing()) {
						m_Dialog.dismiss();
						m_Dialog = null;
					}
					Toast.makeText(AppActivity.this,
							R.string.text_permissions_request_success,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			AccountSdk.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (m_Context != null) {
				AccountSdk.onKeyDown();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// 返回桌面
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		// Back sends the user to the home screen instead of finishing, so the task and game stay
		// alive in the background.
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}

	/**
	 * The two request codes must differ: 9527 tags the runtime prompt and 9528 the settings
	 * screen, so their results are told apart.
	 */
	private int MY_PERMISSIONS_SETTINGS_CODE = 9528;
	private int MY_PERMISSIONS_REQUEST_CODE = 9527;
	private String[] permissions = {};

	// 显示提示用户请求授权的dialog
	private void showDialogTipUserRequestPermission() {
		// Not cancelable, so the user must choose: open starts the system prompt, and cancel exits
		// the game.
		new AlertDialog.Builder(this)
				.setTitle(R.string.text_permissions_request_title)
				.setMessage(R.string.text_permissions_request_message)
				.setPositiveButton(R.string.text_permissions_open,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startRequestPermission(); // 请求权限
							}
						})
				.setNegativeButton(R.string.text_permissions_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exitGame();
							}
						}).setCancelable(false).show();
	}

	private void startRequestPermission() {
		ActivityCompat.requestPermissions(this, permissions,
				MY_PERMISSIONS_REQUEST_CODE);
	}

	// 权限判断和申请
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Here permissions is the parameter, not the field. Results are read in order:
				// each granted one shows a toast, and the first denied one decides and ends the
				// loop. Example: [granted, denied] shows one toast, then the settings dialog if
				// the user chose not to be asked again, or else exits.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						// 用户已经同意该权限
						Toast.makeText(
								this,
								R.string.text_permissions_request_success,
								Toast.LENGTH_SHORT).show();
					} else {
						if (!shouldShowRequestPermissionRationale(permissions[i])) {
							// 用户选择不在提示权限弹框, 引导用户到应用权限设置页面
							showDialogTipUserGoToAppSetting();
						} else {
							exitGame();
						}
						break;
					}
				}
			}
		}
	}

	// 引导用户到应用权限设置页面
	private void showDialogTipUserGoToAppSetting() {
		// Kept in m_Dialog so onActivityResult can close it once every permission is granted.
		m_Dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.text_permissions_request_title)
				.setMessage(R.string.text_permissions_request_setting)
				.setPositiveButton(R.string.text_permissions_open,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								goToAppSetting();
							}
						})
				.setNegativeButton(R.string.text_permissions_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exitGame();
							}
						}).setCancelable(false).show();
	}

	// 跳转到应用设置页面
	private void goToAppSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, MY_PERMISSIONS_SETTINGS_CODE);
	}
}
