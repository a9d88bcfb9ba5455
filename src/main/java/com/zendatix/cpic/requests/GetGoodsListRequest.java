package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetGoodsListRequestModel;

/**
 * The goods and banners of an area. Answer: "productArray" of {img, integral, marketPrice (int), name,
 * productId}, "bannerArray" of {bannerImgUrl, bannerActiveUrl} (the first entry is shown as the red bag).
 */
public class GetGoodsListRequest extends BaseRequest {

    public GetGoodsListRequest(GetGoodsListRequestModel model) {
        super(model, "shop/goods");
    }
}
