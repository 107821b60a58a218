/*
 * Shows an account-cancellation screen. Its back icon simply closes the screen, and its cancel
 * button opens a confirmation dialog. The dialog offers three choices: open the feedback screen,
 * dismiss, or confirm. Confirming closes this screen and posts an EventMessage with code 9001 on
 * the default EventBus.
 */
package com.quavatra.bill.module.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.BillMainActivity;
import com.quavatra.bill.R;
import com.quavatra.forum.feedback.FeedbackActivity;

import org.greenrobot.eventbus.EventBus;

import com.quavatra.base.event.EventMessage;

import com.quavatra.base.listener.CenterClickListener;

public class CancellationActivity extends BaseSwipeBackActivity {
    private ImageView backButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancellationActivity.this.finish();
            }
        });

        cancelButton = (TextView) findViewById(R.id.cancellationButton);
        cancelButton.setOnClickListener(new CenterClickListener() {

            @Override
            public void onViewClick(View v) {
                showCancelDialog();
            }
        });

    }

    /**
     * Opening the dialog reports the tap through BillMainActivity.onUserAction, and so does each
     * dialog button before it acts. The message warns that all records will be erased and cannot
     * be recovered.
     */
    private void showCancelDialog() {
        BillMainActivity.onUserAction();
        AlertDialog.Builder builder = new AlertDialog.Builder(CancellationActivity.this);
        builder.setTitle("重要提示");
        builder.setMessage("注销后所有记录都将被清除，且不能恢复，是否确认注销？");

        builder.setNeutralButton("吐槽问题", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                BillMainActivity.onUserAction();
                dialog.dismiss();
                // Only the dialog is dismissed before FeedbackActivity starts, so this screen
                // stays open beneath it and the user comes back here after giving feedback.
                Intent intent = new Intent(CancellationActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                BillMainActivity.onUserAction();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("坚持注销", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                BillMainActivity.onUserAction();
                dialog.dismiss();
                // This is the only button that posts the event. The screen is closed first, and no
                // record data is touched inside this class itself.
                CancellationActivity.this.finish();
                EventBus.getDefault().post(new EventMessage(9001));
            }
        });
        builder.create();
        builder.show();
    }

}
