/*
 * Splash screen that waits briefly on a background thread, then opens the guide screen on first
 * launch or the home screen otherwise, and records in shared preferences that the first launch has
 * happened.
 */
package com.example.administrator.xingruitong.Activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;

public class Welcome extends BaseActivity implements Runnable {

    //定义保存是否第一次使用该程序的变量
    private boolean isFirstUse;
    private static boolean budle = true;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.heheda);
        initStateView();
        // The activity itself is the Runnable, so run() executes on this new thread, not on the
        // main thread.
        new Thread(this).start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initStateView() {
        //4.4及以上版本开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void run() {
        try {
            // If the thread is interrupted during the delay, the empty catch skips both navigation
            // and the flag update.
            Thread.sleep(500);
            //使用SharedPreferences来记录程序是否第一次使用
            SharedPreferences preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
            // Defaults to true when the key has never been written, which is what marks a first
            // launch.
            isFirstUse = preferences.getBoolean("isFirstUse1", true);
            if (isFirstUse == true) {
                //第一次进入这个程序时要做的
                startActivity(new Intent(this, GuideActivity.class));
            } else {
                startActivity(new Intent(this, Home_Activity.class));
            }
            finish();
            /**
             * 下面是第一次进入该程序要做的工作--把isFirstUse1的值修改，commit之后，下次进入时就不满足条件了
             */
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstUse1", false);
            editor.commit();
        } catch (InterruptedException ex) {
        }
    }
}
