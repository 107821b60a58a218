/*
 * Offers a dialog, pinned to the bottom of the screen, that holds one or more wheels filled from
 * string arrays or numeric ranges. The default wheel is looked up by its id on first use and
 * cached in wheelView. Other wheels are addressed by their child position in the wheel row, with
 * position 0 meaning the default wheel. The confirm button dismisses the dialog and passes this
 * view and the stored tag to the select listener, which can then read the selection through the
 * getters. On every measure pass the wheel container's height follows the measured wheel row.
 */
package com.quavatra.base.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.ChartColorUtils;

import java.util.ArrayList;

public class UIPickerView extends LinearLayout {

    private Dialog dialog;
    private Window window;
    private WindowManager.LayoutParams windowParams;
    /**
     * Passed unchanged to the select listener on confirm. It is 0 until setTag is called.
     */
    private int tag;

    private LinearLayout.LayoutParams layoutParams;
    private RelativeLayout wheelRelativeLayout;
    private LinearLayout wheelLinearLayout;
    private OnPickerSelectListener listener;
    public Button leftButton;
    public Button rightButton;
    public Button centerButton;
    public Button titleLeftButton;
    public Button centerRightButton;
    private Context context;

    //wheelView
    private WheelView wheelView;
    /**
     * Values of the default wheel only, as last given to setWheelValue with position 0 or with no
     * position. updateWheel applies them again whenever it runs.
     */
    private String[] wheelValues;
    private TextView titleView;
    /* 滚轮的个数,默认仅有一个滚轮*/
    private int wheelCount = 1;

    public UIPickerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UIPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the lookups below search its own children.
        inflater.inflate(R.layout.girlscalendar_uipickerview, this);

        //init buttons
        leftButton = findViewById(R.id.emptyleftButton);
        rightButton = findViewById(R.id.emptyrightButton);
        centerButton = findViewById(R.id.btnCenter);
        titleLeftButton = findViewById(R.id.btnleft);
        titleLeftButton.setBackground(ChartColorUtils.createBackgroundDrawable(
                com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"),
                com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"), 2, 14.0F));
        centerRightButton = findViewById(R.id.btnCenterRight);
        //init wheel
        wheelLinearLayout = findViewById(R.id.wheelViewLinearLayout);

        rightButton.setText("确认");
        rightButton.setTextColor(com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));
        leftButton.setText("取消");
        leftButton.setTextColor(com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("title_bg_color"));

        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With no listener set, confirm
                // just closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onPickerSelect(UIPickerView.this, tag);
                }
            }
        });
        // No handler until setCenterButton installs one.
        centerButton.setOnClickListener(null);

        titleView = findViewById(R.id.emptypickerTitleView);
        dialog.setContentView(this);

    }

    public void show() {
        // The window placement and animation are applied, and the content is set again, before the
        // dialog is shown.
        window = dialog.getWindow();// 得到对话框的窗口
        windowParams = window.getAttributes(); // 获取对话框当前的参数值
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(windowParams);
        window.setWindowAnimations(R.style.PopupAnimation);
        dialog.setContentView(this);
        dialog.show();
    }

    /**
     * 返回默认滚轮的当前位置
     */
    public int getCurrentItem() {
        // Returns -1 when the default wheel has not been looked up yet.
        if (wheelView != null) {
            return wheelView.getCurrentItem();
        }
        return -1;
    }

    /**
     * 返回所有滚轮的当前位置
     */
    public int[] getCurrentItems() {
        // Treats child 0 as the default wheel and every other child as a WheelView. It returns
        // null when the row holds one wheel or none. For example, three wheels at indexes 4, 0 and
        // 7 give {4, 0, 7}.
        wheelCount = wheelLinearLayout.getChildCount();
        if (wheelCount > 1) {
            int[] wheelItem = new int[wheelCount];
            wheelItem[0] = wheelView.getCurrentItem();
            for (int i = 1; i < wheelCount; i++) {
                WheelView wheel = (WheelView) wheelLinearLayout.getChildAt(i);
                wheelItem[i] = wheel.getCurrentItem();
            }
            return wheelItem;
        }
        return null;
    }

    /**
     * 获取滚轮选中的值
     */
    public String getSelectWheelValue() {
        // Any failure, such as the default wheel not yet being looked up, returns null instead of
        // throwing.
        try {
            return wheelView.getAdapter().getItem(wheelView.getCurrentItem());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 返回所有的滚轮的值
     */
    public ArrayList<Object> getSelectWheelValues() {
        // Follows the same layout rule as getCurrentItems but returns the labels instead of
        // indexes. It returns null when there is only one wheel.
        wheelCount = wheelLinearLayout.getChildCount();
        if (wheelCount > 1) {
            ArrayList<Object> wheel = new ArrayList<Object>();
            wheel.add(wheelView.getAdapter().getItem(wheelView.getCurrentItem()));
            for (int i = 1; i < wheelCount; i++) {
                wheel.add(
                        ((WheelView) wheelLinearLayout.getChildAt(i)).getAdapter()
                        .getItem(((WheelView) wheelLinearLayout.getChildAt(i)).getCurrentItem()));
            }
            return wheel;
        }
        return null;
    }

    /**
     * For single wheel picker
     */
    public String[] getWheelValue() {
        return wheelValues;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sets the wheel container's height to the measured wheel row height plus 10 pixels. The
        // params object is created once, and only its height changes afterwards.
        wheelRelativeLayout = findViewById(R.id.wheelRelativeLayout);
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, wheelLinearLayout.getMeasuredHeight() + 10);
        }
        layoutParams.height = wheelLinearLayout.getMeasuredHeight() + 10;
        wheelRelativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * 为默认的滚轮设置Adapter
     */
    public void setAdapter(int min, int max) {
        // Looks the default wheel up directly, without the id reset that updateWheel makes.
        if (wheelView == null) {
            wheelView = findViewById(R.id.emptyPicker);
        }
        wheelView.setAdapter(new NumericWheelAdapter(min, max));
    }

    /**
     * 设置中间的两个按钮的其点击事件
     */
    public void setCenterButton(final CenterClickListener leftClick, final CenterClickListener rightClick) {
        // Reveals the center button's parent. The left callback is tied to centerButton and the
        // right to centerRightButton, each run after the dialog is dismissed, so neither may be
        // null.
        View rootLinearLayout = (LinearLayout)centerButton.getParent();
        rootLinearLayout.setVisibility(View.VISIBLE);
        centerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                leftClick.onClick(v);
            }
        });
        centerRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightClick.onClick(v);
            }
        });
    }

    /**
     * 设置默认滚轮的当前值
     *
     * @param current
     */
    public void setCurrentItem(int current) {
        if (wheelView != null) {
            wheelView.setCurrentItem(current);
        }
    }

    /**
     * 设置指定滚轮的当前值
     *
     * @param index
     * @param current
     */
    public void setCurrentItems(int index, int current) {
        // Nothing happens until the default wheel is looked up. Index 0 is the default wheel, a
        // positive index is the child at that position, and a negative index is ignored.
        if (wheelView != null) {
            if (index == 0) {
                wheelView.setCurrentItem(current);
            }
            if (index > 0) {
                WheelView wheel = (WheelView) wheelLinearLayout.getChildAt(index);
                wheel.setCurrentItem(current);
            }
        }
    }

    /**
     * 设置左侧按钮
     *
     * @param content         内容
     * @param onClickListener
     */
    public void setLeftButton(String content, OnClickListener onClickListener) {
        leftButton.setText(content);
        leftButton.setOnClickListener(onClickListener);
    }

    /**
     * 为Dialog设置退出监听
     *
     * @param listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void setOnPickerSelectListener(OnPickerSelectListener listener) {
        // A null listener is ignored, so a listener that has been set cannot be cleared here.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * 设置右侧按钮
     *
     * @param content         内容
     * @param onClickListener
     */
    public void setRightButton(String content, OnClickListener onClickListener) {
        // The new handler replaces the default dismiss-and-report one, so confirm no longer
        // reaches the select listener unless this handler calls it.
        rightButton.setText(content);
        rightButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置相应的Tag
     *
     * @param tag
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * 设置头部标题
     *
     * @param content
     */
    public void setTitle(String content) {
        titleView.setText(content);
    }

    /**
     * 设置默认滚轮的值
     *
     * @param values 滚轮的值
     */
    public void setWheelValue(String[] values) {
        // A null array leaves the default wheel's adapter as it was, because updateWheel applies
        // only non-null values.
        wheelValues = values;
        updateWheel();
    }

    /**
     * 设置默认滚轮的值
     *
     * @param values 滚轮的值
     */
    public void setWheelValue(String[] values, int position) {
        // For position 0 stores the values and fills the default wheel; otherwise only looks up the
        // default wheel, then sets the adapter on the wheel at the given position.
        if (position == 0) {
            setWheelValue(values);
        } else {
            updateWheel();
        }
        if (values != null) {
            if (position == 0) {
                // When values is non-null, setWheelValue(values) has already set this adapter for
                // position 0; it is set once more here.
                wheelView.setAdapter(new ArrayWheelAdapter<String>(values));
            }
            if (position > 0) {
                WheelView wheel = (WheelView) wheelLinearLayout.getChildAt(position);
                wheel.setAdapter(new ArrayWheelAdapter<String>(values));
            }
        }
    }


    /**
     * 设置默认滚轮的值
     *
     * @param min      最小值
     * @param max      最大值
     * @param position 标记位置
     */
    public void setWheelValue(int min, int max, int position) {
        // updateWheel runs first so the default wheel exists. It may first apply the stored string
        // values again, which the numeric adapter then replaces when position is 0.
        updateWheel();
        if (position == 0) {
            wheelView.setAdapter(new NumericWheelAdapter(min, max));
        }
        // A positive position addresses a child of the wheel row. That child must exist and must
        // be a WheelView.
        if (position > 0) {
            WheelView wheel = (WheelView) wheelLinearLayout.getChildAt(position);
            wheel.setAdapter(new NumericWheelAdapter(min, max));
        }
    }

    private void updateWheel() {
        if (wheelView == null) {
            wheelView = findViewById(R.id.emptyPicker);
            // After its id is reset to 0 the wheel can no longer be found by R.id.emptyPicker, so
            // the cached field is the only way to reach it.
            wheelView.setId(0);
        }
        if (wheelValues != null) {
            wheelView.setAdapter(new ArrayWheelAdapter<String>(wheelValues));
        }

    }
}
