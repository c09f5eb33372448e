/*
 * Lets the user pick a location in three levels (country, state, city), held in mLocationBean and
 * shown in three header rows. A single list, regionDataList, backs the RecyclerView adapter.
 * onCountryClick, onStateClick and onCityClick each clear and refill that list for one level and
 * return a selection string, which notifyDataChanged passes to the adapter. A tap in the list
 * arrives in onRegionPicked, which updates the bean, resets the levels below it and moves down a
 * level when one exists. Back, home, save and cancel each post an OnRegionPickedEvent with the
 * current bean before leaving.
 */
package com.ixrovio.library.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.adapter.RegionDataListAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.model.BaseRegionBean;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.sortedrecycleview.ItemEntity;
import com.ixrovio.library.sortedrecycleview.SideBarView;
import com.ixrovio.library.sortedrecycleview.TitleDecoration;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.CSDialogToolbar;

import java.util.ArrayList;
import java.util.List;

@Layout(layout = "activity_region_picker", hasToolBar = false)
public class RegionPickActivity extends PluginManagerActivity implements CSDialogToolbar.OnButtonClick, RegionDataListAdapter.OnRegionPickedListener {
    @BindView
    private CSDialogToolbar mDialogToolbar;

    @BindView
    private TextView tvCountry, tvState, tvCity;

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private SideBarView mSideBarView;

    @BindView
    private ViewGroup lnlContent;

    /**
     * Header rows for the three levels. Which ones are visible shows how deep the current pick
     * goes, and tapping one reloads that level through onItemClick.
     */
    @BindView
    private ViewGroup rlCountry, rlState, rlCity;

    private RegionDataListAdapter dataListAdapter;
    /**
     * The adapter is built with this list in initUI, and the level methods clear and refill this
     * same instance instead of assigning a new one.
     */
    private List<ItemEntity<BaseRegionBean>> regionDataList = new ArrayList<>();
    /**
     * Starting pick read from the extra_location_bean extra. It is null when the extra is missing;
     * onRegionPicked creates one in that case. A cityId of -1 stands for no particular city.
     */
    protected LocationBean mLocationBean;

    /**
     * When true, each level's list starts with an "all" entry whose code or id is -1.
     */
    private boolean isShowAllOptions = false;
    private GlobalCityRepository globalCityRepository;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home button and the save item both post the current bean, which may be null, and
            // then finish.
            BusProvider.getInstance().post(new OnRegionPickedEvent(mLocationBean));

            finish();
            return true;
        }

        if (id == R.id.action_save) {
            BusProvider.getInstance().post(new OnRegionPickedEvent(mLocationBean));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (null != intent) {
            // Reads the starting pick and the all-options flag. getExtraData runs before initUI,
            // so initPage can already use them.
            mLocationBean = (LocationBean) intent.getSerializableExtra("extra_location_bean");
            isShowAllOptions = intent.getBooleanExtra("extra_is_show_all_options", false);
        }

        // The hook is called even when the intent is null, so overrides must accept null.
        onExtraDataGot(intent);
    }

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        this.getWindow().setLayout(-1, -1);
        this.globalCityRepository = GlobalCityRepository.getInstance();

        if (null != mDialogToolbar) {
            mDialogToolbar.setTitle(R.string.label_location);
            mDialogToolbar.setOnButtonClick(this);
        }

        // initPage only fills the header rows from the incoming bean; the list itself is first
        // filled in onStart.
        initPage();

        // 用一个LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // 设置装饰
        TitleDecoration.TitleAttributes titleAttributes = initTitleDecoration();
        mRecyclerView.addItemDecoration(new TitleDecoration(titleAttributes));

        mSideBarView.setOnLetterChangeListener(new SideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String str) {
                // A result of -1 means no item has that letter, so the list does not move.
                // Otherwise, scrolling with offset 0 puts the first item of that group at the top;
                // tapping S, for example, jumps to the first entry whose name starts with S.
                int siteNum = dataListAdapter.getSortLettersFirstPosition(str);
                if (-1 != siteNum) {
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(siteNum, 0);
                    else
                        mRecyclerView.getLayoutManager().scrollToPosition(siteNum);
                }
            }
        });


        // The adapter is created while the list is still empty; onStart fills it.
        dataListAdapter = new RegionDataListAdapter(mContext, regionDataList);
        dataListAdapter.setListener(this);
        mRecyclerView.setAdapter(dataListAdapter);
    }


    protected TitleDecoration.TitleAttributes initTitleDecoration() {
        // Subclasses can override this to restyle the group headers; by default they have white
        // text on the accent color.
        TitleDecoration.TitleAttributes attributes = new TitleDecoration.TitleAttributes(mContext);
        //设置标题的背景颜色
        attributes
                .setBackgroundColor(ViewUtils.getColor(R.color.colorAccent))
                .setTextColor(ViewUtils.getColor(R.color.color_white));
        return attributes;
    }

    /**
     * 初始化首面
     */
    private void initPage() {
        // Without a country code there is nothing to show, so the rows keep the state they have in
        // the layout.
        if (null == mLocationBean || TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            return;
        }
        tvCountry.setText(mLocationBean.getCountryName());

        // An empty region code means all states, so the city row is hidden. Otherwise the city row
        // is shown only if the state has cities, and a cityId of -1 shows the all-cities label
        // instead of a name.
        if (TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            tvState.setText(R.string.label_all_states);
            rlCity.setVisibility(View.GONE);
        } else {
            tvState.setText(mLocationBean.getStateName());

            testHasCity(mLocationBean.getCountryCode(), mLocationBean.getRegionCode());
            tvCity.setText(mLocationBean.getCityName());

            if (mLocationBean.getCityId() == -1) {
                tvCity.setText(R.string.label_all_cities);
            }
        }
    }

    private boolean testHasCity(String countryCode, String regionCode) {
        // Shows the city row and returns true only when the repository has at least one city for
        // this country and state; a null or empty result hides the row.
        List<CityBean> regionCityList = globalCityRepository.getCitiesByState(countryCode, regionCode);
        if (null == regionCityList || regionCityList.isEmpty()) {
            rlCity.setVisibility(View.GONE);
            return false;
        }

        rlCity.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        initContentView();

        // This runs on every start, including a return from the background, so the list is rebuilt
        // from the current bean each time. The deepest known level opens: a cityId above 0 opens
        // cities, otherwise a non-empty region code opens states, otherwise countries. For
        // example, cityId -1 with a region code set opens the state list.
        String selection = "";
        if (mLocationBean.getCityId() > 0) {
            rlCity.setVisibility(View.VISIBLE);
            rlState.setVisibility(View.VISIBLE);
            rlCountry.setVisibility(View.VISIBLE);
            tvCountry.setText(mLocationBean.getCountryName());
            tvState.setText(mLocationBean.getStateName());
            tvCity.setText(mLocationBean.getCityName());

            selection = onCityClick();

        } else if (!TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            rlState.setVisibility(View.VISIBLE);
            rlCountry.setVisibility(View.VISIBLE);
            tvCountry.setText(mLocationBean.getCountryName());
            tvState.setText(mLocationBean.getStateName());

            selection = onStateClick();
        } else {
            rlCountry.setVisibility(View.VISIBLE);

            tvCountry.setText(TextUtils.isEmpty(mLocationBean.getCountryName()) ? "" : mLocationBean.getCountryName());
            selection = onCountryClick();
        }

        notifyDataChanged(selection);

    }

    /**
     * 初始化中间内容，设置总高度
     */
    protected void initContentView() {
        double sh = ViewUtils.getScreenHeight();

        // The panel takes 86% of the screen height and sits at the bottom, so a 1000 px screen
        // gives 860 px. FrameLayout params are used here, so lnlContent's parent is expected to be
        // a FrameLayout.
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(-1, (int) (sh * 0.86));
        linearLayoutParams.gravity = Gravity.BOTTOM;
        lnlContent.setLayoutParams(linearLayoutParams);
    }

    @OnClick(ids = {"rlCountry", "rlState", "rlCity"})
    public void onItemClick(View view) {
        // When ViewUtils.isFastClick returns true the tap is ignored.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int vid = view.getId();
        // A view id that matches none of the rows leaves the selection at -1 and the list
        // unchanged.
        String selection = "-1";
        if (vid == R.id.rlCountry) {
            selection = onCountryClick();
        } else if (vid == R.id.rlState) {
            selection = onStateClick();
        } else if (vid == R.id.rlCity) {

            selection = onCityClick();
        }

        notifyDataChanged(selection);
    }

    /**
     * click country layout
     *
     * @return
     */
    private String onCountryClick() {


        // Opening the country level hides the state and city rows; the bean keeps its state and
        // city values until a new country is picked.
        rlCountry.setVisibility(View.VISIBLE);


        rlState.setVisibility(View.GONE);
        rlCity.setVisibility(View.GONE);

        String selection = TextUtils.isEmpty(mLocationBean.getCountryCode()) ? "-1" : mLocationBean.getCountryCode();

        regionDataList.clear();

        // The all-countries entry is filed under "#" and added before the hot countries, so it
        // shares their group.
        if (isShowAllOptions) {
            CountryBean defaultCountryBean = new CountryBean();
            defaultCountryBean.setCode("-1");
            defaultCountryBean.setName(ViewUtils.getString(R.string.label_all_countries));
            defaultCountryBean.setSelection("-1");

            ItemEntity<BaseRegionBean> hotItemEntity = new ItemEntity<>();
            hotItemEntity.setValue(defaultCountryBean);
            hotItemEntity.setSortLetters("#");

            regionDataList.add(hotItemEntity);
        }

        List<CountryBean> hotCountryList = globalCityRepository.getHotCountry();
        // Hot countries come first, all under "#", and then the full list grouped by first letter.
        // A country returned by both repository calls appears in both groups.
        regionDataList.addAll(makeData(hotCountryList, true));

        List<CountryBean> allCountryList = globalCityRepository.getAllCountry();
        regionDataList.addAll(makeData(allCountryList, false));

        return selection;
    }

    private String onStateClick() {

        // States need a chosen country; without one, -1 is returned and the list is left
        // untouched.
        if (null == mLocationBean || TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            return "-1";
        }

        rlCountry.setVisibility(View.VISIBLE);
        rlState.setVisibility(View.VISIBLE);

        rlCity.setVisibility(View.GONE);

        String selection = TextUtils.isEmpty(mLocationBean.getRegionCode()) ? "-1" : mLocationBean.getRegionCode();

        regionDataList.clear();

        List<StateBean> stateList = globalCityRepository.getStatesByCountry(mLocationBean.getCountryCode());
        if (null == stateList) {
            stateList = new ArrayList<>();
        }

        // A country with no states gets a single entry built from the country's own code, name and
        // coordinates, so a pick can still be made at this level. Picking it sets the region code
        // to the country code.
        if (stateList.isEmpty()) {
            //假menu
            StateBean faceStateBean = new StateBean();
            faceStateBean.setCode(mLocationBean.getCountryCode());
            faceStateBean.setName(mLocationBean.getCountryName());
            if (!TextUtils.isEmpty(mLocationBean.getLatitude())) {
                faceStateBean.setLatitude(Double.parseDouble(mLocationBean.getLatitude()));
            }

            if (!TextUtils.isEmpty(mLocationBean.getLongitude())) {
                faceStateBean.setLongitude(Double.parseDouble(mLocationBean.getLongitude()));
            }

            stateList.add(faceStateBean);
        } else if (isShowAllOptions) {
            StateBean defaultStateBean = new StateBean();
            defaultStateBean.setCode("-1");
            defaultStateBean.setName(ViewUtils.getString(R.string.label_all_states));
            defaultStateBean.setSelection("-1");

            stateList.add(0, defaultStateBean);

        }

        regionDataList.addAll(makeData(stateList, false));

        return selection;
    }

    protected String onCityClick() {
        // Cities need a region code; without one, -1 is returned and the list is left untouched.
        if (null == mLocationBean || TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            return "-1";
        }

        rlCountry.setVisibility(View.VISIBLE);
        rlState.setVisibility(View.VISIBLE);
        rlCity.setVisibility(View.VISIBLE);

        // The selection is the city id as text; for example, 1024 gives "1024" and -1 gives "-1".
        String selection = mLocationBean.getCityId() == -1 ? "-1" : mLocationBean.getCityId() + "";

        regionDataList.clear();

        if (isShowAllOptions) {
            CityBean defaultCityBean = new CityBean();
            defaultCityBean.setId(-1);
            defaultCityBean.setName(ViewUtils.getString(R.string.label_all_cities));
            defaultCityBean.setSelection("-1");

            ItemEntity<BaseRegionBean> defaultTopBean = new ItemEntity<>();
            defaultTopBean.setValue(defaultCityBean);
            // Filed under "A" rather than "#", so the all-cities entry shares a group header with
            // cities whose names start with A.
            defaultTopBean.setSortLetters("A");

            regionDataList.add(defaultTopBean);
        }

        List<CityBean> cityList = globalCityRepository.getCitiesByState(mLocationBean.getCountryCode(), mLocationBean.getRegionCode());
        regionDataList.addAll(makeData(cityList, false));

        return selection;
    }

    private void notifyDataChanged(String selection) {
        // The selection has the same form makeData writes into each bean: a city id, a state or
        // country code, or -1 for the "all" entries. It is set on the adapter before the full
        // refresh.
        dataListAdapter.setSelection(selection);
        dataListAdapter.notifyDataSetChanged();
    }

    /**
     * 为ListView填充数据
     *
     * @param dataList
     * @param isHotCountry
     * @return
     */
    private List<ItemEntity<BaseRegionBean>> makeData(List<? extends BaseRegionBean> dataList, boolean isHotCountry) {
        List<ItemEntity<BaseRegionBean>> sortList = new ArrayList<>();
        for (BaseRegionBean baseRegionBean : dataList) {
            if (baseRegionBean instanceof CityBean) {
                // Each bean's selection is set to its id or code as text before the name check, so
                // beans skipped for an empty name are still modified.
                baseRegionBean.setSelection(((CityBean) baseRegionBean).getId() + "");
            } else if (baseRegionBean instanceof StateBean) {
                baseRegionBean.setSelection(((StateBean) baseRegionBean).getCode() + "");
            } else if (baseRegionBean instanceof CountryBean) {
                baseRegionBean.setSelection(((CountryBean) baseRegionBean).getCode() + "");
            }

            ItemEntity<BaseRegionBean> baseSortModel = new ItemEntity<>();
            baseSortModel.setValue(baseRegionBean);
            // Entries with an empty name are left out, since taking substring(0, 1) of an empty
            // name would fail.
            if (TextUtils.isEmpty(baseRegionBean.getName())) {
                continue;
            }

            // first letter of the name, upper-cased
            String pinyin = baseRegionBean.getName().substring(0, 1).toUpperCase();

            // hot countries are grouped under "#"
            if (!isHotCountry) {
                // For a name such as "spain" the letter is "S"; hot countries ignore it and go
                // under "#".
                baseSortModel.setSortLetters(pinyin.toUpperCase());
            } else {
                baseSortModel.setSortLetters("#");
            }

            sortList.add(baseSortModel);
        }

        return sortList;
    }

    @Override
    public void onRegionPicked(BaseRegionBean baseRegionBean) {
        if (null == mLocationBean) {
            // A pick made with no incoming bean starts a new one.
            mLocationBean = new LocationBean();
        }

        rlCountry.setVisibility(View.VISIBLE);

        if (baseRegionBean instanceof CountryBean) {
            CountryBean countryBean = (CountryBean) baseRegionBean;
            // A new country clears the region code and sets cityId to -1, so any earlier state and
            // city are dropped. Coordinates are stored as the text form of the doubles.
            mLocationBean.setCountryCode(countryBean.getCode());
            mLocationBean.setCountryName(baseRegionBean.getName());
            mLocationBean.setLatitude(countryBean.getLatitude() + "");
            mLocationBean.setLongitude(countryBean.getLongitude() + "");
            tvCountry.setText(baseRegionBean.getName());

            mLocationBean.setRegionCode("");
            tvState.setText("");
            mLocationBean.setCityId(-1);
            tvCity.setText("");

            //选择了对应的地区后，更新数据
            if (!countryBean.getCode().equals("-1")) {
                // The all-countries entry has code -1 and ends the pick at country level; any
                // other country opens its state list.
                rlState.setVisibility(View.VISIBLE);
                notifyDataChanged(onStateClick());
            }

        } else if (baseRegionBean instanceof StateBean) {
            StateBean stateBean = (StateBean) baseRegionBean;
            // A new state clears the city. If the state has cities, the city list opens; otherwise
            // the state list stays and testHasCity hides the city row.
            mLocationBean.setRegionCode(stateBean.getCode());
            mLocationBean.setStateName(stateBean.getName());
            mLocationBean.setLatitude(stateBean.getLatitude() + "");
            mLocationBean.setLongitude(stateBean.getLongitude() + "");
            tvState.setText(baseRegionBean.getName());

            mLocationBean.setCityId(-1);
            tvCity.setText("");

            //如果这个地区下面有city，就显示city列表
            if (testHasCity(mLocationBean.getCountryCode(), stateBean.getCode())) {
                //选择了对应的地区后，更新数据
                notifyDataChanged(onCityClick());
            }

        } else if (baseRegionBean instanceof CityBean) {
            // When a subclass returns false from canPickCity, city taps do nothing.
            if (!canPickCity()) {
                return;
            }
            CityBean cityBean = (CityBean) baseRegionBean;
            // A city pick only updates the bean and the city row; the list stays on cities.
            mLocationBean.setCityId(cityBean.getId());
            mLocationBean.setCityName(cityBean.getName());
            mLocationBean.setLatitude(cityBean.getLatitude() + "");
            mLocationBean.setLongitude(cityBean.getLongitude() + "");
            tvCity.setText(baseRegionBean.getName());
        }

    }

    @Override
    public void onBackPressed() {
        // The event is posted before the superclass check, so it is sent even when a fragment
        // consumes the back press and the activity stays open.
        BusProvider.getInstance().post(new OnRegionPickedEvent(mLocationBean));

        super.onBackPressed();
    }

    @Override
    public void onCancelClick() {
        // Cancel posts the same event as save, carrying whatever has been picked so far.
        BusProvider.getInstance().post(new OnRegionPickedEvent(mLocationBean));

        finish();
    }

    @Override
    public void onSaveClick() {
        BusProvider.getInstance().post(new OnRegionPickedEvent(mLocationBean));

        finish();
    }

    /**
     * Can select to city
     *
     * @return
     */
    protected boolean canPickCity() {
        // Returning true lets onRegionPicked accept city entries; a subclass that returns false
        // keeps the pick at state level.
        return true;
    }

    /**
     * if there is a extra key in region activity,and fade modify something
     * you can override this method,and get the data by intent parameter.
     *
     * @param intent
     */
    protected void onExtraDataGot(Intent intent) {

    }

}
