/*
 * Singleton login manager for the forum. It supplies the default avatar resource, avatar display
 * options and nickname lookups. It also shows a notice dialog when no user is logged in or when
 * the current user has the forbidden flag. Until setDefaultIconRes stores another id, the default
 * avatar falls back to the bundled user icon. The login and logout hooks do nothing.
 */
package app.phonebind;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.login.LoginManager;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.forum.R;

public class UserProfile extends LoginManager {

    /**
     * 0 means unset, in which case getDefaultAvatarRes returns the bundled default icon.
     */
    private int defaultIconRes;

    public static UserProfile getInstance() {
        return InstanceHolder.instance;
    }

    private UserProfile() {
        defaultIconRes = 0;
    }

    @Override
    public void onLoggedIn() {
    }

    @Override
    public void onLoggedOut() {
    }

    @Override
    public int getDefaultAvatarRes() {
        return defaultIconRes == 0 ? R.drawable.default_user_icon : defaultIconRes;
    }

    // Other names the forum uses for the default icon, the nickname and the avatar options.
    public int getDefaultAvatar() { return getDefaultAvatarRes(); }

    public int getDefaultIconRes() { return getDefaultAvatarRes(); }

    public String getDisplayName(AVUser user, String defaultName) { return getNickname(user, defaultName); }

    public DisplayImageOptions getAvatarOptions() { return ImageOptions.createAvatarOptions(); }

    /**
     * Passing 0 restores the bundled default icon.
     */
    public void setDefaultIconRes(int iconRes) {
        defaultIconRes = iconRes;
    }

    public boolean showForbiddenDialog(final Activity activity) {
        // Returns false without a dialog only for a logged-in user whose forbidden field is false.
        // Otherwise the notice below is built and true is returned.
        if (isLoggedIn() && !AVUser.getCurrentUser().getBoolean("forbidden")) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater factory = activity.getLayoutInflater();
        View main = factory.inflate(R.layout.login_guide_layout, null);
        TextView tip1 = (TextView) main.findViewById(R.id.tip1);
        tip1.setText("你可以通过用户反馈申请解封");
        TextView tip2 = (TextView) main.findViewById(R.id.tip2);
        tip2.setText("您的账号被禁止发言");
        dialog.setContentView(main);

        Button login = (Button) main.findViewById(R.id.login);
        login.setText("确定");
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.CENTER;
        lp.width = DisplayInfo.screenWidth;
        // Height is width times 130/108: a 1080 px wide screen gives 1300 px.
        lp.height = lp.width * 130 / 108;
        dialog.onWindowAttributesChanged(lp);
        window.setWindowAnimations(R.style.PopdownAnimation);

        // Shown 200 ms later on the main thread, and skipped if the activity is finishing by then.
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
     * The JVM initialises this class once, on first access to instance, so the singleton is built
     * lazily.
     */
    private static class InstanceHolder {
        private static UserProfile instance = new UserProfile();
    }
}
