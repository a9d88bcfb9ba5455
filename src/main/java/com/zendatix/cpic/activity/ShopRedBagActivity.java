/*
 * Runs one "red bag" draw for shop points. The screen starts with a closed-bag image; tapping
 * red_get_point calls getRedBag, which shows a progress dialog and sends the app id and device
 * token. On success it shows the points won, or a try-again text when none, adds any points to the
 * total held by MainActivity, switches to the open-bag image and swaps the draw button for the
 * back-to-shop button. Back and back-to-shop both finish the activity.
 */
package com.zendatix.cpic.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.RedBagRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.RedBagRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShopRedBagActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "ShopRedBagActivity";

    private ImageButton btn_back;

    private ImageView red_image_bg;
    private Button red_to_shop;
    private Button red_get_point;
    private TextView red_point;
    /**
     * Shared by the closed-bag image set in initData and the open-bag image set after a successful
     * draw.
     */
    private ImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_redbag);
        initView();
        initData();
    }


    @Override
    public void onClick(View view) {
        // Ids not listed here do nothing.
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.red_to_shop:
                finish();
                break;
            case R.id.red_get_point:
                // Sends one draw request; after a successful draw this button becomes invisible,
                // so it cannot be tapped again on this screen.
                getRedBag();
                break;
        }
    }

    private void initView() {

        red_image_bg = (ImageView) this.findViewById(R.id.red_image_bg);
        red_point = (TextView)this.findViewById(R.id.red_point);
        red_to_shop = (Button)this.findViewById(R.id.red_to_shop);
        red_to_shop.setOnClickListener(this);
        red_get_point = (Button)this.findViewById(R.id.red_get_point);
        red_get_point.setOnClickListener(this);
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }
    private void initData() {
        options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        x.image().bind(red_image_bg, "assets://image/red_bag_close.png", options);

    }


    /**
     * The progress dialog is shown before the request is sent, cannot be cancelled by the user,
     * and is closed when the response arrives.
     */
    private void getRedBag() {

        // 获得抢红包 积分
        final ProgressHUD hud = ProgressHUD.show(this,
                "",
                true,
                false,
                null);

        RedBagRequestModel mode = new RedBagRequestModel();

        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());


        RedBagRequest request = new RedBagRequest(mode);

        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(final BaseRequest request) {

                // Dismissed before any branch, so it closes on success, on server failure and on
                // an invalid request alike.
                hud.dismiss();
                if (Helpers.isRequestValid(request)) {
                    try {

                        // A missing "success" key throws into the catch, which leaves the bag
                        // closed and shows nothing.
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            Helpers.errorAlert(ShopRedBagActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else {

                            // The won points arrive as text; a missing key also lands in the
                            // catch.
                            String integral = request.getResponseObject().getString("integral");
                            // An empty value or "0" counts as no win, yet the bag still opens
                            // below.
                            if (integral == null || integral.equals("") || integral.equals("0")) {
                                red_point.setText("本次没有抢到，请再接再厉");
                            } else {
                                // fromHtml renders the points larger and in a fixed colour inside
                                // the message.
                                red_point.setText(Html.fromHtml("恭喜您本次抢得<big><font color='#FFCD5E'>" + integral + "</font></big>积分"));
                                // Adds the won points to the total kept by MainActivity. For
                                // example, "120" plus "15" becomes "135". No total yet counts as 0;
                                // integral must parse as int, or the catch below skips the open-bag state.
                                if (MainActivity.sharedInstance().getShopPoint() == null) MainActivity.sharedInstance().setShopPoint("0");
                                MainActivity.sharedInstance().setShopPoint(""+(Integer.parseInt(MainActivity.sharedInstance().getShopPoint())+Integer.parseInt(integral)));
                            }
                            // 打开 红包 结果
                            x.image().bind(red_image_bg, "assets://image/red_bag_open.png", options);
                            // After any successful draw, won or not, the user can only go back to
                            // the shop.
                            red_to_shop.setVisibility(View.VISIBLE);
                            red_point.setVisibility(View.VISIBLE);
                            // INVISIBLE keeps the button's space, so the layout does not shift.
                            red_get_point.setVisibility(View.INVISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(ShopRedBagActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }
}
