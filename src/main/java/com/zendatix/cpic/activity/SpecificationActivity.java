package com.zendatix.cpic.activity;

/**
 * The user agreement (用户协议) as opened from AboutUsActivity and WeizhangAddCarActivity: the
 * register screen's agreement page.
 */
public class SpecificationActivity extends TaiBaoUserAgreementActivity {
}
