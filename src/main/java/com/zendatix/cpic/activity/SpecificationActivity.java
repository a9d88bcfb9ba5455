package com.zendatix.cpic.activity;

/**
 * The user agreement, opened from the add-car screen (and the about screen): the same page as the
 * register screen's agreement.
 */
public class SpecificationActivity extends TaiBaoUserAgreementActivity {
}
