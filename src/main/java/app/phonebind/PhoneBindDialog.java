/*
 * Shows a singleton dialog where the user enters a phone number and requests an SMS code. The user
 * then either binds the number to the current account or unlocks an action for a caller-supplied
 * callback. Both dialogs share one Handler on the instance: a request-finished message (what 2)
 * restarts a 60-second countdown on the current SMS button, and tick messages (what 1) lower it
 * each second until the button is enabled again. The code read from the send response and the
 * number it was requested for are kept on the instance and compared with the typed input on
 * submit. A detach listener clears the button reference and stops the countdown when that dialog's
 * view leaves the window.
 */
package app.phonebind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.answer.repository.AnswerRepository;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.activity.WebH5Activity;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.callback.StringCallback;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.NetworkUtils;
import com.quavatra.forum.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindDialog {

    /**
     * The SMS button of the most recently built dialog. Each show method replaces it, and the
     * detach listener nulls it only while it is still that dialog's button.
     */
    private Button smsButton;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance, and every message is handled on that thread.
     */
    private Handler countdownHandler;
    /**
     * Seconds left on the countdown, reset to 60 whenever a countdown starts, finishes or is
     * cancelled.
     */
    private int countdownSeconds;
    /**
     * The value of the rCode field from the last send response. It is cleared when each dialog is
     * built and before each request.
     */
    private String verifyCode;
    /**
     * The number the last code was sent for, recorded when the response arrives. Submit rejects
     * any typed number that differs from it.
     */
    private String phoneNumber;

    /**
     * The holder class loads on the first call, so the instance and its Handler are created only
     * then.
     */
    public static PhoneBindDialog getInstance() {
        return InstanceHolder.instance;
    }

    private PhoneBindDialog() {
        countdownSeconds = 60;
        countdownHandler = new Handler() {
            // 1: countdown tick, 2: SMS code request finished
            @Override
            public void handleMessage(Message msg) {
                // Messages can still arrive after the dialog is gone. With no button they are
                // dropped, and because no new tick is scheduled the countdown stops.
                if (smsButton == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // Trace from 60: each tick lowers the count and shows 59s, 58s and so on
                        // down to 0s. The next tick finds 0, restores the label, resets to 60 and
                        // enables the button, about 61 seconds after the response.
                        if (countdownSeconds > 0) {
                            countdownSeconds--;
                            smsButton.setText(countdownSeconds + "s");
                            countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            countdownSeconds = 60;
                            smsButton.setText("获取验证码");
                            smsButton.setEnabled(true);
                        }
                        break;
                    case 2:
                        // obj is the verifyCode string, which is empty when the response had no
                        // rCode or could not be parsed.
                        String code = msg.obj.toString();
                        // A code that is not four characters long is logged as a failed send, yet
                        // the countdown below still starts.
                        if (code.length() != 4) {
                            Logger.e("短信验证码发送失败，请稍后再试");
                        }
                        // Pending ticks are removed first so that a second response cannot leave
                        // two countdowns running at once.
                        countdownHandler.removeMessages(1);
                        countdownSeconds = 60;
                        // The click handler already disabled the button, and it stays disabled for
                        // the whole countdown.
                        smsButton.setEnabled(false);
                        smsButton.setText(countdownSeconds + "s");
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                }
            }
        };
        verifyCode = "";
        phoneNumber = "";
    }

    /**
     * Builds the bind dialog and posts it to the main thread, where it is shown 200 ms later
     * unless the activity is finishing. It always returns true, and the outcome of binding is
     * reported only through Logger messages.
     */
    public boolean showBindPhoneDialog(final Activity activity) {
        final String appName = activity.getResources().getString(R.string.app_name);
        // Clears the stored code so this dialog cannot accept a code requested for an earlier one.
        verifyCode = "";
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        View content = LayoutInflater.from(activity).inflate(R.layout.view_bind_phone, null);
        dialog.setContentView(content);
        final EditText etLoginName = (EditText) content.findViewById(R.id.etLoginName);
        final EditText etSmsCode = (EditText) content.findViewById(R.id.etSmsCode);
        smsButton = (Button) content.findViewById(R.id.btnSmdcode);
        // Ties the shared button field to this content view, so closing this dialog stops its
        // countdown.
        releaseButtonOnDetach(content, smsButton);
        final CheckBox cb = (CheckBox) content.findViewById(R.id.cbLogin);
        smsButton.setOnClickListener(new CenterClickListener() {

            @Override
            public void onViewClick(View v) {
                etSmsCode.requestFocus();
                final String phone = etLoginName.getText().toString();
                // The checks run in order: empty number, bad format, agreement not accepted. The
                // first failure logs a message and returns with the button still enabled.
                if (TextUtils.isEmpty(phone)) {
                    Logger.e("请输入手机号");
                    return;
                }
                if (!MoneyFormat.isPhoneNumber(phone)) {
                    Logger.e("请输入正确手机号");
                    return;
                }

                if (!cb.isChecked()) {
                    Logger.e("请同意" + appName + "《隐私政策》和《用户服务协议》");
                    return;
                }
                verifyCode = "";
                // Disabled before the request goes out so that repeated taps do not send several
                // codes while one is pending.
                smsButton.setEnabled(false);
                AnswerRepository.sendVerifyCode(phone, new StringCallback() {
                    @Override
                    public void onResult(Object data) {
                        // The number is recorded as soon as any response arrives, whatever its
                        // content.
                        phoneNumber = phone;
                        String response = data.toString();
                        try {
                            JSONObject res = new JSONObject(response);
                            // A missing rCode leaves verifyCode empty. A parse failure is printed
                            // and also leaves it empty.
                            if (res.has("rCode")) {
                                verifyCode = res.getString("rCode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The result is routed through the Handler, so the button is updated on
                        // the Handler's thread whichever thread runs this callback.
                        Message msg = countdownHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = verifyCode;
                        countdownHandler.sendMessage(msg);
                    }
                });
            }
        });

        Button send_btn = (Button) content.findViewById(R.id.btnLogin);
        send_btn.setText("绑定");
        send_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box may have been unchecked after the code was sent, so it is checked again
                // at submit.
                if (!cb.isChecked()) {
                    Logger.e("请同意" + appName + "《隐私政策》和《用户服务协议》");
                    return;
                }
                String phone = etLoginName.getText().toString();
                String code = etSmsCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Logger.e("请输入验证码");
                    return;
                }

                // Rejects a number that was edited after the code was sent.
                if (!phoneNumber.equals(phone)) {
                    Logger.e("验证失败，手机号不匹配！");
                    return;
                }

                // The code is compared locally with the one taken from the response, and only a
                // match calls bindPhoneNumber.
                if (verifyCode.equals(code)) {
                    final UserProfile profile = UserProfile.getInstance();
                    profile.bindPhoneNumber(phoneNumber, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Logger.e("绑定成功！");
                                dialog.dismiss();
                            } else {
                                // Both failure branches clear the phone number on the current user
                                // object before logging. They differ only in the message shown
                                // when another account already holds the number.
                                if (e.getCode() == AVException.USER_MOBILEPHONE_NUMBER_TAKEN) {
                                    AVUser.getCurrentUser().setMobilePhoneNumber("");
                                    Logger.e("绑定失败,手机号已绑定其他账号！");
                                } else {
                                    AVUser.getCurrentUser().setMobilePhoneNumber("");
                                    Logger.e("绑定失败!");
                                }
                            }
                        }
                    });
                } else {
                    Logger.e("验证失败，验证码错误！");
                }
            }
        });

        // A tap on any part of the content that its child views do not consume also dismisses the
        // dialog, in addition to touches outside it.
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView contact = (TextView) content.findViewById(R.id.tvLoginDes);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        contact.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        // The span offsets depend on this exact text. The prefix is 2 characters, so for an app
        // name of length n the first title in brackets covers n+2 to n+8 and the second covers n+9
        // to n+17. Changing the wording means updating all four ranges below.
        spannableString.append("同意" + appName + "《隐私政策》和《用户服务协议》");

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the online policy page when a network is available and otherwise the copy
                // bundled in assets.
                Intent intent = new Intent(activity, WebH5Activity.class);
                intent.putExtra("title", "隐私政策");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    intent.putExtra("url", DisplayInfo.privacyUrl);
                } else {
                    intent.putExtra("url", "file:////android_asset/privacy.htm");
                }
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the link underline. The colour comes from the ForegroundColorSpan on the
                // same range.
                ds.setUnderlineText(false);
            }
        }, appName.length() + 2, appName.length() + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebH5Activity.class);
                intent.putExtra("title", "用户使用协议");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    intent.putExtra("url", DisplayInfo.agreementUrl);
                } else {
                    intent.putExtra("url", "file:////android_asset/protocol.htm");
                }
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, appName.length() + 9, appName.length() + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9ab7")), appName.length() + 2, appName.length() + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9ab7")), appName.length() + 9, appName.length() + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not respond to taps. The transparent
        // highlight colour set above hides the tap highlight.
        contact.setMovementMethod(LinkMovementMethod.getInstance());
        contact.setText(spannableString);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Four fifths of the screen width, for example 864 px on a 1080 px screen, with the height
        // following the content.
        lp.width = DisplayInfo.screenWidth * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        window.setWindowAnimations(R.style.PopdownAnimation);
        // Shown after 200 ms and skipped if the activity started finishing in the meantime.
        BaseApplication.postToMainDelayed(new Runnable() {

            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }, 200);
        return true;
    }

    /**
     * Same flow as the bind dialog, but the tvPhone2 tip is hidden and the submit button unlocks.
     * A matching code makes no server call: it dismisses the dialog and passes "success" to the
     * callback if one was given. Always returns true.
     */
    public boolean showUnlockDialog(final Activity activity, final StringCallback callback) {
        final String appName = activity.getResources().getString(R.string.app_name);
        verifyCode = "";
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        View content = LayoutInflater.from(activity).inflate(R.layout.view_bind_phone, null);
        dialog.setContentView(content);
        TextView tvTip = (TextView) content.findViewById(R.id.tvPhone2);
        tvTip.setVisibility(View.GONE);
        final EditText etLoginName = (EditText) content.findViewById(R.id.etLoginName);
        final EditText etSmsCode = (EditText) content.findViewById(R.id.etSmsCode);
        smsButton = (Button) content.findViewById(R.id.btnSmdcode);
        releaseButtonOnDetach(content, smsButton);
        final CheckBox cb = (CheckBox) content.findViewById(R.id.cbLogin);
        smsButton.setOnClickListener(new CenterClickListener() {

            @Override
            public void onViewClick(View v) {
                etSmsCode.requestFocus();
                final String phone = etLoginName.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Logger.e("请输入手机号");
                    return;
                }
                if (!MoneyFormat.isPhoneNumber(phone)) {
                    Logger.e("请输入正确手机号");
                    return;
                }

                if (!cb.isChecked()) {
                    Logger.e("请同意" + appName + "《隐私政策》和《用户服务协议》");
                    return;
                }
                verifyCode = "";
                smsButton.setEnabled(false);
                // Same request handling as in the bind dialog, sharing verifyCode, phoneNumber and
                // the countdown with it.
                AnswerRepository.sendVerifyCode(phone, new StringCallback() {
                    @Override
                    public void onResult(Object data) {
                        phoneNumber = phone;
                        String response = data.toString();
                        try {
                            JSONObject res = new JSONObject(response);
                            if (res.has("rCode")) {
                                verifyCode = res.getString("rCode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = countdownHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = verifyCode;
                        countdownHandler.sendMessage(msg);
                    }
                });
            }
        });

        Button send_btn = (Button) content.findViewById(R.id.btnLogin);
        send_btn.setText("解锁");
        send_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!cb.isChecked()) {
                    Logger.e("请同意" + appName + "《隐私政策》和《用户服务协议》");
                    return;
                }
                String phone = etLoginName.getText().toString();
                String code = etSmsCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Logger.e("请输入验证码");
                    return;
                }

                if (!phoneNumber.equals(phone)) {
                    Logger.e("验证失败，手机号不匹配！");
                    return;
                }

                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                if (verifyCode.equals(code)) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult("success");
                    }
                } else {
                    Logger.e("验证失败，验证码错误！");
                }
            }
        });

        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView contact = (TextView) content.findViewById(R.id.tvLoginDes);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        contact.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        // Same text, span offsets and colours as in the bind dialog.
        spannableString.append("同意" + appName + "《隐私政策》和《用户服务协议》");

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebH5Activity.class);
                intent.putExtra("title", "隐私政策");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    intent.putExtra("url", DisplayInfo.privacyUrl);
                } else {
                    intent.putExtra("url", "file:////android_asset/privacy.htm");
                }
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, appName.length() + 2, appName.length() + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebH5Activity.class);
                intent.putExtra("title", "用户使用协议");
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    intent.putExtra("url", DisplayInfo.agreementUrl);
                } else {
                    intent.putExtra("url", "file:////android_asset/protocol.htm");
                }
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, appName.length() + 9, appName.length() + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9ab7")), appName.length() + 2, appName.length() + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9ab7")), appName.length() + 9, appName.length() + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contact.setMovementMethod(LinkMovementMethod.getInstance());
        contact.setText(spannableString);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = DisplayInfo.screenWidth * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        window.setWindowAnimations(R.style.PopdownAnimation);
        BaseApplication.postToMainDelayed(new Runnable() {

            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }, 200);
        return true;
    }

    /**
     * On detach of the dialog's root view, stops the countdown and clears smsButton, but only when
     * smsButton is still this dialog's button. If a newer dialog has taken the field, that
     * dialog's countdown keeps running.
     */
    private void releaseButtonOnDetach(View content, final Button button) {
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (smsButton == button) {
                    countdownHandler.removeMessages(1);
                    countdownSeconds = 60;
                    smsButton = null;
                }
            }
        });
    }

    /**
     * The JVM initialises this class once and thread-safely on first access to instance.
     */
    private static class InstanceHolder {
        private static PhoneBindDialog instance = new PhoneBindDialog();
    }
}
