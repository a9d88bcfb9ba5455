package com.zendatix.cpic.models.requestModels;

import com.zendatix.cpic.models.Citybean;

/**
 * A car as the violation screens hold it (AppModel.noWeizhangtRequestModel): plate, type ("02"
 * small, "01" large), query city and the details that city asks for.
 */
public class ThirdGetNoWeizhangtRequestModel {

    public Citybean.DataBean.ListBean listBean;
    public String carno;
    public String cartype;
    public String ecode;
    public String vcode;
    public String owner;
    public String idnum;
    public String regcertcode;
    public String uname;
    public String pwd;
}
