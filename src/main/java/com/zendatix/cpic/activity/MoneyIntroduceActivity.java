/*
 * Static screen with a back button, a fixed title, an image loaded from the app's assets, and two
 * actions. One action asks the shared MainActivity instance to run getPolicyInfo. The other opens
 * ContinueInsureActivity on top of this screen.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.cpic.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MoneyIntroduceActivity extends BaseActivity {
    private Button bt_withdraw_money;
    private Button bt_continue;
    private TextView txt_title;
    private ImageButton im_left;
    private ImageView iv_money_introduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_introduce);
        initView();
    }

    private void initView() {
        im_left = (ImageButton)findViewById(R.id.ib_left);
        im_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_title.setText("保赠金提现");

        // With GIFs not ignored, xUtils can animate a GIF asset. FIT_XY stretches the image to
        // fill the view's bounds regardless of aspect ratio.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        iv_money_introduce = (ImageView)findViewById(R.id.iv_money_introduce);
        x.image().bind(iv_money_introduce,"assets://image/money_introduce.png",imageOptions);

        bt_withdraw_money = (Button)findViewById(R.id.bt_withdraw_money);
        bt_withdraw_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open. The work is done by whatever instance
                // MainActivity.sharedInstance() returns.
                MainActivity.sharedInstance().getPolicyInfo();

            }
        });
        bt_continue = (Button)findViewById(R.id.bt_continue);
        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoneyIntroduceActivity.this,ContinueInsureActivity.class);
                startActivity(intent);
            }
        });
    }
}
