/*
 * Loads the current user's shop orders into a list and lets the user confirm receipt of shipped
 * ones. onCreate binds the views, wraps the shared orderList in an OrderAdapter and starts
 * getOrderListData. Its response handler clears and refills that same list in place, then notifies
 * the adapter, so the adapter never needs a new list. Each row's confirm button calls
 * confirmOrder, and a successful confirm calls getOrderListData again so statuses refresh. A
 * failed request, a false "success" or an empty orderArray shows image_no_order in place of the
 * list.
 */
package com.zendatix.cpic.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.ConfirmOrderRequestModel;
import com.zendatix.cpic.models.requestModels.OrderListRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.ConfirmOrderRequest;
import com.zendatix.cpic.requests.OrderListRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShopOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to Logger when the order array is logged.
     */
    private final String TAG = "ShopOrderActivity";
    private ImageView image_no_order;
    /**
     * Built once in initData and used by every row's image bind in getView, so it must exist
     * before the adapter draws any row.
     */
    private ImageOptions options;
    private ImageButton btn_back;
    private ListView order_listView;
    /**
     * Created in initData; the list and confirm handlers both notify it after orderList changes.
     */
    private OrderAdapter mOrderAdapter;
    /**
     * The one list the adapter reads; handlers change it in place and then call
     * notifyDataSetChanged, so replacing this field would detach it from the adapter.
     */
    private List<OrderBean> orderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        // Must run before initData, which sets the adapter on the ListView found here.
        initView();
        initData();
    }

    private void initView() {
        order_listView = (ListView) this.findViewById(R.id.order_listView);
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        image_no_order = (ImageView)findViewById(R.id.image_no_order);
    }
    private void initData() {
        // FIT_XY stretches each order image to fill its view; setIgnoreGif(false) keeps animated
        // images.
        options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        // The adapter starts over the empty list, so the ListView shows no rows until the first
        // response fills it.
        mOrderAdapter = new OrderAdapter(this);
        mOrderAdapter.setData(orderList);
        order_listView.setAdapter(mOrderAdapter);
        getOrderListData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the app id and device token from UserModel; the response comes back later in
     * requestFinished, which rebuilds orderList and chooses between the list and the empty image.
     */
    private void getOrderListData() {

        OrderListRequestModel mode = new OrderListRequestModel();

        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        OrderListRequest request = new OrderListRequest(mode);

        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {

                // Only a valid request is parsed; otherwise the else branch shows the error
                // message and the empty image.
                if (Helpers.isRequestValid(request)) {
                    try {

                        // getBoolean throws when "success" is absent, which lands in the catch
                        // below.
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            Helpers.errorAlert(ShopOrderActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            image_no_order.setVisibility(View.VISIBLE);
                            order_listView.setVisibility(View.GONE);
                        } else {

                            // Clearing first makes a reload after confirmOrder replace the rows
                            // instead of adding to them.
                            orderList.clear();
                            JSONArray array = request.getResponseObject().getJSONArray("orderArray");
                            Logger.LogMessage(TAG, "array = " + array.toString());
                            Logger.LogMessage(TAG, "array.length = " + array.length());
                            // Visibility is chosen from the raw array length before any row is
                            // parsed, so a row that fails to parse can still leave the list
                            // visible.
                            if (array.length()<=0) {
                                image_no_order.setVisibility(View.VISIBLE);
                                order_listView.setVisibility(View.GONE);
                            } else {
                                image_no_order.setVisibility(View.GONE);
                                order_listView.setVisibility(View.VISIBLE);
                            }
                            for(int i=0; i<array.length(); i++) {

                                // All keys are required. getString and getInt throw when a key is
                                // missing, which jumps to the catch below; it notifies the adapter
                                // of the rows read so far.
                                JSONObject row = array.getJSONObject(i);
                                OrderBean model = new OrderBean();
                                model.setExpressCompany(row.getString("expressCompany"));
                                model.setExpressNo(row.getString("expressNo"));
                                model.setExpressTel(row.getString("expressTel"));
                                model.setIntegral(row.getString("integral"));
                                model.setMarketPrice(row.getString("marketPrice"));
                                model.setName(row.getString("name"));
                                model.setOrderStatus(row.getInt("orderStatus"));
                                model.setOrderTime(row.getString("orderTime"));
                                model.setImg(row.getString("img"));
                                model.setOrderId(row.getString("orderId"));
                                orderList.add(model);
                            }
                            // setData receives the same list it already holds;
                            // notifyDataSetChanged is what makes the ListView redraw.
                            mOrderAdapter.setData(orderList);
                            mOrderAdapter.notifyDataSetChanged();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Redraws whatever rows were added before the exception, so a partial list
                        // still appears.
                        mOrderAdapter.notifyDataSetChanged();
                    }
                } else {
                    Helpers.errorAlert(ShopOrderActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    image_no_order.setVisibility(View.VISIBLE);
                    order_listView.setVisibility(View.GONE);
                }
            }
        });
        // Starts the request with this activity as its context; the handler above runs when it
        // finishes.
        request.executeRequest(this);
    }


    /**
     * Asks the server to confirm receipt of one order, sending the order id and the order time as
     * whole seconds in text. On success it reloads the full list, so the order's new status comes
     * from the server.
     */
    private void confirmOrder(String orderId, String orderTimeStamp) {
        ConfirmOrderRequestModel mode = new ConfirmOrderRequestModel();

        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        mode.setOrderId(orderId);
        mode.setOrderTimeStamp(orderTimeStamp);

        ConfirmOrderRequest request = new ConfirmOrderRequest(mode);

        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {

                if (Helpers.isRequestValid(request)) {
                    try {

                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            Helpers.errorAlert(ShopOrderActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else {
                            // A reload instead of a local edit keeps the row's status exactly as
                            // the server reports it.
                            getOrderListData();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(ShopOrderActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }


    /**
     * One entry of orderArray. Every field stays the text the server sent except orderStatus,
     * which selects the row layout in getView.
     */
    class OrderBean {
        private String orderId;   // 订单ID
        private String marketPrice;
        private String name;   // 商品名称
        private String expressNo;   // 商品运单编号
        private String orderTime;  // 订单时间
        private String expressCompany;  // 商品 承运来源
        private int orderStatus; // 0待发货、1已发货、2已完成
        private String expressTel;   // 运单配送电话
        private String integral;    // 积分
        private String img;   // 图片

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(String marketPrice) {
            this.marketPrice = marketPrice;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public String getExpressCompany() {
            return expressCompany;
        }

        public void setExpressCompany(String expressCompany) {
            this.expressCompany = expressCompany;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getExpressTel() {
            return expressTel;
        }

        public void setExpressTel(String expressTel) {
            this.expressTel = expressTel;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * Holds one row's subviews and is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        public ImageView item_order_image;
        public TextView item_order_text_title;
        public TextView item_order_text_price;
        public TextView item_order_text_market_price;
        public TextView item_order_text_status;
        public Button order_btn_confirm;  // 确认收货
        public LinearLayout order_express_layout;
        public TextView order_express_name;  // 物流
        public TextView order_express_number; // 单号
        public TextView order_express_tel; // 电话
    }

    /**
     * Shows each OrderBean as one row; the row's status decides whether shipping details and the
     * confirm button appear.
     */
    class OrderAdapter extends BaseAdapter {

        /**
         * Set through setData; it is the activity's orderList, so changes made there show after
         * notifyDataSetChanged.
         */
        private List<OrderBean> gridItemList;
        private LayoutInflater inflater;

        public OrderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * 设置数据
         *
         * @param listItem
         */
        public void setData(List<OrderBean> listItem) {
            // Keeps the caller's list reference; later changes to that list show through it.
            this.gridItemList = listItem;
        }

        @Override
        public int getCount() {
            // Returns 0 before setData is called, so an adapter set without data shows no rows.
            if (gridItemList != null) {
                return gridItemList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            // Expects setData to have been called, since the list is read without a null check.
            return gridItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A new row is inflated only when the ListView has none to recycle; a recycled row
            // brings its holder back through the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_shop_order_list, null);
                viewHolder = new ViewHolder();

                viewHolder.item_order_image = (ImageView) view.findViewById(R.id.item_order_image);
                viewHolder.order_btn_confirm = (Button) view.findViewById(R.id.order_btn_confirm);
                viewHolder.order_express_layout = (LinearLayout) view.findViewById(R.id.order_express_layout);

                viewHolder.item_order_text_title = (TextView) view.findViewById(R.id.item_order_text_title);
                viewHolder.item_order_text_price = (TextView) view.findViewById(R.id.item_order_text_price);
                viewHolder.item_order_text_market_price = (TextView) view.findViewById(R.id.item_order_text_market_price);

                viewHolder.item_order_text_status = (TextView) view.findViewById(R.id.item_order_text_status);

                viewHolder.order_express_name = (TextView) view.findViewById(R.id.order_express_name);
                viewHolder.order_express_number = (TextView) view.findViewById(R.id.order_express_number);
                viewHolder.order_express_tel = (TextView) view.findViewById(R.id.order_express_tel);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The xUtils loader fetches the image from the order's img address and fills the view
            // when it arrives, using the shared options.
            x.image().bind(viewHolder.item_order_image, gridItemList.get(position).getImg(), options);
            viewHolder.item_order_text_title.setText(gridItemList.get(position).getName());
            // The price shown is the point cost: for example, integral "500" is shown as "500积分".
            viewHolder.item_order_text_price.setText(gridItemList.get(position).getIntegral() + "积分");
            viewHolder.item_order_text_market_price.setText("市场价：¥"+gridItemList.get(position).getMarketPrice());
            // Only status 1 shows the shipping block and the confirm button; statuses 0 and 2 hide
            // both.
            switch (gridItemList.get(position).getOrderStatus()) {
                case 0:
                    viewHolder.item_order_text_status.setText("待发货");
                    viewHolder.order_express_layout.setVisibility(View.GONE);
                    viewHolder.order_btn_confirm.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.item_order_text_status.setText("已发货");
                    viewHolder.order_express_layout.setVisibility(View.VISIBLE);
                    viewHolder.order_btn_confirm.setVisibility(View.VISIBLE);
                    // The carrier, waybill number and phone are filled only here, because the
                    // other statuses hide the block that holds them.
                    viewHolder.order_express_name.setText("承运来源：" + gridItemList.get(position).getExpressCompany());
                    viewHolder.order_express_number.setText("运单编号：" + gridItemList.get(position).getExpressNo());
                    viewHolder.order_express_tel.setText(gridItemList.get(position).getExpressTel());
                    // The listener is set again on every bind, so a recycled button uses the
                    // position of the row now shown.
                    viewHolder.order_btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Parses orderTime with the pattern in the device's default time zone;
                            // getTime gives milliseconds, and dividing by 1000 drops the
                            // remainder, so 1 500 ms becomes "1".
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String timeStamp = "";
                            try {
                                timeStamp = String.valueOf(sdf.parse(orderList.get(position).getOrderTime()).getTime()/1000);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Reads the order from orderList, the same list the adapter shows, so
                            // position matches the tapped row.
                            confirmOrder(orderList.get(position).getOrderId(), timeStamp);
                        }
                    });
                    break;
                case 2:
                    viewHolder.item_order_text_status.setText("已完成");
                    viewHolder.order_express_layout.setVisibility(View.GONE);
                    viewHolder.order_btn_confirm.setVisibility(View.GONE);
                    break;
            }
            return view;
        }
    }
}
