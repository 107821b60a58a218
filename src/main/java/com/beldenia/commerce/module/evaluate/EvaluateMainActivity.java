/*
 * Collects one evaluation for an ordered item, then submits it through EvaluateManager. The
 * evaluation has a star level defaulting to 5, required text, optional picked images and an
 * anonymous toggle. The order arrives as the commerce extra, and start launches this screen for a
 * result so the caller can react to RESULT_OK. Picked image URIs arrive through onActivityResult,
 * are turned into path strings and handed to AddImageAdapter; its paths later become the
 * evaluation's image list.
 */
package com.beldenia.commerce.module.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.helper.ImageOptions;
import com.beldenia.commerce.module.evaluate.adapter.AddImageAdapter;
import com.beldenia.commerce.module.evaluate.model.EvaluateContentModel;
import com.beldenia.commerce.module.evaluate.view.StarLevelView;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

public class EvaluateMainActivity extends CommerceSwipeBackActivity implements View.OnClickListener {

    private CommerceOrderedModel order;
    private AddImageAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout anonymousLayout;
    private TextView submitView;
    private StarLevelView starLevelView;
    private EditText contentEdit;
    private ImageView selectImage;
    /**
     * Flipped by each tap on anonymousLayout and copied into the submitted model.
     */
    private boolean anonymous = false;

    private void initListeners() {
        submitView.setOnClickListener(this);
        anonymousLayout.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // recyclerView must already be found by initViews, so initRecyclerView runs after it.
        adapter = new AddImageAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        submitView = (TextView) findViewById(R.id.submit);
        contentEdit = (EditText) findViewById(R.id.edit);
        starLevelView = (StarLevelView) findViewById(R.id.adapter_star_level);
        starLevelView.setEditable(true);
        starLevelView.setLevel(5);
        ImageView img = (ImageView) findViewById(R.id.pre_img);
        // Needs order read from the intent first, and the order's commerce type must have at least
        // one image or get(0) throws.
        ImageLoader.getInstance().displayImage(order.commerceType.imgList.get(0), img, ImageOptions.buildImageOptions());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        anonymousLayout = (RelativeLayout) findViewById(R.id.anonymousLayout);
        selectImage = (ImageView) findViewById(R.id.select_img);
    }

    public static void start(Activity context, CommerceOrderedModel model) {
        Intent intent = new Intent(context, EvaluateMainActivity.class);
        // The model is passed under the commerce key that onCreate reads back.
        intent.putExtra("commerce", model);
        // The caller (ChooseEvaluateCommerceActivity) does not check request code 100.
        context.startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code 10000 with RESULT_OK is handled; a cancelled pick changes
        // nothing.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            List<Uri> uriList = Matisse.obtainResult(data);
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < uriList.size(); i++) {
                // Each picked URI becomes a path string through ImageOptions.getFilePathFromUri,
                // keeping the picker's order.
                paths.add(ImageOptions.getFilePathFromUri(this, uriList.get(i)));
            }
            adapter.addImages(paths);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitView) {
            String content = contentEdit.getText().toString().trim();
            // Whitespace-only text counts as empty because of the trim above, and nothing is
            // submitted.
            if (TextUtils.isEmpty(content)) {
                Logger.show("您还没有输入评价");
                return;
            }
            showProgressDialog("正在提交评价");
            EvaluateContentModel model = new EvaluateContentModel();
            model.anonymous = anonymous;
            model.content = content;
            model.imgList = adapter.getImagePaths();
            // The level is cast to int, so any fractional star level is truncated.
            model.level = (int) starLevelView.getLevel();
            model.des = order.getOrderedSpecDesExt();
            EvaluateManager.submitEvaluate(order, model, getPackageName(), new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // The progress dialog closes on both outcomes.
                    dismissProgressDialog();
                    if (e == null) {
                        // RESULT_OK tells the calling activity that the evaluation was saved. On
                        // failure the screen stays open for another try.
                        setResult(RESULT_OK);
                        Logger.show("评价成功");
                        finish();
                    } else {
                        Logger.show("提交评价失败:" + e.getMessage());
                    }
                }
            });
        } else if (v == anonymousLayout) {
            anonymous = !anonymous;
            if (anonymous) {
                selectImage.setImageResource(R.drawable.commerce_icon_selected);
            } else {
                selectImage.setImageResource(R.drawable.commerce_icon_unselect);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_main);
        order = (CommerceOrderedModel) getIntent().getSerializableExtra("commerce");
        // initViews must come before initRecyclerView and initListeners, which use the views it
        // finds.
        initViews();
        initRecyclerView();
        initListeners();
    }
}
