/*
 * Shows three toggles: one backed by jizhang_changyong, one for sound and one for vibration. Each
 * starts from saved state and is written back whenever the user flips it. initViews sets every
 * switch before bindListeners attaches the change listeners, so the initial setChecked calls fire
 * no listener and rewrite nothing. Sound and vibration live in static SettingFlags fields and are
 * also stored as "1" or "0" through MoneyFormat. The jizhang_changyong option exists only in
 * MoneyFormat.
 */
package com.quavatra.bill.module.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;


import com.quavatra.base.util.MoneyFormat;

public class MoreSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private ImageView backButton;
    private Switch soundSwitch;
    private Switch vibrateSwitch;

    private Switch commonSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_more);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        commonSwitch = (Switch) findViewById(R.id.setting_changyong_button);
        // The stored flag is inverted: "1" means off, and any other value shows the switch on. A
        // null result also fails the equals check and lands in the on branch.
        String commonSetting = MoneyFormat.getString("jizhang_changyong");
        if ("1".equals(commonSetting)) {
            // The text appearance is set alongside the checked state because the s_true and
            // s_false styles are applied by hand; setChecked does not change them.
            commonSwitch.setChecked(false);
            commonSwitch.setSwitchTextAppearance(this, R.style.s_false);
        } else {
            commonSwitch.setChecked(true);
            commonSwitch.setSwitchTextAppearance(this, R.style.s_true);
        }
        soundSwitch = (Switch) findViewById(R.id.setting_yinxiao_button);

        // Sound and vibration read the in-memory SettingFlags rather than MoneyFormat, so these
        // switches show whatever those static fields hold at this moment.
        if (SettingFlags.needSound) {
            soundSwitch.setChecked(true);
            soundSwitch.setSwitchTextAppearance(this, R.style.s_true);
        } else {
            soundSwitch.setChecked(false);
            soundSwitch.setSwitchTextAppearance(this, R.style.s_false);
        }
        vibrateSwitch = (Switch) findViewById(R.id.setting_zhendong_button);
        if (SettingFlags.needVibrate) {
            vibrateSwitch.setChecked(true);
            vibrateSwitch.setSwitchTextAppearance(this, R.style.s_true);
        } else {
            vibrateSwitch.setChecked(false);
            vibrateSwitch.setSwitchTextAppearance(this, R.style.s_false);
        }

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);

        // Writes the inverted encoding that initViews reads: checked stores "0" and unchecked
        // stores "1".
        commonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BillMainActivity.onUserAction();
                if (isChecked) {
                    // 开启
                    commonSwitch.setSwitchTextAppearance(MoreSettingActivity.this, R.style.s_true);
                    MoneyFormat.putString("jizhang_changyong", "0");

                } else {
                    // 关闭
                    commonSwitch.setSwitchTextAppearance(MoreSettingActivity.this, R.style.s_false);
                    MoneyFormat.putString("jizhang_changyong", "1");
                }
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both the static flag and the stored string are updated, so the running process
                // and later reads of needSound stay in step. Here onUserAction is reported after
                // the change, whereas the jizhang_changyong switch reports it first.
                if (isChecked) {
                    SettingFlags.needSound = true;
                    MoneyFormat.putString("needSound", "1");
                    soundSwitch.setSwitchTextAppearance(MoreSettingActivity.this, R.style.s_true);
                } else {
                    SettingFlags.needSound = false;
                    MoneyFormat.putString("needSound", "0");
                    soundSwitch.setSwitchTextAppearance(MoreSettingActivity.this, R.style.s_false);
                }
                BillMainActivity.onUserAction();
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingFlags.needVibrate = true;
                    MoneyFormat.putString("needVibrate", "1");
                    vibrateSwitch.setSwitchTextAppearance(MoreSettingActivity.this, R.style.s_true);
                } else {
                    SettingFlags.needVibrate = false;
                    MoneyFormat.putString("needVibrate", "0");
                    vibrateSwitch.setSwitchTextAppearance(MoreSettingActivity.this, R.style.s_false);
                }

                BillMainActivity.onUserAction();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; the switches use their own change
        // listeners.
        if (v == backButton) {
            finish();
        }
    }
}
