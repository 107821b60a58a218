/*
 * Shows a text message in a dialog pinned to the bottom of the screen at full width. By default
 * the left and right buttons only dismiss it, and an optional pair of center buttons can be added.
 * initView builds the dialog and sets this view as its content; show applies the window placement
 * and animation and then shows it. The setters replace button texts and click handlers, or attach
 * a dismiss listener to the dialog.
 */
package com.quavatra.base.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.listener.CenterClickListener;

public class UIInfoPicker extends LinearLayout {

    /**
     * Created once in initView. Every button handler and show use this same dialog.
     */
    private Dialog dialog;
    private Window window;
    public TextView infoView;
    private WindowManager.LayoutParams windowParams;
    public Button emptyLeftButton;
    public Button emptyRightButton;
    public Button centerLeftButton;
    public Button centerButton;
    private Context context;

    public UIInfoPicker(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UIInfoPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        ((ViewGroup) getParent()).removeView(this);
    }


    public void initView() {
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the lookups below search its own children.
        inflater.inflate(R.layout.girlcalendar_uiinfopicker, this);

        emptyLeftButton = findViewById(R.id.emptyleftButton);
        emptyRightButton = findViewById(R.id.emptyrightButton);
        centerLeftButton = findViewById(R.id.btnCenterLeft);
        centerButton = findViewById(R.id.btnCenter);
        infoView = findViewById(R.id.tvInfo);

        emptyRightButton.setText("确认");
        emptyLeftButton.setText("取消");

        emptyLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        emptyRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Starts with no click listener; setCenterButton supplies one.
        centerLeftButton.setOnClickListener(null);

        dialog.setContentView(this);
    }

    public void setCenterButton(final CenterClickListener leftClick, final CenterClickListener rightClick) {
        // Makes the center buttons' parent visible. The left callback goes to centerLeftButton and
        // the right callback to centerButton, each run after the dialog is dismissed, so both must
        // be non-null.
        View rootLinearLayout = (LinearLayout)centerLeftButton.getParent();
        rootLinearLayout.setVisibility(View.VISIBLE);
        centerLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                leftClick.onClick(v);
            }
        });
        centerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightClick.onClick(v);
            }
        });
    }


    public void show() {
        // The window attributes, animation and content are applied before the dialog is shown.
        window = dialog.getWindow();// 得到对话框的窗口
        windowParams = window.getAttributes(); // 获取对话框当前的参数值
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(windowParams);
        window.setWindowAnimations(R.style.PopupAnimation);
        dialog.setContentView(this);
        dialog.show();
    }

    public void setInfo(String info) {
        infoView.setText(info);
    }

    /**
     * The new listener replaces the default one, so this button no longer dismisses the dialog
     * unless the new listener does so.
     */
    public void setLeftButton(String content, OnClickListener onClickListener) {
        emptyLeftButton.setText(content);
        emptyLeftButton.setOnClickListener(onClickListener);
    }

    /**
     * Any dismissal, including a tap outside the dialog, reaches this listener.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * The same replacement rule as setLeftButton applies: the default dismiss handler is dropped.
     */
    public void setRightButton(String content, OnClickListener onClickListener) {
        emptyRightButton.setText(content);
        emptyRightButton.setOnClickListener(onClickListener);
    }
}
