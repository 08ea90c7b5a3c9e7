/*
 * Runs HTTP requests one at a time on a single daemon worker thread and delivers each result on
 * the main thread. add can show a progress dialog, queues the request, and runs it synchronously
 * on the worker. It then posts back to the main looper, which dismisses the dialog and calls
 * onSucceed or onFailed with the caller's what value. There is one shared instance, so requests
 * from all pages share a queue and run in the order they were added.
 */
package com.example.administrator.xingruitong.nohttp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.RestRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求队列：在工作线程上依次发出请求，在主线程回调
 */
public class CallServer {
    /**
     * Created on the first getInstance call.
     */
    private static CallServer instance;
    /**
     * One thread means a slow request delays every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "CallServer");
            // A daemon thread does not keep the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * synchronized so that concurrent first calls still get the same instance.
     */
    public static synchronized CallServer getInstance() {
        if (instance == null) instance = new CallServer();
        return instance;
    }

    /**
     * @param showDialog  请求期间显示等待框（context 须为 Activity）
     * @param cancelable  等待框可取消，取消即取消请求
     * @param toastOnFail 连接失败时 Toast 提示
     */
    public <T> void add(Context context, final RestRequest<T> request, final HttpCallBack<T> callBack, final int what,
                        boolean showDialog, boolean cancelable, final boolean toastOnFail) {
        final ProgressDialog dialog;
        // The dialog needs an Activity window; with any other context the request runs without
        // one.
        if (showDialog && context instanceof Activity) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog cancels the request, which is then skipped in the
                    // queue or gets no callback.
                    request.cancel();
                }
            });
            dialog.show();
        } else {
            dialog = null;
        }
        // Bound to the main looper, so dismissal and callbacks run on the UI thread whatever
        // thread called add.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A request cancelled while still waiting in the queue is never executed, and no
                // callback is posted.
                if (request.isCanceled()) return;
                final Response<T> response = request.execute();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the cancel check, so it closes even when
                        // the callback is suppressed.
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        if (request.isCanceled()) return;
                        // Only transport-level results are split here; the server's own code is
                        // checked later by the callback, for example through
                        // BeasJavaBean.isSucceed.
                        if (response.isSucceed()) {
                            callBack.onSucceed(what, response);
                        } else {
                            if (toastOnFail) Toast.show("网络连接失败，请检查网络");
                            callBack.onFailed(what, response);
                        }
                    }
                });
            }
        });
    }
}
