/*
 * Shows the screen for a passed phone verification. Its button opens ShouJiYanZhen_Activity on top
 * of it, and the back icon in the title bar closes it.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.util.StateButton;

/**
 * 手机验证通过页面
 */

public class ShouJiYanZhen_TongGuo_Activity extends  BaseActivity{

    private StateButton tongguoshoujiyanzhen;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.wangchengshoujiyanzhen_layout);
        // The button lookup comes after setContentView, because the view exists only once the
        // layout is inflated.
        tongguoshoujiyanzhen=findViewById(R.id.tongguoshoujiyanzhen);
        tongguoshoujiyanzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ShouJiYanZhen_TongGuo_Activity.this,ShouJiYanZhen_Activity.class));

            }
        });
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        // Looks up the shared title bar views in the layout set in init and labels the screen.
        ImageView login_close = findViewById(R.id.title_include_l_fnish);
        TextView title_include_c_name = findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("手机验证");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
