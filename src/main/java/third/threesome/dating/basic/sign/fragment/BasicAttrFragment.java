/*
 * Collects gender, birthday and location for a registration step, writing every answer into the
 * shared RegisterBean singleton and restoring the views from it when the fragment is shown again.
 * A location arrives either from LocationManager callbacks, which post message codes through
 * uiHandler to the fragment's handlers, or from a region picker activity that reports back through
 * an RxBus OnRegionPickedEvent. Both routes end in onGotAddress, which clears the saved location
 * and refills it and tvRegion. canContinue checks the bean before the step may advance. The
 * fragment registers on the bus in onViewCreated and unregisters in onDetach or onDestroy.
 */
package third.threesome.dating.basic.sign.fragment;

import android.content.DialogInterface;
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
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.library.app.PluginManagerActivity;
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
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import third.threesome.dating.R;
import third.threesome.dating.RegionPickActivityApp;
import third.threesome.dating.dialog.DatePickerDialog;

@Layout(layout = "fragment_register_basic")
public class BasicAttrFragment extends SignFragment implements DatePickerDialog.OnDatePickedListener {

    /**
     * tvPrompt shows the validation text from displayPrompt, and is hidden again when a gender is
     * picked.
     */
    @BindView
    private TextView tvRegion, tvGender, tvBirthday, tvPrompt;
    /**
     * btnRetry becomes visible once a location is present, either from cached values or from a
     * resolved address, and restarts the location lookup.
     */
    @BindView
    private View btnRetry;

    private SelectorManager selectorManager;

    /**
     * Shared registration answers: read to restore the UI and written on every pick, so values
     * survive across the steps that use the same instance.
     */
    private RegisterBean mRegisterBean;

    private LocationManager mLocationManager;
    protected GlobalCityRepository globalCityRepository;

    private CustomProgressDialog loadingDialog;
    /**
     * The current location, replaced by the locate callback or by a region event; it is handed to
     * the region picker as its starting value.
     */
    private LocationBean mLocationBean = new LocationBean();


    /**
     * Codes 1 to 3 are handler message codes; RES_OPENED_GPS is a request code for
     * startActivityForResult, not a message.
     */
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_ADDRESS_GOT = 2;
    private static final int MSG_GET_ADDRESS_FAILED = 3;
    private static final int RES_OPENED_GPS = 4;

    /**
     * Turns the message codes posted by the location callbacks into calls on the fragment.
     */
    private static class CustomUIHandler extends UIHandler<BasicAttrFragment> {
        public CustomUIHandler(BasicAttrFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops the message when the activity is null or finished, so no dialog is shown on an
            // activity that is going away.
            PluginManagerActivity activity = (PluginManagerActivity) (ref.get().mActivity);
            if (activity == null) return;
            if (activity.isFinished()) return;
            if (MSG_START_LOCATION == msg.what)
                ref.get().onStartLocation();
            else if (MSG_ADDRESS_GOT == msg.what)
                ref.get().onGotAddress(true);
            else if (MSG_GET_ADDRESS_FAILED == msg.what)
                ref.get().onGetAddressFailed();
        }
    }

    private CustomUIHandler uiHandler = new CustomUIHandler(this);


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The singletons must be set here before initLocationWithCache, which reads mRegisterBean.
        selectorManager = SelectorManager.getInstance();
        mRegisterBean = RegisterBean.getInstance();
        globalCityRepository = GlobalCityRepository.getInstance();
        loadingDialog = new CustomProgressDialog(mContext);
        // Cancelling the loading dialog while locating falls back to manual region picking.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pickRegion();
            }
        });
        initLocationWithCache();

        // The guard avoids a second bus registration if the view is created again.
        if (!BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().register(this);
    }

    /**
     * Rebuilds mLocationBean and tvRegion from values saved earlier in the bean. Without a country
     * code it returns and shows nothing. The text runs from city to region to country; for
     * example, city "Rennes", region "Brittany" and country "France" give "Rennes, Brittany,
     * France".
     */
    protected void initLocationWithCache() {
        if (mLocationBean == null)
            mLocationBean = new LocationBean();

        if (TextUtils.isEmpty(mRegisterBean.getCountryCode()))
            return;

        mLocationBean.setCountryCode(mRegisterBean.getCountryCode());
        mLocationBean.setCountryName(mRegisterBean.getCountryName());

        if (!TextUtils.isEmpty(mRegisterBean.getRegionCode())) {
            mLocationBean.setRegionCode(mRegisterBean.getRegionCode());
            mLocationBean.setStateName(mRegisterBean.getRegionName());
            testHasCity(mLocationBean.getCountryCode(), mRegisterBean.getRegionCode());
        }

        String text = "";
        // A city id of -1 means no city is chosen; any larger id counts as chosen.
        if (mRegisterBean.getCityId() > -1L) {
            mLocationBean.setCityName(mRegisterBean.getCityName());
            mLocationBean.setCityId(mRegisterBean.getCityId());
            text = text + mRegisterBean.getCityName();
            hasCity = true;
        } else {
            hasCity = false;
        }

        if (!TextUtils.isEmpty(mRegisterBean.getRegionCode())) {
            text = text + (TextUtils.isEmpty(text) ? mRegisterBean.getRegionName() : ", " + mRegisterBean.getRegionName());
        }
        if (!TextUtils.isEmpty(mRegisterBean.getCountryCode())) {
            text = text + (TextUtils.isEmpty(text) ? mRegisterBean.getCountryName() : ", " + mRegisterBean.getCountryName());
        }

        if (!TextUtils.isEmpty(text)) {
            tvRegion.setText(text);
            btnRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether the chosen region has cities. canContinue demands a location only while this is
     * true; it starts as true.
     */
    private boolean hasCity = true;

    /**
     * A null or empty city list for the country and region pair sets hasCity to false; any entries
     * set it to true.
     */
    private void testHasCity(String countryCode, String regionCode) {
        List<CityBean> cities = globalCityRepository.getCitiesByState(countryCode, regionCode);
        if(cities == null || cities.isEmpty())
            hasCity = false;
        else
            hasCity = true;
    }

    /**
     * Refreshes gender and birthday from the shared bean whenever the fragment becomes visible or
     * hidden.
     */
    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        initField();
    }

    @Override
    public void onResume() {
        super.onResume();
        initField();
    }

    /**
     * A gender above 0 counts as chosen. The selector's selected key is the gender number as a
     * string, so gender 2 sets "2" and getData returns that entry's label.
     */
    private void initField() {
        if (mRegisterBean.getGender() > 0) {
            selectorManager.getGender().selected = "" + mRegisterBean.getGender();
            tvGender.setText(selectorManager.getGender().getData());
        }
        if (!TextUtils.isEmpty(mRegisterBean.getBirthday())) {
            tvBirthday.setText(mRegisterBean.getBirthday());
        }
    }

    @Override
    @OnClick(ids = {"tvGender", "tvBirthday", "tvRegion", "btnRetry"})
    public void onClick(View view) {
        // Taps that come too close together are ignored so a picker or a lookup is not opened
        // twice.
        if (ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.tvGender) {
            pickGender();
        } else if (id == R.id.tvBirthday) {
            pickBirthday();
        } else if (id == R.id.tvRegion) {
            // With neither country nor region saved, a tap tries automatic location; otherwise it
            // opens the picker seeded with the current location.
            if (TextUtils.isEmpty(mRegisterBean.getCountryCode()) && TextUtils.isEmpty(mRegisterBean.getRegionCode()))
                startLocation();
            else
                pickRegion();
        } else if (id == R.id.btnRetry){
            startLocation();
        }
    }

    private void pickGender() {
        // The picked key is parsed as the integer gender; a key that is not numeric would make
        // parseInt throw.
        selectorManager.getGender().showDataPickDialog(getFragmentManager(), R.string.label_gender, false, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> set, String key, String value, int index) {
                tvPrompt.setVisibility(View.INVISIBLE);
                selectorManager.getGender().selected = key;
                tvGender.setText(value);
                mRegisterBean.setGender(Integer.parseInt(key));
            }

            @Override
            public void back() {

            }

            @Override
            public void clear() {

            }
        });
    }

    private void pickBirthday() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance();
        datePickerDialog.setDatePickedListener(this);
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    protected void startLocation() {
        // onStart, onAddressGot and onFailed post messages instead of touching views directly.
        // onGPSClosed and onPermissionsDenied act at once.
        mLocationManager = LocationManager.getInstance().with(this, new OnAddressGotListener() {
            @Override
            public void onStart() {
                Message msg = Message.obtain();
                msg.what = MSG_START_LOCATION;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onGPSClosed() {
                // Cancel falls back to the region picker. Open goes to location settings, and on
                // return onActivityResult calls startLocation again.
                CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                dialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_open_gps).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickRegion();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_open, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoOpenGPS();
                        dialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void onAddressGot(LocationBean locationBean) {
                // The bean is stored before the message is posted, so onGotAddress reads the new
                // address.
                mLocationBean = locationBean;
                Message msg = Message.obtain();
                msg.what = MSG_ADDRESS_GOT;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onLocationGot(LocationBean location) {

            }

            @Override
            public void onFailed() {
                Message msg = Message.obtain();
                msg.what = MSG_GET_ADDRESS_FAILED;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onPermissionsDenied() {
                pickRegion();
            }
        }, true);
        // get starts the lookup. mLocationManager is kept so permission results can be forwarded
        // to it.
        mLocationManager.get();
    }


    private void gotoOpenGPS() {
        // Any result for this request code restarts location, whether or not the user turned GPS
        // on.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RES_OPENED_GPS);
    }

    private void pickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivityApp.class);
        // The picker's choice comes back through OnRegionPickedEvent, not through an activity
        // result.
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    /**
     * Stores both the formatted date and the age computed by the dialog.
     */
    @Override
    public void onDatePicked(String date, int age) {
        tvBirthday.setText(date);
        mRegisterBean.setBirthday(date);
        mRegisterBean.setAge(age);
    }

    /**
     * Checks run in order: gender, then birthday, then location, and the first failure shows its
     * prompt. Gender -1 means unset. Location counts as missing only when country and region are
     * empty and the city id is -1, and it is required only while hasCity is true. For example,
     * empty codes, city -1 and hasCity false still return true.
     */
    @Override
    public boolean canContinue() {
        if (-1 == mRegisterBean.getGender()) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_gender));
            return false;
        }
        if (TextUtils.isEmpty(mRegisterBean.getBirthday())) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_birthday));
            return false;
        } else if (TextUtils.isEmpty(mRegisterBean.getCountryCode()) && TextUtils.isEmpty(mRegisterBean.getRegionCode()) && -1L == mRegisterBean.getCityId()) {
            if(hasCity){
                displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_location));
                return false;
            }
        }
        return true;
    }

    /**
     * Empty tips are ignored, so the prompt keeps its current state.
     */
    @Override
    public void displayPrompt(String tips) {
        if (TextUtils.isEmpty(tips))
            return;
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(tips);
    }

    private void onStartLocation() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Clears the old location first, so parts of an earlier address cannot mix with the new one.
     * Without a country code it stops after the clear. Without a region code it returns after
     * saving the country fields and coordinates, before tvRegion is set.
     */
    protected void onGotAddress(boolean isLocationByGps) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        clearLocation();

        if (mLocationBean == null) return;
        if (TextUtils.isEmpty(mLocationBean.getCountryCode()))
            return;

        btnRetry.setVisibility(View.VISIBLE);
        // The flag is 1 when the call comes from the handler and 0 when it comes from a picked
        // region.
        mRegisterBean.setIsLocationByGps(isLocationByGps ? 1 : 0);

        mRegisterBean.setLatitude(mLocationBean.getLatitude());//location latitude
        mRegisterBean.setLongitude(mLocationBean.getLongitude());//location longitude

        mRegisterBean.setCountryCode(mLocationBean.getCountryCode());//iso2 code
        mRegisterBean.setCountryName(mLocationBean.getCountryName());

        // Each finer part is put in front of the text. Country "France", then state "Brittany",
        // then city "Rennes" give "Rennes, Brittany, France".
        String text = "" + mLocationBean.getCountryName();

        if (TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            return;
        }

        mRegisterBean.setRegionCode(mLocationBean.getRegionCode());//region code
        mRegisterBean.setRegionName(mLocationBean.getStateName());

        if(TextUtils.isEmpty(text))
            text = mLocationBean.getStateName();
        else
            text = mLocationBean.getStateName() + ", " + text;

        List<CityBean> cities = globalCityRepository.getCitiesByState(mLocationBean.getCountryCode(), mLocationBean.getRegionCode());
        // The city is copied only when the region has cities and the located city id is not -1;
        // otherwise hasCity becomes false and location is no longer required.
        if(cities == null || cities.isEmpty() || mLocationBean.getCityId() == -1L){
            hasCity = false;
        }else {
            hasCity = true;

            mRegisterBean.setCityId(mLocationBean.getCityId());
            mRegisterBean.setCityName(mLocationBean.getCityName());
            if(TextUtils.isEmpty(text))
                text = mLocationBean.getCityName();
            else
                text = mLocationBean.getCityName() + ", " + text;
        }

        tvRegion.setText(text);
    }

    /**
     * Resets the place fields to the empty strings and the -1 city id that canContinue and
     * initLocationWithCache treat as unset. Latitude, longitude and the GPS flag are left as they
     * are.
     */
    protected void clearLocation() {
        tvRegion.setText("");
        mRegisterBean.setCountryCode("");//iso2 code
        mRegisterBean.setCountryName("");
        mRegisterBean.setRegionCode("");//region code
        mRegisterBean.setRegionName("");
        mRegisterBean.setCityId(-1L);
        mRegisterBean.setCityName("");
    }

    /**
     * On failure, Cancel opens the manual picker and Try again restarts the lookup.
     */
    private void onGetAddressFailed() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        final CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
        dialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_gps_location_failed).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                pickRegion();
            }
        }).setPositiveButton(R.string.label_try_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocation();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Posted after the region picker closes. The picked bean becomes current and is applied as a
     * non-GPS location.
     */
    @Subscribe
    public void OnRegionPicked(@NotNull OnRegionPickedEvent event) {
        if (event != null && event.locationBean != null) {
            mLocationBean = event.locationBean;
            onGotAddress(false);
        }
    }

    /**
     * Forwards permission results to the manager, which startLocation set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mLocationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RES_OPENED_GPS is handled here; every other request goes to the superclass.
        if (requestCode == RES_OPENED_GPS)
            startLocation();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both onDetach and onDestroy unregister, and the isRegistered guard makes the second call do
     * nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().unregister(this);
    }

}
