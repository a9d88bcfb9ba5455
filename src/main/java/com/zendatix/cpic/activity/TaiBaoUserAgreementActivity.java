package com.zendatix.cpic.activity;

import android.os.Bundle;
import android.view.View;

import com.zendatix.cpic.R;

/**
 * The user agreement, opened from the register screen; the back button closes it.
 */
public class TaiBaoUserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
