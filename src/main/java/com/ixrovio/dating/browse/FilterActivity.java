/*
 * Shows and saves the browse filter: tag groups for gender, sexuality, role and body type, range
 * bars for age and height, and a location choice of anywhere, a picked region or a GPS distance.
 * initUI seeds each control from the cached profile and the shared FilterBean, and listeners then
 * keep the selected* fields, range values and locationType in step with the UI. Several controls
 * check the user's gold status and send non-gold users to the payment screen instead of accepting
 * the change. Distance location runs through LocationManager callbacks posted to CustomUIHandler,
 * and region picks come back as a bus event. On Done, gender, age and region go to the server as
 * profile fields, the other settings are written to FilterBean and cached, and a
 * ProfilesUpdateEvent is posted before the screen finishes.
 */
package com.ixrovio.dating.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.app.UIHandler;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.indicatorseekbar.IndicatorSeekBar;
import com.ixrovio.library.indicatorseekbar.OnSeekChangeListener;
import com.ixrovio.library.indicatorseekbar.SeekParams;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.AgeRangeSeekBar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * The activity is its own OnSeekChangeListener, registered on the distance bar in initDistance, so
 * onSeeking, onStartTrackingTouch and onStopTrackingTouch all handle that bar.
 */
@Layout(layout = "activity_browse_filter")
public class FilterActivity extends PluginManagerActivity implements OnSeekChangeListener {

    // flowView adapter
    @BindRes
    protected int itemFilterFlowLayout;
    /**
     * Tag groups filled by initFlowLayout; each tap is routed to a CustomSelectListener bound to
     * that group's selector.
     */
    @BindView
    protected TagFlowLayout flGender;
    @BindView
    protected TagFlowLayout flRole;
    @BindView
    protected TagFlowLayout flBodyType;
    @BindView
    private TagFlowLayout flSexuality;


    // Age
    @BindView
    protected AgeRangeSeekBar mRangeSeekBar;
    /**
     * Labels that follow the age thumbs; setTipsViewPos moves them, and the change listener
     * rewrites their text.
     */
    @BindView
    private TextView tvMinAge, tvMaxAge;
    /**
     * Fixed labels under the bar showing the default age bounds, not the current selection.
     */
    @BindView
    protected TextView tvMinAgeTips, tvMaxAgeTips;
    /**
     * Latest age range, assigned only by the age bar's change listener in this class, and read by
     * doUpdateFilter.
     */
    protected Number ageMinValue, ageMaxValue;

    @BindView
    private TextView tvMaxDisTips;

    // Height
    protected SelectorManager.MustacheHeight mustacheHeight;
    @BindView
    protected AgeRangeSeekBar rsbHeight;
    /**
     * Height range stored as 1-based positions into the height selector list, seeded in
     * initHeightRange so Done works even if the bar is never dragged.
     */
    protected Number heightMinValue, heightMaxValue;
    @BindView
    private TextView tvMinHeight, tvMaxHeight;

    @BindView
    protected TextView tvMinHeightTips, tvMaxHeightTips;
    @BindView
    private TextView tvMinDisTips;

    // Location
    protected static final int DISTANCE_PROGRESS_STEP = 20;
    /**
     * Labels from the filterDistanceOptions array; option index i sits at bar progress i *
     * DISTANCE_PROGRESS_STEP, so with five options the bar spans 0 to 80.
     */
    protected String[] distanceOptions;
    /**
     * Index into distanceOptions currently shown on the bar; copied into FilterBean on Done.
     */
    protected int selectedDistance;
    /**
     * Text view inside the seek bar's indicator, looked up in initDistance and rewritten on every
     * seek.
     */
    protected TextView tvDistanceProgress;
    /**
     * Distance bar; dragging it is the only way this screen starts a GPS lookup.
     */
    @BindView
    protected IndicatorSeekBar isbDistance;
    @BindView
    private TextView btnAnywhere;
    @BindView
    protected TextView tvRegion;
    /**
     * Indicators for the region and distance choices, toggled together by selectedLocationType.
     */
    @BindView
    private View ivOptionRegion;
    @BindView
    private View ivOptionDis;
    @BindView
    private ViewGroup lnlDistance;

    protected LayoutInflater mLayoutInflater;
    /**
     * Progress shown while a GPS lookup runs; cancelling it reverts the distance bar and location
     * type.
     */
    protected CustomProgressDialog loadingDialog;
    /**
     * Sum of the selected gender tag keys as a string, empty when nothing is selected.
     */
    protected String selectedGender = "";
    /**
     * -1 means no stored preset; after a tap each holds the sum of the selected tag keys, or 0
     * when none.
     */
    private int selectedSexuality = -1;
    protected int selectedRole = -1;
    protected int selectedBodyType = -1;

    /**
     * Region being edited; replaced wholesale by onRegionPicked and sent field by field in
     * doUpdateFilter.
     */
    protected LocationBean mLocationBean = new LocationBean();
    protected SelectorManager selectorManager = SelectorManager.getInstance();
    protected FilterBean mFilterBean = FilterBean.getInstance();

    /**
     * Message codes posted from location callbacks to uiHandler; RES_OPENED_GPS is the request
     * code for the location settings screen.
     */
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_LOCATION_GOT = 2;
    private static final int MSG_GET_ADDRESS_FAILED = 3;
    private static final int RES_OPENED_GPS = 4;

    /**
     * Tell setTipsViewPos which range bar a thumb callback came from.
     */
    private static final int SEEKING_TYPE_AGE = 5;
    private static final int SEEKING_TYPE_HEIGHT = 6;


    /**
     * Created on each startLocation call; permission results are forwarded to it.
     */
    private LocationManager mLocationManager;
    private CustomUIHandler uiHandler = new CustomUIHandler(this);
    /**
     * Type to restore when a GPS attempt is cancelled or fails; saved just before each attempt in
     * onStartTrackingTouch.
     */
    protected int lastLocationType = -1;//-1 invalid
    protected int locationType = -1;//-1 invalid

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.btn_browse_filter);
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
    }

    /**
     * Without a cached profile this returns before seeding any control or registering on the bus.
     * Otherwise each group is seeded from FilterBean or the profile, in an order where
     * initDistance runs last because it calls selectedLocationType, which needs distanceOptions
     * and may clear the location bean initRegion filled.
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        ProfileBean mProfileBean = BaseApp.getInstance().getMyProfile();
        if (mProfileBean == null) return;
        mLayoutInflater = LayoutInflater.from(mContext);

        initFilterGender(mProfileBean);
        selectedSexuality = mFilterBean.getSexuality();
        initFlowLayout(flSexuality, selectorManager.getSexuality(), selectedSexuality);

        selectedRole = mFilterBean.getRoles();
        initFlowLayout(flRole, selectorManager.getRole(), selectedRole);

        selectedBodyType = mFilterBean.getBodyType();
        initFlowLayout(flBodyType, selectorManager.getBodyType(), selectedBodyType);
        initAgeRange(mProfileBean);

        initHeightRange();
        initRegion(mProfileBean);

        initDistance(mProfileBean);
        loadingDialog = new CustomProgressDialog(mContext);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog mid-lookup puts the bar back on the saved index
                // and restores the type held before the drag.
                cleanDistance(mFilterBean.getDistanceIndex());
                selectedLocationType(lastLocationType, false);
            }
        });

        // Guarded so a second initUI does not register twice; onDestroy unregisters.
        if (!BusProvider.getInstance().isRegistered(this)) BusProvider.getInstance().register(this);
    }

    protected void initFilterGender(ProfileBean mProfileBean) {
        // Uses the profile's filter gender only when it is a non-empty number, for example "3";
        // otherwise derives a default from the user's own gender.
        selectedGender = !TextUtils.isEmpty(mProfileBean.getFilterGender()) && StringUtils.isNumeric(mProfileBean.getFilterGender()) ? mProfileBean.getFilterGender() : AppUtils.getMatchGender(mProfileBean.getGender());
        // parseInt needs the numeric string chosen above; the value becomes the preset for the
        // gender tags.
        initFlowLayout(flGender, selectorManager.getMatchGender(), Integer.parseInt(selectedGender));
    }

    /**
     * Builds one tag group from the selector's cached key/label entries and preselects entries
     * that selector.isContains reports as part of selected; -1 means no preselection.
     */
    protected void initFlowLayout(TagFlowLayout flowLayout, final SelectorBase selector, final int selected) {

        final Set<Integer> selectedData = new HashSet<>();

        TagAdapter adapter = new TagAdapter<Map.Entry<String, String>>(selector.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> bean) {
                // Positions are collected as getView runs for each entry, so the set fills when
                // the adapter builds its views.
                if (selected != -1 && selector.isContains(selected, Integer.parseInt(bean.getKey()))) {
                    selectedData.add(position);
                }
                // Each tag is inflated from the itemFilterFlowLayout resource and labelled with
                // the entry's value.
                TextView tv = (TextView) mLayoutInflater.inflate(itemFilterFlowLayout, flowLayout, false);
                tv.setText(bean.getValue());
                return tv;
            }
        };
        flowLayout.setAdapter(adapter);
        adapter.setSelectedList(selectedData);
        flowLayout.setOnSelectListener(new CustomSelectListener(selector));
    }

    /**
     * Turns a tag group's selected positions into a single value by summing their keys, then
     * stores it in the field matching the selector's type.
     */
    class CustomSelectListener implements TagFlowLayout.OnSelectListener {
        private SelectorBase mSelector;
        private List<Map.Entry<String, String>> dataList;

        public CustomSelectListener(SelectorBase pSelector) {
            this.mSelector = pSelector;
            dataList = mSelector.getCacheDataList();
        }

        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            // Gender is the one group open to every user; the other groups need gold.
            boolean isFreeUser = mSelector instanceof SelectorManager.MustacheMatchGender;
            // A non-gold tap on a gated group re-renders that group, opens the payment screen and
            // returns without touching the selected fields.
            if (!AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold()) && !isFreeUser) {
                if (mSelector instanceof SelectorManager.MustacheSexuality) {
                    flSexuality.onChanged();
                } else if (mSelector instanceof SelectorManager.MustacheRole) {
                    flRole.onChanged();
                } else if (mSelector instanceof SelectorManager.MustacheBodyType) {
                    flBodyType.onChanged();
                }
                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
                return;
            }
            // Keys are summed over every selected position; for example, positions whose keys are
            // "1" and "4" give 5.
            int totalValue = 0;
            for (Integer integer : selectPosSet) {
                totalValue += Integer.parseInt(dataList.get(integer).getKey());
            }
            // A zero sum becomes an empty gender string, which doUpdateFilter later swaps for the
            // selector's totalKey.
            String totalValueStr = totalValue > 0 ? totalValue + "" : "";
            if (mSelector instanceof SelectorManager.MustacheMatchGender) {
                selectedGender = totalValueStr;
            } else if (mSelector instanceof SelectorManager.MustacheSexuality) {
                selectedSexuality = totalValue;
            } else if (mSelector instanceof SelectorManager.MustacheRole) {
                selectedRole = totalValue;
            } else if (mSelector instanceof SelectorManager.MustacheBodyType) {
                selectedBodyType = totalValue;
            }

        }


    }

    /**
     * The fixed tips always show the default bounds. The moving labels show the profile's filter
     * ages, or the defaults when both are empty.
     */
    protected void initAgeRange(ProfileBean mProfileBean) {
        tvMinAgeTips.setText("" + ViewUtils.getInteger(R.integer.app_default_min_age));
        tvMaxAgeTips.setText("" + ViewUtils.getInteger(R.integer.app_default_max_age));
        if (TextUtils.isEmpty(mProfileBean.getFilterMinAge()) && TextUtils.isEmpty(mProfileBean.getFilterMaxAge())) {
            tvMinAge.setText("" + ViewUtils.getInteger(R.integer.app_default_min_age));
            tvMaxAge.setText("" + ViewUtils.getInteger(R.integer.app_default_max_age));
        } else {
            tvMinAge.setText("" + mProfileBean.getFilterMinAge());
            tvMaxAge.setText("" + mProfileBean.getFilterMaxAge());
        }


        // Each bound falls back to its default on its own, so a stored minimum with no maximum
        // starts at that minimum and the default maximum.
        String minAge = TextUtils.isEmpty(mProfileBean.getFilterMinAge()) ? "" + ViewUtils.getInteger(R.integer.app_default_min_age) : mProfileBean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(mProfileBean.getFilterMaxAge()) ? "" + ViewUtils.getInteger(R.integer.app_default_max_age) : mProfileBean.getFilterMaxAge();
        // Both strings must parse as numbers; a gap of 1 keeps the thumbs at least one step apart.
        mRangeSeekBar.setMinStartValue(Float.parseFloat(minAge))
                .setMaxStartValue(Float.parseFloat(maxAge))
                .setGap(1)
                .apply();
        // Called when the bar places a thumb, so the matching label can be centred over it.
        mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF thumbRect, boolean isLeftThumb) {
                setTipsViewPos(SEEKING_TYPE_AGE, thumbRect.left, isLeftThumb);
            }
        });

        // Live updates during a drag keep the fields that doUpdateFilter reads and the labels in
        // step.
        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                ageMinValue = minValue;
                ageMaxValue = maxValue;

                tvMinAge.setText("" + minValue);
                tvMaxAge.setText("" + maxValue);
            }
        });
    }

    /**
     * Height values are 1-based positions in the height selector's list: value h shows entry h -
     * 1, so h = 1 shows the first entry.
     */
    protected void initHeightRange() {
        mustacheHeight = SelectorManager.getInstance().getHeight();

        final List<Map.Entry<String, String>> dataList = mustacheHeight.getCacheDataList();

        int minHeight = ViewUtils.getInteger(R.integer.app_default_min_height);
        int maxHeight = ViewUtils.getInteger(R.integer.app_default_max_height);
        tvMinHeightTips.setText(dataList.get(minHeight - 1).getValue());
        tvMaxHeightTips.setText(dataList.get(maxHeight - 1).getValue());
        // Only a stored value above -1 replaces the default and the label text; otherwise the
        // labels keep their laid-out text.
        if (mFilterBean.getMinHeight() > -1) {
            minHeight = mFilterBean.getMinHeight();
            tvMinHeight.setText(dataList.get(minHeight - 1).getValue());
        }
        if (mFilterBean.getMaxHeight() > -1) {
            maxHeight = mFilterBean.getMaxHeight();
            tvMaxHeight.setText(dataList.get(maxHeight - 1).getValue());
        }

        heightMinValue = minHeight;
        heightMaxValue = maxHeight;
        rsbHeight.setMinStartValue(minHeight)
                .setMaxStartValue(maxHeight)
                .setGap(1)
                .apply();

        rsbHeight.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF thumbRect, boolean isLeftThumb) {
                setTipsViewPos(SEEKING_TYPE_HEIGHT, thumbRect.left, isLeftThumb);
            }
        });

        rsbHeight.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                tvMinHeight.setText(dataList.get(minValue.intValue() - 1).getValue());
                tvMaxHeight.setText(dataList.get(maxValue.intValue() - 1).getValue());
                heightMinValue = minValue;
                heightMaxValue = maxValue;
            }
        });
        // When a drag ends, non-gold users have the bar snapped back to the default bounds and are
        // sent to payment; gold users keep the result.
        rsbHeight.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                if (!AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold())) {

                    int minHeight = ViewUtils.getInteger(R.integer.app_default_min_height);
                    int maxHeight = ViewUtils.getInteger(R.integer.app_default_max_height);
                    rsbHeight.setMinStartValue(minHeight).setMaxStartValue(maxHeight).setGap(1).apply();
                    RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
                }
            }
        });
    }

    /**
     * Centres a label over a thumb: offset = thumb left + thumbWidth / 2 - labelWidth / 2, for
     * example 100 + 40 / 2 - 30 / 2 = 105. The label width is halved in integer arithmetic, so a
     * width of 31 counts as 15.
     */
    private void setTipsViewPos(int seekingType, float left, boolean isLeftThumb) {
        FrameLayout.LayoutParams params;
        float offset;
        TextView tipsView;
        if (seekingType == SEEKING_TYPE_AGE) {
            tipsView = isLeftThumb ? tvMinAge : tvMaxAge;
            offset = left + mRangeSeekBar.getThumbWidth() / 2.f - tipsView.getWidth() / 2;
        } else {
            tipsView = isLeftThumb ? tvMinHeight : tvMaxHeight;
            offset = left + rsbHeight.getThumbWidth() / 2.f - tipsView.getWidth() / 2;
        }
        // New WRAP_CONTENT params replace the label's existing ones each time, with only the left
        // margin set.
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) offset;
        tipsView.setLayoutParams(params);

    }

    /**
     * Looks up city, state and country from the profile's filter codes and joins the names found
     * in that order, filling mLocationBean for each match.
     */
    protected void initRegion(ProfileBean mProfileBean) {
        if (null == mProfileBean) return;
        GlobalCityRepository mGlobalCityRepository = GlobalCityRepository.getInstance();

        CountryBean countryBean = mGlobalCityRepository.getCountryByCode(mProfileBean.getFilterCountry());
        StateBean stateBean = mGlobalCityRepository.getRegionByCode(mProfileBean.getFilterState());
        CityBean cityBean = mGlobalCityRepository.getCityById(mProfileBean.getFilterCity());

        String regionName = "";

        if (null != cityBean) {
            mLocationBean.setCityId(mProfileBean.getFilterCity());
            mLocationBean.setCityName(cityBean.getName());
            regionName += cityBean.getName();
        }

        if (null != stateBean) {
            mLocationBean.setRegionCode(mProfileBean.getFilterState());
            mLocationBean.setStateName(stateBean.getName());
            // The separator appears only after a first name, so finding only a state and a country
            // gives "State, Country".
            regionName += TextUtils.isEmpty(regionName) ? stateBean.getName() : ", " + stateBean.getName();
        }
        if (null != countryBean) {
            mLocationBean.setCountryCode(mProfileBean.getFilterCountry());
            mLocationBean.setCountryName(countryBean.getName());
            regionName += TextUtils.isEmpty(regionName) ? countryBean.getName() : ", " + countryBean.getName();
        }

        if (TextUtils.isEmpty(regionName)) {
            tvRegion.setHint(R.string.hint_region);
        } else {
            tvRegion.setText(regionName);
        }

        // No match means anywhere: the button is selected, and the bean gets -1 codes with empty
        // names.
        boolean anywhere = TextUtils.isEmpty(regionName);
        showAnyWhereOption(anywhere);
        if (anywhere) {
            mLocationBean.setCountryCode("-1");
            mLocationBean.setCountryName("");

            mLocationBean.setRegionCode("-1");
            mLocationBean.setStateName("");

            mLocationBean.setCityId(-1);
            mLocationBean.setCityName("");
        }

        // Runs after the -1 codes above, so in the anywhere case the bean ends up with empty
        // country and region codes and city -1.
        if (TextUtils.isEmpty(regionName)) {
            cleanLocationBean();
        }
    }

    protected void showAnyWhereOption(boolean selected) {
        btnAnywhere.setSelected(selected);
    }

    protected void initDistance(ProfileBean mProfileBean) {
        // The progress label lives inside the bar's indicator view, not in the activity layout.
        tvDistanceProgress = (TextView) ViewUtils.findViewById(isbDistance.getIndicatorContentView(), R.id.tvProgress);
        distanceOptions = ViewUtils.getStringArray(R.array.filterDistanceOptions);
        tvMinDisTips.setText(ViewUtils.getString(R.string.label_miles, distanceOptions[0]));
        tvMaxDisTips.setText(ViewUtils.getString(R.string.label_miles, distanceOptions[distanceOptions.length - 1]));

        isbDistance.setOnSeekChangeListener(this);

        int distanceIndex = mFilterBean.getDistanceIndex();
        // A negative stored index means the last option; with five options, -1 becomes 4 and the
        // bar is set to 80.
        if (distanceIndex < 0) distanceIndex = distanceOptions.length - 1;
        selectedDistance = distanceIndex;
        isbDistance.setProgress(distanceIndex * DISTANCE_PROGRESS_STEP);
        tvDistanceProgress.setText("" + distanceOptions[distanceIndex]);

        int type = mFilterBean.getLocationType();
        //类型为定位，却没有权限
        locationType = !AppUtils.isGold(mProfileBean.getGold()) && type == 3 ? 1 : type;
        // Applies the resolved type without opening the region picker.
        selectedLocationType(this.locationType, false);
    }

    /**
     * Fast repeat taps are ignored. Anywhere clears the distance index and GPS coordinates. The
     * region row opens the picker when canRegionItemClick allows it.
     */
    @OnClick(ids = {"btnAnywhere", "lnlRegion", "tvRegion"})
    public void onLocationClick(View view) {
        if (ViewUtils.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.btnAnywhere) {
            locationType = 1;
            mFilterBean.setLocationType(1);
            selectedLocationType(locationType, false);
            mFilterBean.setDistanceIndex(-1);
            mFilterBean.setGpsLat("");
            mFilterBean.setGpsLon("");
            // These run after selectedLocationType emptied the codes, so the bean ends with the -1
            // markers, which doUpdateFilter sends unchanged.
            mLocationBean.setCountryCode("-1");
            mLocationBean.setCountryName("");

            mLocationBean.setRegionCode("-1");
            mLocationBean.setStateName("");

            mLocationBean.setCityId(-1);
            mLocationBean.setCityName("");
        } else if (id == R.id.lnlRegion || id == R.id.tvRegion) {
            if (canRegionItemClick())
                selectedLocationType(2, true);
        }
    }

    /**
     * Delivered through the bus registered in initUI; the event's bean replaces the one being
     * edited.
     */
    @Subscribe
    public void onRegionPicked(@NotNull OnRegionPickedEvent regionPickEvent) {
        if (null == regionPickEvent || regionPickEvent.locationBean == null) return;
        mLocationBean = regionPickEvent.locationBean;
        setRegion();
    }

    /**
     * Rebuilds the region text from the bean as "City, State, Country", skipping the city when its
     * id is -1 and the state or country when its code is empty.
     */
    private void setRegion() {
        if (mLocationBean == null) return;
        String regionName = "";
        if (-1 != mLocationBean.getCityId()) {
            regionName += mLocationBean.getCityName();
        }
        if (!TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            regionName += TextUtils.isEmpty(regionName) ? mLocationBean.getStateName() : ", " + mLocationBean.getStateName();
        }
        if (!TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            regionName += TextUtils.isEmpty(regionName) ? mLocationBean.getCountryName() : ", " + mLocationBean.getCountryName();
        }

        if (TextUtils.isEmpty(regionName)) {
            tvRegion.setHint(R.string.hint_region);
        } else {
            tvRegion.setText(regionName);
        }
        // A non-empty name switches to type 2 and moves the distance bar to the last option.
        // Otherwise the current type is applied again, without opening the picker.
        if (!TextUtils.isEmpty(regionName)) {
            locationType = 2;
            mFilterBean.setLocationType(2);
            showAnyWhereOption(false);
            tvRegion.setSelected(true);
            cleanDistance(distanceOptions.length - 1);
        } else {
            selectedLocationType(locationType, false);
        }
    }

    @OnClick(ids = {"btnDone"})
    public void onDoneClick(View view) {
        if (ViewUtils.isFastClick()) return;
        doUpdateFilter();
    }


    /**
     * Gender, age and location become server profile fields. Distance, sexuality, role, height and
     * body type are written only to FilterBean.
     */
    private void doUpdateFilter() {
        ProfileBean mProfileBean = BaseApp.getInstance().getMyProfile();
        if (mProfileBean == null) return;
        final Map<String, Object> httpParams = new HashMap<String, Object>();

        // Gender is sent only when it differs from the profile. "-1", "0" or empty is replaced by
        // the match gender selector's totalKey.
        if (!selectedGender.equals(mProfileBean.getFilterGender())) {
            if ("-1".equals(selectedGender) || "0".equals(selectedGender) || StringUtils.isEmpty(selectedGender)) {
                selectedGender = SelectorManager.getInstance().getMatchGender().totalKey;
            }
            httpParams.put("filter_gender", selectedGender);
        }

        // Compared as strings. If either bound changed, both are sent.
        if (!mProfileBean.getFilterMinAge().equals(ageMinValue.toString()) || !mProfileBean.getFilterMaxAge().equals(ageMaxValue.toString())) {
            httpParams.put("filter_min_age", ageMinValue);
            httpParams.put("filter_max_age", ageMaxValue);
        }
        // Location keys are added whenever mLocationBean is non-null, which makes the map
        // non-empty and the request path taken.
        if (null != mLocationBean) {
            httpParams.put("filter_country", TextUtils.isEmpty(mLocationBean.getCountryCode()) ? "-1" : mLocationBean.getCountryCode());
            httpParams.put("filter_country_name", TextUtils.isEmpty(mLocationBean.getCountryName()) || "-1".equals(mLocationBean.getCountryName()) ? "" : mLocationBean.getCountryName());

            httpParams.put("filter_state", TextUtils.isEmpty(mLocationBean.getRegionCode()) ? "-1" : mLocationBean.getRegionCode());
            httpParams.put("filter_state_name", TextUtils.isEmpty(mLocationBean.getStateName()) || "-1".equals(mLocationBean.getRegionCode()) ? "" : mLocationBean.getStateName());

            // A city id of 0 is sent as -1. The city name is blanked whenever the id sent is -1.
            long cityId = (0 == mLocationBean.getCityId()) ? -1 : mLocationBean.getCityId();
            httpParams.put("filter_city", cityId);
            httpParams.put("filter_city_name", TextUtils.isEmpty(mLocationBean.getCityName()) || -1 == cityId ? "" : mLocationBean.getCityName());
        }
        if (selectedDistance != mFilterBean.getDistanceIndex()) mFilterBean.setDistanceIndex(selectedDistance);

        if (selectedSexuality != mFilterBean.getSexuality()) mFilterBean.setSexuality(selectedSexuality);
        if (selectedRole != mFilterBean.getRoles()) mFilterBean.setRoles(selectedRole);
        if (heightMinValue != null && heightMinValue.intValue() != mFilterBean.getMinHeight()){
            mFilterBean.setMinHeight(heightMinValue.intValue());
        }
        if (heightMaxValue != null && heightMaxValue.intValue() != mFilterBean.getMaxHeight()){
            mFilterBean.setMaxHeight(heightMaxValue.intValue());
        }
        if (selectedBodyType != mFilterBean.getBodyType()) mFilterBean.setBodyType(selectedBodyType);

        // Subclass hook, called before cache() so any FilterBean fields it sets are cached with
        // the rest.
        setUniqueField();
        mFilterBean.cache();
        // The screen finishes only after a successful request, or straight away when nothing needs
        // sending.
        if (!httpParams.isEmpty()) {
            httpUpdateProfiles(httpParams);
        } else {
            BusProvider.getInstance().post(new ProfilesUpdateEvent());
            finish();
        }
    }

    protected void setUniqueField() {
    }

    /**
     * Sends the changed fields. On success each one is mirrored into the cached profile before
     * listeners are notified and the screen closes.
     */
    private void httpUpdateProfiles(final Map<String, Object> httpParams) {

        RestClient.updateProfiles(httpParams).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                for (Map.Entry<String, Object> item : httpParams.entrySet()) {
                    // Values are cached as strings, so numeric ages and city ids are stored
                    // through toString().
                    BaseApp.getInstance().cacheMyProfile(item.getKey(), item.getValue().toString());
                }
                BusProvider.getInstance().post(new ProfilesUpdateEvent());
                finish();
            }

            @Override
            public void onError(BaseRes res) {
                // On failure a toast shows the server message, and the screen stays open so the
                // user can retry.
                if (null != res && res.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the location manager continue the request it started once the user answers the
        // permission prompt.
        mLocationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the location settings screen retries the lookup whatever the result code.
        if (requestCode == RES_OPENED_GPS) {
            startLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Moves location callbacks onto the UI thread and turns each message code into the matching
     * activity method.
     */
    private static class CustomUIHandler extends UIHandler<FilterActivity> {

        public CustomUIHandler(FilterActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive once the activity is gone or finished are dropped.
            PluginManagerActivity activityContext = (PluginManagerActivity) ref.get().mActivity;
            if (activityContext == null) {
                return;
            }
            if (activityContext.isFinished()) {
                return;
            }

            if (MSG_START_LOCATION == msg.what) {
                ref.get().onStartLocation();
            } else if (MSG_LOCATION_GOT == msg.what) {
                ref.get().onGotAddress();
            } else if (MSG_GET_ADDRESS_FAILED == msg.what) {
                ref.get().onGetAddressFailed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().unregister(this);
    }

    /**
     * Maps raw progress to an option index by integer division, so progress 47 shows option 2.
     */
    @Override
    public void onSeeking(SeekParams seekParams) {
        int progress = seekParams.progress;
        int curProgressIndex = progress / DISTANCE_PROGRESS_STEP;
        tvDistanceProgress.setText("" + distanceOptions[curProgressIndex]);
    }

    /**
     * Touching the bar sends non-gold users to payment. Gold users have the current type saved for
     * a later revert, and a GPS lookup starts.
     */
    @Override
    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
        if (!AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold())) {
            RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
        } else {
            lastLocationType = locationType;
            startLocation();
        }
    }

    /**
     * Non-gold users are snapped back to the saved index. Gold users keep the dropped index and
     * switch to distance mode.
     */
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
        if (!AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold())) {
            int progress = selectedDistance * DISTANCE_PROGRESS_STEP;
            isbDistance.setProgress(progress);
        } else {
            showAnyWhereOption(false);
            tvRegion.setSelected(false);
            int progress = indicatorSeekBar.getProgress();
            selectedDistance = progress / DISTANCE_PROGRESS_STEP;
            locationType = 3;
            selectedLocationType(locationType, false);
        }
    }


    /**
     * Puts the bar back on the saved index and offers a retry, or a cancel that restores the type
     * held before the drag.
     */
    private void onGetAddressFailed() {
        cleanDistance(mFilterBean.getDistanceIndex());
        if (loadingDialog != null) loadingDialog.dismiss();
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_gps_location_failed)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedLocationType(lastLocationType, false);
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLocation();
                        confirmDialog.dismiss();
                    }
                }).show();
    }

    private void onStartLocation() {
        if (loadingDialog != null) loadingDialog.show();
    }

    /**
     * A resolved address confirms distance mode in both FilterBean and the UI.
     */
    private void onGotAddress() {
        if (loadingDialog != null) loadingDialog.dismiss();
        mFilterBean.setLocationType(3);
        selectedLocationType(3, false);
    }

    // type: 1 anywhere, 2 region, 3 distance
    protected void selectedLocationType(int type, boolean doPickRegion) {
        // The region indicator stays on for types 1 and 2 and is turned off only for type 3, where
        // the distance indicator takes over.
        ivOptionRegion.setSelected(true);
        ivOptionDis.setSelected(false);
        if (type == 1) {
            showAnyWhereOption(true);
            tvRegion.setSelected(false);
            tvRegion.setHint(R.string.hint_region);
            // Anywhere empties the bean's codes and moves the bar to the last option.
            cleanLocationBean();
            cleanDistance(distanceOptions.length - 1);
        } else if (type == 2) {
            showAnyWhereOption(false);
            tvRegion.setSelected(true);
            // The picker opens only when asked, so restoring type 2 after a cancelled lookup does
            // not reopen it.
            if (doPickRegion) doPickRegion();
        } else if (type == 3) {
            showAnyWhereOption(false);
            tvRegion.setSelected(false);
            ivOptionRegion.setSelected(false);
            ivOptionDis.setSelected(true);
            showDistanceOption();
            tvRegion.setHint(R.string.hint_region);
            // Distance mode drops any picked region, so only one of region or distance is ever
            // sent.
            cleanLocationBean();
        }
    }

    /**
     * Moves the bar to the given index, with a negative index meaning the last option, and resets
     * FilterBean's stored index to -1; doUpdateFilter writes selectedDistance back on Done.
     */
    protected void cleanDistance(int selectedDistance) {
        if (selectedDistance < 0) selectedDistance = distanceOptions.length - 1;
        this.selectedDistance = selectedDistance;
        isbDistance.setProgress(selectedDistance * DISTANCE_PROGRESS_STEP);
        mFilterBean.setDistanceIndex(-1);
    }

    private void showDistanceOption() {
        showAnyWhereOption(false);
        tvRegion.setSelected(false);
    }

    /**
     * Codes are emptied and the city id is set to -1, while names are left as they are.
     */
    protected void cleanLocationBean() {
        mLocationBean.setCountryCode("");

        mLocationBean.setRegionCode("");

        mLocationBean.setCityId(-1);
    }

    /**
     * The current bean is passed to the picker, and its choice is handled by onRegionPicked when
     * an OnRegionPickedEvent arrives.
     */
    protected void doPickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivity.class);
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    /**
     * Starts a lookup whose callbacks may run off the UI thread, so start, success and failure are
     * relayed through uiHandler.
     */
    private void startLocation() {
        mLocationManager = LocationManager.getInstance().with(this, new OnAddressGotListener() {
            @Override
            public void onGPSClosed() {
                // With GPS off, the user can open the location settings, whose return triggers
                // onActivityResult, or cancel, which reverts the bar and type.
                final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
                confirmDialog.builder()
                        .setCanceledOnTouchOutside(true)
                        .setMsg(R.string.tips_open_gps)
                        .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cleanDistance(mFilterBean.getDistanceIndex());
                                selectedLocationType(lastLocationType, false);
                                confirmDialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.label_open, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoOpenGPS();
                                confirmDialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cleanDistance(mFilterBean.getDistanceIndex());
                        selectedLocationType(lastLocationType, false);
                    }
                }).show();
            }

            @Override
            public void onStart() {
                Message msg = Message.obtain();
                msg.what = MSG_START_LOCATION;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onAddressGot(LocationBean locationBean) {
                // Coordinates and a display name for the located place are stored on FilterBean
                // before the UI is told.
                mFilterBean.setGpsLat(locationBean.getLatitude());
                mFilterBean.setGpsLon(locationBean.getLongitude());

                // Names are joined from country inward; country "C", state "S" and city "T" give
                // "T, S, C".
                String regionName = locationBean.getCountryName();
                regionName = TextUtils.isEmpty(regionName) ? locationBean.getStateName() : locationBean.getStateName() + ", " + regionName;
                regionName = TextUtils.isEmpty(regionName) ? locationBean.getCityName() : locationBean.getCityName() + ", " + regionName;
                mFilterBean.setGpsRegion(regionName);

                Message msg = Message.obtain();
                msg.what = MSG_LOCATION_GOT;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onLocationGot(LocationBean locationBean) {
                // A raw fix without an address reverts the bar and the location type instead of
                // entering distance mode.
                cleanDistance(mFilterBean.getDistanceIndex());
                selectedLocationType(lastLocationType, false);
            }

            @Override
            public void onPermissionsDenied() {

            }

            @Override
            public void onFailed() {
                Message msg = Message.obtain();
                msg.what = MSG_GET_ADDRESS_FAILED;
                uiHandler.sendMessage(msg);
            }
        }, true);
        // Starts the lookup set up above; results come back through the listener.
        mLocationManager.get();
    }

    private void gotoOpenGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opened for a result so onActivityResult can retry the lookup with RES_OPENED_GPS.
        startActivityForResult(intent, RES_OPENED_GPS);
    }

    /**
     * Subclass hook that can block the region picker; here it always allows it.
     */
    protected boolean canRegionItemClick() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items.
        return true;
    }
}
