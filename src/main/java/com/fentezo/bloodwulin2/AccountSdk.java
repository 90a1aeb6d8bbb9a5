/*
 * Forwards the game's account, payment, user-center and store-review requests to the SDK
 * singleton. Most requests are posted to the UI thread through AppActivity.m_Context, so the
 * public methods return before the work is done. setCurrentActivity must run first: it stores the
 * activity used by later calls, initialises the SDK and registers the login, pay and logout
 * callbacks. sdkInit then builds the Google plugin from that activity. Login results reach native
 * code on the GL thread, and payment results go to Sdk.onFacaiCallback.
 */
package com.fentezo.bloodwulin2;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fenrevo.open.GooglePlugin;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.open.UserLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the game and the Fentezo SDK. All state is static, so it serves one
 * activity at a time, and SDK results come back through the three callback objects below.
 */
public class AccountSdk {
	private static final String TAG = "GameAccountSdk";
	/**
	 * Set only by setCurrentActivity; the SDK calls, toasts and GL posts in this class use it, so
	 * it must be set before those methods run.
	 */
	private static AppActivity _gameActivity = null;
	private static int _serverId, _moneyType;
	private static String _orderId = "", _roleId = "", _productId = "",
			_productName = "";
	private static float _amount;
	/**
	 * Stays null until sdkInit runs; goToComment checks for that and does nothing while it is
	 * null.
	 */
	protected static GooglePlugin mGooglePlugin;
	static String[] testProductList = { "test_unmanaged_product11" };

	public static void setCurrentActivity(AppActivity activity) {
		Log.d(TAG, "setCurrentActivity calling...");
		_gameActivity = activity;
		FentezoApiFactory hcapi = FentezoApiFactory.getInstance();

		hcapi.init(_gameActivity, false);

		// The callbacks are registered on the same singleton that serves every later call, so
		// results of logins, payments and logouts started here arrive in the objects at the end of
		// this class.
		hcapi.initLoginCallback(loginCallback);
		hcapi.initPayCallback(payCallback);
		hcapi.initLogoutCallback(logoutCallback);
	}

	public static void onDestroy() {
		FentezoApiFactory.getInstance().onDestroy();
	}

	public static void onResume() {
		AppEventsLogger.activateApp(_gameActivity);
		FentezoApiFactory.getInstance().onResume(_gameActivity);
	}

	public static void onStop() {
		FentezoApiFactory.getInstance().onStop(_gameActivity);
	}

	public static void onPause() {
		FentezoApiFactory.getInstance().onPause(_gameActivity);
	}

	public static void onNewIntent(Intent intent) {
		Log.d("DEBUG_MSG", "onNewIntent");
	}

	public static void sdkInit() {
		// Built from _gameActivity, so this must follow setCurrentActivity, as
		// AppActivity.onCreate does.
		mGooglePlugin = new GooglePlugin(_gameActivity);

		Log.d(TAG, "sdkInit calling...");
	}

	public static void sdkAutoLogin() {
		Log.d(TAG, "sdkAutoLogin calling...");

		AppActivity.m_Context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FentezoApiFactory.getInstance().autologin(_gameActivity, false);
			}
		});
	}

	public static void sdkLogin() {
		Log.d(TAG, "SdkLogin calling...");

		AppActivity.m_Context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FentezoApiFactory.getInstance().startLogin(_gameActivity);
			}
		});
	}

	public static String sdkGetUDID() {
		Log.d(TAG, "sdkGetUDID calling...");

		// Unlike the login calls, this runs on the caller's thread and returns the device id
		// directly.
		return DeviceInfo.getDeviceId();
	}

	public static void sdkLogout() {
		Log.d(TAG, "sdkLogout calling...");

		AppActivity.m_Context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The login state is read when the runnable runs, not when sdkLogout is called;
				// when not logged in, only a short toast is shown.
				if (FentezoApiFactory.getInstance().isLogin()) {
					FentezoApiFactory.getInstance().logout(_gameActivity);
				} else {
					Toast.makeText(_gameActivity, "还没有登录", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	public static void onKeyDown() {

	}

	public static void sdkShowToolBar(boolean show) {
		Log.d(TAG, "sdkShowToolBar calling...");

		AppActivity.m_Context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * The product id sent to the SDK is read from the callbackInfo JSON, not taken from the
	 * productDesc argument. The fields are stored before the UI-thread post.
	 */
	public static void sdkFacai(final int moneyType, final int serverId,
			final String roleId, int level, String roleName, int vipLevel,
			float amount, final String callbackInfo,
			final String gameOrderId, final String productName, String productDesc) {
		Log.d(TAG, "sdkFacai calling...");

		// Of the arguments, only productName, gameOrderId and callbackInfo reach the order sent to
		// the SDK; serverId, moneyType, roleId and amount are kept in the static fields.
		_serverId = serverId;
		_moneyType = moneyType;
		_orderId = gameOrderId;
		_roleId = roleId;
		_productName = productName;
		_amount = amount;

		AppActivity.m_Context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String productId = "";
				// Example: callbackInfo {"productId":"gem_10"} gives gem_10; text that is not
				// JSON, or JSON without a productId key, makes the parser throw and the fixed
				// fallback id is used instead.
				try {
					JSONObject obj = new JSONObject(callbackInfo);
					productId = obj.getString("productId");
				} catch (JSONException e) {
					e.printStackTrace();
					productId = "com.txjhl.60";
				}

				// When not logged in, no order reaches the SDK and only a toast is shown.
				if (FentezoApiFactory.getInstance().isLogin()) {
					OrderInfo info = new OrderInfo();
					info.setProductName(productName);
					info.setGameOrderId(gameOrderId);
					info.setCallbackInfo(callbackInfo);
					info.setProductId(productId);
					FentezoApiFactory.getInstance().showPay(_gameActivity, info);
				} else {
					Toast.makeText(_gameActivity, "还没有登录", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	public static void sdkExtend(final int type, final String msg) {
		Log.d(TAG, "sdkExtend " + msg);

		// Type 13 posts an empty runnable, 14 shows the exit dialog on the UI thread, and 16 opens
		// the user center if logged in; any other type is only logged.
		if (type == 13) {
			AppActivity.m_Context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		} else if (type == 14) {
			AppActivity.m_Context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AppActivity.exitGameDialog();
				}
			});
		} else if (type == 16) {
			AppActivity.m_Context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (FentezoApiFactory.getInstance().isLogin()) {
						FentezoApiFactory.getInstance()
								.showUserCenter(_gameActivity);
					} else {
						Toast.makeText(_gameActivity, "还没有登录",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	}

	public static void initIAP(final String productList, int money) {
		AppActivity.m_Context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FentezoApiFactory.getInstance().initProductList(productList);
			}
		});
	}

	public static void buyItem(final String id, final int state,
			final String cbstr) {
	}

	public static void getProductList() {

	}

	protected static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		android.util.Log.d(TAG, "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);

		// Returns true for every request after logging it; AppActivity does not use the return
		// value.
		return true;
	}

	public static void goToComment() {
		AppActivity.m_Context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mGooglePlugin != null) {
					// The listener only logs, whether the review task succeeded or failed.
					mGooglePlugin.goToComment(_gameActivity, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							Log.d(TAG, "goToComment finished");
						}
					});
				}
			}
		});
	}

	// ===============native method
	private static native void nativeOnAccountSDKLogin(String openId,
			String token, String userTokenTime, String ext);

	private static native void nativeOnAccountSDKLogout();

	private static UserLoginInfo.LoginCallback loginCallback = new UserLoginInfo.LoginCallback() {
		@Override
		public void onFinish(UserLoginInfo info) {
			int code = info.getErrCode();
			// Code -1 shows the SDK's error message, 1 sends the open id and token to native code,
			// and any other code is ignored.
			switch (code) {
			case -1:
				Log.d(TAG, "登录失败:" + info.getErrMsg());
				Toast.makeText(_gameActivity, "登录失败:" + info.getErrMsg(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 登录成功
				// 获取用户id
				final String openid = info.getOpenId();
				final String token = info.getToken();
				Log.d(TAG, "登录成功, 用户id:" + openid);

				// Native login handling runs on the GL thread through this post; the time and
				// extension arguments are always empty strings.
				_gameActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "callback login notification to C++");
						nativeOnAccountSDKLogin(openid, token, "", "");
					}
				});

				break;
			default:
				break;
			}
		}
	};

	private static OrderInfo.PayCallback payCallback = new OrderInfo.PayCallback() {
		@Override
		public void payFailure(int errcode, String msg) {
			// Failure shows the code and message, then reports false; success reports true;
			// neither passes order details to Sdk.
			Toast.makeText(_gameActivity, "支付失败:" + errcode + " msg:" + msg,
					Toast.LENGTH_SHORT).show();
			Sdk.onFacaiCallback(false);
		}

		@Override
		public void paySucess() {
			Sdk.onFacaiCallback(true);
		}
	};

	/**
	 * code and msg are ignored. Logout reaches native code as a login call with four empty
	 * strings, and the login screen is then shown again.
	 */
	private static UserLoginInfo.LogoutCallback logoutCallback = new UserLoginInfo.LogoutCallback() {

		@Override
		public void logoutResult(int code, int msg) {
			
			Log.d(TAG, "logoutCallback");
			
			_gameActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "logoutCallback2");
					nativeOnAccountSDKLogin("", "", "", "");
				}
			});
			
			// Called right away on the callback's thread and not ordered after the GL post above,
			// so the native reset and the new login screen have no fixed order.
			FentezoApiFactory.getInstance().startLogin(_gameActivity);
		}
	};
}
