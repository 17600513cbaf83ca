/*
 * Shows the group-travel menu: three rows that each open another screen, plus a back button that
 * finishes this one. The rl_line row opens TeamLineActivity, the rl_people row opens
 * AboutUsActivity with the extra type set to "aboutus", and the rl_order row opens
 * TeamOrderActivity.
 */
package com.quadador.wangfei.user.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.user.introduce.AboutUsActivity;

/**
 * 集体出行
 */
public class TeamListActivity extends Activity {
    private ImageButton leftButton;
    private RelativeLayout rl_line;//企业线路
    private RelativeLayout rl_people;//员工信息
    private RelativeLayout rl_order;//集体订单
    // 标题
    private TextView tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.team_list);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // 设置标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("集体出行");
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamListActivity.this.finish();
            }
        });

        // These lookups depend on team_list having been set as the content just above; before
        // that, findViewById finds nothing.
        rl_line = (RelativeLayout) findViewById(R.id.rl_line);
        rl_people = (RelativeLayout) findViewById(R.id.rl_people);
        rl_order = (RelativeLayout) findViewById(R.id.rl_order);
        rl_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamListActivity.this, TeamLineActivity.class);
                startActivity(intent);
            }
        });
        rl_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamListActivity.this, AboutUsActivity.class);
                // The type extra is the only data any of the three rows passes; the other two
                // start their screens with no extras.
                intent.putExtra("type","aboutus");
                startActivity(intent);
            }
        });
        rl_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamListActivity.this, TeamOrderActivity.class);
                startActivity(intent);
            }
        });

    }


}
