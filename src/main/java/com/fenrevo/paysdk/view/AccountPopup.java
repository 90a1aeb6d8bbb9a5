/*
 * Shows recent accounts in a drop-down PopupWindow built entirely in code. It holds a ListView
 * whose adapter draws each UserInfo as a row with its account name and a delete button. Row clicks
 * go to the given listener, and each delete button reports its row's position to deleteCallback.
 */
package com.fenrevo.paysdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrevo.paysdk.callback.IntCallback;
import com.fenrevo.paysdk.login.UserInfo;

import java.util.LinkedList;

/**
 * 最近登录账号的下拉列表：点击一行交给itemClickListener，点击删除按钮交给deleteCallback（参数为行号）
 */
public class AccountPopup extends PopupWindow {

    /**
     * The adapter reads the accounts list live, so the list's size and order at draw time decide
     * what each position means.
     */
    public AccountPopup(final Context context, final LinkedList<UserInfo> accounts,
                        AdapterView.OnItemClickListener itemClickListener, final IntCallback deleteCallback) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return accounts.size();
            }

            @Override
            public Object getItem(int position) {
                return accounts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                TextView account = new TextView(context);
                account.setText(accounts.get(position).getAccount());
                account.setSingleLine(true);
                account.setPadding(20, 0, 0, 0);
                // A width of 0 with weight 1 lets the name fill all the space the delete button
                // leaves.
                row.addView(account, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                Button delete = new Button(context);
                delete.setText("删除");
                // 不抢焦点，否则整行的点击收不到
                delete.setFocusable(false);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index into accounts at the time the row was drawn.
                        deleteCallback.onResult(position);
                    }
                });
                row.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return row;
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击外部关闭
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
