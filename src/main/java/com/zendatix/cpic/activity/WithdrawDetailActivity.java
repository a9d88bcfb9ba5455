package com.zendatix.cpic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendatix.cpic.R;

/**
 * Shown after a withdrawal request was accepted: the amount from the String extra "money" and the
 * state of the request. "完成" and back close it (WithdrawIndexActivity has already finished).
 */
public class WithdrawDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);

        String money = getIntent().getStringExtra("money");
        TextView withdraw_detail_money = (TextView) findViewById(R.id.withdraw_detail_money);
        withdraw_detail_money.setText(getString(R.string.withdraw_detail_money, money == null ? "" : money));

        findViewById(R.id.ib_left).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
            case R.id.btn_ok:
                finish();
                break;
            default:
                break;
        }
    }
}
