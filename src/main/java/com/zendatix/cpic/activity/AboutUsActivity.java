/*
 * Shows the about screen, setting the title and the app's version text and wiring two taps. The
 * back image button finishes the screen, and the specification text opens SpecificationActivity.
 * The version label joins the version_name string resource with the package's versionName, or with
 * a fixed "1.1" if the lookup fails.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;

/**
 * @ClassName: AboutUsActivity
 * @Description: 关于太保评驾
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tv_appCode;
    private ImageButton imgbtn_left;

    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        imgbtn_left = (ImageButton) findViewById(R.id.ib_left);

        TextView specification = (TextView) findViewById(R.id.specification);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("关于太保评驾");

        tv_appCode = (TextView) findViewById(R.id.tv_appCode);
        // getVersion looks the label up once, at creation, so it is not refreshed while the screen
        // stays open.
        tv_appCode.setText(getVersion());

        specification.setOnClickListener(this);
        imgbtn_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.specification:
                // The Intent is built on the application context, but startActivity is called on
                // this activity, so no new-task flag is needed.
                Intent specificationIntent = new Intent(SDApplication.getAppContext(), SpecificationActivity.class);
                startActivity(specificationIntent);
                break;
            case R.id.ib_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    public String getVersion()
    {
        // getPackageInfo on this app's own package name asks for no extra info (flags 0), since
        // only versionName is read.
        try
        {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return this.getString(R.string.version_name) + version;
        } catch (Exception e)
        {
            e.printStackTrace();
            return this.getString(R.string.version_name) + "1.1";
        }
    }
}
