package com.ixrovio.dating.browse.http;

import com.ixrovio.dating.browse.model.BrowseResBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 首页匹配服务器接口
 */
public interface HttpApiService {
    /**
     * 首页数据获取
     * @param params 查询参数
     */
    @GET("app/browse/get_list")
    Call<BrowseResBean> getSearchList(@QueryMap Map<String, Object> params);
}
