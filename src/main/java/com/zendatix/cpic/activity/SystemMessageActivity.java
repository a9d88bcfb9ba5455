/*
 * Lists system messages. onCreate sets the title, wires the back button to finish, configures the
 * list divider, then calls getSystemMessageList. That method sends the app id and device token in
 * an encrypted request; on success it builds one MessageBean per entry of msgArray into
 * messageList and sets a new SystemMessageAdapter over that list. Any failure shows an error
 * alert, and the list keeps whatever adapter it had.
 */
package com.zendatix.cpic.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.SystemMessageAdapter;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.MessageBean;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.SystemMessageRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.SystemMessageRequest;
import com.zendatix.cpic.utilities.Helpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity {

	private TextView txt_title;
	private ImageButton im_left;
	private ListView lv_system_message;
    /**
     * The same list is reused on every call; each new adapter is given this instance.
     */
    private ArrayList<MessageBean> messageList = new ArrayList<MessageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initview();
        getSystemMessageList();
	}

    private void initview(){
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("系统消息");
        im_left = (ImageButton) findViewById(R.id.ib_left);
        im_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemMessageActivity.this.finish();
            }
        });
        lv_system_message=(ListView) findViewById(R.id.lv_system_message);
        // The divider is drawn in a fixed colour between messages.
        lv_system_message.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        // The height is in pixels, so the divider is two pixels on every screen density.
        lv_system_message.setDividerHeight(2);
    }

    /**
     * Clears the list first so that a repeated call replaces the messages instead of appending
     * them. A failed request shows its error; a JSON error is thrown out of requestFinished
     * instead of being caught here.
     */
    public void getSystemMessageList(){
        // The clear runs before sending, so the list is empty while the request is in flight.
        messageList.clear();

        SystemMessageRequestModel mode = new SystemMessageRequestModel();

        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        SystemMessageRequest request = new SystemMessageRequest(mode);

        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {


                // Short-circuiting means the response object is read only when the request is
                // valid; an invalid request and a false "success" share the one error alert.
                boolean success = Helpers.isRequestValid(request) && request.getResponseObject().getBoolean("success");
                if (success) {
                    JSONArray array = request.getResponseObject().getJSONArray("msgArray");

                    for(int i=0; i<array.length(); i++) {

                        JSONObject row = array.getJSONObject(i);
                        MessageBean messageBean=new MessageBean();
                        // Every key is required; getInt and getString throw on a missing key and
                        // stop the loop, so no adapter is set.
                        messageBean.setType(row.getInt("type"));
                        messageBean.setValue(row.getString("value"));
                        messageBean.setMessage(row.getString("message"));
                        messageBean.setCreateTime(row.getString("createTime"));
                        messageList.add(messageBean);
                    }
                    // A new adapter over the filled list replaces any earlier one, which is how a
                    // repeat call refreshes the screen.
                    SystemMessageAdapter adapter=new SystemMessageAdapter(SystemMessageActivity.this, messageList);
                    lv_system_message.setAdapter(adapter);

                } else {
                    Helpers.errorAlert(SystemMessageActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        // Starts the request with this activity as its context; the handler above runs when it
        // finishes.
        request.executeRequest(this);

    }
}
