package com.quavatra.bill.module.book;

import android.app.Activity;
import android.os.Bundle;

import com.quavatra.answer.LoginGuide;
import com.quavatra.base.listener.OnResultListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

/**
 * The reading site asked for a login (BookActivity sends its login links here): shows the app's
 * login prompt (LoginGuide, which posts EventMessage 1001 for the login flow) and closes once the
 * login answers; with nobody to prompt (already logged in) it closes at once. Result: RESULT_OK
 * after a login with status 0, else RESULT_CANCELED.
 */
public class BookLoginActivity extends BaseSwipeBackActivity implements OnResultListener {

    private boolean guideShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideShown = LoginGuide.showLoginGuide(this, this);
        if (!guideShown) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResult(String result, int status, int arg) {
        setResult(status == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
