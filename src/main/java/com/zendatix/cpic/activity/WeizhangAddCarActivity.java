/*
 * Collects a vehicle's plate, plate type, city and city-specific credential fields, checks them,
 * and sends either an add request or an edit request for the car. onCreate reads the "type_into"
 * extra. A value of 0 closes the screen, 20 pre-fills the form from
 * AppModel.noWeizhangtRequestModel, and any other value starts an empty add form. After the city
 * row opens WeizhangCitySelectActivity, onRestart reads AppModel.selecedListBean and shows only
 * the rows that city's params ask for. submit builds a ThirdGetNoWeizhangtRequestModel from the
 * form and passes it to updateEditCar or updateAddCar. On success, those store the model in
 * AppModel and open WeizhangShowActivity.
 */
package com.zendatix.cpic.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.MainSexangleAdapter;
import com.zendatix.cpic.application.AppModel;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.fragment.BreakRulesFrangment;
import com.zendatix.cpic.models.Citybean;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.ThirdCarAddRequestModel;
import com.zendatix.cpic.models.requestModels.ThirdCarEditRequestModel;
import com.zendatix.cpic.models.requestModels.ThirdGetNoWeizhangtRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.CarAddRequest;
import com.zendatix.cpic.requests.CarEditRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.ToastUtils;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Handles clicks for the back button, submit, the province label, the city row and the agreement
 * text through onClick; the two plate-type buttons use their own listeners.
 */
public class WeizhangAddCarActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These are only local switch values. submit maps TYPE_XIAO to cartype "02" and TYPE_DA to
     * "01", and setEditPage maps back, turning any cartype other than "02" into TYPE_DA.
     */
    public static final int TYPE_XIAO = 10;
    public static final int TYPE_DA = 20;
	private Button btn_submit;
	RelativeLayout city_rl;
	private TextView city_tv;
	Button xiaoche_bt;
	Button dache_bt;
	TextView chenumber_sheng_tv;
	EditText chenumber_et;
	ImageButton imgbtn_left;

	private Dialog dialog; 
	private CustomListView sexangleView;
	private MainSexangleAdapter adapter; 
	private TextView m_text_xieyi;
	/**
	 * City behind city_tv, set by setEditPage or onRestart. submit copies it into the request
	 * model, and both request builders read its api key and name from there.
	 */
	private Citybean.DataBean.ListBean listbean;
	
	EditText ecode_et;
	RelativeLayout ecode_rl;
	EditText vcode_et;
	RelativeLayout vcode_rl;
	EditText owner_et;
	RelativeLayout owner_rl;
	EditText idnum_et;
	RelativeLayout idnum_rl;
	EditText regcertcode_et;
	RelativeLayout regcertcode_rl;
	EditText uname_et;
	RelativeLayout uname_rl;
	EditText pwd_et;
	RelativeLayout pwd_rl;
	private int type_into = 0;//0 关闭  20 修改  其他 添加
	
	/**
	 * initView sets this again through setPlateType(TYPE_XIAO), so a fresh form starts on the
	 * small-plate type.
	 */
	private int plateType = TYPE_XIAO;
	/**
	 * initView must run before the mode check so that setEditPage finds its views. finish() only
	 * schedules closing, so onCreate still returns normally in the close cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcar);
		initView();
		// A missing extra reads as 0, which closes the screen at once.
		type_into=getIntent().getIntExtra("type_into", 0);
		if(type_into==0){
		    finish();
		}else if(type_into==20){
		    if(AppModel.getInstance().noWeizhangtRequestModel != null){
		       setEditPage(AppModel.getInstance().noWeizhangtRequestModel);
		    }else{
		        finish();
		    }
		}
	}
	/**
	 * Binds every view and wires the listeners. The credential rows are not touched here, so until
	 * a city or edit model is applied their visibility is whatever the layout gives them.
	 */
	private void initView(){
		m_text_xieyi=(TextView) findViewById(R.id.m_text_xieyi);
		// Html.fromHtml colours only the agreement title inside the brackets; the whole TextView
		// stays clickable and opens the agreement screen.
		m_text_xieyi.setText(Html.fromHtml("已阅读并同意《<font color=\"#037BFF\">用户协议</font>》"));
		m_text_xieyi.setOnClickListener(this);
		
		imgbtn_left=(ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_left.setOnClickListener(this);
		
		xiaoche_bt=(Button) findViewById(R.id.xiaoche_bt);
		dache_bt=(Button) findViewById(R.id.dache_bt);
		chenumber_sheng_tv=(TextView) findViewById(R.id.chenumber_sheng_tv);
		chenumber_et=(EditText) findViewById(R.id.chenumber_et);
		city_rl=(RelativeLayout) findViewById(R.id.city_rl);
		city_tv=(TextView) findViewById(R.id.city_tv);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		ecode_rl=(RelativeLayout) findViewById(R.id.ecode_rl);
		ecode_et=(EditText) findViewById(R.id.ecode_et);
		vcode_rl=(RelativeLayout) findViewById(R.id.vcode_rl);
		vcode_et=(EditText) findViewById(R.id.vcode_et);
		owner_rl=(RelativeLayout) findViewById(R.id.owner_rl);
		owner_et=(EditText) findViewById(R.id.owner_et);
		idnum_rl=(RelativeLayout) findViewById(R.id.idnum_rl);
		idnum_et=(EditText) findViewById(R.id.idnum_et);
		regcertcode_rl=(RelativeLayout) findViewById(R.id.regcertcode_rl);
		regcertcode_et=(EditText) findViewById(R.id.regcertcode_et);
		uname_rl=(RelativeLayout) findViewById(R.id.uname_rl);
		uname_et=(EditText) findViewById(R.id.uname_et);
		pwd_rl=(RelativeLayout) findViewById(R.id.pwd_rl);
		pwd_et=(EditText) findViewById(R.id.pwd_et);
		city_rl.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		xiaoche_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPlateType(TYPE_XIAO);
			}
		});
		dache_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPlateType(TYPE_DA);
			}
			
		});
		setPlateType(TYPE_XIAO);
		chenumber_sheng_tv.setOnClickListener(this);
	}
	/**
	 * Puts saved values in as text, not hints, and reveals a credential row only when its saved
	 * value is non-empty; a row with no saved value keeps its layout visibility.
	 */
	private void setEditPage(ThirdGetNoWeizhangtRequestModel noWeizhangtRequestModel){
	    if("02".equals(noWeizhangtRequestModel.cartype)){
	        setPlateType(TYPE_XIAO);
	    }else{
	        setPlateType(TYPE_DA);
        }
	    String chenumber=noWeizhangtRequestModel.carno;
	    // The first character is taken as the province abbreviation. For example, "京A12345" splits
	    // into "京" for the label and "A12345" for the plate field, the reverse of how submit joins
	    // them.
	    if(!TextUtils.isEmpty(chenumber)){
	        String province=chenumber.substring(0, 1);
	        String plate=chenumber.substring(1, chenumber.length());
	        chenumber_sheng_tv.setText(province);
            chenumber_et.setText(plate);
	    }
	    // Restoring listbean lets an unchanged edit be resubmitted, because the request builders
	    // read the city code from it.
	    listbean=noWeizhangtRequestModel.listBean;
	    if (listbean!= null) {
            city_tv.setText(listbean.getName());
        }
	    
	    if(!TextUtils.isEmpty(noWeizhangtRequestModel.ecode)){
	        ecode_rl.setVisibility(View.VISIBLE);
	        ecode_et.setText(noWeizhangtRequestModel.ecode);
	    }
	    if(!TextUtils.isEmpty(noWeizhangtRequestModel.vcode)){
	        vcode_rl.setVisibility(View.VISIBLE);
	        vcode_et.setText(noWeizhangtRequestModel.vcode);
	    }
	    if(!TextUtils.isEmpty(noWeizhangtRequestModel.owner)){
	        owner_rl.setVisibility(View.VISIBLE);
	        owner_et.setText(noWeizhangtRequestModel.owner);
	    }
	    if(!TextUtils.isEmpty(noWeizhangtRequestModel.idnum)){
	        idnum_rl.setVisibility(View.VISIBLE);
	        idnum_et.setText(noWeizhangtRequestModel.idnum);
	    }
	    if(!TextUtils.isEmpty(noWeizhangtRequestModel.regcertcode)){
	        regcertcode_rl.setVisibility(View.VISIBLE);
	        regcertcode_et.setText(noWeizhangtRequestModel.regcertcode);
	    }
	    if(!TextUtils.isEmpty(noWeizhangtRequestModel.uname)){
	        uname_rl.setVisibility(View.VISIBLE);
	        uname_et.setText(noWeizhangtRequestModel.uname);
	    }
	    if(!TextUtils.isEmpty(noWeizhangtRequestModel.pwd)){
	        pwd_rl.setVisibility(View.VISIBLE);
	        pwd_et.setText(noWeizhangtRequestModel.pwd);
	    }
	}
	/**
	 * Any value other than TYPE_XIAO is treated as TYPE_DA. Both backgrounds are reset each time,
	 * so exactly one button looks selected.
	 */
	private void setPlateType(int type){
		if(type==TYPE_XIAO){
			plateType=TYPE_XIAO;
			xiaoche_bt.setBackgroundResource(R.drawable.xiaoche_selected);
			dache_bt.setBackgroundResource(R.drawable.xiaodache_nomal);
		}else{
			plateType=TYPE_DA;
			xiaoche_bt.setBackgroundResource(R.drawable.xiaoche_normal);
			dache_bt.setBackgroundResource(R.drawable.xiaodache_selected);
		}
	}

	
	@Override
	protected void onRestart() {
	    Logger.LogDebugMessage("onRestart", "onRestart");
	    super.onRestart();
	    // Only a city newly picked in the city screens changes the city and its rows; it is taken
	    // once, so a later return (from the agreement, or Home) keeps the city and the typed fields.
	    if (AppModel.getInstance().selecedListBean == null) {
	        return;
	    }
	    // Every row is hidden and emptied before the new city is applied, so fields required by
	    // the previous city do not linger. In edit mode this also drops the pre-filled values.
	    ecode_rl.setVisibility(View.GONE);
	    ecode_et.setText("");
	    vcode_rl.setVisibility(View.GONE);
	    vcode_et.setText("");
	    owner_rl.setVisibility(View.GONE);
	    owner_et.setText("");
	    idnum_rl.setVisibility(View.GONE);
	    idnum_et.setText("");
	    regcertcode_rl.setVisibility(View.GONE);
	    regcertcode_et.setText("");
	    uname_rl.setVisibility(View.GONE);
	    uname_et.setText("");
	    pwd_rl.setVisibility(View.GONE);
	    pwd_et.setText("");
	    listbean=AppModel.getInstance().selecedListBean;
	    // Clearing the shared slot right after reading it is what makes a city pick apply only
	    // once.
	    AppModel.getInstance().selecedListBean=null;
		if (listbean!= null) {
			city_tv.setText(listbean.getName());
			// Each non-empty param reveals its row and sets only a hint built by dongtaiTip. The
			// values were cleared above, so the user must type them again.
			if(listbean.getParams()!=null){
			    if(!TextUtils.isEmpty(listbean.getParams().ecode)){
                    ecode_rl.setVisibility(View.VISIBLE);
                    ecode_et.setHint(dongtaiTip(listbean.getParams().ecode));
                }
                if(!TextUtils.isEmpty(listbean.getParams().vcode)){
                    vcode_rl.setVisibility(View.VISIBLE);
                    vcode_et.setHint(dongtaiTip(listbean.getParams().vcode));
                }
                if(!TextUtils.isEmpty(listbean.getParams().owner)){
                    owner_rl.setVisibility(View.VISIBLE);
                    owner_et.setHint(dongtaiTip(listbean.getParams().owner));
                }
                if(!TextUtils.isEmpty(listbean.getParams().idnum)){
                    idnum_rl.setVisibility(View.VISIBLE);
                    idnum_et.setHint(dongtaiTip(listbean.getParams().idnum));
                }
                if(!TextUtils.isEmpty(listbean.getParams().regcertcode)){
                    regcertcode_rl.setVisibility(View.VISIBLE);
                    regcertcode_et.setHint(dongtaiTip(listbean.getParams().regcertcode));
                }
                if(!TextUtils.isEmpty(listbean.getParams().uname)){
                    uname_rl.setVisibility(View.VISIBLE);
                    uname_et.setHint(dongtaiTip(listbean.getParams().uname));
                }
                if(!TextUtils.isEmpty(listbean.getParams().pwd)){
                    pwd_rl.setVisibility(View.VISIBLE);
                    pwd_et.setHint(dongtaiTip(listbean.getParams().pwd));
                }
		    }
		}
		
		
	}
	
	/**
	 * Turns a city param into an input hint. "0" asks for the full value. A positive number such
	 * as "6" asks for the first 6 characters, and a negative one such as "-4" asks for the last 4
	 * through Math.abs. A non-numeric param is caught, so the hint stays empty.
	 */
	String dongtaiTip(String param){
	    String result="";
	    if("0".equals(param)){
	        result="请完整输入";
	    }else{
    	    try {
                int i=Integer.parseInt(param);
                if(i>0){
                    result="请输入前"+i+"位";
                }else{
                    result="请输入后"+Math.abs(i)+"位";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
	    }
	    return result;
	}
	/**
	 * Only logs; no state is restored here, since the city hand-off is done in onRestart.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
        Logger.LogDebugMessage("onStart", "onStart");
    }
	/**
	 * Clears the shared city slot so that a pick never consumed by onRestart is not read by a
	 * later onRestart of another screen.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    AppModel.getInstance().selecedListBean=null;
	}
	/**
	 * The city row starts the city screen without asking for a result; the chosen city comes back
	 * only through onRestart reading AppModel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.chenumber_sheng_tv:
			showProvincePicker();
			break;
		case R.id.city_rl:
			Intent intent=new Intent(this,WeizhangCitySelectActivity.class);
			startActivity(intent);
			break;
		case R.id.m_text_xieyi:
			// The agreement screen is started with the application context rather than this
			// activity.
			Intent intent1=new Intent(SDApplication.getAppContext(),SpecificationActivity.class);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * Checks run in a fixed order: province, plate, city, then each visible credential row. The
	 * first failure shows a toast and returns before any request is built. Hidden rows are
	 * skipped, so their model fields are never set.
	 */
	private void submit(){
		ThirdGetNoWeizhangtRequestModel model=new ThirdGetNoWeizhangtRequestModel();
		String cartype="";
		if(plateType==TYPE_XIAO){
			cartype="02";
		}else{
			cartype="01";
		}
		if(TextUtils.isEmpty(cartype)){
			ToastUtils.showSafeToast(this, "请输入牌号类型");
			return;
		}
		
		String province=chenumber_sheng_tv.getText().toString();
		// "省" is the label's placeholder text, so it counts as no province chosen.
		if(TextUtils.isEmpty(province)||"省".equals(province)){
			ToastUtils.showSafeToast(this, "请选择省简称");
			return;
		}
		String paizhao=chenumber_et.getText().toString();
		if(TextUtils.isEmpty(paizhao)){
			ToastUtils.showSafeToast(this, "请输入牌照");
			return;
		}
		// The city is checked by its displayed text, with "请选择城市" treated as the unselected
		// placeholder.
		if(TextUtils.isEmpty(city_tv.getText().toString())||"请选择城市".equals(city_tv.getText().toString())){
			ToastUtils.showSafeToast(this, "请选择城市");
			return;
		}
		 model.listBean=listbean;
		 
	     // The province character is joined to the typed plate, for example "京" + "A12345" gives
	     // "京A12345", the form setEditPage later splits again.
	     model.carno=province+paizhao;
	     model.cartype=cartype;
	     if(ecode_rl.getVisibility()==View.VISIBLE){
	         if(TextUtils.isEmpty(ecode_et.getText().toString())){
                 ToastUtils.showSafeToast(this, "请输入发动机号");
                 return;
             }
	         model.ecode=ecode_et.getText().toString();
	     }
	     if(vcode_rl.getVisibility()==View.VISIBLE){
	         if(TextUtils.isEmpty(vcode_et.getText().toString())){
                 ToastUtils.showSafeToast(this, "请输入车架号");
                 return;
             }
	         model.vcode=vcode_et.getText().toString();
	     }
	     if(owner_rl.getVisibility()==View.VISIBLE){
	         if(TextUtils.isEmpty(owner_et.getText().toString())){
                 ToastUtils.showSafeToast(this, "请输入车主姓名");
                 return;
             }
	         model.owner=owner_et.getText().toString();
	     }
	     if(idnum_rl.getVisibility()==View.VISIBLE){
	         if(TextUtils.isEmpty(idnum_et.getText().toString())){
                 ToastUtils.showSafeToast(this, "请输入车主身份证号");
                 return;
             }
	         model.idnum=idnum_et.getText().toString();
	     }
	     if(regcertcode_rl.getVisibility()==View.VISIBLE){
	         if(TextUtils.isEmpty(regcertcode_et.getText().toString())){
                 ToastUtils.showSafeToast(this, "请输入登记证书编号");
                 return;
             }
	         model.regcertcode=regcertcode_et.getText().toString();
	     }
	     if(uname_rl.getVisibility()==View.VISIBLE){
	         if(TextUtils.isEmpty(uname_et.getText().toString())){
                 ToastUtils.showSafeToast(this, "请输入用户名");
                 return;
             }
	         model.uname=uname_et.getText().toString();
	     }
	     if(pwd_rl.getVisibility()==View.VISIBLE){
	         if(TextUtils.isEmpty(pwd_et.getText().toString())){
                 ToastUtils.showSafeToast(this, "请输入密码");
                 return;
             }
	         model.pwd=pwd_et.getText().toString();
	     }
	     
	     // Only type_into 20 edits an existing car; any other value reaching here adds a new one,
	     // since 0 already closed the screen in onCreate.
	     if(type_into==20){
	         updateEditCar(model);
	     }else{
	         updateAddCar(model);
	     }
	}
	
	/**
	 * Copies the form model into an add request, taking the city code from the chosen city's api
	 * key. Cancelling the progress dialog cancels the request, and the request is sent encrypted.
	 */
	private void updateAddCar(final ThirdGetNoWeizhangtRequestModel model) {
        final ThirdCarAddRequestModel thirdCarAddRequestModel=new ThirdCarAddRequestModel();
        thirdCarAddRequestModel.appId= UserModel.getInstance().getmAppId();
        thirdCarAddRequestModel.carNo=model.carno;
        thirdCarAddRequestModel.carType=model.cartype;
        thirdCarAddRequestModel.cityCode=model.listBean.getApikey();
        thirdCarAddRequestModel.cityName=model.listBean.getName();
        thirdCarAddRequestModel.eCode=model.ecode;
        thirdCarAddRequestModel.vCode=model.vcode;
        thirdCarAddRequestModel.owner=model.owner;
        thirdCarAddRequestModel.idNum=model.idnum;
        thirdCarAddRequestModel.regcertCode=model.regcertcode;
        thirdCarAddRequestModel.uName=model.uname;
        thirdCarAddRequestModel.pwd=model.pwd;
        
        final CarAddRequest request = new CarAddRequest(thirdCarAddRequestModel);
        final ProgressHUD progressHUD = ProgressHUD.show(WeizhangAddCarActivity.this, "加载...", true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancelRequest();
            }

        });
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                progressHUD.dismiss();
                // When Helpers.isRequestValid rejects the request, the handler only dismisses the
                // dialog and does nothing else here.
                if (Helpers.isRequestValid(request)) {
                    // org.json getBoolean throws JSONException when "success" is missing or not a
                    // boolean, and the handler passes that exception on.
                    Boolean success = request.getResponseObject().getBoolean("success");
                    if (success) {
                        AppModel.getInstance().noWeizhangtRequestModel=model;
                        // The car id returned by the server is kept in AppModel, where
                        // updateEditCar later reads it to name the car being edited.
                        AppModel.getInstance().carId=request.getResponseObject().getInt("carId");
                        // Setting this flag before opening the result screen marks that the car
                        // list has changed.
                        BreakRulesFrangment.IS_ADD_NEW_CAR=true;
                        Intent intent = new Intent(WeizhangAddCarActivity.this, WeizhangShowActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Helpers.errorAlert(WeizhangAddCarActivity.this, SDApplication.getAppContext().getString(R.string.error_text), "汽车信息上传失败，" + request.getErrorStatusMessage());
                    }


                }

            }
        });

        request.executeRequest(getApplicationContext());
    }
	
	/**
	 * Builds the same fields as updateAddCar, plus the car id kept in AppModel, for example from
	 * an earlier successful add. A successful edit stores the new model but leaves carId as it
	 * was.
	 */
	private void updateEditCar(final ThirdGetNoWeizhangtRequestModel model) {
	    final ThirdCarEditRequestModel thirdCarEditRequestModel=new ThirdCarEditRequestModel();
	    thirdCarEditRequestModel.appId= UserModel.getInstance().getmAppId();
	    thirdCarEditRequestModel.carId=AppModel.getInstance().carId;
	    thirdCarEditRequestModel.carNo=model.carno;
        thirdCarEditRequestModel.carType=model.cartype;
        thirdCarEditRequestModel.cityCode=model.listBean.getApikey();
        thirdCarEditRequestModel.cityName=model.listBean.getName();
        thirdCarEditRequestModel.eCode=model.ecode;
        thirdCarEditRequestModel.vCode=model.vcode;
        thirdCarEditRequestModel.owner=model.owner;
        thirdCarEditRequestModel.idNum=model.idnum;
        thirdCarEditRequestModel.regcertCode=model.regcertcode;
        thirdCarEditRequestModel.uName=model.uname;
        thirdCarEditRequestModel.pwd=model.pwd;
        final CarEditRequest request = new CarEditRequest(thirdCarEditRequestModel);
        final ProgressHUD progressHUD = ProgressHUD.show(WeizhangAddCarActivity.this, "加载...", true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancelRequest();
            }

        });
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                progressHUD.dismiss();
                if (Helpers.isRequestValid(request)) {
                    Boolean success = request.getResponseObject().getBoolean("success");
                    if (success) {
                        AppModel.getInstance().noWeizhangtRequestModel=model;
                        BreakRulesFrangment.IS_ADD_NEW_CAR=true;
                        Intent intent = new Intent(WeizhangAddCarActivity.this, WeizhangShowActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Helpers.errorAlert(WeizhangAddCarActivity.this, SDApplication.getAppContext().getString(R.string.error_text), "汽车信息更新失败，" + request.getErrorStatusMessage());
                    }


                }

            }
        });

        request.executeRequest(getApplicationContext());
    }


	/**
	 * requestFeature must be called before setContentView, or Android throws. The transparent
	 * background lets the layout draw its own frame, and setLayout after the content makes the
	 * dialog full width. Touching outside does not close it; picking an entry does.
	 */
	private void showProvincePicker(){
		 dialog = new Dialog(this);
		 dialog.setCanceledOnTouchOutside(false);
			// 去掉安卓自带的标题栏
		 Window dialogWindow = dialog.getWindow();
		 dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		
		 dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		 dialog.setContentView(R.layout.fragment_shengselect);
		 dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 fillProvincePicker(dialog);
		 dialog.show();
	}
	/**
	 * Kept across openings, then cleared and refilled each time so repeated openings do not
	 * duplicate entries. It holds 31 abbreviations in display order.
	 */
	private List<String> list=null;
	private void fillProvincePicker(final Dialog dialog){
		sexangleView = (CustomListView) dialog.findViewById(R.id.sexangleView);
		if(list==null){
			list=new ArrayList<String>(); 
		}else{
			list.clear();
		}
		list.add("京");
		list.add("津");
		list.add("沪");
		list.add("渝");
		list.add("冀");
		list.add("豫");
		list.add("云");
		list.add("辽");
		list.add("晋");
		list.add("湘");
		list.add("皖");
		list.add("鲁");
		list.add("鄂");
		list.add("苏");
		list.add("浙");
		list.add("赣");
		list.add("新");
		list.add("桂");
		list.add("甘");
		list.add("黑");
		list.add("蒙");
		list.add("陕");
		list.add("吉");
		list.add("闽");
		list.add("贵");
		list.add("粤");
		list.add("青");
		list.add("藏");
		list.add("川");
		list.add("宁");
		list.add("琼");
		// A new adapter is built on every opening over the refilled list, and the click listener
		// is set again along with it.
		adapter=new MainSexangleAdapter(this, list);
		sexangleView.setDividerHeight(10);
		sexangleView.setDividerWidth(10);
		sexangleView.setAdapter(adapter);
		sexangleView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the same list the adapter was built from.
				chenumber_sheng_tv.setText(list.get(position));
				dialog.dismiss();
			}

		});
	}
	
	
}
