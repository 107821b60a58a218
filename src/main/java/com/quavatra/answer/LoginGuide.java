/*
 * Decides whether the current user has to be sent back to log in and, if so, shows a centred,
 * screen-wide dialog that explains why. It reads the login state from UserProfile, the login type
 * from the current AVUser and, for "qq" logins, a JSON result stored under qq_json_result. The
 * confirm button hands the activity and the callback to an EventBus subscriber in an EventMessage
 * with id 1001.
 */
package com.quavatra.answer;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.ResultCallback;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.forum.R;

import app.phonebind.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGuide {

    /**
     * Returns true once a prompt dialog has been scheduled and false when no prompt is needed.
     * Being logged out, or stored JSON that fails to parse, gives the second tip. A logged-in user
     * with an empty login type, or with a stored code of 100030, keeps the first tip.
     */
    public static boolean showLoginGuide(final Activity activity, final ResultCallback listener) {
        boolean loginSuccess = UserProfile.getInstance().isLoggedIn();
        String tip = "您的用户身份尚未完善，请退出重新登录";

        if (loginSuccess) {//如果当前已经登录成功，并且绑定数据没有完全拿到,则弹出提示
            String loginType = AVUser.getCurrentUser().getString("loginType");
            if (!TextUtils.isEmpty(loginType)) {
                // Any non-empty login type other than "qq" returns false and shows no dialog.
                if (loginType.equals("qq")) {
                    String result = MoneyFormat.getString("qq_json_result");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a "code" string exactly equal to "100030" falls through to the
                        // dialog; a missing code or any other value returns false.
                        if (jsonObject.has("code") && jsonObject.getString("code").equals("100030")) {
                        } else {
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tip = "您还没有登录,请先登录";
                    }
                } else return false;
            }
        } else {
            tip = "您还没有登录,请先登录";
        }

        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = activity.getLayoutInflater().inflate(R.layout.login_guide_layout, null);
        TextView tip1 = (TextView) view.findViewById(R.id.tip1);
        tip1.setText("小伙伴们都已经登录咯");
        TextView tip2 = (TextView) view.findViewById(R.id.tip2);
        tip2.setText(tip);
        dialog.setContentView(view);

        Button login = (Button) view.findViewById(R.id.login);
        login.setText("确定");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventMessage message = new EventMessage(1001);
                message.activity = activity;
                message.callback = listener;
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int width = DisplayInfo.screenWidth;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = width;
        // Height keeps a 130:108 ratio to the width in integer maths: a 1080 px screen gives 1080
        // * 130 / 108 = 1300 px.
        params.height = width * 130 / 108;
        dialog.onWindowAttributesChanged(params);
        window.setWindowAnimations(R.style.PopdownAnimation);
        BaseApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // The method has already returned true by now; show() is skipped if the activity
                // began finishing during the 200 ms delay.
                if (!activity.isFinishing()) dialog.show();
            }
        }, 200);
        return true;
    }

}
