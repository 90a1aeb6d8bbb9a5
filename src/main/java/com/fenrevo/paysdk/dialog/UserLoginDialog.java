/*
 * Shows a login dialog with account and password fields, a drop-down of recently used accounts,
 * and optional third-party login buttons. A Builder collects listeners and a prefilled account and
 * password, then adds the dialog to a FragmentManager. The Builder's Bundle becomes the fragment
 * arguments, and the Builder itself becomes the dialog's callback holder. onCreateView wires every
 * control, and its click handlers read listeners from that holder at click time. The
 * recent-account list is reloaded from UserPrefs each time the switch area is clicked. The popup's
 * item and delete handlers index into that same list by position.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.login.UserInfo;
import com.fenrevo.paysdk.callback.IntCallback;
import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.InputFieldBinder;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.UserPrefs;
import com.fenrevo.paysdk.view.AccountPopup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UserLoginDialog
  extends BaseDialog
{
  private com.fenrevo.paysdk.view.AccountPopup accountPopup;
  ImageView eyeIcon;
  RelativeLayout clearPasswordButton;
  RelativeLayout eyeButton;
  /**
   * Reloaded from UserPrefs on each switch-area click. The popup rows and the positions passed to
   * the item and delete handlers refer to this list, so it must not be replaced while a popup
   * built from it is showing.
   */
  private LinkedList<UserInfo> accountList;
  /**
   * Set only through Builder.createDialog. Every button handler and bindThirdPartyLogin
   * dereference it without a null check, so a dialog built with the bare constructor fails on the
   * first click.
   */
  private Builder callbacks;
  RelativeLayout clearAccountButton;
  EditText accountInput;
  EditText passwordInput;
  private ImageView accountSwitchIcon;
  /**
   * True while the drop-down is considered closed. It is flipped by the switch-area click and
   * reset to true by popupDismissListener, and the arrow icon follows it.
   */
  private boolean accountListCollapsed = true;
  private final AdapterView.OnItemClickListener accountItemClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The popup is dismissed before the empty check, so a click on an empty list still closes
      // it.
      UserLoginDialog.this.accountPopup.dismiss();
      if ((UserLoginDialog.this.accountList == null) || (UserLoginDialog.this.accountList.size() == 0)) {
        return;
      }
      // Both fields are filled from the same entry, so choosing a row replaces any password typed
      // so far with the stored one.
      UserLoginDialog.this.accountInput.setText(UserLoginDialog.this.accountList.get(position).getAccount());
      UserLoginDialog.this.passwordInput.setText(UserLoginDialog.this.accountList.get(position).getPassword());
    }
  };
  /**
   * Dismissal can also happen outside the toggle, for example by a row click or a delete.
   * Resetting the flag and arrow here keeps the next switch-area click opening the popup instead
   * of only flipping the icon.
   */
  private final PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener()
  {
    public void onDismiss()
    {
      UserLoginDialog.this.accountListCollapsed = true;
      UserLoginDialog.this.accountSwitchIcon.setImageResource(ResourceUtil.getDrawableId(UserLoginDialog.this.context, "mch_account_down"));
    }
  };
  /**
   * Fired by the popup's delete control with a row position. The delete happens only after the
   * user confirms in a second dialog, whose strings come from the context held by
   * FentezoApiFactory rather than the dialog's own context.
   */
  private final IntCallback deleteAccountListener = new IntCallback()
  {
    @Override
    public void onResult(final int position)
    {
      Context ctx = FentezoApiFactory.getInstance().getContext();
      String title = ctx.getString(ResourceUtil.getResourceId(ctx, "string", "tips"));
      String text = ctx.getString(ResourceUtil.getResourceId(ctx, "string", "tips_2_del_account"));
      String submit = ctx.getString(ResourceUtil.getResourceId(ctx, "string", "BTN_OK"));
      String cancel = ctx.getString(ResourceUtil.getResourceId(ctx, "string", "btn_cancel"));
      DialogHelper.createExitDialog(UserLoginDialog.this.context, title, text, UserLoginDialog.this.context, submit, cancel, new View.OnClickListener()
      {
        public void onClick(View v)
        {
          if ((UserLoginDialog.this.accountList == null) || (UserLoginDialog.this.accountList.size() == 0)) {
            return;
          }
          String account = UserLoginDialog.this.accountInput.getText().toString().trim();
          // The in-memory list and the input fields change only when the row being deleted is the
          // account currently typed. After a removal the fields move to the new first entry, or
          // are cleared when none remain.
          if (account.equals(UserLoginDialog.this.accountList.get(position).getAccount())) {
            UserLoginDialog.this.accountList.remove(position);
            if (UserLoginDialog.this.accountList.size() > 0)
            {
              UserLoginDialog.this.accountInput.setText(UserLoginDialog.this.accountList.get(0).getAccount());
              UserLoginDialog.this.passwordInput.setText(UserLoginDialog.this.accountList.get(0).getPassword());
            }
            else
            {
              UserLoginDialog.this.accountInput.setText("");
              UserLoginDialog.this.passwordInput.setText("");
            }
          }
          UserLoginDialog.this.accountPopup.dismiss();
          // The stored entry at this position is removed whether or not the typed account matched,
          // so storage and the in-memory list can differ until the next switch-area click reloads
          // the list.
          UserPrefs.removeRecentUser(UserLoginDialog.this.context, position);
        }
      }).show();
    }
  };
  
  public UserLoginDialog() {}
  
  /**
   * hasFocus drives only the frame's pressed state. The icon is set to the same off drawable in
   * both cases.
   */
  private void updateAccountFocus(View view, boolean hasFocus)
  {
    RelativeLayout accountLayout = view.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_edit_acc_frame"));
    ImageView icon = view.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_icon"));
    accountLayout.setPressed(hasFocus);
    icon.setImageResource(ResourceUtil.getResourceId(this.context, "drawable", "hcicon_user_off"));
  }
  
  private void setCallbacks(Builder builder)
  {
    this.callbacks = builder;
  }
  
  private void updatePasswordFocus(View view, boolean hasFocus)
  {
    RelativeLayout pwdLayout = view.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_edit_pwd_frame"));
    ImageView pwdIcon = view.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_pwd_icon"));
    pwdLayout.setPressed(hasFocus);
    pwdIcon.setImageResource(ResourceUtil.getResourceId(this.context, "drawable", "hcicon_lock_off"));
  }
  
  /**
   * Sizes the dialog from the display's shorter side so it keeps the same proportions in portrait
   * and landscape.
   */
  @Override
  protected void adjustWindowSize()
  {
    Window window = getDialog().getWindow();
    assert window != null;
    WindowManager wm = window.getWindowManager();
    Point size = new Point();
    wm.getDefaultDisplay().getSize(size);
    int width = size.x;
    int height = size.y;
    // Both dimensions are scaled from the shorter screen side
    double shortSide;
    // For example, on a 1920×1080 screen the short side is 1080, so the width is (int)(1080 ×
    // 0.87962963) = 950 and the height is (int)(1080 × 0.840740741) = 908.
    if (width >= height) {
      shortSide = height;
      window.getAttributes().width = ((int)(shortSide * 0.87962963D));
    } else {
      shortSide = width;
      window.getAttributes().width = ((int)(shortSide * 0.87962963D));
    }
    window.getAttributes().height = ((int)(shortSide * 0.840740741D));
    window.setGravity(Gravity.CENTER);
  }
  
  /**
   * Button i+1 (ids btn_mc_3rd_1 and btn_mc_3rd_2) is shown only when its entry in
   * thirdLoginSwitches is true. Otherwise it is set to GONE.
   */
  public void bindThirdPartyLogin(View rootView)
  {
    Map<Integer, Boolean> thirdLoginSwitches = new HashMap();
    // Button 1 depends on the Facebook SDK being initialized by the time the view is created.
    // Button 2 is always enabled.
    if (FacebookSdk.isInitialized()) {
      thirdLoginSwitches.put(Integer.valueOf(1), Boolean.valueOf(true));
    } else {
      AppLog.logWarn(UserLoginDialog.class.getSimpleName(), "faceboock init failed");
    }
    thirdLoginSwitches.put(Integer.valueOf(2), Boolean.valueOf(true));
    
    // Button index -> channel key used to look up the third-party listener
    final Map<Integer, String> channelNames = new HashMap();
    channelNames.put(Integer.valueOf(2), "gp");
    channelNames.put(Integer.valueOf(1), "fb");
    
    // The loop bound must match the number of btn_mc_3rd_N views in the layout, because
    // findViewById results are used without a null check.
    for (int i = 0; i < 2; i++)
    {
      String key = "btn_mc_3rd_" + (i + 1);
      View thirdLogin = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", key));
      Boolean supported = thirdLoginSwitches.get(Integer.valueOf(i + 1));
      if (supported == null) {
        supported = Boolean.valueOf(false);
      }
      if (supported.booleanValue())
      {
        thirdLogin.setVisibility(View.VISIBLE);
        final int index = i;
        thirdLogin.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // Maps the button number to a channel key ("fb" or "gp") and looks up the listener
            // registered under that key with addThirdPartyListener. If no listener was registered,
            // the click does nothing.
            String channelName = channelNames.get(Integer.valueOf(index + 1));
            View.OnClickListener listener = UserLoginDialog.this.callbacks.thirdPartyListeners.get(channelName);
            if (listener != null) {
              listener.onClick(v);
            }
          }
        });
      }
      else
      {
        thirdLogin.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Builds the whole UI in one pass. It prefills the fields from the arguments, attaches focus,
   * clear and eye-toggle behavior, routes each button to its Builder listener, and replaces
   * back-key handling.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View root = inflater.inflate(ResourceUtil.getResourceId(this.context, "layout", "dialog_fentezo_user_login"), container, false);
    this.accountInput = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_mc_platform_login_account"));
    // The argument is read with getString although the Builder stores it with putCharSequence. The
    // field is filled only when that read yields a non-empty value.
    if (!StringUtils.isEmptyOrNull(getArguments().getString("mc_account")))
    {
      this.accountInput.setText(getArguments().getString("mc_account"));
    }
    this.accountSwitchIcon = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "iv_mch_login_switch_account"));
    this.accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View view, boolean hasFocus)
      {
        UserLoginDialog.this.updateAccountFocus(root, hasFocus);
      }
    });
    RelativeLayout switchAccountArea = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "rl_mch_login_switch_account"));
    switchAccountArea.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Reloaded on every click, so the popup reflects any additions or deletions made since it
        // was last opened.
        UserLoginDialog.this.accountList = UserPrefs.getRecentUsers(UserLoginDialog.this.context);
        // Moves the cursor to the end of the account text before the popup opens.
        Selection.setSelection(UserLoginDialog.this.accountInput.getText(), UserLoginDialog.this.accountInput.length());
        if (UserLoginDialog.this.accountListCollapsed)
        {
          UserLoginDialog.this.accountListCollapsed = false;
          UserLoginDialog.this.accountSwitchIcon.setImageResource(ResourceUtil.getDrawableId(UserLoginDialog.this.context, "mch_account_up"));
          // With no saved accounts the arrow still flips to the up icon, but no popup is created.
          if ((UserLoginDialog.this.accountList != null) && (UserLoginDialog.this.accountList.size() != 0))
          {
            UserLoginDialog.this.accountPopup = new com.fenrevo.paysdk.view.AccountPopup(UserLoginDialog.this.context, UserLoginDialog.this.accountList, UserLoginDialog.this.accountItemClickListener, UserLoginDialog.this.deleteAccountListener);
            Resources res = UserLoginDialog.this.getResources();
            Drawable bg = res.getDrawable(ResourceUtil.getDrawableId(UserLoginDialog.this.context, "mch_circle_5dp_pop_gray"));
            UserLoginDialog.this.accountPopup.setBackgroundDrawable(bg);
            UserLoginDialog.this.accountPopup.setOnDismissListener(UserLoginDialog.this.popupDismissListener);
            // Matches the popup's width to the account field and drops it 10 px below that field.
            UserLoginDialog.this.accountPopup.setWidth(UserLoginDialog.this.accountInput.getWidth());
            UserLoginDialog.this.accountPopup.showAsDropDown(UserLoginDialog.this.accountInput, 0, 10);
          }
        }
        else
        {
          // This branch flips only the flag and the icon. It does not dismiss the popup itself.
          UserLoginDialog.this.accountListCollapsed = true;
          UserLoginDialog.this.accountSwitchIcon.setImageResource(ResourceUtil.getDrawableId(UserLoginDialog.this.context, "mch_account_down"));
        }
      }
    });
    this.passwordInput = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_mc_platform_login_password"));
    if (!StringUtils.isEmptyOrNull(getArguments().getString("mc_password")))
    {
      this.passwordInput.setText(getArguments().getString("mc_password"));
    }
    this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View view, boolean hasFocus)
      {
        UserLoginDialog.this.updatePasswordFocus(root, hasFocus);
      }
    });
    this.clearAccountButton = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "rl_mch_login_acc_clear"));
    this.clearPasswordButton = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "rl_mch_login_pwd_clear"));
    this.eyeButton = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "rl_mch_login_eye"));
    this.eyeIcon = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "iv_mch_login_eye"));
    // The account field gets only a clear button. The password field also gets the eye button and
    // icon for showing or hiding its text.
    new InputFieldBinder().bindInputField(this.context, this.accountInput, this.clearAccountButton, null, null);
    new InputFieldBinder().bindInputField(this.context, this.passwordInput, this.clearPasswordButton, this.eyeButton, this.eyeIcon);
    
    root.findViewById(ResourceUtil.getResourceId(this.context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The close, back, forgot-password and register handlers all dismiss the dialog first and
        // then call their optional listener.
        UserLoginDialog.this.dismissAllowingStateLoss();
        if (UserLoginDialog.this.callbacks.closeListener != null) {
          UserLoginDialog.this.callbacks.closeListener.onClick(view);
        }
      }
    });
    root.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        UserLoginDialog.this.dismissAllowingStateLoss();
        if (UserLoginDialog.this.callbacks.backListener != null) {
          UserLoginDialog.this.callbacks.backListener.onClick(view);
        }
      }
    });
    // The keyboard is hidden even when no login handler is set. In that case the click has no
    // other effect.
    root.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_login")).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        UiUtil.hideKeyboard(UserLoginDialog.this.context, view);
        if (UserLoginDialog.this.callbacks.loginHandler != null)
        {
          String account = UserLoginDialog.this.accountInput.getText().toString().trim();
          // The account is checked before the password, so only one hint is shown at a time. Both
          // values are trimmed, so input made only of whitespace counts as empty.
          if (StringUtils.isEmptyOrNull(account))
          {
            UiUtil.showStringResource(UserLoginDialog.this.context, "LOGIN_HINT");
            return;
          }
          String password = UserLoginDialog.this.passwordInput.getText().toString().trim();
          if (StringUtils.isEmptyOrNull(password))
          {
            UiUtil.showStringResource(UserLoginDialog.this.context, "LOGIN_HINT_PWD");
            return;
          }
          SortableItem storedAccount = AccountStore.getInstance().getAccountByName(FentezoApiFactory.getInstance().getContext(), account);
          // An account unknown to AccountStore is reported with an empty open id.
          String openId = storedAccount != null ? storedAccount.getOpenId() : "";
          // The trimmed account and password are passed on together with the open id looked up by
          // account name.
          UserLoginDialog.this.callbacks.loginHandler.loginWithPassword(openId, account, password, false);
        }
      }
    });
    TextView forget = root.findViewById(ResourceUtil.getResourceId(this.context, "id", "tv_mch_platform_forgment_pwd"));
    forget.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        UserLoginDialog.this.dismissAllowingStateLoss();
        if (UserLoginDialog.this.callbacks.forgetPasswordListener != null) {
          UserLoginDialog.this.callbacks.forgetPasswordListener.onClick(view);
        }
      }
    });
    root.findViewById(ResourceUtil.getResourceId(this.context, "id", "tv_mch_login_to_register")).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        UserLoginDialog.this.dismissAllowingStateLoss();
        if (UserLoginDialog.this.callbacks.registerListener != null) {
          UserLoginDialog.this.callbacks.registerListener.onClick(view);
        }
      }
    });
    // Outside touches and the default back handling no longer close the dialog. Back is handled
    // only by the key listener below.
    setCancelable(false);
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
    {

      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        // A back press is handled once, on release. Other keys and the down event are passed on by
        // returning false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
        {
          UserLoginDialog.this.dismissAllowingStateLoss();
          if (UserLoginDialog.this.callbacks.keyListener != null) {
            // When a key listener is set, its return value decides whether the event counts as
            // consumed. The dialog has already been dismissed at this point.
            return UserLoginDialog.this.callbacks.keyListener.onKey(dialog, keyCode, event);
          }
          return true;
        }
        return false;
      }
    });
    bindThirdPartyLogin(root);
    return root;
  }
  
  /**
   * Collects listeners and prefill values, then creates and shows the dialog. The dialog keeps a
   * reference to this Builder, not copies of its fields, so setters called after show still change
   * what later clicks invoke.
   */
  public static class Builder
  {
    public View.OnClickListener registerListener;
    private StatsReporter loginHandler;
    private final Map<String, View.OnClickListener> thirdPartyListeners = new HashMap();
    private final Bundle arguments = new Bundle();
    private View.OnClickListener closeListener;
    private View.OnClickListener backListener;
    private View.OnClickListener forgetPasswordListener;
    private DialogInterface.OnKeyListener keyListener;
    

    public Builder() {}
    
    /**
     * The Builder's own Bundle is passed as the fragment arguments, so the account and password
     * set earlier reach onCreateView through getArguments.
     */
    private UserLoginDialog createDialog(Context context)
    {
      UserLoginDialog dlg = new UserLoginDialog();
      dlg.setArguments(this.arguments);
      dlg.setCallbacks(this);
      return dlg;
    }
    
    public Builder setBackListener(View.OnClickListener backListener)
    {
      this.backListener = backListener;
      return this;
    }
    
    public Builder setKeyListener(DialogInterface.OnKeyListener keyListener)
    {
      this.keyListener = keyListener;
      return this;
    }
    
    public Builder setCloseListener(View.OnClickListener closeListener)
    {
      this.closeListener = closeListener;
      return this;
    }
    
    public Builder setLoginHandler(StatsReporter loginHandler)
    {
      this.loginHandler = loginHandler;
      return this;
    }
    
    public Builder setAccount(CharSequence account)
    {
      this.arguments.putCharSequence("mc_account", account);
      return this;
    }
    
    public Builder addThirdPartyListener(String key, View.OnClickListener listener)
    {
      this.thirdPartyListeners.put(key, listener);
      return this;
    }
    
    /**
     * Returns null and shows nothing when fm is null. Otherwise it returns the dialog that was
     * just added.
     */
    public UserLoginDialog show(Context context, FragmentManager fm)
    {
      if (fm == null)
      {
        AppLog.logError(UserLoginDialog.class.getSimpleName(), "show error : fragment manager is null.");
        return null;
      }
      UserLoginDialog dialog = createDialog(context);
      String tag = "UserLoginDialog";
      AppLog.logDebug(tag, "show PlatformLoginDialog.");
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(dialog, tag);
      ft.show(dialog);
      // commitAllowingStateLoss lets the transaction commit even after the host's state has been
      // saved, where commit would throw. The cost is that the dialog can be lost if that state is
      // later restored.
      ft.commitAllowingStateLoss();
      return dialog;
    }
    
    public Builder setForgetPasswordListener(View.OnClickListener forgetPasswordListener)
    {
      this.forgetPasswordListener = forgetPasswordListener;
      return this;
    }
    
    public Builder setPassword(CharSequence password)
    {
      this.arguments.putCharSequence("mc_password", password);
      return this;
    }
    
    public Builder setRegisterListener(View.OnClickListener registerListener)
    {
      this.registerListener = registerListener;
      return this;
    }
  }
}
