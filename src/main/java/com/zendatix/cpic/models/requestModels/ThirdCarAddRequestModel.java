package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A car to add for the violation query: plate (province first), type ("02" small, "01" large),
 * the query city and the details that city asks for (null when not asked, and then not sent).
 * Body keys are the field names.
 */
public class ThirdCarAddRequestModel extends ThirdCarListRequestModel {

    public String carNo;
    public String carType;
    public String cityCode;
    public String cityName;
    public String eCode;
    public String vCode;
    public String owner;
    public String idNum;
    public String regcertCode;
    public String uName;
    public String pwd;

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("carNo", carNo);
        object.put("carType", carType);
        object.put("cityCode", cityCode);
        object.put("cityName", cityName);
        object.put("eCode", eCode);
        object.put("vCode", vCode);
        object.put("owner", owner);
        object.put("idNum", idNum);
        object.put("regcertCode", regcertCode);
        object.put("uName", uName);
        object.put("pwd", pwd);
    }
}
