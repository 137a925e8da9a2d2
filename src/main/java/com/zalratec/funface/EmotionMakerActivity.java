/*
 * Emotion-effect editor for one face photo. onCreate reads the image URI and an optional
 * parcelable face model, then initViews loads the image. When the view delivers its bitmap,
 * processBitmap reuses a 72-point model or runs cloud detection, and setModel passes the result to
 * bindModelAndRefresh on the UI thread. Picking a menu entry stores effectType, and rebuildEffect
 * replaces the OpenGL overlay above the photo. Saving fetches the rendered bitmap through the GL
 * thread, hands it to ResultHelper and opens FFResultActivity. glSurface, renderer, both face
 * models and the pendingStart/ready flags are shared by these steps.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.AppContext;
import app.editor.BitmapRenderer;
import app.editor.CloudFaceDetector;
import app.editor.CloudModelRenderer;
import app.editor.WatermarkManager;
import app.editor.FaceRenderer;
import app.editor.MenuAdapter;
import app.editor.Model72Renderer;
import app.editor.ImageSource;
import app.editor.ResultCallback2;
import app.editor.ResultHelper;
import app.editor.StatsReporter;
import app.editor.SubscribeConfig;
import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import com.zalratec.funface.gl.FFBaseSurfaceView;
import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFFaceModelBase;
import com.zalratec.funface.idl.FFFaceModelCloud;
import com.zalratec.funface.view.FFFaceImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class EmotionMakerActivity extends BaseWonderActivity {

    /**
     * The effect overlay now shown. It is set to null while an old one fades out and stays null
     * when effectType is 0.
     */
    public FFBaseSurfaceView glSurface;
    public FFFaceImageView faceImageView;
    public ViewGroup container;

    public RecyclerView effectList;
    public TextView hintText;
    public View saveButton;

    /**
     * Held weakly, so isSourceUnusable must be checked before each use of the bitmap.
     */
    public WeakReference<Bitmap> sourceBitmapRef;
    public Uri sourceUri;

    public BitmapRenderer renderer;
    /**
     * Selected menu index: 0 means no effect, 2 and 3 pick specific renderers, and any other value
     * uses FaceRenderer.
     */
    public int effectType = 0;

    //是否等待自动预览
    public boolean pendingStart = false;
    //加载提示是否在显示
    public boolean ready = false;

    public boolean comparing;

    // 人脸识别结果
    public FFFaceModel72 model72;
    /**
     * Non-null only when the face data came from the cloud. bindModelAndRefresh then pushes this
     * model to the image view instead of model72.
     */
    public FFFaceModelCloud cloudModel;

    public ResultHelper resultHelper;

    //跳转表情编辑页
    public static void start(Activity activity, Uri uri, Bundle reportParams, FFFaceModelBase model) {
        // The model goes under ext_fc_inf4req, the key onCreate reads back. The report bundle is
        // added only when given.
        Intent intent = new Intent(activity, EmotionMakerActivity.class);
        intent.setData(uri);
        if (reportParams != null) {
            intent.putExtra("ext_rpt_bndl", reportParams);
        }
        intent.putExtra("ext_fc_inf4req", model);
        activity.startActivity(intent);
    }

    //供对比监听上报事件
    public static void logAction(EmotionMakerActivity activity, String action) {
        // Static bridge so CompareTouchListener can report through this activity's reportAction.
        activity.reportAction(action);
    }

    //源图有效且处于等待状态时，关闭加载提示
    public final void startPendingPreview() {
        // Returns early until the bitmap has arrived. The call made from onCreate always exits
        // here, so only the later call from bindModelAndRefresh can get through.
        if (isSourceUnusable()) {
            return;
        }
        if (!pendingStart) {
            return;
        }

        // Ends the waiting state: hides the loading view, calls reportPageExit and clears ready,
        // which lets onResume call reportPageExit on later resumes.
        AppContext.hideLoading(this);
        this.reportPageExit();
        ready = false;
    }

    //处理图像
    public final void processBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A model passed in with exactly 72 landmarks skips detection. Otherwise CloudFaceDetector
        // runs on the bitmap, and its result reaches setModel from the detector's callback.
        if (model72 != null && model72.getLandmarkCount() == 72) {
            // 如果跳转进来之前已经检测过人脸，就直接用输入的model
            setModel(model72);
        } else {
            // 否则再去单独进行一次人脸识别
            CloudFaceDetector.detectFace(bitmap, new CloudFaceDetector.DetectCallback() {
                @Override
                public void onDetected(FFFaceModelCloud model) {
                    setModel(model);
                }
            });
        }
    }

    //GL渲染操作放到queueEvent中，注册回调，然后触发requestRender
    public final void queueRendererCallback(final BitmapRenderer.BitmapCallback callback) {
        if (callback == null) {
            return;
        }
        if (renderer == null || glSurface == null) {
            return;
        }
        // queueEvent runs this on the GL render thread, so setCallback and requestRender happen in
        // order with the rendering work. With no renderer or no surface, as after choosing effect
        // 0, the callback is dropped and never runs.
        glSurface.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setCallback(callback);
                glSurface.requestRender();
            }
        });
    }

    //返回上一页
    public final void returnToTakePhoto() {
        // Opens the take-photo screen, then finishes this activity.
        SeTakePhotoActivity.launchFromEmotionMaker(this);
        finish();
    }

    public final void markPendingAndStart() {
        new ArrayList<>();
        // The flag is set first so a later startPendingPreview from bindModelAndRefresh can
        // dismiss the loading view once the face is ready.
        pendingStart = true;
        startPendingPreview();
    }

    //初始化
    public final void initViews() {
        // 显示加载动画
        AppContext.showLoading(this);
        // ready stays true while the loading view is up; startPendingPreview clears it.
        ready = true;

        faceImageView = (FFFaceImageView) findViewById(R.id.em_face_image);
        container = (ViewGroup) findViewById(R.id.em_container);
        effectList = (RecyclerView) findViewById(R.id.em_effect_list);
        hintText = (TextView) findViewById(R.id.em_compare);
        RequestBuilder<Bitmap> imgRequest = Glide.with(this).asBitmap();
        imgRequest.load(sourceUri);
        imgRequest.into(faceImageView);
        // Fires when the image view receives the loaded bitmap, which starts face handling. Load
        // errors are ignored.
        faceImageView.setOnBitmapSet(new ResultCallback2<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // Only a weak reference is kept here, so later steps recheck it through
                // isSourceUnusable.
                sourceBitmapRef = new WeakReference<>(bitmap);
                processBitmap(bitmap);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });

        //效果列表
        effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each selection records the index, rebuilds the overlay and reports em_stat_ plus the
        // index, e.g. em_stat_2 for index 2.
        effectList.setAdapter(new MenuAdapter(this, new MenuAdapter.OnSelectListener() {
            @Override
            public void onSelect(int index, boolean useOriginal) {
                comparing = useOriginal;
                effectType = index;
                rebuildEffect();
                reportAction("em_stat_" + index);
            }
        }));

        //返回按钮
        View back = findViewById(R.id.em_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAction("se_up");
                goBack();
            }
        });

        //保存按钮
        saveButton = findViewById(R.id.em_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });

        //前后对比
        hintText.setOnTouchListener(new CompareTouchListener(this));

        // After ResultHelper saves, the saved URI opens FFResultActivity with the effect index
        // under em_stat_.
        resultHelper = new ResultHelper(this, new ResultHelper.Callback() {
            @Override
            public void onResult(Uri targetUri) {
                Bundle extras = new Bundle();
                extras.putInt("em_stat_", effectType);
                FFResultActivity.start(EmotionMakerActivity.this, targetUri, extras);
            }
        });
    }

    //源图有效性检查
    public final boolean isSourceUnusable() {
        // True when no bitmap was stored yet, the garbage collector cleared the reference, or the
        // bitmap was recycled.
        return sourceBitmapRef == null
                || sourceBitmapRef.get() == null
                || sourceBitmapRef.get().isRecycled();
    }

    //返回上一页
    public final void goBack() {
        returnToTakePhoto();
    }

    //保存
    public final void saveResult() {
        reportAction("se_sv");
        applyAndSave();
    }

    //执行保存
    public final void applyAndSave() {
        // prepare runs before the render request; the bitmap then arrives through the renderer
        // callback.
        resultHelper.prepare();
        queueRendererCallback(new BitmapRenderer.BitmapCallback() {
            @Override
            public void onBitmap(final Bitmap bitmap) {
                // A watermarked copy is saved only with auto-save on and a current watermark set.
                // resultHelper.save runs either way.
                if (AppContext.isAutoSaveEnabled()) {
                    WatermarkManager cfgMgr = WatermarkManager.getInstance(EmotionMakerActivity.this);
                    ImageSource currentItem = cfgMgr.getCurrentWatermark();
                    if (currentItem != null) {
                        cfgMgr.saveBitmap(bitmap, currentItem);
                    }
                }
                resultHelper.save(bitmap);
            }
        });
    }

    //根据选定的效果类型，创建OpenGL渲染原图
    public final void rebuildEffect() {
        // Needs both the source bitmap and a 72-point model. model72 stays null until onCreate or
        // setModel sets it.
        if (isSourceUnusable()) {
            return;
        }
        if (model72 == null) {
            return;
        }
        //先把之前的效果渐隐消除
        if (glSurface != null) {
            // glSurface is cleared at once so a new layer can take its place while the old one
            // fades.
            final FFBaseSurfaceView oldSurface = glSurface;
            glSurface = null;
            ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
            fade.setDuration(200);
            fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = ((Float) animation.getAnimatedValue()).floatValue();
                    oldSurface.setAlpha(alpha);
                    // The old layer leaves the container when alpha falls under 0.1, before the
                    // fade reaches 0.
                    if (alpha < 0.1f) {
                        container.removeView(oldSurface);
                        oldSurface.destroyDrawingCache();
                    }
                }
            });
            fade.start();
        }
        // Effect 0 adds no layer: only the old one fades, and the compare and save buttons are
        // hidden.
        if (effectType == 0) {
            hintText.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            return;
        }
        //展示加载动画进行合成操作
        AppContext.showLoading(this);
        saveButton.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        //创建效果图层，加到原图上方用于前后对比
        glSurface = new FFBaseSurfaceView(getApplicationContext());
        glSurface.setLayoutParams(faceImageView.getLayoutParams());
        // Requests an OpenGL ES 2.0 context, which GLSurfaceView needs before setRenderer.
        glSurface.setEGLContextClientVersion(2);
        //创建渲染图片效果
        if (effectType == 3) {
            renderer = new Model72Renderer(getApplicationContext(), model72, sourceBitmapRef.get());
        } else if (effectType == 2) {
            renderer = new CloudModelRenderer(getApplicationContext(), cloudModel, sourceBitmapRef.get());
        } else {
            renderer = new FaceRenderer(getApplicationContext(), model72, sourceBitmapRef.get());
        }
        glSurface.setRenderer(renderer);
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which
        // queueRendererCallback relies on.
        glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The first rendered bitmap only dismisses the loading view, posted to the UI thread.
        // Saving later replaces this callback.
        renderer.setCallback(new BitmapRenderer.BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //取消动画
                        AppContext.hideLoading(EmotionMakerActivity.this);
                    }
                });
            }
        });
        glSurface.requestRender();
        // Index 1 places the layer right after the container's first child, above it in drawing
        // order.
        container.addView(glSurface, 1);
    }

    //设置识别标记点
    public final void setModel(FFFaceModelBase inputBase) {
        // A 72-point model is stored directly. Anything else is cast to FFFaceModelCloud, kept in
        // cloudModel and converted, so any other type fails the cast.
        if (inputBase instanceof FFFaceModel72) {
            model72 = (FFFaceModel72) inputBase;
        } else {
            model72 = FFFaceModel72.convertTo72(cloudModel = (FFFaceModelCloud) inputBase);
        }
        bindModelAndRefresh();
    }

    //在主线程把人脸数据更新到界面并重建效果
    public final void bindModelAndRefresh() {
        // Posted to the UI thread because setModel can be reached from the detector callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the bitmap was collected or recycled meanwhile, the screen finishes instead
                // of rendering.
                if (isSourceUnusable()) {
                    // 回到上一页
                    finish();
                    return;
                }
                // 把人脸点同步给图片控件
                if (cloudModel == null) {
                    faceImageView.onFaceModel72Changed(model72);
                } else {
                    faceImageView.onFaceModelCloudChanged(cloudModel);
                }
                //创建表情
                rebuildEffect();
                // 等待中则关闭加载提示
                startPendingPreview();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_maker);
        //解析图片
        Intent intent = getIntent();
        sourceUri = intent.getData();
        // An exception while reading or converting the model finishes the screen, as does an
        // unknown model type.
        try {
            FFFaceModelBase inputModel = intent.getParcelableExtra("ext_fc_inf4req");
            // With no model, model72 stays null and processBitmap runs cloud detection once the
            // bitmap loads.
            if (inputModel == null) {

            } else if (inputModel.getModelType().equals("i-lc-72")) {
                // 72点数据，直接使用
                model72 = (FFFaceModel72) inputModel;
            } else if (inputModel.getModelType().equals("i-cl-72") || inputModel.getModelType().equals("i-cl-150")) {
                // 云端返回数据，转成72使用
                cloudModel = FFFaceModelCloud.fromModel(inputModel);
                // Cloud types i-cl-72 and i-cl-150 keep both the cloud model and its 72-point
                // conversion.
                model72 = FFFaceModel72.convertTo72(cloudModel);
            } else {
                // 不支持的数据类型，退出
                finish();
                return;
            }
        } catch (Exception ex) {
            // 人脸数据解析失败，退出
            finish();
            return;
        }
        // markPendingAndStart runs before initViews, so its preview check finds no bitmap yet and
        // only leaves pendingStart set.
        markPendingAndStart();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // AppContext.release is called on every destroy of this screen.
        AppContext.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips reportPageExit while the initial loading view is up, since startPendingPreview
        // reports it when that wait ends.
        if (!ready) {
            reportPageExit();
        }
    }

    @Override
    public StatsReporter.EventBuilder newReportBuilder() {
        StatsReporter.EventBuilder builder = super.newReportBuilder();
        // Every event from this page carries the current effect index and whether the subscribe
        // entry is enabled.
        builder.put("em_stat_", effectType);
        builder.put("sw_mn_sbs_entry", SubscribeConfig.isSubscribeEntryEnabled());
        return builder;
    }

    @Override
    public void onBackPressed() {
        // System back reports se_bck, then leaves to the take-photo screen like the back button.
        reportAction("se_bck");
        goBack();
    }

    @Override
    public String getPageName() {
        return "se_em_main";
    }
}
