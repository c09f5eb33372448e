/*
 * Builds the query for the browse list request and sends it through a lazily created Retrofit
 * service. getClient creates HttpApiService once and caches it in a static field. getSearchList
 * turns the paging arguments and the current FilterBean into a map of query parameters, then calls
 * that service. Filters that are empty, zero or at their default are left out of the map, so the
 * server sees only choices the user made.
 */
package com.ixrovio.dating.browse.http;

import android.text.TextUtils;

import com.ixrovio.dating.browse.R;
import com.ixrovio.dating.browse.model.BrowseResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {
    /**
     * Volatile so that the double-checked null test in getClient sees a fully built service, even
     * if another thread created it.
     */
    private static volatile HttpApiService httpApiService;
    private static float MILES_TO_KM = 1.60934f;

    public static HttpApiService getClient() {
        if (httpApiService == null) {
            // Locks on the interface class. The second null check stops two threads that both
            // passed the first test from each building a service.
            synchronized (HttpApiService.class) {
                if (httpApiService == null) {
                    // 获取网络请求接口
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }

        return httpApiService;
    }

    /**
     * 获取首页browse数据
     * @param pageNum 页码
     * @param pageSize 一页的记录数量
     */
    public static Call<BrowseResBean> getSearchList(int pageNum, int pageSize) {
        // A negative page number or size, such as -1, leaves that key out of the query.
        Map<String, Object> param = new HashMap<>();
        if (pageNum > -1) {
            param.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("page_size", pageSize);
        }

        FilterBean filterBean = FilterBean.getInstance();
        // With no filter state, only the paging keys are sent.
        if (filterBean == null) {
            return getClient().getSearchList(param);
        }
        // 排序类型
        if (!TextUtils.isEmpty(filterBean.getSortBy())) {
            param.put("sort_by", filterBean.getSortBy());
        }

        // 距离筛选
        if (filterBean.getDistanceIndex() > -1
                && !TextUtils.isEmpty(filterBean.getGpsLat()) && !TextUtils.isEmpty(filterBean.getGpsLon())) {
            param.put("longitude", filterBean.getGpsLon());
            param.put("latitude", filterBean.getGpsLat());

            // 距离选项是英里，换算成公里
            int typeIndex = filterBean.getDistanceIndex();
            // The stored index picks a label from the distance options, and only a purely numeric
            // label adds a radius; otherwise the coordinates go out without one. Example: a label
            // of "50" miles gives 50 * 1.60934 = 80.467, which the int cast truncates to 80 km.
            String[] distances = ViewUtils.getStringArray(R.array.filterDistanceOptions);
            if (StringUtils.isNumeric(distances[typeIndex])) {
                param.put("distance", (int) (Integer.parseInt(distances[typeIndex]) * MILES_TO_KM));  // km 单位换算
            }
        }
        // 国家地区
        if (!TextUtils.isEmpty(filterBean.getGpsRegion())) {
            param.put("gps_region", filterBean.getGpsRegion());
        }

        // 交友偏好滿足，性取向 大于0是有选中，等于0是都接受
        if (filterBean.getSexuality() > 0) {
            param.put("sexuality", filterBean.getSexuality());
        }

        // 角色偏好满足
        if (filterBean.getRoles() > 0) {
            param.put("role", filterBean.getRoles());
        }

        // 身高筛选
        if (!(filterBean.getMinHeight() == 1 && filterBean.getMaxHeight() == 48)) { // 不是默认区间
            if (filterBean.getMinHeight() > 0) {
                param.put("filter_min_height", filterBean.getMinHeight());
            }
            if (filterBean.getMaxHeight() > 0) {
                param.put("filter_max_height", filterBean.getMaxHeight());
            }
        }

        // 体型
        if (filterBean.getBodyType() > 0) {
            param.put("body_type", filterBean.getBodyType());
        }

        // 信仰
        if (filterBean.getReligion() > 0) {
            param.put("religion", filterBean.getReligion());
        }

        // 礼拜频率
        if (filterBean.getChurchAttendance() > 0) {
            param.put("religion_service_cycle", filterBean.getChurchAttendance());
        }

        // 获取browse数据
        return getClient().getSearchList(param);
    }
}
