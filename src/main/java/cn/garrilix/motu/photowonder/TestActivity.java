/*
 * Debug screen listing test rows, each of which triggers one app feature. Rows open settings or
 * activities, route a deep link, post deep-link notifications, show dialogs and toasts, save
 * notification route configs, or start makeup editing on a test photo. addTestItems fills an
 * insertion-ordered map of title to action and copies its keys into the list the adapter shows. A
 * row's position maps back to its action through its title. onCreate calls addTestItems before
 * building the adapter, so the titles are in place when the list is first drawn.
 */
package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.lib.Directories;
import app.editor.ToastUtils;
import cn.garrilix.motu.collage.ImagePickerActivity;
import cn.garrilix.motu.filterdown.FilterDownActivity;
import cn.garrilix.motu.permission.PermissionSettingDialog;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;
import cn.garrilix.motu.resultpage.rate.RateDialog;
import cn.garrilix.motu.resultpage.rate.RateGuideActivity;

import com.zalratec.funface.SeTakePhotoActivity;
import com.zalratec.motionstickerlib.MotionStickerActivity;
import com.teldato.resstore.ui.StoreCenterActivity;
import com.valvatec.checker.ui.ConsentActivity;
import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.editor.AppContext;
import app.editor.CameraFilterManager;
import app.editor.ConfigSaver;
import app.editor.DeepLinkNotifier;
import app.editor.PhotoActionHandler;
import app.editor.ResultGroup;
import app.editor.ResultItem;
import app.editor.ResumeReporter;
import app.editor.RouteFactory;
import app.editor.AlarmNotifier;
import com.alibaba.android.arouter.launcher.ARouter;

public class TestActivity extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * A no-argument callback, one per list row.
     */
    public interface TestItemAction {
        void run();
    }

    /**
     * Row titles in display order, filled once from itemActions' keys.
     */
    public List<String> itemTitles = new ArrayList<>();
    /**
     * LinkedHashMap keeps the order of the put calls, so rows appear in the order the entries are
     * added below. Reusing a title replaces the earlier action but keeps its original position.
     */
    public Map<String, TestItemAction> itemActions = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);

        addTestItems();

        // simple_list_item_1 shows each title as a single text row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemTitles);
        ListView listView = getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public final void addTestItems() {

        itemActions.put("置顶 - 跳转本应用详情页", new TestItemAction() {
            @Override
            public void run() {
                // Uri.fromParts("package", name, null) yields "package:" plus this app's package
                // name, the data form the app-details settings screen takes.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });

        itemActions.put("url 路由跳转测试", new TestItemAction() {
            @Override
            public void run() {
                Uri uri = Uri.parse("lifiecamera://com.fun.photoeditor.filter.lifiecamera/main/route?noti_id=215182088&noti_create_time=1565858484853");
                // Hands a fixed deep-link URI to ARouter, which resolves its route and navigates
                // with this activity as the context.
                ARouter.getInstance().build(uri).navigation(TestActivity.this);
            }
        });

        itemActions.put("权限弹框测试", new TestItemAction() {
            @Override
            public void run() {
                // The builder takes text, type and icon first; build() and show() then display the
                // dialog, and confirm only shows a toast.
                PermissionSettingDialog.Builder builder = new PermissionSettingDialog.Builder(TestActivity.this);
                builder.setContent(getString(R.string.permission_dialog_desp_camera_storage));
                builder.setType("common");// 设置类型
                builder.setIconRes(R.drawable.permission_camera);// 自定义icon
                builder.setCallback(new PermissionSettingDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        ToastUtils.showShortToastText("Clicked");
                    }
                });

                PermissionSettingDialog dialog = builder.build();
                dialog.show();
            }
        });

        itemActions.put("表情功能测试", new TestItemAction() {
            @Override
            public void run() {
                AppContext.startExpression(TestActivity.this, null);
            }
        });

        itemActions.put("变老测试", new TestItemAction() {
            @Override
            public void run() {
                AppContext.startAging(TestActivity.this, null);
            }
        });

        itemActions.put("Deeplink 跳转美化照片选择页", new TestItemAction() {
            @Override
            public void run() {
                // This row and the next two only post a notification through DeepLinkNotifier,
                // each selecting a different constant.
                DeepLinkNotifier.showDeepLinkNotification(DeepLinkNotifier.LVJING_DEEPLINK);
            }
        });

        itemActions.put("Deeplink 跳转贴纸商城", new TestItemAction() {
            @Override
            public void run() {
                DeepLinkNotifier.showDeepLinkNotification(DeepLinkNotifier.STICKER_DEEPLINK);
            }
        });

        itemActions.put("Deeplink 跳转美妆拍照页", new TestItemAction() {
            @Override
            public void run() {
                DeepLinkNotifier.showDeepLinkNotification(DeepLinkNotifier.CAMERA_DEEPLINK);
            }
        });

        itemActions.put("美妆测试入口", new TestItemAction() {
            @Override
            public void run() {
                // Goes through the static helper, which calls openTestPhoto on this instance.
                openTestPhotoFor(TestActivity.this);
            }
        });

        itemActions.put("定时通知拉活", new TestItemAction() {
            @Override
            public void run() {
                AlarmNotifier.schedule(0L, 0, true);
            }
        });

        itemActions.put("结果页", new TestItemAction() {
            @Override
            public void run() {
                Intent intent = new Intent(TestActivity.this, SingleCardResultActivity.class);
                startActivity(intent);
            }
        });

        itemActions.put("save_to_local_fail", new TestItemAction() {
            @Override
            public void run() {
                // Shows the saving title with no text, then at once switches the dialog to the
                // error state; the 2000 ms set by showWithMessage then closes it. save_fail_unkown
                // and save_fail_io repeat this with a different message.
                MotuProgressDialog.showWithMessage(TestActivity.this, R.string.share_saving_file, 0)
                        .showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_memory);
            }
        });

        itemActions.put("sdcard_full_text", new TestItemAction() {
            @Override
            public void run() {
                // The sdcard rows use center toasts, while oom_retry uses a long toast from a
                // resource id.
                ToastUtils.showCenterToast(R.string.sdcard_full_text);
            }
        });

        itemActions.put("save_fail_unkown", new TestItemAction() {
            @Override
            public void run() {
                MotuProgressDialog.showWithMessage(TestActivity.this, R.string.share_saving_file, 0)
                        .showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_unkown);
            }
        });

        itemActions.put("save_fail_io", new TestItemAction() {
            @Override
            public void run() {
                MotuProgressDialog.showWithMessage(TestActivity.this, R.string.share_saving_file, 0)
                        .showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_io);
            }
        });

        itemActions.put("sdcard_error", new TestItemAction() {
            @Override
            public void run() {
                ToastUtils.showCenterToast(R.string.sdcard_error);
            }
        });

        itemActions.put("oom_retry", new TestItemAction() {
            @Override
            public void run() {
                ToastUtils.showLongToastRes(R.string.oom_retry);
            }
        });

        itemActions.put("滤镜下载弹框广告", new TestItemAction() {
            @Override
            public void run() {
                startActivity(new Intent(TestActivity.this, FilterDownActivity.class));
            }
        });

        itemActions.put("滤镜下载弹框通知栏", new TestItemAction() {
            @Override
            public void run() {

                CameraFilterManager.getInstance().onShown(TestActivity.this, 1);
            }
        });
        itemActions.put("rate dialog", new TestItemAction() {
            @Override
            public void run() {
                new RateDialog(TestActivity.this).show();
            }
        });

        itemActions.put("rate 引导动画", new TestItemAction() {
            @Override
            public void run() {
                RateGuideActivity.start(TestActivity.this);
            }
        });

        itemActions.put("拼图", new TestItemAction() {
            @Override
            public void run() {
                startActivity(new Intent(TestActivity.this, ImagePickerActivity.class));
            }
        });

        itemActions.put("bugly 测试", new TestItemAction() {
            @Override
            public void run() {
            }
        });

        itemActions.put("隐私协议", new TestItemAction() {
            @Override
            public void run() {
                // The privacy row opens ConsentActivity, not PrivacyPolicyActivity.
                Intent intent = new Intent(TestActivity.this, ConsentActivity.class);
                startActivity(intent);
            }
        });

        itemActions.put("Notify 策略A", new TestItemAction() {
            @Override
            public void run() {
                // Each Notify row builds one ResultGroup from RouteFactory items, each wrapping an
                // intent tagged with its own NotifySDK extra, and saves a list holding only that
                // group. A has one item with count 0, B two with count 1, C three with count 2.
                List<ResultGroup> resultGroups = new ArrayList<>();
                ResultGroup group = new ResultGroup();
                List<ResultItem> resultItems = new ArrayList<>();

                Intent albumIntent = new Intent(TestActivity.this, MainActivity.class);
                albumIntent.putExtra("NotifySDK", "mai");
                ResultItem album = RouteFactory.forAlbum(albumIntent);
                resultItems.add(album);

                group.setCount(0);
                group.setItems(resultItems);

                resultGroups.add(group);

                ConfigSaver.save(resultGroups);
            }
        });

        itemActions.put("Notify 策略B", new TestItemAction() {
            @Override
            public void run() {
                List<ResultGroup> resultGroups = new ArrayList<>();
                ResultGroup group = new ResultGroup();
                List<ResultItem> resultItems = new ArrayList<>();

                // Both items open SeTakePhotoActivity and differ only in their NotifySDK tag and
                // the factory method used.
                Intent sticker = new Intent(TestActivity.this, SeTakePhotoActivity.class);
                sticker.putExtra("NotifySDK", "old");
                ResultItem sticker_item = RouteFactory.forSticker(sticker);
                resultItems.add(sticker_item);
                Intent newsticker = new Intent(TestActivity.this, SeTakePhotoActivity.class);
                newsticker.putExtra("NotifySDK", "oldb");
                ResultItem beatuiy = RouteFactory.forBeauty(newsticker);
                resultItems.add(beatuiy);


                group.setCount(1);
                group.setItems(resultItems);

                resultGroups.add(group);
                ConfigSaver.save(resultGroups);
            }
        });

        itemActions.put("Notify 策略C", new TestItemAction() {
            @Override
            public void run() {
                List<ResultGroup> resultGroups = new ArrayList<>();
                ResultGroup group = new ResultGroup();
                List<ResultItem> resultItems = new ArrayList<>();

                // Targets as written: forFrame wraps StoreCenterActivity, forCollage wraps
                // MotionStickerActivity and forCamera wraps MainActivity.
                Intent albumIntent = new Intent(TestActivity.this, StoreCenterActivity.class);
                albumIntent.putExtra("NotifySDK", "stic");
                ResultItem album = RouteFactory.forFrame(albumIntent);
                resultItems.add(album);
                Intent pranI = new Intent(TestActivity.this, MotionStickerActivity.class);
                pranI.putExtra("NotifySDK", "mkup");
                ResultItem pran = RouteFactory.forCollage(pranI);
                resultItems.add(pran);
                Intent motionI = new Intent(TestActivity.this, MainActivity.class);
                motionI.putExtra("NotifySDK", "hir");
                ResultItem motion = RouteFactory.forCamera(motionI);
                resultItems.add(motion);


                group.setCount(2);
                group.setItems(resultItems);

                resultGroups.add(group);
                ConfigSaver.save(resultGroups);
            }
        });

        // mp4播放失败
        itemActions.put("mp4播放失败测试", new TestItemAction() {
            @Override
            public void run() {
            }
        });
        // Runs after every put, so the title list matches the map's final order and has no
        // duplicates.
        itemTitles.addAll(itemActions.keySet());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes itemTitles, and that title looks up the action; the two collections
        // are the only link between a row and what it runs.
        String s = itemTitles.get(position);
        itemActions.get(s).run();
    }

    /**
     * Static wrapper taking the activity, so an anonymous action can reach openTestPhoto.
     */
    public static void openTestPhotoFor(final TestActivity activity) {
        activity.openTestPhoto();
    }

    public final void openTestPhoto() {
        // The file name is appended to Directories.getCustomRootPath() as a plain string
        // concatenation.
        File file = new File(Directories.getCustomRootPath() + "test.jpg");
        // Without the test image, only a toast is shown and makeup editing does not start.
        if (!file.exists()) {
            ToastUtils.showShortToastText("没有测试图片");
            return;
        }
        Uri uri = Uri.fromFile(file);
        // Callbacks handed to AppContext.startMakeup; reset and isAvailable take their context
        // from MainApplication and from the activity passed in, not from this screen.
        PhotoActionHandler handler = new PhotoActionHandler() {


            @Override
            public boolean updateState(boolean shouldShowMenu, boolean cutted) {

                // Always reports true, whatever the flags.
                return true;
            }

            @Override
            public void reset() {
                // Started from the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed.
                Intent intent = new Intent(MainApplication.getAppInstance(), ActivityGPUCamera.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_from", 5);
                MainApplication.getAppInstance().startActivity(intent);
            }

            @Override
            public void attachTo(RelativeLayout parent) {

            }

            @Override
            public boolean isAvailable(final Activity activity) {

                // Shows a keep/discard dialog on the given activity and returns false at once,
                // before the user picks. Keep only closes the dialog, while discard also finishes
                // that activity. Back closes it, outside taps do not.
                final Dialog deleteDialog = new Dialog(activity, R.style.Dialog_loading_noDim);
                View deleteView = View.inflate(activity, R.layout.collage_sticker_abandon_dialog, null);
                deleteDialog.setContentView(deleteView);
                deleteDialog.setCancelable(true);
                deleteDialog.setCanceledOnTouchOutside(false);

                TextView keepTextView = (TextView)deleteView.findViewById(R.id.dialog_title_keep);
                keepTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

                TextView abandonTextView = (TextView)deleteView.findViewById(R.id.dialog_title_discard);
                abandonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        activity.finish();
                    }
                });
                deleteDialog.show();

                return false;
            }

            @Override
            public void dismiss() {

            }

            @Override
            public void handleResult(Activity activity, int level, Uri uri) {
                // Opens the result page only for a uri with a non-empty path and level 0; other
                // levels do nothing here. The uri travels as a string extra under share_uri.
                if (!TextUtils.isEmpty(uri.getPath())) {
                    if (level == 0) {
                        Intent saveResultIntent = new Intent(activity,
                                SingleCardResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("share_uri", uri.toString());
                        bundle.putInt("activity_enter", 3);
                        saveResultIntent.putExtras(bundle);
                        activity.startActivity(saveResultIntent);
                    }
                }
            }
        };
        AppContext.startMakeup(this, uri, true, 0, 0, handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports each resume to ResumeReporter with the application instance.
        ResumeReporter.report(MainApplication.getAppInstance(), 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
