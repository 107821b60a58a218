/*
 * Builds the "me" panel from a layout and sends every tap to one onClick. The name view and four
 * rows are the click targets. refresh reads the current AVUser each time it runs, so it has to be
 * called again after the login state changes; the constructor calls it once. Both the name tap and
 * the sync row first check for a logged-in user, while the settings rows open their screens
 * directly.
 */
package com.quavatra.bill.module.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.base.util.Logger;
import com.quavatra.bill.R;
import com.quavatra.bill.module.settings.account.AccountSettingActivity;
import com.quavatra.bill.sync.BillSyncManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher's 我的 tab: the user's name (or 登录), 同步账单 and the settings screens.
 */
public class MineView extends RelativeLayout implements View.OnClickListener {
    private TextView nameText;

    public MineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_mine, this);
        nameText = (TextView) findViewById(R.id.mineName);
        nameText.setOnClickListener(this);
        // The four rows share one setup. Each gets its own selector from DrawableUtil and this
        // view as its listener.
        for (int id : new int[]{R.id.mineSync, R.id.mineAccountSetting, R.id.mineMoreSetting, R.id.mineCancellation}) {
            View row = findViewById(id);
            row.setBackground(DrawableUtil.createSelector(0xffffffff, 0xfff0f0f0));
            row.setOnClickListener(this);
        }
        refresh();
    }

    /**
     * Follows a login or logout: the user's name, or 登录 when nobody is logged in.
     */
    public void refresh() {
        AVUser user = AVUser.getCurrentUser();
        // The fallback passed to getNickname is the app name followed by 用户.
        nameText.setText(user == null ? "登录"
                : BillSyncManager.getInstance().getNickname(user, getResources().getString(R.string.app_name) + "用户"));
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // The name and the sync row share the login check, so both behave the same when nobody is
        // logged in.
        if (v == nameText || v.getId() == R.id.mineSync) {
            // Both need a login first; after it the launcher refreshes, which starts the upload.
            if (AVUser.getCurrentUser() == null) {
                // When nobody is logged in, either tap only posts event 1001, and nothing is
                // synced.
                EventBus.getDefault().post(new EventMessage(1001));
            } else if (v != nameText) {
                // The message shows before the upload begins and does not wait for its result.
                Logger.showMessage("正在同步...");
                BillSyncManager.getInstance().startUpload();
            }
        } else if (v.getId() == R.id.mineAccountSetting) {
            context.startActivity(new Intent(context, AccountSettingActivity.class));
        } else if (v.getId() == R.id.mineMoreSetting) {
            context.startActivity(new Intent(context, MoreSettingActivity.class));
        } else if (v.getId() == R.id.mineCancellation) {
            context.startActivity(new Intent(context, CancellationActivity.class));
        }
    }
}
