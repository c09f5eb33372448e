/*
 * Collects the user's country, region and optional city for a sign-up step and writes them into
 * the shared RegisterBean singleton. When the view is created, it fills the region label from
 * values already stored in RegisterBean and starts a location lookup only when no country is
 * stored. Lookup callbacks from LocationManager are posted as messages to uiHandler, which calls
 * the matching fragment method. A region chosen in RegionPickActivity comes back as an
 * OnRegionPickedEvent on the bus and goes through the same onGotAddress path with isGps false.
 * canContinue then checks that the country, the region and, where cities exist, a city are set.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.app.UIHandler;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 位置选择页面
 */
@Layout(layout = "fragment_register_location")
public class LocationFragment extends SignFragment {

    /**
     * Message codes posted by the location listener and dispatched in
     * CustomUIHandler.handleMessage.
     */
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_ADDRESS_GOT = 2;
    private static final int MSG_GET_ADDRESS_FAILED = 3;
    /**
     * Request code for the system location settings screen, not a message code; onActivityResult
     * matches it to restart the lookup.
     */
    private static final int RES_OPENED_GPS = 4;

    @BindView
    private TextView tvPrompt;

    @BindView
    private TextView tvRegion;

    private LocationManager mLocationManager;

    protected LocationBean mLocationBean;

    protected CustomProgressDialog loadingDialog;

    /**
     * Created at field initialisation with this fragment, so the listener callbacks can post to it
     * as soon as startLocation runs.
     */
    private CustomUIHandler uiHandler = new CustomUIHandler(this);

    protected RegisterBean registerBean;

    /**
     * 当前选择的国家是有city数据的，如果没有，则行政区域显示到省这一级
     */
    private boolean hasCity = true;

    /**
     * Supplies the city list for a country and state; an empty or null list means the region has
     * no cities and no city is required.
     */
    protected GlobalCityRepository globalCityRepository;

    /**
     * registerBean and globalCityRepository must be assigned before initLocationWithCache, because
     * it reads the stored fields and calls testHasCity.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();
        globalCityRepository = GlobalCityRepository.getInstance();

        loadingDialog = new CustomProgressDialog(mContext);

        // A lookup starts only when initLocationWithCache reports that no country is stored yet.
        if (initLocationWithCache()) {
            startLocation();
        }

        // The isRegistered check keeps the fragment from registering twice when the view is
        // created again.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Each call replaces mLocationManager with a new listener binding; get() then starts the
     * lookup. The callbacks do not touch views themselves, they only post message codes.
     */
    protected void startLocation() {
        mLocationManager = LocationManager.getInstance().with(this,
                new OnAddressGotListener() {
                    @Override
                    public void onPermissionsDenied() {

                    }

                    @Override
                    public void onGPSClosed() {
                        // Offers to open the location settings; choosing to open launches the
                        // settings screen before closing the dialog.
                        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
                        confirmDialog.builder().setCanceledOnTouchOutside(true)
                                .setMsg(R.string.tips_open_gps)
                                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.label_open, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        gotoOpenGPS();
                                        confirmDialog.dismiss();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onStart() {
                        Message message = Message.obtain();
                        message.what = MSG_START_LOCATION;
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void onLocationGot(LocationBean locationBean) {
                    }

                    @Override
                    public void onAddressGot(LocationBean locationBean) {
                        // mLocationBean is set before the message is sent, so onGotAddress reads
                        // the new result when the handler runs.
                        mLocationBean = locationBean;
                        Message message = Message.obtain();
                        message.what = MSG_ADDRESS_GOT;
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailed() {
                        Message message = Message.obtain();
                        message.what = MSG_GET_ADDRESS_FAILED;
                        uiHandler.sendMessage(message);
                    }
                }, true);
        mLocationManager.get();
    }

    private void gotoOpenGPS() {
        // When the user returns from this screen, onActivityResult receives RES_OPENED_GPS and
        // starts the lookup again.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, RES_OPENED_GPS);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Copies stored values into mLocationBean and shows them, returning true only when no country
     * code is stored. Example: cityId 5 "Lyon", region "Auvergne", country "France" gives the
     * label "Lyon, Auvergne, France" and returns false.
     */
    protected boolean initLocationWithCache() {
        if (mLocationBean == null) {
            mLocationBean = new LocationBean();
        }

        boolean isLocationNeed = true;

        if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
            mLocationBean.setCountryCode(registerBean.getCountryCode());
            mLocationBean.setCountryName(registerBean.getCountryName());

            if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
                mLocationBean.setRegionCode(registerBean.getRegionCode());
                mLocationBean.setStateName(registerBean.getRegionName());

                testHasCity(mLocationBean.getCountryCode(), registerBean.getRegionCode());
            }

            String displayText = "";
            // hasCity is set here from the stored cityId, after testHasCity has run: a cityId
            // above -1 gives true, and -1 or below gives false.
            if (registerBean.getCityId() > -1) {
                mLocationBean.setCityName(registerBean.getCityName());
                mLocationBean.setCityId(registerBean.getCityId());
                displayText += registerBean.getCityName();
                hasCity = true;
            } else {
                hasCity = false;
            }

            if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
                displayText += TextUtils.isEmpty(displayText) ? registerBean.getRegionName() :
                        ", " + registerBean.getRegionName();
            }
            if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
                displayText += TextUtils.isEmpty(displayText) ? registerBean.getCountryName() :
                        ", " + registerBean.getCountryName();

                isLocationNeed = false;
            }

            // With an empty text, the label keeps its current content.
            if(!TextUtils.isEmpty(displayText)){
                tvRegion.setText(displayText);
            }
        }

        return isLocationNeed;
    }

    @Override
    @OnClick(ids = {"tvRegion"})
    public void onClick(View v) {
        // Ignores rapid repeated taps so the picker is not opened twice.
        if(ViewUtils.isFastClick()) return;

        pickRegion();
    }

    /**
     * The current selection is passed so the picker can start from it; the picked result comes
     * back through OnRegionPicked, not through an activity result.
     */
    private void pickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivity.class);
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    /**
     * Sets hasCity to false when the repository has no cities for the pair, whether the list is
     * null or empty, and to true otherwise.
     */
    private void testHasCity(String countryCode, String stateCode) {
        List<CityBean> cities = globalCityRepository.getCitiesByState(countryCode, stateCode);
        if (cities == null || cities.isEmpty()) {
            hasCity = false;
            return;
        }

        hasCity = true;
    }

    /**
     * Checks country, region and city in that order and shows a prompt only for the first missing
     * one. A city is required only when hasCity is true, and cityId -1 marks that no city is
     * chosen.
     */
    @Override
    public boolean canContinue() {
        if (TextUtils.isEmpty(registerBean.getCountryCode())) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_country));
            return false;
        }
        if (TextUtils.isEmpty(registerBean.getRegionCode())) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_state));
            return false;
        }
        if (-1 == registerBean.getCityId() && hasCity) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_city));
            return false;
        }
        return true;
    }

    @Override
    public void displayPrompt(String prompt) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }

    private void onGetAddressFailed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void onStartLocation() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Clears all stored location fields, then copies them back from mLocationBean, building the
     * label by putting each finer level in front. Example: country "Germany", state "Bavaria" and
     * city 12 "Munich" with cities present give "Munich, Bavaria, Germany".
     */
    protected void onGotAddress(boolean isGps) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        clearLocation();

        // With no country code, the method returns with the label and fields left cleared.
        if (mLocationBean == null || TextUtils.isEmpty(mLocationBean.getCountryCode()))
            return;

        tvPrompt.setVisibility(View.INVISIBLE);

        // Coordinates are copied for picked regions too; isGps only sets the flag and decides
        // whether the label is also saved as the GPS region.
        registerBean.setIsLocationByGps(isGps ? 1 : 0);
        registerBean.setLatitude(mLocationBean.getLatitude());
        registerBean.setLongitude(mLocationBean.getLongitude());

        registerBean.setCountryCode(mLocationBean.getCountryCode());
        registerBean.setCountryName(mLocationBean.getCountryName());

        String displayText = "";
        displayText += mLocationBean.getCountryName();

        if (TextUtils.isEmpty(mLocationBean.getRegionCode()))
            return;

        registerBean.setRegionCode(mLocationBean.getRegionCode());
        registerBean.setRegionName(mLocationBean.getStateName());

        displayText = TextUtils.isEmpty(displayText) ? mLocationBean.getStateName() :
                mLocationBean.getStateName() + ", " + displayText;

        List<CityBean> cities = globalCityRepository.getCitiesByState(mLocationBean.getCountryCode(),
                mLocationBean.getRegionCode());
        // When there are no cities or no city id, the label stops at the state and hasCity becomes
        // false, so canContinue does not ask for a city.
        if (cities == null || cities.isEmpty() || -1 == mLocationBean.getCityId()) {
            hasCity = false;

            if (isGps) {
                registerBean.setGpsRegion(displayText);
            }

            tvRegion.setText(displayText);

            return;
        }

        hasCity = true;
        registerBean.setCityId(mLocationBean.getCityId());
        registerBean.setCityName(mLocationBean.getCityName());
        displayText = TextUtils.isEmpty(displayText) ? mLocationBean.getCityName() :
                mLocationBean.getCityName() + ", " + displayText;

        if (isGps) {
            registerBean.setGpsRegion(displayText);
        }

        tvRegion.setText(displayText);
    }

    /**
     * Resets the label and the country, region and city fields, with cityId -1 as the no-city
     * marker; coordinates and the GPS flag are left as they are.
     */
    protected void clearLocation() {
        tvRegion.setText("");

        registerBean.setCountryCode("");
        registerBean.setCountryName("");
        registerBean.setRegionCode("");
        registerBean.setRegionName("");
        registerBean.setCityId(-1);
        registerBean.setCityName("");
    }

    @Subscribe
    public void OnRegionPicked(@NotNull OnRegionPickedEvent event) {
        // Routes the picked result through onGotAddress(false), so a manual pick is stored and
        // shown the same way as a located one.
        if (event != null && event.locationBean != null) {
            mLocationBean = event.locationBean;

            onGotAddress(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to the location manager that startLocation created.
        mLocationManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restarts the lookup whatever the result code is, because returning from settings does
        // not report whether location was turned on.
        if (requestCode == RES_OPENED_GPS) {
            startLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps message codes to fragment methods, and skips them when the activity is null or finished
     * so no dialog or view is touched after it has gone.
     */
    private static class CustomUIHandler extends UIHandler<LocationFragment> {

        public CustomUIHandler(LocationFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Assumes the host activity is a PluginManagerActivity, because isFinished comes from
            // that class.
            PluginManagerActivity activity = (PluginManagerActivity) ref.get().mActivity;
            if (activity == null) return;
            if (activity.isFinished()) return;

            if (MSG_START_LOCATION == msg.what) {
                ref.get().onStartLocation();
            } else if (MSG_ADDRESS_GOT == msg.what) {
                ref.get().onGotAddress(true);
            } else if (MSG_GET_ADDRESS_FAILED == msg.what) {
                ref.get().onGetAddressFailed();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering happens both here and in onDestroy; the isRegistered guard makes the
        // second call do nothing.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
