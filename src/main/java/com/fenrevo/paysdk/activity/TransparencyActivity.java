/*
 * Hosts the SDK's login, account, binding and payment dialogs on a transparent screen. onCreate
 * records the running screen in the static instance field, and routeStartMode reads the "start"
 * intent extra to open the first dialog. Each show method builds its dialog only while its field
 * is null, most of them hand the builder to LoginManager2 first, and the shown dialog is stored
 * back in the field. The listener fields move between screens by calling dismissAllDialogs and
 * then another show method. pendingLoginInfo carries a finished login across the binding screens,
 * and the static connecting flag with its progress dialog blocks closing while a server call runs.
 */
package com.fenrevo.paysdk.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.fenrevo.open.FentezoSettings;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.GooglePayManager;
import com.fenrevo.paysdk.login.UserInfo;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.dialog.LoginAllDialog;
import com.fenrevo.paysdk.dialog.PaySelectDialog;
import com.fenrevo.paysdk.dialog.UserBindMailDialog;
import com.fenrevo.paysdk.dialog.UserBindNormalDialog;
import com.fenrevo.paysdk.dialog.UserChangePwdDialog;
import com.fenrevo.paysdk.dialog.UserFindPwdDialog;
import com.fenrevo.paysdk.dialog.UserFunctionDialog;
import com.fenrevo.paysdk.dialog.UserInfoDialog;
import com.fenrevo.paysdk.dialog.UserLoginDialog;
import com.fenrevo.paysdk.dialog.UserMail2FindAccountDialog;
import com.fenrevo.paysdk.dialog.UserQuickLoginDialog;
import com.fenrevo.paysdk.dialog.UserRegDialog;
import com.fenrevo.paysdk.dialog.YKBindChooseDialog;
import com.fenrevo.paysdk.dialog.YKBindLoginTipsDialog;
import com.fenrevo.paysdk.pay.PayRouter;
import com.fenrevo.paysdk.util.PayState;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.UserPrefs;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 透明的activity
 */
public class TransparencyActivity extends MCBaseActivity{

	/**
	 * Set in onCreate only after the PayState check passes, and cleared in onDestroy only while it
	 * still points at the closing screen; the static connecting-dialog helpers do nothing while it
	 * is null.
	 */
	public static TransparencyActivity instance;
	/**
	 * Each dialog field also acts as a guard: its show method returns without building while the
	 * field is non-null, and dismissAllDialogs nulls all fourteen so the next show call builds a
	 * new dialog.
	 */
	public UserLoginDialog userLoginDialog = null;
	public LoginAllDialog  loginAllDialog = null;
	private YKBindChooseDialog     ykBindChooseDialog = null;
	public UserBindNormalDialog userBindNormalDialog = null;
	public UserQuickLoginDialog userQuickLoginDialog = null;
	public UserRegDialog userRegDialog = null;
	public UserFunctionDialog userFunctionDialog = null;
	public UserInfoDialog userInfoDialog = null;
	public UserBindMailDialog userBindMailDialog = null;
	public UserChangePwdDialog userChangePwdDialog = null;
	public PaySelectDialog paySelectDialog = null;
	public UserFindPwdDialog userFindPwdDialog = null;
	public UserMail2FindAccountDialog userMail2FindAccountDialog = null;//通过邮箱找回账号对话框
	public YKBindLoginTipsDialog ykBindLoginTipsDialog = null;
	
	/**
	 * Holds a completed login while the binding tips or binding screens are open; the cancel and
	 * back handlers pass it to LoginManager2.onLoginFinish once and null it, so a later tap takes
	 * the other branch.
	 */
	public UserLoginInfo pendingLoginInfo = null;
	/**
	 * Created and shown only by showConnectingDialog; while it is showing, tryFinish refuses to
	 * close the screen.
	 */
	private ProgressDialog progressDialog;
	/** Set by showConnectingDialog and cleared by dismissConnectingDialog, on any thread. */
	private static volatile boolean connecting;
	
	/**
	 * Close button for the login, registration, quick login and pay screens; it goes through
	 * tryFinish so the screen stays open while the connecting dialog is up.
	 */
	View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tryFinish();
		}

	};
	
	/**
	 * Back button of the account login dialog, returning to the combined login dialog.
	 */
	View.OnClickListener loginAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissAllDialogs();
			showLoginAllDialog();	
		}
	};
	
	/**
	 * Given to the combined login dialog to switch to the account login form.
	 */
	View.OnClickListener userLoginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissAllDialogs();
			showUserLoginDialog();		
		}
	};
	
	/**
	 * Given to the binding choice dialog to open the form that binds the source account.
	 */
	View.OnClickListener bindNormalClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissAllDialogs();
			showUserBindNormalDialog();
		}
	};
	
	//用户信息button
	View.OnClickListener userInfoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissAllDialogs();
			showUserInfoDialog();
		}
	};
	
	//一卡通帐号绑定
	View.OnClickListener ykBindChooseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissAllDialogs();
			showYKBindChooseDialog();
		}
	};
	
	//绑定邮箱
	View.OnClickListener bindMailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissAllDialogs();
			showBindMailDialog();
		}
	};
	
	//修改密码
	View.OnClickListener changePwdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissAllDialogs();
			showChangePwdDialog(1);
		}
	};	
	
	//绑定、提示对话框上面的叉，点击直接取消绑定>进入后续流程
	View.OnClickListener ykBindCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//说明是登录完成接着就叉掉了
			if(pendingLoginInfo != null){
				LoginManager2.getInstance().onLoginFinish(pendingLoginInfo);
				pendingLoginInfo = null;
			}else{
				tryFinish();
			}
		}
	};

	
	/**
	 * Returns true, so the key is consumed by this handler and the combined login dialog is
	 * rebuilt in place of the current one.
	 */
	DialogInterface.OnKeyListener loginAllKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			dismissAllDialogs();
			showLoginAllDialog();
			return true;
		}
		
	};

	/**
	 * Returns false, so the dialog still gets the key after tryFinish has run.
	 */
	DialogInterface.OnKeyListener closeKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			tryFinish();
			return false;
		}
	};
	
	/**
	 * Same behaviour as closeKeyListener; given to the pay selection and function list dialogs.
	 */
	DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			tryFinish();
			return false;
		}
	};
		
	//绑定帐户或提示一卡通流程dialog back到function dialog
	DialogInterface.OnKeyListener ykBindBackKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			//说明是登录完成接着back掉了
			if(pendingLoginInfo != null){
				LoginManager2.getInstance().onLoginFinish(pendingLoginInfo);
				pendingLoginInfo = null;
			}else{
				// With no pending login, back leads to the user function list.
				dismissAllDialogs();
				showUserFunctionDialog();
			}
			return false;
		}
	};
	
	//旧账号登录
	DialogInterface.OnKeyListener userLoginKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns false after swapping to the account login dialog, leaving the key to the
			// dialog as well.
			dismissAllDialogs();
			showUserLoginDialog();
			return false;
		}
	};


	/**
	 * Back button of the registration dialog.
	 */
	View.OnClickListener loginSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissAllDialogs();
			showUserLoginDialog();
		}
	};
	
	/**
	 * Click counterpart of ykBindBackKeyListener, given as the back button of the binding choice,
	 * user info and mail binding dialogs and as the logged-in back button of the change-password
	 * dialog.
	 */
	View.OnClickListener bindBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			if(pendingLoginInfo != null){
				LoginManager2.getInstance().onLoginFinish(pendingLoginInfo);
				pendingLoginInfo = null;
			}else{
				dismissAllDialogs();
				showUserFunctionDialog();
			}
			
		}
	};
	
	//显示登录对话框
	public void showUserLoginDialog(){
		// Prefills the form from the first entry of the recent-user list; with a null or empty
		// list both fields stay empty strings.
		LinkedList<UserInfo> recentUsers = UserPrefs.getRecentUsers(this);
		String account = "";
		String password = "";
		if(recentUsers != null && recentUsers.size() != 0){
			UserInfo userInfo = recentUsers.getFirst();
			account = userInfo.getAccount();
			password = userInfo.getPassword();
		}
		if(userLoginDialog == null){
			UserLoginDialog.Builder builder = new UserLoginDialog.Builder();
			builder
			.setAccount(account)
			.setPassword(password)
			.setCloseListener(closeClickListener)
			.setBackListener(loginAllClickListener)
			.setKeyListener(loginAllKeyListener)
			.setForgetPasswordListener(findPwdClickListener)
			.setRegisterListener(regClickListener);
			// LoginManager2 receives the builder before show is called on it.
			LoginManager2.getInstance().attachUserLoginDialog(builder);
			userLoginDialog = builder.show(this, getFragmentManager());
		}
	}
	
	
	/**
	 * Does not clear the dialog references first, so userLoginDialog stays set while the
	 * find-password dialog opens, and a repeat tap does nothing while userFindPwdDialog is set.
	 */
	View.OnClickListener findPwdClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showFindPwdDialog();
		}
	};
	
	//注册按钮
	View.OnClickListener regClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 dismissAllDialogs();
			 showRegDialog();
		}
	};
	
	//快速登录切换账号
	View.OnClickListener quickLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 dismissAllDialogs();
			 showLoginAllDialog();
		}
	};
	

	//显示一卡通绑定对话框
	public void showYKBindChooseDialog(){
		if(ykBindChooseDialog == null){
			YKBindChooseDialog.YKBindChooseBuilder builder = new YKBindChooseDialog.YKBindChooseBuilder();
			builder
			.setKeyListener(ykBindBackKeyListener)
			.setCloseListener(ykBindCancelListener)
			.setBackListener(bindBackListener)
			.setYkBindListener(bindNormalClickListener);
			// LoginManager2 receives the builder before the dialog is shown.
			LoginManager2.getInstance().attachBindChooseDialog(builder);
			ykBindChooseDialog = builder.show(this, getFragmentManager());
		}
	}

	//显示最后的提示信息
	public void showYKBindLoginTipsDialog(UserLoginInfo userLoginInfo){
		// Only a call made while no tips dialog is open records userLoginInfo; a call while the
		// field is set is ignored and keeps the earlier pending login.
		if(ykBindLoginTipsDialog == null){
			pendingLoginInfo = userLoginInfo;
			final LoginManager2 loginManager = LoginManager2.getInstance();
			YKBindLoginTipsDialog.Builder builder = new YKBindLoginTipsDialog.Builder();
			builder
			.setBindListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showYKBindChooseDialog();
				}
			})
			.setLoginListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The null check makes a repeat tap after the login has finished do nothing.
					if(null != pendingLoginInfo){
						loginManager.onLoginFinish(pendingLoginInfo);
						pendingLoginInfo = null;
					}
				}
			});
			ykBindLoginTipsDialog = builder.show(this, getFragmentManager());
		}
	}
	
	//一卡通绑定源帐户.
	public void showUserBindNormalDialog(){
		if(userBindNormalDialog == null){
			UserBindNormalDialog.Builder builder = new UserBindNormalDialog.Builder();
			// Back button and key both return to the binding choice; the key handler returns false
			// so the dialog also sees the key.
			builder.setBackListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissAllDialogs();
					showYKBindChooseDialog();
				}
			})
			.setKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dismissAllDialogs();
					showYKBindChooseDialog();
					return false;
				}
			})
			.setCloseListener(ykBindCancelListener);
			LoginManager2.getInstance().attachBindNormalDialog(builder);
			userBindNormalDialog = builder.show(this, getFragmentManager());
		}
	}
						
	//快速登录.
	public void showQuickLoginDialog(){
		// Change account goes to the combined login dialog and close goes through tryFinish.
		if(userQuickLoginDialog == null){
			UserQuickLoginDialog.UserQuickLoginDialogBuilder builder = new UserQuickLoginDialog.UserQuickLoginDialogBuilder();
			builder
			.setChangeAccountListener(quickLoginClickListener)
			.setCloseListener(closeClickListener);
			LoginManager2.getInstance().attachQuickLoginDialog(builder);
			userQuickLoginDialog = builder.show(this, getFragmentManager());
		}
	}
	
	//注册菜单
		public void showRegDialog(){
			if(userRegDialog == null){
				UserRegDialog.UserRegBuilder builder = new UserRegDialog.UserRegBuilder();
				builder
				.setBackListener(loginSwitchListener)
				.setKeyListener(userLoginKeyListener)
				.setCloseListener(closeClickListener);
				LoginManager2.getInstance().attachRegDialog(builder);
				userRegDialog = builder.show(this, getFragmentManager());
			}
		}
		
		//清空所有dialog的引用
		public void dismissAllDialogs(){
			// Only the references are dropped; nothing is called on the dialog objects themselves.
			userLoginDialog = null;
			loginAllDialog = null;
			ykBindChooseDialog = null;
			userQuickLoginDialog = null;
			userRegDialog = null;
			userFunctionDialog = null;
			userInfoDialog = null;
			userBindNormalDialog = null;
			userBindMailDialog = null;
			userChangePwdDialog = null;
			paySelectDialog = null;
			userFindPwdDialog = null;
			userMail2FindAccountDialog = null;
			ykBindLoginTipsDialog = null;
		}
	
	//展示登录框全部界面
	public void showLoginAllDialog(){
		if(loginAllDialog == null){
			LoginAllDialog.Builder builder = new LoginAllDialog.Builder()
			.setCloseListener(closeClickListener)
			.setKeyListener(closeKeyListener)
			.setUserLoginListener(userLoginClickListener);
			LoginManager2.getInstance().attachLoginAllDialog(builder);
			loginAllDialog = builder.show(this, getFragmentManager());
		}
	}
	
	//展示poppay全部界面
		public void showPaySelectDialog(){
			// The activity intent is passed so the order extras reach the selection dialog; unlike
			// most dialogs, its builder is not handed to LoginManager2.
			if(paySelectDialog == null){
				PaySelectDialog.Builder builder = new PaySelectDialog.Builder()
				.setClickListener(closeClickListener)
				.setKeyListener(backKeyListener)
				.setIntent(getIntent());
				paySelectDialog = builder.show(this, getFragmentManager());
			}
		}
	
	//用户信息界面显示
	public void showUserInfoDialog(){
		if(userInfoDialog == null){
			UserInfoDialog.UserInfoBuilder builder = new UserInfoDialog.UserInfoBuilder();
			// Close, key and back all use the pending-login handlers, so this screen can finish a
			// login left pending by the tips dialog.
			builder.setCloseListener(ykBindCancelListener)
				   .setKeyListener(ykBindBackKeyListener)
				   .setBackListener(bindBackListener);
				
			LoginManager2.getInstance().attachUserInfoDialog(builder);
			userInfoDialog = builder.show(this, getFragmentManager());
		}
	}



	//显示用于找回密码的对话框
	public void showFindPwdDialog() {
		if(userFindPwdDialog == null) {
			UserFindPwdDialog.Builder builder = new UserFindPwdDialog.Builder();

			builder.setKeyListener(ykBindBackKeyListener)
					.setCloseListener(ykBindCancelListener)
					.setBackListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAllDialogs();
							showUserLoginDialog();
						}
					})
					.setFindPwdListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAllDialogs();
							// The find-password route opens the change-password dialog with type
							// 2, while the function list route passes 1.
							showChangePwdDialog(2);
						}
					})
					.setFindAccountListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAllDialogs();
							showMail2FindAccountDialog();
						}
					});
			userFindPwdDialog = builder.show(this, getFragmentManager());
		}
	}
	
	//用户功能列表界面显示
	public void showUserFunctionDialog(){
		if(userFunctionDialog == null){
			UserFunctionDialog.Builder builder = new UserFunctionDialog.Builder();
			builder.setCloseListener(ykBindCancelListener)
				   .setKeyListener(backKeyListener)
				   .setAccountInfoListener(userInfoClickListener)
				   .setBindListener(ykBindChooseClickListener)
				   .setSecListener(bindMailClickListener)
				   .setChangePwdListener(changePwdClickListener);
				
			LoginManager2.getInstance().attachFunctionDialog(builder);
			userFunctionDialog = builder.show(this, getFragmentManager());
		}
	}
	
	//通过邮箱找回账号
	public void showMail2FindAccountDialog(){
		if(userMail2FindAccountDialog == null){
			UserMail2FindAccountDialog.UserMail2FindAccountDialogBuilder builder = new UserMail2FindAccountDialog.UserMail2FindAccountDialogBuilder();
			// Returns true, consuming the key after returning to the find-password dialog.
			builder.setKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dismissAllDialogs();
					showFindPwdDialog();
					return true;
				}
			})
					.setBackListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAllDialogs();
					showFindPwdDialog();
				}
			})
			.setCloseListener(ykBindCancelListener);
				
			LoginManager2.getInstance().attachMail2FindAccountDialog(builder);
			userMail2FindAccountDialog = builder.show(this, getFragmentManager());
		}
	}
	
	//绑定邮箱界面
	public void showBindMailDialog(){
		if(userBindMailDialog == null){
			UserBindMailDialog.Builder builder = new UserBindMailDialog.Builder();
			builder.setKeyListener(ykBindBackKeyListener)
				   .setBackListener(bindBackListener)
				   .setCloseListener(ykBindCancelListener);
				
			LoginManager2.getInstance().attachBindMailDialog(builder);
			userBindMailDialog = builder.show(this, getFragmentManager());
		}
	}
	
	//修改密码框
	public void showChangePwdDialog(int type){
		// Both the logged-in and logged-out back handlers are supplied; type is passed to the
		// builder through setUserType.
		if(userChangePwdDialog == null){
			UserChangePwdDialog.Builder builder = new UserChangePwdDialog.Builder();
			builder
			.setLoggedInKeyListener(ykBindBackKeyListener)
			.setKeyListener(userLoginKeyListener)
			.setLoggedInBackListener(bindBackListener)
			.setBackListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both routes into this dialog cleared every reference first, so
					// userFindPwdDialog is null here and the find-password dialog is built again.
					showFindPwdDialog();
				}
			})
			.setCloseListener(ykBindCancelListener).setUserType(type);
			LoginManager2.getInstance().attachChangePwdDialog(builder);
			userChangePwdDialog = builder.show(this, getFragmentManager());
		}
	}
	
	
	/**
	 * Sets connecting before posting, so a dismissConnectingDialog that runs before the posted
	 * task makes it skip; with no screen it returns without doing anything.
	 */
	public static void showConnectingDialog(){
		if (TransparencyActivity.instance == null) return;
		connecting = true;
		TransparencyActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// By the time a posted show runs, the activity may be gone or the request answered.
				if (instance == null || !connecting) return;
				// A dialog already showing is kept, so repeated calls still show a single dialog.
				if(instance.progressDialog != null && instance.progressDialog.isShowing()){
					return;
					
				}
				instance.progressDialog = new ProgressDialog(TransparencyActivity.instance);
				// Consumes every key, so back cannot close it and only dismissConnectingDialog or
				// onDestroy removes it.
				instance.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				instance.progressDialog.setMessage("Server connection...");
				instance.progressDialog.show();	
				
			}
		});
	}
	
	/**
	 * Clears the flag first so a show still queued on the UI thread skips; only a dialog that is
	 * currently showing is dismissed and dropped.
	 */
	public static void dismissConnectingDialog(){
		connecting = false;
		if (TransparencyActivity.instance != null) {
			if(instance.progressDialog != null && instance.progressDialog.isShowing()){
				instance.progressDialog.dismiss();
				instance.progressDialog = null;
			}
		}
	}
	
	/**
	 * 功能路由，根据传入的功能参数执行不同的动作
	 */
	private void routeStartMode(){
		Intent intent = getIntent();
		// Defaults to MCH_OPEN_LOGIN when no start extra is given; a value matching none of the
		// four branches opens no dialog.
		int startMode = intent.getIntExtra("start", Constant.MCH_OPEN_LOGIN);
		if(startMode == Constant.MCH_OPEN_ALL_LOGIN){
			showLoginAllDialog();
		}else if(startMode == Constant.MCH_OPEN_QUICK_LOGIN){
			showQuickLoginDialog();
		}else if(startMode == Constant.MCH_OPEN_USER_CENTER){
			showUserFunctionDialog();
		}else if(startMode == Constant.MCH_OPEN_PAY){
			JSONArray list = FentezoSettings.getInstance().getPayShowList(this);
			
			// With exactly one pay code the order is placed directly, with no selection dialog:
			// list.getString(0) is converted by toPayTypeCode and the OrderInfo is built from the
			// intent extras.
			if(list.length() == 1){
				try {
					String payCode = list.getString(0);
					OrderInfo orderInfo = new OrderInfo(intent.getExtras());
					boolean placeFlag = PayRouter.getInstance().placeOrder(this, PayRouter.getInstance().toPayTypeCode(payCode), orderInfo);
					// A false result shows the message to the user and reports failure code -1
					// with the pay code in its text.
					if(!placeFlag){
						String payErrorInfo = "支付相关设置异常,"+payCode+"无法分析";
						UiUtil.showMessage(this, payErrorInfo);
						PayRouter.getInstance().notifyPayFailure(-1, payErrorInfo);
					}
					// Leaves the method after one attempt; the JSONException path instead reports
					// failure and falls through to the end of the method.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					PayRouter.getInstance().notifyPayFailure(-1, "支付相关设置异常,请检测hcplaysettings.json");
				}
			}else if(list.length() > 1){
				showPaySelectDialog();
			}else{
				PayRouter.getInstance().notifyPayFailure(-1, "没有支付相关设置,请检测hcplaysettings.json");
			}
		}
	}
	
	//尝试关闭当前界面
	public void tryFinish(){
		// While the connecting dialog is up the request is ignored, with no callback, so the
		// screen cannot be left mid-call.
		if(progressDialog != null && progressDialog.isShowing()){
			return;
		}
		dismissAllDialogs();
		// Skips finish when the screen is already finishing, since several close handlers can
		// reach this method.
		if(!isFinishing()){
			finish();
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to GooglePayManager after super, whatever the request code.
		GooglePayManager.handleActivityResult(requestCode, resultCode, data);
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialogs are not restored: they hold their listeners only in memory, and
		// routeStartMode below shows the screen's dialog again with them.
		super.onCreate(null);
		// A PayState code of -1 closes the screen before instance is set or any dialog is shown.
		if(PayState.getInstance().getCode() == -1){
			finish();
			return;
		}
		// Called before any content is added to the window, which requestWindowFeature requires;
		// the dialogs are shown through the fragment manager.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before routeStartMode so showConnectingDialog and dismissConnectingDialog act on
		// this screen from the first dialog on.
		instance = this;
		routeStartMode();
	}
	
	

	@Override
	protected void onDestroy() {
		// Cleared first so that static helpers called during teardown find no activity, unless a
		// newer screen has already taken its place. The progress dialog is dismissed here
		// because it belongs to this activity's window.
		if (instance == this) {
			instance = null;
		}
		// Dismissed whether or not it is showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	

	/**
	 * These lifecycle overrides only call super.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
