/*
 * Shows a first-run agreement screen without a title bar. Three links each open a URL read from
 * the FentezoSettings singleton, and the agree button stores the consent flag through PrivacyPrefs
 * and then finishes. Every view is found by resource name through ResourceUtil at runtime, so the
 * layout and its ids must exist in the app's package, or findViewById finds no view.
 */
package com.fenrevo.paysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrevo.open.FentezoSettings;
import com.fenrevo.paysdk.util.PrivacyPrefs;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UrlOpener;

/**
 * 首次运行的协议页面：显示注册协议和隐私政策（地址来自 hcplaysettings.json），同意后记录并关闭。
 */
public class HCAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws when it is
        // called after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResourceId(this, "layout", "activity_fentezo_agreement"));

        final FentezoSettings settings = FentezoSettings.getInstance();
        // 注册协议
        TextView regServ = findViewById(ResourceUtil.getResourceId(this, "id", "txt_mc_reg_serv"));
        // The label also comes from the settings, so the shown text and its target URL come from
        // the same source.
        regServ.setText(settings.getUserRegName(this));
        regServ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read again on each click rather than once in onCreate.
                UrlOpener.openUrl(HCAgreementActivity.this, settings.getUserRegSerUrl(HCAgreementActivity.this));
            }
        });
        // 注册协议2
        TextView regServ2 = findViewById(ResourceUtil.getResourceId(this, "id", "txt_mc_reg_serv2"));
        regServ2.setText(settings.getUserRegName2(this));
        regServ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.openUrl(HCAgreementActivity.this, settings.getUserRegSerUrl2(HCAgreementActivity.this));
            }
        });
        // 隐私政策
        findViewById(ResourceUtil.getResourceId(this, "id", "txt_mc_private_serv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.openUrl(HCAgreementActivity.this, settings.getUserPrivateSerUrl(HCAgreementActivity.this));
            }
        });
        // 同意：记录后关闭，之后不再显示
        findViewById(ResourceUtil.getResourceId(this, "id", "btn_mc_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is stored before finish(), so the flag is written even though the
                // activity is closing.
                PrivacyPrefs.getInstance().setPrivacyAgreed(HCAgreementActivity.this, true);
                finish();
            }
        });
    }
}
