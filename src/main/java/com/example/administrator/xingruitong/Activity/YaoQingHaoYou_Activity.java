/*
 * Invite-friends screen that loads no data: init sets the layout, and fnisBar sets the title and
 * makes the close icon finish the activity.
 */
package com.example.administrator.xingruitong.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;

public class YaoQingHaoYou_Activity extends BaseActivity {


    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.yaoqinghaoyou_layout);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView  login_close=this.findViewById(R.id.title_include_l_fnish);
        TextView   title_include_c_name=this.findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("邀请好友");
        // The close icon finishes the activity and does nothing else.
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
