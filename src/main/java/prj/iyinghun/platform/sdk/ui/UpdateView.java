/*
 * Shows an update notice dialog whose body is this view, offering a download button and a decline
 * or quit button. showUpdate stores the update type, notice text, link and callback in fields,
 * rebuilds the controls, and shows one lazily created dialog. The download button runs
 * startDownload. Links that name an .apk file are fetched into app storage behind a progress
 * dialog and then handed to the system installer by installApk. Any other link opens in a browser,
 * and a failed download or install offers the browser through showDownloadError. An updateType of
 * 1 marks a forced update: declining kills the process, and launching the installer neither
 * reports back nor closes the dialog.
 */
package prj.iyinghun.platform.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.download.DownloadListner;
import prj.iyinghun.platform.sdk.network.download.DownloadManager;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;

/**
 * A layout that is also its own dialog content, so one instance can be shown again and again
 * through the same dialog.
 */
public final class UpdateView extends LinearLayout {

    /**
     * Context for every view, dialog, toast and intent this class creates.
     */
    Activity activity;

    String downloadUrl;

    /**
     * Static, so every instance shares the one progress dialog; each startDownload replaces it,
     * and the static dismissProgress closes whichever was created last.
     */
    @SuppressLint("StaticFieldLeak")
    static ProgressDialog progressDialog;

    /**
     * Set only by showUpdate, so the buttons and installApk depend on showUpdate having run first;
     * it gets onFinished(0, null) when a non-forced update is declined or its installer is
     * launched.
     */
    ICallback callback;

    /**
     * File name of the downloaded package, set by startDownload and read by the download listener
     * and deleteApk.
     */
    String apkName;

    /**
     * Starts as the files folder and gets the download subfolder appended in startDownload;
     * deleteApk and the listener build the full path from it.
     */
    String apkDir;

    /**
     * 1 means a forced update; any other value lets the player skip.
     */
    int updateType;

    public UpdateView(Activity activity) {
        super(activity);
        this.activity = activity;
        // The dialog's content view is this object itself, so views added to this layout are what
        // the dialog displays.
        contentView = this;
    }

    private String noticeContent;

    /**
     * Created on the first showUpdate and reused afterwards, so the back-key and outside-touch
     * settings apply only once.
     */
    private AlertDialog dialog;

    private LinearLayout contentView;

    /**
     * @param updateType
     *            更新类型 , 1 强更 , 其他为非强更
     * @param noticeContent
     *            更新详情
     * @param downloadUrl
     *            下载资源地址
     */
    private void setUpdateInfo(int updateType, String noticeContent, String downloadUrl) {
        // Only stores the values; nothing is built or shown until a build step runs.
        this.updateType = updateType;
        this.downloadUrl = downloadUrl;
        this.noticeContent = noticeContent;
    }

    /**
     * Builds the same controls as showUpdate into this view from the stored fields, but neither
     * clears earlier children nor shows the dialog.
     */
    private void buildView() {

        // In landscape the body is capped at 180dp so the dialog fits the short screen side; in
        // portrait it wraps its text.
        int maxContentHeight = LayoutParams.WRAP_CONTENT;

        if (ScreenUtils.isLandscape(activity)) {
            maxContentHeight = dpToPx(activity, 180f);
        } else
            maxContentHeight = LayoutParams.WRAP_CONTENT;

        LayoutParams titleParams = new LayoutParams(dpToPx(activity, 350f), dpToPx(activity, 50f));
        LayoutParams contentParams = new LayoutParams(dpToPx(activity, 290), maxContentHeight);

        titleParams.bottomMargin = dpToPx(activity, 10f);
        contentParams.bottomMargin = dpToPx(activity, 10f);

        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setLayoutParams(titleParams);
        TextView title = new TextView(activity);
        title.setTextColor(Color.parseColor("#3E3E3E"));
        title.setText("更新公告");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titleLayout.addView(title);

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(contentParams);
        TextView content = new TextView(activity);
        content.setMinHeight(dpToPx(activity, 200f));
        content.setMaxHeight(dpToPx(activity, 400f));
        content.setTextColor(Color.parseColor("#000000"));
        // Null or empty notice text falls back to a default message, which is also written back to
        // the field.
        if (TextUtils.isEmpty(noticeContent))
            noticeContent = "当前有新版本需要更新，请前往进行下载更新。";
        // The notice is parsed as HTML, and the link movement method makes anchors in it
        // clickable.
        content.setText(Html.fromHtml(noticeContent));
        content.setTextIsSelectable(true);
        content.setTextColor(Color.BLACK);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(content);

        LayoutParams buttonParentParams = new LayoutParams(dpToPx(activity, 300f), dpToPx(activity, 40f));
        buttonParentParams.bottomMargin = dpToPx(activity, 10f);

        LayoutParams positiveParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        positiveParams.weight = 1f;
        Button positiveButton = new Button(activity);
        positiveButton.setText("立即下载");
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        positiveButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_blue"));
        positiveParams.rightMargin = UpdateView.dpToPx(activity, 5f);
        positiveButton.setLayoutParams(positiveParams);

        LayoutParams negativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        negativeParams.weight = 1f;
        Button negativeButton = new Button(activity);
        // The label tells the player what declining does: quitting for a forced update, postponing
        // otherwise.
        if (updateType == 1)
            negativeButton.setText("退出游戏");
        else
            negativeButton.setText("下次再说");
        negativeButton.setTextColor(Color.BLACK);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        negativeButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_gray"));
        negativeParams.leftMargin = UpdateView.dpToPx(activity, 5f);
        negativeButton.setLayoutParams(negativeParams);

        LinearLayout buttonParent = new LinearLayout(activity);
        // A weight sum of 2 with each button weighted 1 splits the 300dp row in half, about 150dp
        // each less the 5dp inner margins.
        buttonParent.setWeightSum(2f);
        buttonParent.setLayoutParams(buttonParentParams);
        buttonParent.addView(positiveButton);
        buttonParent.addView(negativeButton);

        LayoutParams parentParams = new LayoutParams(UpdateView.dpToPx(activity, 350f), UpdateView.dpToPx(activity, 300f));
        this.setLayoutParams(parentParams);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);
        this.addView(titleLayout);
        this.addView(contentLayout);
        this.addView(buttonParent);
        this.setBackgroundColor(Color.parseColor("#FCFCFC"));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDownload();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed before quitting or reporting, so it is not left over the
                // game.
                dismissDialog();
                if (updateType == 1)
                    exitProgressWhenUpdate();
                else
                    callback.onFinished(0, null);
            }
        });
    }

    /**
     * Stores the arguments, rebuilds the controls in place, then shows the dialog; the annotation
     * suppresses lint's API-level check for the themed dialog builder used below.
     */
    @SuppressLint("NewApi")
    public void showUpdate(int updateType, String noticeContent, String downloadUrl, ICallback callback) {

        // The callback is stored before the buttons exist, so their click handlers can always
        // reach it.
        this.callback = callback;

        this.updateType = updateType;
        this.downloadUrl = downloadUrl;
        this.noticeContent = noticeContent;

        int maxContentHeight = LayoutParams.WRAP_CONTENT;

        // Same sizing rule as buildView: a 180dp cap on the body in landscape, wrapped height in
        // portrait.
        if (ScreenUtils.isLandscape(activity)) {
            maxContentHeight = dpToPx(activity, 180f);
        } else
            maxContentHeight = LayoutParams.WRAP_CONTENT;

        LayoutParams titleParams = new LayoutParams(dpToPx(activity, 350f), dpToPx(activity, 50f));
        LayoutParams contentParams = new LayoutParams(dpToPx(activity, 290), maxContentHeight);

        titleParams.bottomMargin = dpToPx(activity, 10f);
        contentParams.bottomMargin = dpToPx(activity, 10f);

        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setLayoutParams(titleParams);
        TextView title = new TextView(activity);
        title.setTextColor(Color.parseColor("#3E3E3E"));
        title.setText("更新公告");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        titleLayout.addView(title);

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(contentParams);
        TextView content = new TextView(activity);
        content.setMinHeight(dpToPx(activity, 200f));
        content.setMaxHeight(dpToPx(activity, 400f));
        content.setTextColor(Color.parseColor("#000000"));
        // Empty text is replaced with the default message before it is parsed as HTML.
        if (TextUtils.isEmpty(this.noticeContent))
            this.noticeContent = "当前有新版本需要更新，请前往进行下载更新。";
        content.setText(Html.fromHtml(this.noticeContent));
        content.setTextIsSelectable(true);
        content.setTextColor(Color.BLACK);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(content);

        LayoutParams buttonParentParams = new LayoutParams(dpToPx(activity, 300f), dpToPx(activity, 40f));
        buttonParentParams.bottomMargin = dpToPx(activity, 10f);

        LayoutParams positiveParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        positiveParams.weight = 1f;
        Button positiveButton = new Button(activity);
        positiveButton.setText("立即下载");
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        positiveButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_blue"));
        positiveParams.rightMargin = UpdateView.dpToPx(activity, 5f);
        positiveButton.setLayoutParams(positiveParams);

        LayoutParams negativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        negativeParams.weight = 1f;
        Button negativeButton = new Button(activity);
        // Reads the field just assigned, so the label matches this call's update type.
        if (this.updateType == 1)
            negativeButton.setText("退出游戏");
        else
            negativeButton.setText("下次再说");
        negativeButton.setTextColor(Color.BLACK);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        negativeButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_gray"));
        negativeParams.leftMargin = UpdateView.dpToPx(activity, 5f);
        negativeButton.setLayoutParams(negativeParams);

        LinearLayout buttonParent = new LinearLayout(activity);
        buttonParent.setWeightSum(2f);
        buttonParent.setLayoutParams(buttonParentParams);
        buttonParent.addView(positiveButton);
        buttonParent.addView(negativeButton);

        LayoutParams parentParams = new LayoutParams(UpdateView.dpToPx(activity, 350f), UpdateView.dpToPx(activity, 300f));
        this.setLayoutParams(parentParams);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);
        // A second showUpdate on this view replaces the controls instead of adding a second set.
        this.removeAllViews();
        this.addView(titleLayout);
        this.addView(contentLayout);
        this.addView(buttonParent);
        this.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // Each showUpdate attaches new handlers to new buttons; the old buttons are gone after
        // removeAllViews.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDownload();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissDialog();
                // updateType is read from the field at click time, not copied when the handler is
                // created.
                if (updateType == 1)
                    exitProgressWhenUpdate();
                else
                    callback.onFinished(0, null);
            }
        });

        // Dialog setup runs only once; later calls just show it again, and the rebuilt children
        // appear because contentView is this same layout.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            // Blocks the back key, so the player must use one of the two buttons.
            dialog.setOnKeyListener(backKeyListener);
            dialog.setCanceledOnTouchOutside(false);
            // show() runs before setContentView because AlertDialog installs its own layout when
            // it is first created; setting the content afterwards keeps this view as the content.
            // The 350dp window width matches the layout width.
            dialog.show();
            dialog.getWindow().setLayout(UpdateView.dpToPx(activity, 350f), LayoutParams.WRAP_CONTENT);
            dialog.setContentView(contentView);
            // Clears the alt-focusable input method flag that AlertDialog sets on windows without
            // text fields.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            dialog.show();
        }
    }

    /**
     * Finishes the activity recorded at init, then kills this process, so a declined forced update
     * leaves the game entirely.
     */
    private void exitProgressWhenUpdate() {
        YH_Common.getInitActivity().finish();
        int pid = android.os.Process.myPid();
        if (pid != 0) {
            android.os.Process.killProcess(pid);
        }
    }

    /**
     * 下载更新安装包 , 链接不是 apk 时交给浏览器打开
     */
    private void startDownload() {
        // The app's own files folder, which no other app can write, so the package can't be
        // swapped before the installer reads it.
        apkDir = activity.getFilesDir() + "";
        // When the folder path is empty, the player gets a toast plus the browser fallback offer.
        if (TextUtils.isEmpty(apkDir)) {
            Log.d("Download Fail , SD Card Failed To Get");
            showDownloadError();
            MyCommon.showText(activity, "获取SD卡路径失败");
        } else {

            // With no link at all, only a toast is shown; the dialog stays open and nothing is
            // reported.
            if (TextUtils.isEmpty(downloadUrl)) {
                Log.d("Download Fail , Url is Null");
                MyCommon.showText(activity, "下载链接不存在");
            } else {
                // Only the last path segment decides the route: for a/b/game.apk the segment
                // game.apk contains .apk, so the file is downloaded; for a/b/page the link goes to
                // the browser.
                String[] urlParts = downloadUrl.split("/");
                if (urlParts[urlParts.length - 1].contains(".apk")) {
                    // Hashing the whole link gives each distinct link its own stable file name,
                    // and the same link always maps to the same file.
                    apkName = Cryptography.md5(downloadUrl) + ".apk";
                    // The package goes into the jaltano/download folder under the app's files
                    // folder.
                    apkDir += "/jaltano/download";
                    File file = new File(apkDir);
                    // 创建下载目录
                    file.mkdirs();

                    // The dialog cannot be cancelled, so it stays up until onFinished or onFail
                    // dismisses it. The max of 100 matches the progress values, which are treated
                    // as percentages.
                    progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
                    progressDialog.setTitle("提示");
                    progressDialog.setMessage("正在下载...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.show();
                    DownloadManager.getInstance().add(downloadUrl, file.getAbsolutePath(), apkName, new DownloadListner() {
                        public void onProgress(float progress) {
                            // Logs only at exact multiples of ten: 30.0 is logged, 30.5 is not.
                            if (progress % 10 == 0)
                                Log.d("下载进度 : " + progress);
                            // The cast truncates, so 99.9 shows as 99.
                            progressDialog.setProgress((int) progress);
                        }

                        public void onPause() {
                            Log.d("[UpdateView] Download Pause , Url : " + downloadUrl);
                        }

                        // On success the progress dialog is closed and the file is checked on disk
                        // before the installer starts. Any throwable is reported to the crash
                        // reporter, and the browser fallback is offered.
                        public void onFinished() {

                            Log.d("[UpdateView] Download Success , Url : " + downloadUrl);

                            try {
                                Log.d("Download Success , ApkPath : " + apkDir + "/" + apkName);
                                dismissProgress();
                                File apkFile = new File(apkDir + "/" + apkName);
                                if (apkFile.exists()) {
                                    MyCommon.showText(activity, "下载完成");
                                    installApk(apkDir + "/" + apkName);
                                } else {
                                    MyCommon.showText(activity, "打开安装包异常");
                                }
                            } catch (Throwable e) {
                                Log.d("Download Success , Open Fail");
                                e.printStackTrace();
                                MyCommon.showText(activity, "打开安装包异常");
                                showDownloadError();
                                CrashReporter.getInstance().reportThrowable("下载-打开更新安装包异常", e);
                            }
                        }

                        // On failure the partial file is deleted and the progress dialog closed,
                        // then the player is offered the browser link.
                        public void onFail(String msg) {
                            Log.d("[UpdateView] Download Fail , Url : " + downloadUrl + " , Msg : " + msg);
                            MyCommon.showText(activity, msg);
                            deleteApk();
                            dismissProgress();
                            showDownloadError();
                        }

                        public void onCancel() {
                            Log.d("[UpdateView] Download Cancel , Url : " + downloadUrl);
                        }
                    });
                    DownloadManager.getInstance().downloadAll();
                } else {
                    Log.d("Download Fail , Download FileName Does Not Contain .Apk");
                    // Links that are not a package open in a browser chooser; the dialog stays
                    // open and the callback is not called.
                    openInBrowser(downloadUrl);
                }
            }
        }
    }

    /**
     * Builds the same path as onFinished from apkDir and apkName, so it must run after
     * startDownload has set both.
     */
    private void deleteApk() {
        File file = new File(apkDir + "/" + apkName);
        if (file.exists()) {
            MyCommon.showText(activity, "删除异常文件成功");
            file.delete();
        } else {
            Log.d("删除失败 , 文件不存在");
        }
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // A chooser is used so the player picks which app opens the link.
        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
    }

    /**
     * Starts the system package installer on the downloaded file. For a non-forced update it also
     * reports success and closes the update dialog.
     */
    void installApk(final String apkPath) {
        Log.i("开始执行安装: " + apkPath);
        String fileProvider = "fileProvider";
        try {
            File apkFile = new File(apkPath);
            Intent intent = new Intent("android.intent.action.VIEW");
            // NEW_TASK lets the installer start as its own task, separate from the game's activity
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //targetSdkVersion 为 24 及以上时使用FileProvider进行安装
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                Log.w("Android版本大于 N(7.0) ，开始使用 fileProvider 进行安装");
                // The read grant lets the installer open the content URI it receives.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = null;
                // The authority is the channel's package name plus ".fileProvider", and it must
                // match the provider declared in the manifest, or getUriForFile throws.
                fileProvider = ChannelManager.getInstance().getApkPackageName() + "." + fileProvider;
                Log.d("[UpdateView] PackageName : " + fileProvider);
                contentUri = FileProvider.getUriForFile(activity, fileProvider, apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Log.w("正常进行安装");
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            activity.startActivity(intent);
            // For a forced update the dialog stays up and nothing is reported, so the game cannot
            // go on while the installer runs.
            if (updateType != 1) {
                callback.onFinished(0, null);
                dismissDialog();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[UpdateView] Open Apk Fail");
            CrashReporter.getInstance().reportThrowable("下载-打开更新安装包失败", e);
            MyCommon.showText(activity, "打开安装包失败");
            // The browser offer is posted to the main thread 200 ms after the failure toast.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDownloadError();
                }
            },200);
        }
    }

    /**
     * Does nothing when no progress dialog was ever created or it is already hidden.
     */
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the first back press event (repeat count 0); returning true stops the
            // dialog from closing, and other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Each call builds a new dialog. Yes opens the stored download link in a browser chooser; no
     * only closes this prompt and leaves the update dialog as it was.
     */
    void showDownloadError() {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("下载异常").setMessage("请问是否去浏览器打开下载链接 , 进行下载").setPositiveButton("是", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Log.d("Download Link : " + downloadUrl);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(downloadUrl);
                intent.setData(content_url);
                activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Hides the dialog but keeps the instance, so a later showUpdate can show it again.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 2.75, 350dp gives 962.5 + 0.5 = 963
     * px.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5f);
    }

}
