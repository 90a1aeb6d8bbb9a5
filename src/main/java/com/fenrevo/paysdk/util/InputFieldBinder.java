/*
 * Wires a clear button and an optional show-password button to an EditText. The clear button's
 * visibility follows the text through a TextWatcher. The eye button flips passwordShown and swaps
 * both the transformation method and the icon. The toggle state lives in the instance, so every
 * eye button bound through one instance shares it.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 输入框的清除按钮和密码显示按钮
 */
public class InputFieldBinder {
    private boolean passwordShown = false;

    /**
     * 清除按钮在输入框有内容时显示，点击清空输入框；
     * 眼睛按钮（可为null）切换密码的显示/隐藏，并切换图标
     */
    public void bindInputField(final Context context, final EditText editText, final RelativeLayout clear,
                               RelativeLayout eye, final ImageView eyeIcon) {
        // Sets the starting visibility, since the watcher only reacts to later edits.
        clear.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the clear button again.
                editText.setText("");
            }
        });
        // Without an eye button, the field keeps its current transformation and eyeIcon is never
        // touched.
        if (eye == null) {
            return;
        }
        // 开始时隐藏密码
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        eyeIcon.setImageResource(ResourceUtil.getDrawableId(context, "mch_common_btn_weixuan"));
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordShown = !passwordShown;
                if (passwordShown) {
                    // HideReturnsTransformationMethod shows the characters as plain text.
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 光标移到末尾
                editText.setSelection(editText.getText().length());
                // The icon follows the flag: mch_common_btn_yixuan while the password is shown and
                // mch_common_btn_weixuan while it is hidden.
                eyeIcon.setImageResource(ResourceUtil.getDrawableId(context,
                        passwordShown ? "mch_common_btn_yixuan" : "mch_common_btn_weixuan"));
            }
        });
    }
}
