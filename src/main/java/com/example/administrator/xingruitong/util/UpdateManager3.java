/*
 * Checks the server for a newer version code, asks the user, downloads the package to external
 * storage on a worker thread and opens the installer only if the file's signatures match the
 * installed app. checkUpdate queues a request whose callback passes the data string to
 * mGetViesionHandler, which reads new_version and down_url, compares them through isUpdate and
 * shows the notice dialog. Accepting opens the progress dialog and starts downloadAPK. The worker
 * shares mProgress, mIsCancel and mSavePath with the main side and reports through
 * mUpdateProgressHandler, whose finish message dismisses the dialog and calls installAPK. Both
 * handlers use the no-argument Handler constructor, so the object must be built on a thread with a
 * Looper.
 */
package com.example.administrator.xingruitong.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager3 {
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FANISH = 2;
    /**
     * Filled from the server response before isUpdate and downloadAPK read them.
     */
    private String mVersion_code;
    private String mVersion_path;
    private Context mContext;
    private String mSavePath;
    private final int PATH = 1;    //检查更新请求的标识
    private int mProgress;
    private Dialog mDownloadDialog;
    /**
     * The cancel button sets this on the main thread, and the download loop polls it before each
     * read.
     */
    private boolean mIsCancel = false;
    private ProgressBar mProgressBar;

    @SuppressLint("HandlerLeak")
    private Handler mGetViesionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failure after parsing, including a non-numeric new_version thrown from isUpdate,
            // is caught and simply skips the dialog.
            JSONObject jsonObject = JSON.parseObject((String) msg.obj);
            Logger.i(jsonObject);
            try {
                mVersion_code = jsonObject.getString("new_version");
                mVersion_path = jsonObject.getString("down_url");
                if (isUpdate()) {
                    showNoticeDilog();    //提示对话框
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /*
* 更新进度条的handler
* */
    @SuppressLint("HandlerLeak")
    private Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOADING:
                    // The download thread writes mProgress, so the bar shows whatever value is
                    // current when this message is handled.
                    mProgressBar.setProgress(mProgress);
                    break;
                case DOWNLOAD_FANISH:
                    // This message comes both at normal end of stream and after a download
                    // exception. installAPK copes with a missing or partial file through its
                    // existence and signature checks.
                    mDownloadDialog.dismiss();
                    installAPK();
                    break;
            }
        }
    };

    public void checkUpdate() {
        String url = "http://203.0.113.10/mobile/api/version";
        UserInfoRequest request = new UserInfoRequest(url, RequestMethod.POST);
        // PATH tags the request so callBack can match the response. NoHttp.getContext() supplies
        // the context for queueing.
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, PATH, false, false, true);

    }

    public UpdateManager3(Context context) {
        this.mContext = context;
    }


    protected boolean isUpdate() {
        int current = Integer.parseInt(mVersion_code);
        // This fallback is used when the package lookup fails, so any server code above 1 then
        // counts as newer.
        int oldCode = 1;

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo("com.example.administrator.xingruitong" , 0);
            oldCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The comparison is strictly greater: server 12 against installed 11 prompts, while 11
        // against 11 does not.
        if (current > oldCode) {
            return true;
        } else {
            return false;
        }
    }


    protected void showNoticeDilog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        String messger = "软件有新版本需要更新吗？\n";
        builder.setMessage(messger);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });

        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDilog = builder.create();
        noticeDilog.show();
    }


    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("下载中");
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progerss, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.id_progress);
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mIsCancel = true; //设置下载取消
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        downloadAPK();
    }


    private void downloadAPK() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without mounted external storage the thread does nothing and sends no
                    // message.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String sdPath = Environment.getExternalStorageDirectory() + "/";
                        mSavePath = sdPath + "xrpdownload";

                        File file = new File(mSavePath);
                        if (!file.exists()){
                            file.mkdir();
                        }

                        URL url = new URL(mVersion_path); //获取apk的地址
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        int length = conn.getContentLength();
                        // installAPK rebuilds the same directory and file name, so both places
                        // must change together.
                        File apkFile = new File(mSavePath, "glyd2");
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        int count = 0;
                        byte[] buffer = new byte[1024];
                        // A cancel ends the loop without a finish message, and the streams are
                        // then closed.
                        while (!mIsCancel) {
                            int numread = is.read(buffer);
                            // At end of stream read returns -1, which is added to count before the
                            // check below. The finish message and break come before the write, so
                            // the negative value is never written. For example, 51200 of 102400
                            // bytes gives progress 50.
                            count += numread;
                            mProgress = (int) (((float) count / length) * 100);
                            mUpdateProgressHandler.sendEmptyMessage(DOWNLOADING);
                            // 下载任务
                            if (numread < 0) {               //下载完成,取消下载对话框
                                mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FANISH);
                                break;
                            }
                            fos.write(buffer, 0, numread);
                        }
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors still send the finish message, so the progress dialog is dismissed.
                    mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FANISH);
                }


            }
        }
        ).start();
    }


    protected void installAPK() {
        File apkFile = new File(mSavePath, "glyd2");
        if (!apkFile.exists()) {
            return;
        }
        // A file with mismatched signatures or package name is deleted, so it cannot be opened
        // later.
        if (!isSignedAsInstalledApp(apkFile)) {
            apkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + apkFile.toString());
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The check rejects archives the package manager cannot read, unsigned archives and
        // archives for another package name.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            Signature[] archiveSigs = archiveInfo.signatures.clone();
            Signature[] installedSigs = installedInfo.signatures.clone();
            // Equal counts plus containment make the sets match. One matching signature each
            // passes, while an extra or different signature fails.
            if (archiveSigs.length != installedSigs.length) {
                return false;
            }
            return Arrays.asList(installedSigs).containsAll(Arrays.asList(archiveSigs));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    /*
检查更新接口
* */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            Logger.i(javaBean.getData());
            // Only the PATH-tagged successful isDateNull response is forwarded, and anything else
            // ends the check silently.
            if (what == PATH && javaBean.isSucceed() && javaBean.isDateNull()) {
                Message msg = Message.obtain();
                msg.obj = javaBean.getData();
                mGetViesionHandler.sendMessage(msg);
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
}
