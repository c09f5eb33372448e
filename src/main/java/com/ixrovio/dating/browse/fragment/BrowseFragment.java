/*
 * Shows a paged two-column grid of profiles under a row of tags that summarise the current search
 * filters. onViewCreated injects views, builds the tags, grid and adapter, shows the loading state
 * and requests page one. Refresh and load-more both go through httpGetProfilesList, which keeps a
 * single current call and ignores answers from any call that has since been replaced. profilesList
 * is shared with the adapter, so each change to it is followed by notifyDataSetChanged. Bus events
 * drop blocked users or reload the list, and profile updates rebuild the filter tags.
 */
package com.ixrovio.dating.browse.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.browse.R;
import com.ixrovio.dating.browse.adapter.BrowseAdapter;
import com.ixrovio.dating.browse.http.HttpApiClient;
import com.ixrovio.dating.browse.model.BrowseResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

@Layout(layout = "fragment_browse")
public class BrowseFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {

    @BindView
    protected RecyclerView mRecyclerView;

    @BindView
    protected DataRefreshLayout mRefreshLayout;

    @BindView
    protected DataLoadingLayout mDataLoadLayout;

    protected BrowseAdapter adapter;

    /**
     * The adapter reads this same list; a successful refresh clears it and every success appends
     * the returned page.
     */
    protected List<ProfileBean> profilesList = new ArrayList<>();

    /**
     * One-based page index: onRefresh resets it to 1, onLoadMore increments it, and a failed
     * load-more decrements it back.
     */
    protected int pageNum = 1;
    /**
     * Read once per request into a final local, so changes during a pending request do not affect
     * how its answer is handled.
     */
    private boolean isRefresh = true;

    @BindView
    private TagFlowLayout flFilters;
    @BindRes
    private int itemTagLayout;

    /**
     * The most recent request; it is both cancelled before a new one starts and compared against
     * in callbacks to drop stale answers.
     */
    protected Call<BrowseResBean> getListCall;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run first, because every following step uses injected views or the injected
        // itemTagLayout.
        RInject.getInstance().inject(this);
        initFiltersTips();
        initLayoutManager();
        makeAdapter();
        mRefreshLayout.setRefreshListener(this);
        mDataLoadLayout.showLoading();
        // The loading view stays up until the first answer calls showContent, showCustom or
        // showNetworkError.
        onRefresh();
        // The check avoids a second registration if the view is created again while the fragment
        // is still registered.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Builds up to four tags: target gender, age range, location, and a count of other active
     * filters. Without an own profile the tag row is empty. The method runs again on
     * ProfilesUpdateEvent and replaces the tag adapter each time.
     */
    protected void initFiltersTips(){
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        List<String> filtersTips = new ArrayList<>();
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if(profileBean != null){
            //Add target gender
            String tgtGender = TextUtils.isEmpty(profileBean.getFilterGender()) ?
                    AppUtils.getMatchGender(profileBean.getGender()) : profileBean.getFilterGender();
            // When no filter gender is saved, the gender derived from the user's own gender is
            // used.
            filtersTips.add(SelectorManager.getInstance().getMatchGender().getData(tgtGender, 1));
            //Add ages
            String minAge = "" + ViewUtils.getInteger(R.integer.app_default_min_age);
            // An empty saved age falls back to the default integer resource; e.g. no saved minimum
            // and a saved maximum of "40" give "<default min> - 40".
            minAge = TextUtils.isEmpty(profileBean.getFilterMinAge()) ? minAge :
                    profileBean.getFilterMinAge();
            String maxAge = "" + ViewUtils.getInteger(R.integer.app_default_max_age);
            maxAge = TextUtils.isEmpty(profileBean.getFilterMaxAge()) ? maxAge :
                    profileBean.getFilterMaxAge();
            filtersTips.add(minAge + " - " + maxAge);
            //Add Region Or Distances
            FilterBean filterBean = FilterBean.getInstance();
            // Location type 1 adds the anywhere label, 2 adds the text from makeFilterRegion, and
            // 3 adds a within-distance label picked from filterDistanceOptions by index (skipped
            // when the index is negative); any other type adds no location tag.
            int locType = filterBean.getLocationType();
            if(locType == 1){
                filtersTips.add(ViewUtils.getString(R.string.label_anywhere));
            }else if(locType == 2){
                filtersTips.add(makeFilterRegion(BaseApp.getInstance().getMyProfile()));
            }else if(locType == 3){
                int distanceIndex = filterBean.getDistanceIndex();
                if(distanceIndex >= 0){
                    String[] distances = ViewUtils.getStringArray(R.array.filterDistanceOptions);
                    filtersTips.add(ViewUtils.getString(R.string.label_with_in, distances[distanceIndex]));
                }
            }
            //Add counts of other filters
            int otherFilterCount = 0;
            //sexuality
            if(filterBean.getSexuality() > 0){
                otherFilterCount += 1;
            }
            //sexRoles
            if(filterBean.getRoles() > 0){
                otherFilterCount += 1;
            }
            //Height
            if((filterBean.getMinHeight() > 0 && filterBean.getMinHeight() != 1) ||
                    (filterBean.getMaxHeight() > 0 && filterBean.getMaxHeight() != 48)){
                // Height counts once, whether min, max or both are set; zero, a min of 1 and a max
                // of 48 do not count, so min 5 with max 48 adds one.
                otherFilterCount += 1;
            }
            //bodyType
            if(filterBean.getBodyType() > 0){
                otherFilterCount += 1;
            }
            // The tag appears only when something counted; e.g. sexuality and body type set, with
            // the rest unset, give one tag showing 2.
            if(otherFilterCount > 0){
                filtersTips.add(ViewUtils.getString(R.string.label_more_filters, otherFilterCount));
            }
        }
        // Each tag is a fresh TextView inflated from itemTagLayout, not attached, because the flow
        // layout adds it itself.
        TagAdapter tagAdapter = new TagAdapter<String>(filtersTips) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemTagLayout, flFilters, false);
                tv.setText(tag);
                return tv;
            }
        };
        flFilters.setAdapter(tagAdapter);
        // Any tag selection opens the filter screen; which tags were selected is ignored.
        flFilters.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                RouteX.getInstance().make(mContext).build("FilterActivity").navigation();
            }
        });
    }

    /**
     * Builds the region text by comparing the filter's country and state ids with the user's own,
     * skipping empty names. Same country and state: the city, or the state if there is no city.
     * Same country, other state: "city, state". Other country: "city, state, country", e.g. "Lyon,
     * Rhone, France", or "France" alone when city and state are empty.
     */
    public String makeFilterRegion(ProfileBean profileBean){
        String city = profileBean.getFilterCityName();
        String state = profileBean.getFilterStateName();
        String country = profileBean.getFilterCountryName();

        boolean hasCity = !TextUtils.isEmpty(city);
        boolean hasState = !TextUtils.isEmpty(state);
        boolean hasCountry = !TextUtils.isEmpty(country);

        String region = "";

        ProfileBean profileBeanMe = BaseApp.getInstance().getMyProfile();
        // The owner's profile is read again here even though the caller passes the same one in.
        if(profileBeanMe.getCountryGeoNameId() == profileBean.getFilterCountry()){
            if(profileBeanMe.getStateGeoNameId() == profileBean.getFilterState()){
                region = hasCity ? city : state;
            }else{
                if (hasCity)
                    region += city;
                if (hasState) {
                    region += TextUtils.isEmpty(region) ? state : (", " + state);
                }
            }
        }else{
            if (hasCity)
                region += city;
            if (hasState) {
                region += TextUtils.isEmpty(region) ? state : (", " + state);
            }
            if (hasCountry) {
                region += TextUtils.isEmpty(region) ? country : (", " + country);
            }
        }
        return region;
    }

    protected void initLayoutManager() {
        // Two columns, which matches the adapter's half-screen photo width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    protected void makeAdapter() {
        adapter = new BrowseAdapter(mContext, profilesList);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetProfilesList();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        isRefresh = false;
        httpGetProfilesList();
    }

    private void httpGetProfilesList() {
        // Cancelling first keeps a single live request, so a refresh started during a load-more
        // (or the reverse) replaces it.
        if (getListCall != null) {
            getListCall.cancel();
        }
        final boolean refresh = isRefresh;
        // Pages hold 15 profiles each.
        final Call<BrowseResBean> listCall = HttpApiClient.getSearchList(pageNum, 15);
        getListCall = listCall;
        getListCall.enqueue(new OKHttpCallBack<BrowseResBean>() {
            @Override
            public void onSuccess(Call<BrowseResBean> call, BrowseResBean browseResBean) {
                // A callback from a call that is no longer getListCall returns at once, so an
                // answer from a replaced request never touches the list or views.
                if (listCall != getListCall) {
                    return;
                }
                if (refresh) {
                    // The list is cleared only when the refresh succeeds, so old cards stay
                    // visible while it loads.
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();

                // A null or empty page appends nothing, but the refresh still ends and the view
                // state is recomputed.
                if (browseResBean != null &&
                        browseResBean.getRes() != null && !browseResBean.getRes().isEmpty()) {
                    profilesList.addAll(browseResBean.getRes());
                }
                adapter.notifyDataSetChanged();
                // The custom view covers the empty state after a refresh that returned nothing.
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes errRes, Call<BrowseResBean> resp) {
                if (listCall != getListCall) {
                    return;
                }
                // A failed refresh always ends in the network error view, even if old cards are in
                // the list.
                if (refresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                    // Steps back so the next load-more asks for the same page again.
                    pageNum--;
                    // With cards already shown, a failed load-more leaves them in place and shows
                    // no error.
                    if (!profilesList.isEmpty()) {
                        return;
                    }
                }
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        // The retry cancels the failed call, shows loading and restarts from page
                        // one.
                        if (resp != null) {
                            resp.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    /**
     * All three controls do the same thing: open the filter screen, debounced.
     */
    @OnClick(ids = {"btnFilter", "btnRefresh", "flFilters"})
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        RouteX.getInstance().make(mContext).build("FilterActivity").navigation();
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD
    )
    public void onBlockChangedEvent(BlockChangedEvent event) {
        // A block removes every card with that user id through the iterator, which allows removal
        // while iterating the list.
        if (event.isBlocked()) {
            if (profilesList == null || profilesList.isEmpty()) {
                return;
            }
            Iterator<ProfileBean> iterator = profilesList.iterator();
            while (iterator.hasNext()) {
                ProfileBean tmp = iterator.next();
                if (tmp.getId() == event.getUserID()) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
            // Removing the last card switches to the empty view.
            if (profilesList.isEmpty()) {
                mDataLoadLayout.showCustom();
            }
        } else {
            // Any unblock reloads from page one instead of editing the list locally.
            onRefresh();
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD
    )
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // After a profile update the refresh indicator is started and the filter tags are rebuilt
        // from the new profile and filter values.
        mRefreshLayout.startRefresh();
        initFiltersTips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request when the fragment is destroyed.
        if(getListCall != null){
            getListCall.cancel();
        }
        // onDetach does the same cleanup, and the isRegistered checks let whichever runs second
        // skip the unregister.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Same cancel as in onDestroy, so the request is stopped whichever of the two callbacks
        // comes first.
        if(getListCall != null){
            getListCall.cancel();
        }
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
