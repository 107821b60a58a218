/*
 * Runs a feedback chat screen that loads the conversation for a per-device thread id, shows it
 * through FeedAdapter, and lets the user send text or a picked or photographed image. Sending
 * builds a FeedRecord and submits it through FeedSubmitter, and only a success code appends the
 * record locally. loadFeedbacks replaces the whole list with the server copy, both on demand and
 * every minute from a background thread. The active flag, cleared in finish and onDestroy, stops
 * that loop and any late fetch result from touching the UI. onCreate must run findViews, initViews
 * and setListeners in that order, since each uses fields the previous one sets.
 */
package com.quavatra.forum.feedback;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;
import com.quavatra.forum.R;

import lib.widget.recycler.adapter.AssetsItemClickListener;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.permission.PermissionHelper;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseSwipeBackActivity implements AssetsItemClickListener<FeedRecord> {

    private final int initialPage = 0, pageSize = 10;
    private Context context;

    private ImageView backImage, refreshImage, selectImage;
    private LinearLayout waitLayout, bottomLayout;
    private TextView titleText;
    private RecyclerView recyclerView;

    private Button sendButton;
    private EditText feedEditText;

    private FeedAdapter adapter;

    private RelativeLayout.LayoutParams bottomLayoutParams;
    private final int maxRetries = 2;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PermissionHelper permissionHelper;


    /**
     * One handler serves all four clickable views and tells them apart by identity.
     */
    private ClickHandler clickHandler = new ClickHandler();
    private String originId = "";

    private final class ClickHandler extends CenterClickListener {

        @Override
        public void onViewClick(View v) {
            if (v ==refreshImage) {
                loadFeedbacks();
            } else if (v == backImage) {
                finish();
            } else if (v == selectImage) {
                ImagePicker.openPicker(FeedbackActivity.this);
            } else if (v == sendButton) {
                // Trimmed first, so input made only of spaces counts as empty and is refused with
                // a toast.
                String text = feedEditText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show("还没有填写反馈内容哦");
                    return;
                }

                AVObject user = AVUser.getCurrentUser();
                final FeedRecord record = new FeedRecord();
                record.originId = originId;
                // With no signed-in user, the record goes out without a userId. originId still
                // ties it to this device's thread.
                if (user != null) {
                    record.userId = user.getObjectId();
                }
                record.contentType = "TEXT";
                record.content = text;
                record.sender = "user";
                record.appName = context.getString(R.string.app_name);
                record.deviceName = DisplayInfo.deviceName;
                record.versionName = DisplayInfo.versionName;
                record.timestamp = System.currentTimeMillis();
                FeedSubmitter.submit(record, new MUListener() {
                    @Override
                    public void done(int i, MUException e) {
                        // Only a result code of 0 counts as sent. On any other code the text stays
                        // in the box and nothing is added to the list.
                        if (i == 0) {
                            adapter.add(record);
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            feedEditText.setText("");
                            hideKeyboard(feedEditText.getWindowToken());
                        }
                    }

                    // Left empty; only the status variant drives the UI here.
                    @Override
                    public void done(List<MUObject> list, MUException e) {
                    }
                });
            }
        }
    }

    private void setListeners() {
        backImage.setOnClickListener(clickHandler);
        refreshImage.setOnClickListener(clickHandler);
        selectImage.setOnClickListener(clickHandler);
        sendButton.setOnClickListener(clickHandler);

        // The input bar stays pinned to the parent's bottom, and its bottom margin follows the
        // keyboard height. This lifts the bar above the keyboard while it is shown and drops it
        // back to 0 when hidden. The same LayoutParams object from initViews is changed and
        // reapplied each time, so initViews must run before this.
        KeyboardUtil.observe(this, new KeyboardUtil.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayoutParams.bottomMargin = keyboardHeight;
                bottomLayout.setLayoutParams(bottomLayoutParams);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayoutParams.bottomMargin = 0;
                bottomLayout.setLayoutParams(bottomLayoutParams);
            }
        });

    }


    private void initViews() {
        // Read before loadFeedbacks below, which fetches by this id. The first visit makes the
        // device's thread id and keeps it.
        originId = MoneyFormat.getValue("originId");
        if (TextUtils.isEmpty(originId)) {
            originId = IdGenerator.create();
            MoneyFormat.saveValue("originId", originId);
        }

        permissionHelper = new PermissionHelper(this);

        bottomLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Starts empty and is filled by loadFeedbacks. The wait layout shown next stays visible
        // until a fetch succeeds.
        adapter = new FeedAdapter(context, new ArrayList<FeedRecord>(), this);
        recyclerView.setAdapter(adapter);

        waitLayout.setVisibility(View.VISIBLE);

        // 如果携带的有值。改变title内容
        String title = getIntent().getStringExtra("title");

        if (title != null && !title.equals("")) {
            titleText.setText(title);
        }

        // The first load happens at once; startAutoRefresh only repeats it after each one-minute
        // sleep.
        loadFeedbacks();
        startAutoRefresh();
    }

    private void findViews() {
        backImage = findViewById(R.id.imgBack);
        refreshImage = findViewById(R.id.imgRefresh);
        waitLayout = findViewById(R.id.layoutWait);
        recyclerView = findViewById(R.id.recyclerview);
        bottomLayout = findViewById(R.id.layoutBottom);
        feedEditText = findViewById(R.id.etFeed);
        selectImage = findViewById(R.id.imgSelect);
        sendButton = findViewById(R.id.btnSend);
        titleText = findViewById(R.id.feedback_title);
    }

    /**
     * Created together with rotateAnimation on the first refresh and reused afterwards.
     */
    LinearInterpolator interpolator;

    /**
     * Replaces the whole list with page 1 of the thread for originId rather than merging, so
     * records added locally after a send are redrawn from the server copy. On an error or a null
     * result, the current list and the wait layout are left as they are. The refresh icon is not
     * clickable from the start of the fetch until its callback, which keeps taps on it from
     * starting overlapping fetches.
     */
    private void loadFeedbacks() {
        startRefreshAnimation();
        FeedSubmitter.fetch(originId, 1, new FeedSubmitter.ListCallback<FeedRecord>() {
            @Override
            public void onResult(final List<FeedRecord> result, MUException ex) {
                if (ex == null && result != null) {
                    // The result is applied on the main thread and dropped if the screen has been
                    // finished in the meantime.
                    BaseApplication.postToMain(new Runnable() {
                        public void run() {
                            if (!active) {
                                return;
                            }
                            if (adapter != null) {
                                adapter.clear();
                                waitLayout.setVisibility(View.GONE);
                                adapter.addAll(result);
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    });
                }
                // Runs on success and failure alike, so the icon becomes clickable again either
                // way.
                stopRefreshAnimation();
            }
        });
    }

    Animation rotateAnimation = null;

    private void startRefreshAnimation() {
        refreshImage.setClickable(false);
        if (rotateAnimation == null || interpolator == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
            interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
        }
        refreshImage.startAnimation(rotateAnimation);
    }

    private void stopRefreshAnimation() {
        refreshImage.setClickable(true);
        refreshImage.clearAnimation();
    }

    /**
     * Shows a progress dialog, then resolves the Uri to a file path off the main thread. An empty
     * path closes the dialog with a toast on the UI thread. Otherwise sendImageFeedback runs from
     * the background thread, and its upload callback closes the dialog.
     */
    private void uploadImage(final Uri uri) {
        showProgress("图片上传中...");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = ImagePicker.getPathFromUri(FeedbackActivity.this, uri);
                if (TextUtils.isEmpty(path)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            ToastUtil.show("图片处理失败");
                        }
                    });
                    return;
                }

                sendImageFeedback(path);
            }
        });
    }

    /**
     * A null token means the view has no window, so there is nothing to hide.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private ProgressDialog progressDialog;

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One non-cancelable dialog is created lazily and reused, with only its message changed on
     * each call.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Cleared in finish and onDestroy. The refresh loop and fetch callbacks read it so they stop touching the
     * UI.
     */
    private boolean active = true;

    /**
     * The loop checks active only after each sleep, so after finish the thread can live up to one
     * more minute. The posted runnable rechecks active before fetching. An interrupt is printed
     * and the loop continues rather than ending.
     */
    private void startAutoRefresh() {
        new Thread() {
            public void run() {
                super.run();

                while (active) {
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (active) {
                                loadFeedbacks();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Uploads the file once under a new id, then submits one IMG record for each URL returned.
     * Each record keeps the local path, so the list and the viewer can show the file without
     * downloading it. If no URLs come back, nothing is submitted. The dialog closes as soon as the
     * submits are issued, without waiting for their results.
     */
    private void sendImageFeedback(final String path) {
        final String id = IdGenerator.create();
        ImageUploader.upload(path, "feed", id, new ImageUploader.UploadCallback() {
            @Override
            public void onResult(int result, List<String> urls) {
                if (urls != null && urls.size() > 0) {
                    for (String url : urls) {
                        final FeedRecord record = new FeedRecord();
                        record.originId = originId;
                        AVObject user = AVUser.getCurrentUser();
                        if (user != null) {
                            record.userId = user.getObjectId();
                        }
                        record.contentType = "IMG";
                        record.content = url;
                        record.localPath = path;
                        record.sender = "user";
                        record.appName = context.getString(R.string.app_name);
                        record.deviceName = DisplayInfo.deviceName;
                        record.versionName = DisplayInfo.versionName;
                        record.timestamp = System.currentTimeMillis();
                        FeedSubmitter.submit(record, new MUListener() {
                            @Override
                            public void done(int i, MUException e) {
                                // Only the keyboard is hidden; the text box is left as it is.
                                if (i == 0) {
                                    adapter.add(record);
                                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                    hideKeyboard(feedEditText.getWindowToken());
                                }
                            }

                            @Override
                            public void done(List<MUObject> list, MUException e) {
                            }
                        });
                    }
                }
                dismissProgress();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, FeedRecord data) {
        if ("IMG".equals(data.contentType)) {
            Intent intent = new Intent(context, FeedbackImageActivity.class);
            intent.putExtra("imgUrl", data.content);
            intent.putExtra("localImgPath", data.localPath);
            context.startActivity(intent);
        }
    }

    /**
     * super.finish runs first and active is cleared afterwards; onDestroy clears it again.
     */
    @Override
    public void finish() {
        super.finish();
        active = false;
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }

    /**
     * 处理图片选择相关回调(拍照,从相册选择)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 3 both carry a picked image in data. Code 1 reads the Uri that
        // ImagePicker stored for the camera shot, returning early so the no-photo toast shows only
        // on failure or a missing Uri. For code 10, a cancel reopens the picker.
        switch (requestCode) {
            case 0:
                //从相册选择
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    uploadImage(data.getData());
                } else {
                    ToastUtil.show("没有选择图片");
                }
                break;
            case 1:
                //拍照
                if (resultCode == RESULT_OK) {
                    if (null != ImagePicker.cameraUri) {
                        uploadImage(ImagePicker.cameraUri);
                        return;
                    }
                }
                ToastUtil.show("没有拍照");
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    uploadImage(data.getData());
                } else {
                    ToastUtil.show("没有选择图片");
                }
                break;
            case 10:
                if (resultCode == RESULT_CANCELED) {
                    ImagePicker.openPicker(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before initViews, which passes it to the layout manager and the adapter.
        context = this;

        setContentView(R.layout.activity_feedback);

        findViews();
        initViews();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Only the first grant result is checked. A denial shows a toast and the camera is not
            // opened.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImagePicker.openCamera(this);
            } else {
                Toast.makeText(this, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
