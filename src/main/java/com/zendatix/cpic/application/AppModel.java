package com.zendatix.cpic.application;

import com.zendatix.cpic.models.Citybean;
import com.zendatix.cpic.models.NoWeizhangbean;
import com.zendatix.cpic.models.requestModels.ThirdGetNoWeizhangtRequestModel;

import java.util.ArrayList;

/**
 * Process-wide state of the violation screens, handed from one screen to the next: the cached
 * city list, the city just picked, the car being shown or edited (and its server id) and its
 * loaded violations.
 */
public class AppModel {

    private static AppModel sInstance;

    /** The third-party city list, kept once loaded. */
    public Citybean citybean;
    /** The city picked in the city screens, read by WeizhangAddCarActivity when it comes back. */
    public Citybean.DataBean.ListBean selecedListBean;
    /** The car shown by WeizhangShowActivity and filled into the edit screen. */
    public ThirdGetNoWeizhangtRequestModel noWeizhangtRequestModel;
    /** The server id of that car. */
    public int carId;
    /** Its unhandled violations, once loaded. */
    public ArrayList<NoWeizhangbean> noWeizhangbeanList;

    public static synchronized AppModel getInstance() {
        if (sInstance == null) {
            sInstance = new AppModel();
        }
        return sInstance;
    }
}
