/*
 * Edit screen that loads the image URI from its launching intent into an FFFaceImageView and sets
 * up the beauty menu in automatic mode. Both menu callbacks only return true.
 */
package com.zalratec.funbody.reshape.ui;

import com.selfie.beautycam.camera.makeup.R;
import android.net.Uri;
import android.os.Bundle;

import cn.fenlavo.motu.layout.IntelligentBeautyMenuLayout;
import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import com.zalratec.funface.view.FFFaceImageView;
import com.bumptech.glide.Glide;

/**
 * 功能编辑页
 */
public class FBEditActivity extends BaseWonderActivity {
    //图片展示view
    public FFFaceImageView faceImageView;
    //功能菜单
    public IntelligentBeautyMenuLayout menuLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, since every findViewById there reads from it.
        setContentView(R.layout.activity_fb_edit);

        initViews();
    }

    //初始化
    public void initViews() {
        faceImageView = (FFFaceImageView) findViewById(R.id.fb_edit_image);
        menuLayout = (IntelligentBeautyMenuLayout) findViewById(R.id.fb_edit_menu);

        Uri sourceUri = getIntent().getData();
        // The URI is the intent's data. Glide loads it asynchronously, so the view can still be
        // empty when initViews returns.
        Glide.with(this).load(sourceUri).into(faceImageView);

        menuLayout.setmCallback(new IntelligentBeautyMenuLayout.AutoManualCallback() {
            @Override
            public boolean clickManual() {
                return true;
            }

            @Override
            public boolean clickAuto() {
                return true;
            }
        });
        menuLayout.setAutoMode(true);
    }
}
