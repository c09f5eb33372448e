/*
 * Lets the signed-in user view and edit their own profile, sending one or a few fields per
 * request. initUI maps the eight ordered fields to their views and fetches the profile for the
 * cached user id. initPage then fills the labels and a parallel list of current value keys. Each
 * picker dialog, or the region activity through a bus event, reports back to a handler. The
 * handler updates the label at once, records the key and sends only the changed fields through
 * httpUpdateProfiles. A successful update writes the values into the profile cache and
 * mProfileBean and posts ProfilesUpdateEvent, which this activity also receives to rebuild its
 * interest tags. After an ordered field is picked, showNext opens the picker of the next field
 * that is still empty.
 */
package com.ixrovio.dating.basic.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.dialog.AgePickDialog;
import com.ixrovio.dating.basic.profiles.dialog.FieldPickDialog;
import com.ixrovio.dating.basic.profiles.dialog.HeightPickDialog;
import com.ixrovio.dating.basic.profiles.dialog.LookingForDialog;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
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
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * The eight FIELD_ORDER constants are indexes shared by fieldViewList and fieldValueList, and they
 * set the order in which showNext walks the fields. Subclasses can add their own fields through
 * initAppOwnField and react to saves through onUpdateSuccessful.
 */
@Layout(layout = "activity_edit_profiles")
public class EditProfilesActivity extends PluginManagerActivity implements AgePickDialog.OnAgePickedListener, FieldPickDialog.OnFieldPickedListener, HeightPickDialog.OnPickedListener {
    /**
     * Index 0 in both parallel lists. The adds in initUI and initPage must run in this index
     * order, because List.add(index, e) throws when index exceeds the current size.
     */
    private final static int FIELD_ORDER_HEIGHT = 0;
    private final static int FIELD_ORDER_BODY_TYPE = 1;
    private final static int FIELD_ORDER_ETHNICITY = 2;
    private final static int FIELD_ORDER_RELIGION = 3;
    private final static int FIELD_ORDER_RELATIONSHIP = 4;
    private final static int FIELD_ORDER_DRINKING = 5;
    private final static int FIELD_ORDER_SMOKING = 6;
    /**
     * The details slot stores the number of interest tags as text, not a key, so a count of 0
     * marks it as unfilled for showNext.
     */
    private final static int FIELD_ORDER_DETAILS = 7;

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    protected TextView tvAge;
    @BindView
    protected TextView tvRegion;
    @BindView
    protected TextView tvHeight;
    @BindView
    protected TextView tvBodyType;
    @BindView
    protected TextView tvEthnicity;
    @BindView
    protected TextView tvReligion;
    @BindView
    protected TextView tvRelationshipStatus;
    @BindView
    protected TextView tvDrinking;
    @BindView
    protected TextView tvSmoking;
    @BindView
    private TagFlowLayout flDetails;
    @BindView
    protected TextView tvLookingFor;

    @BindView
    protected TextView btnSave;
    @BindView
    protected EditText tvAboutMe;
    @BindView
    private TextView tvSexuality;
    @BindView
    protected TextView tvRole;
    /**
     * Layout resource inflated once per interest tag in initDetails.
     */
    @BindRes
    private int itemProfileTag;

    /**
     * Location behind the region picker. It is passed to RegionPickActivity and replaced by
     * onRegionPicked.
     */
    protected LocationBean mLocationBean;
    /**
     * Null until the first successful load. The pick handlers in onClick read it, so they assume
     * initPage has run.
     */
    protected ProfileBean mProfileBean;
    /**
     * Shared instance whose selectors turn stored keys into display text.
     */
    protected SelectorManager selectorManager = SelectorManager.getInstance();

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_edit_profiles);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The loading state stays until httpGetProfilesDetails reports success or error.
        mDataLoadLayout.showContent();
        mDataLoadLayout.showLoading();

        // Each add uses an index equal to the current size, 0 through 7, so the list ends up
        // parallel to fieldValueList.
        fieldViewList.add(FIELD_ORDER_HEIGHT, tvHeight);
        fieldViewList.add(FIELD_ORDER_BODY_TYPE, tvBodyType);
        fieldViewList.add(FIELD_ORDER_ETHNICITY, tvEthnicity);
        fieldViewList.add(FIELD_ORDER_RELIGION, tvReligion);
        fieldViewList.add(FIELD_ORDER_RELATIONSHIP, tvRelationshipStatus);
        fieldViewList.add(FIELD_ORDER_DRINKING, tvDrinking);
        fieldViewList.add(FIELD_ORDER_SMOKING, tvSmoking);
        fieldViewList.add(FIELD_ORDER_DETAILS, flDetails);

        // The fetch is asynchronous, so fieldValueList stays empty until initPage runs. The
        // handlers guard their set calls with isEmpty checks for that window.
        httpGetProfilesDetails();

        // The check keeps a repeat call from registering the activity on the bus a second time.
        if(!BusProvider.getInstance().isRegistered(this) ){
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Loads the full profile for the id of the cached profile and hands it to initPage. On failure
     * it shows a retry view that calls this method again.
     */
    protected void httpGetProfilesDetails(){
        final ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        RestClient.getProfilesDetails(profileBean.getId()).enqueue(new OKHttpCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes res) {
                mDataLoadLayout.showContent();
                // A null body or payload leaves the page showing content with unfilled labels and
                // makes no further request.
                if( res == null || res.getRes() == null ) return;
                // The cache is refreshed before initPage, so later reads of the cached profile, as
                // in onProfilesUpdateEvent, see the same data.
                AppUtils.updateProfileCache(profileBean, res.getRes());
                initPage(res.getRes());
            }

            @Override
            public void onError(BaseRes res, final Call<GetProfileRes> retryCall) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Repeated taps within the fast-click window are ignored, so only one
                        // retry starts.
                        if( ViewUtils.isFastClick()){
                            return;
                        }
                        if( retryCall != null ){
                            // The failed call is cancelled before a fresh request is built by
                            // re-entering this method.
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetProfilesDetails();
                    }
                });
            }
        });
    }

    /**
     * Fills every label from the loaded profile and builds fieldValueList. It is called only from
     * the fetch callback.
     */
    protected void initPage(ProfileBean profileBean){
        mProfileBean = profileBean;

        initRegion(profileBean);

        tvAge.setText(AppUtils.makeAge(profileBean));

        tvSexuality.setText(selectorManager.getSexuality().getData(profileBean.getSexuality()));
        // The numeric role is turned into a string key. The second argument 1 is also passed in
        // onFieldPicked, so both paths render the role label alike.
        tvRole.setText(selectorManager.getRole().getData(profileBean.getRole()+"", 1));

        // Empty values leave the layout's text in place. Height and body type also tolerate a
        // missing view.
        if( !TextUtils.isEmpty(profileBean.getHeight()) && tvHeight != null) {
            tvHeight.setText(selectorManager.getHeight().getData(profileBean.getHeight()));
        }
        if( !TextUtils.isEmpty(profileBean.getBodyType()) && tvBodyType != null) {
            tvBodyType.setText(selectorManager.getBodyType().getData(profileBean.getBodyType()));
        }
        if( !TextUtils.isEmpty(profileBean.getEthnicity()) ) {
            tvEthnicity.setText(selectorManager.getEthnicity().getData(profileBean.getEthnicity()));
        }
        if( !TextUtils.isEmpty(profileBean.getReligion()) ) {
            tvReligion.setText(selectorManager.getReligion().getData(profileBean.getReligion()));
        }
        if( !TextUtils.isEmpty(profileBean.getRelationship()) ) {
            tvRelationshipStatus.setText(selectorManager.getRelationshipStatus().getData(profileBean.getRelationship()));
        }
        if( !TextUtils.isEmpty(profileBean.getDrinking()) ) {
            tvDrinking.setText(selectorManager.getDrinking().getData(profileBean.getDrinking()));
        }
        if( !TextUtils.isEmpty(profileBean.getSmoking()) ) {
            tvSmoking.setText(selectorManager.getSmoking().getData(profileBean.getSmoking()));
        }

        // An empty filter falls back to the app's default bound from integer resources. For
        // example, an empty min with a stored max of 40 shows the default min followed by -40.
        String minAge = TextUtils.isEmpty(profileBean.getFilterMinAge()) ? ((ViewUtils.getInteger(R.integer.app_default_min_age)) + "") : profileBean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profileBean.getFilterMaxAge()) ? ((ViewUtils.getInteger(R.integer.app_default_max_age)) + "") : profileBean.getFilterMaxAge();
        tvLookingFor.setText(minAge + "-" + maxAge);

        // Values go in at the same indexes as fieldViewList. Any of them may be null or empty,
        // which showNext reads as unfilled.
        fieldValueList.add(FIELD_ORDER_HEIGHT, mProfileBean.getHeight());
        fieldValueList.add(FIELD_ORDER_BODY_TYPE, mProfileBean.getBodyType());
        fieldValueList.add(FIELD_ORDER_ETHNICITY, mProfileBean.getEthnicity());
        fieldValueList.add(FIELD_ORDER_RELIGION, mProfileBean.getReligion());
        fieldValueList.add(FIELD_ORDER_RELATIONSHIP, mProfileBean.getRelationship());
        fieldValueList.add(FIELD_ORDER_DRINKING, mProfileBean.getDrinking());
        fieldValueList.add(FIELD_ORDER_SMOKING, mProfileBean.getSmoking());
        // Placeholder for the tag count, replaced by initDetails right below.
        fieldValueList.add(FIELD_ORDER_DETAILS, "0");

        initDetails(profileBean, false);

        initAboutMe(profileBean);
    }

    protected void initAboutMe(final ProfileBean profileBean){
        if( !TextUtils.isEmpty(profileBean.getIntroduce()) ) {
            // The text is set before the watcher is attached, so loading the saved text does not
            // reveal the save button.
            tvAboutMe.setText(profileBean.getIntroduce());
        }
        tvAboutMe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the save button, even text equal to the saved one.
                // Clearing the field hides the button but keeps its space.
                btnSave.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Rebuilds mLocationBean from the profile's city, state and country fields. Each part is
     * copied only when its name is non-empty.
     */
    protected void initRegion(ProfileBean profileBean) {
        mLocationBean = new LocationBean();

        if( !TextUtils.isEmpty(profileBean.getCityName()) ) {
            mLocationBean.setCityName(profileBean.getCityName());
            // When a city name is present, its geo id must parse as a long, or parseLong throws a
            // NumberFormatException.
            mLocationBean.setCityId(Long.parseLong(profileBean.getCityGeoNameId()));
        }
        if( !TextUtils.isEmpty(profileBean.getStateName()) ) {
            mLocationBean.setRegionCode(profileBean.getStateGeoNameId());
            mLocationBean.setStateName(profileBean.getStateName());
        }
        if( !TextUtils.isEmpty(profileBean.getCountryName()) ) {
            mLocationBean.setCountryCode(profileBean.getCountryGeoNameId());
            mLocationBean.setCountryName(profileBean.getCountryName());
        }

        // The label is built from the profile itself, not from mLocationBean.
        tvRegion.setText(BasicUtils.makeRegion(profileBean));
    }

    /**
     * Collects the display entries for the stored keys of five interest categories into one tag
     * list. It also wires tag clicks to editOthers and records the tag count.
     */
    private void initDetails(ProfileBean profileBean, boolean isNext){
        // A HashSet drops entries equal in both key and value and keeps no order, so tag order can
        // differ between rebuilds.
        Set<Map.Entry<String, String>> data = new HashSet<>();
        Set<Map.Entry<String, String>> keys;
        if( !TextUtils.isEmpty(profileBean.getMusic()) ){
            keys = selectorManager.getMusic().getDataSetByKeys(profileBean.getMusic());
            if( keys != null && !keys.isEmpty() ){
                data.addAll(keys);
            }
        }
        if( !TextUtils.isEmpty(profileBean.getMovies()) ){
            keys = selectorManager.getMovies().getDataSetByKeys(profileBean.getMovies());
            if( keys != null && !keys.isEmpty() ){
                data.addAll(keys);
            }
        }
        if( !TextUtils.isEmpty(profileBean.getSports()) ){
            keys = selectorManager.getSports().getDataSetByKeys(profileBean.getSports());
            if( keys != null && !keys.isEmpty() ){
                data.addAll(keys);
            }
        }
        if( !TextUtils.isEmpty(profileBean.getFoodAndDrink()) ){
            keys = selectorManager.getFoodAndDrink().getDataSetByKeys(profileBean.getFoodAndDrink());
            if( keys != null && !keys.isEmpty() ){
                data.addAll(keys);
            }
        }
        if( !TextUtils.isEmpty(profileBean.getPersonality()) ){
            keys = selectorManager.getPersonality().getDataSetByKeys(profileBean.getPersonality());
            if( keys != null && !keys.isEmpty() ){
                data.addAll(keys);
            }
        }

        final LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // The adapter gets a list copy of the set. getView inflates one TextView per entry and
        // shows its value.
        TagAdapter<Map.Entry<String, String>> mFlowAdapter = new TagAdapter<Map.Entry<String, String>> (new ArrayList<Map.Entry<String, String>>(data)) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> data) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemProfileTag, flDetails, false);
                tv.setText(data.getValue());
                return tv;
            }
        };
        flDetails.setAdapter(mFlowAdapter);

        // Every tag opens the same editor. Returning true marks the click as handled.
        flDetails.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                editOthers();
                return true;
            }
        });

        // Skipped while fieldValueList is empty, since set on an empty list throws. For example,
        // three tags store "3", which showNext treats as filled.
        if( fieldValueList != null && !fieldValueList.isEmpty() ){
            fieldValueList.set(FIELD_ORDER_DETAILS, flDetails.getAdapter().getCount() + "");
        }

        // Both callers pass false, so no picker opens from here.
        if( isNext ) {
            showNext(FIELD_ORDER_HEIGHT);
        }
    }

    /**
     * Sends taps on each row container and on its value view to the same picker. The string ids
     * are matched against the R.id values below.
     */
    @OnClick(ids = {
            "lnlAge", "tvAge",
            "lnlRegion", "tvRegion",
            "lnlSexuality", "tvSexuality",
            "lnlRole", "tvRole",
            "lnlHeight", "tvHeight",
            "lnlBodyType", "tvBodyType",
            "lnlEthnicity", "tvEthnicity",
            "lnlReligion", "tvReligion",
            "lnlRelationshipStatus", "tvRelationshipStatus",
            "lnlDrinking", "tvDrinking",
            "lnlSmoking", "tvSmoking",
            "lnlLookingFor", "tvLookingFor",
            "lnlDetails", "flDetails"
    })
    @Override
    public void onClick(View v) {
        // Taps within the fast-click window return early. This check also applies to clicks fired
        // by showNext.
        if( ViewUtils.isFastClick()){
            return;
        }
        int id = v.getId();
        if (id == R.id.lnlAge || id == R.id.tvAge) {
            pickAge();
        } else if (id == R.id.lnlRegion || id == R.id.tvRegion) {
            pickRegion();
        } else if (id == R.id.lnlSexuality || id == R.id.tvSexuality) {
            // The current key is passed as the dialog's default key.
            pickField(R.string.label_sexuality, selectorManager.getSexuality(), mProfileBean.getSexuality());
        } else if (id == R.id.lnlRole || id == R.id.tvRole) {
            // The numeric role becomes its string key, as in initPage.
            pickField(R.string.label_role, selectorManager.getRole(), mProfileBean.getRole() + "");
        } else if (id == R.id.lnlHeight || id == R.id.tvHeight) {
            pickHeight(mProfileBean.getHeight());
        } else if (id == R.id.lnlBodyType || id == R.id.tvBodyType) {
            pickField(R.string.label_body_type, selectorManager.getBodyType(), mProfileBean.getBodyType());
        } else if (id == R.id.lnlEthnicity || id == R.id.tvEthnicity) {
            pickField(R.string.label_ethnicity, selectorManager.getEthnicity(), mProfileBean.getEthnicity());
        } else if (id == R.id.lnlReligion || id == R.id.tvReligion) {
            pickField(R.string.label_religion, selectorManager.getReligion(), mProfileBean.getReligion());
        } else if (id == R.id.lnlRelationshipStatus || id == R.id.tvRelationshipStatus) {
            pickField(R.string.label_relationship_status, selectorManager.getRelationshipStatus(), mProfileBean.getRelationship());
        } else if (id == R.id.lnlDrinking || id == R.id.tvDrinking) {
            pickField(R.string.label_drinking, selectorManager.getDrinking(), mProfileBean.getDrinking());
        } else if (id == R.id.lnlSmoking || id == R.id.tvSmoking) {
            pickField(R.string.label_smoking, selectorManager.getSmoking(), mProfileBean.getSmoking());
        } else if (id == R.id.lnlLookingFor || id == R.id.tvLookingFor) {
            pickSeeking();
        } else if (id == R.id.lnlDetails || id == R.id.flDetails) {
            editOthers();
        }
    }

    protected void pickAge(){
        // The dialog is seeded with the age text built from the profile. The result returns
        // through onAgePicked.
        AgePickDialog agePickDialog = AgePickDialog.newInstance(AppUtils.makeAge(mProfileBean));
        agePickDialog.setListener(this);
        agePickDialog.show(getSupportFragmentManager(), "AgePickDialog");
    }

    protected void pickRegion(){
        // The activity starts without a result request. The chosen location reaches this screen
        // only as an OnRegionPickedEvent handled by onRegionPicked.
        Intent intent = new Intent(mContext, RegionPickActivity.class);
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    protected void pickField(int titleRes, SelectorBase selectorBase, String defaultKey){
        // The selector's simple class name is sent as the dialog's second argument. onFieldPicked
        // compares its title against the same names, so a selector with no branch there only
        // reaches initAppOwnField.
        boolean isRole = selectorBase.getClass().getSimpleName().equals(SelectorManager.MustacheRole.class.getSimpleName());
        FieldPickDialog pickerDialog = FieldPickDialog.newInstance(ViewUtils.getString(titleRes), selectorBase.getClass().getSimpleName(), defaultKey, isRole);
        pickerDialog.setListener(this);
        pickerDialog.show(getSupportFragmentManager(), "FieldPickDialog");
    }

    protected void pickHeight(String height){
        HeightPickDialog pickHeight = HeightPickDialog.newInstance(height);
        pickHeight.setListener(this);
        pickHeight.show(getSupportFragmentManager(), "HeightPickDialog");
    }

    /**
     * Builds a trimmed copy holding only the id and the five interest fields, then opens the
     * routed interest editor with it. This screen refreshes its tags only when a
     * ProfilesUpdateEvent arrives.
     */
    private void editOthers() {
        ProfileBean profileBean = new ProfileBean();
        profileBean.setId(mProfileBean.getId());
        profileBean.setMusic(mProfileBean.getMusic());
        profileBean.setMovies(mProfileBean.getMovies());
        profileBean.setSports(mProfileBean.getSports());
        profileBean.setFoodAndDrink(mProfileBean.getFoodAndDrink());
        profileBean.setPersonality(mProfileBean.getPersonality());

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_profile_bean", profileBean);

        RouteX.getInstance().make(mContext).build("EditProfileOthersActivity").with(bundle).navigation();
    }

    /**
     * Builds the region label and the update params from mLocationBean. It does nothing without a
     * location or a country code.
     */
    protected void onGotAddress(boolean isUpdateCity){
        if (mLocationBean == null) {
            return;
        }
        if ( TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            return;
        }

        String regionPure = "";
        Map<String, Object> params = new HashMap<>();
        // The city is used only for a positive id, so an id of 0 or less leaves it out of both the
        // label and the params.
        if (mLocationBean.getCityId() > 0) {
            regionPure = mLocationBean.getCityName();
            params.put("city_geo_name_id", mLocationBean.getCityId());
            params.put("city_name", mLocationBean.getCityName());
        }

        // The state is gated by its region code, not its name. Its name is appended after the city
        // with a comma.
        if(!TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            if (TextUtils.isEmpty(regionPure)) {
                regionPure = mLocationBean.getStateName();
            } else {
                regionPure += ", " + mLocationBean.getStateName();
            }
            params.put("state_geo_name_id", mLocationBean.getRegionCode());
            params.put("state_name", mLocationBean.getStateName());
        }

        // For example, city A, state B and country C give "A, B, C". With no city and no region
        // code, the label is just "C".
        String regionWithTagPure = regionPure;
        if (TextUtils.isEmpty(regionWithTagPure)) {
            regionWithTagPure = mLocationBean.getCountryName();
        } else {
            regionWithTagPure += ", " + mLocationBean.getCountryName();
        }
        // The label changes before the server answers and is not reverted if the update fails.
        tvRegion.setText(regionWithTagPure);

        // The country params are always sent, since a country code was required above.
        params.put("country_geo_name_id", mLocationBean.getCountryCode());
        params.put("country_name", mLocationBean.getCountryName());

        httpUpdateProfiles(params);
    }

    @Override
    public void onAgePicked(int age) {
        // Shown at once. The request below persists the value.
        tvAge.setText(age + "");

        Map<String, Object> params = new HashMap<>();
        params.put("age", age );
        httpUpdateProfiles(params);
    }

    /**
     * The title is the selector class name sent by pickField. Sexuality and role only update their
     * label and params. The six ordered fields also record the key and call showNext from the next
     * index.
     */
    @Override
    public void onFieldPicked(String title, String key) {
        Map<String, Object> params = new HashMap<>();

        if( title.equals(SelectorManager.MustacheSexuality.class.getSimpleName()) ){
            tvSexuality.setText(selectorManager.getSexuality().getData(key));
            params.put("sexuality", key);
        }else if( title.equals(SelectorManager.MustacheRole.class.getSimpleName()) ){
            tvRole.setText(selectorManager.getRole().getData(key, 1));
            params.put("role", key);
        }else if( title.equals(SelectorManager.MustacheBodyType.class.getSimpleName()) ){
            if( fieldValueList != null && !fieldValueList.isEmpty() ) {
                fieldValueList.set(FIELD_ORDER_BODY_TYPE, key);
            }
            // showNext posts its click with a 500 ms delay, so the label below is set before the
            // next picker opens.
            showNext(FIELD_ORDER_ETHNICITY);
            tvBodyType.setText(selectorManager.getBodyType().getData(key));
            params.put("body_type", key);
        }else if( title.equals(SelectorManager.MustacheEthnicity.class.getSimpleName()) ){
            if( fieldValueList != null && !fieldValueList.isEmpty() ) {
                fieldValueList.set(FIELD_ORDER_ETHNICITY, key);
            }
            showNext(FIELD_ORDER_RELIGION);
            tvEthnicity.setText(selectorManager.getEthnicity().getData(key));
            params.put("ethnicity", key);
        }else if( title.equals(SelectorManager.MustacheReligion.class.getSimpleName()) ){
            if( fieldValueList != null && !fieldValueList.isEmpty() ) {
                fieldValueList.set(FIELD_ORDER_RELIGION, key);
            }
            showNext(FIELD_ORDER_RELATIONSHIP);
            tvReligion.setText(selectorManager.getReligion().getData(key));
            params.put("religion", key);
        }else if( title.equals(SelectorManager.MustacheRelationshipStatus.class.getSimpleName()) ){
            if( fieldValueList != null && !fieldValueList.isEmpty() ) {
                fieldValueList.set(FIELD_ORDER_RELATIONSHIP, key);
            }
            showNext(FIELD_ORDER_DRINKING);
            tvRelationshipStatus.setText(selectorManager.getRelationshipStatus().getData(key));
            params.put("relationship", key);
        }else if( title.equals(SelectorManager.MustacheDrinking.class.getSimpleName()) ){
            if( fieldValueList != null && !fieldValueList.isEmpty() ) {
                fieldValueList.set(FIELD_ORDER_DRINKING, key);
            }
            showNext(FIELD_ORDER_SMOKING);
            tvDrinking.setText(selectorManager.getDrinking().getData(key));
            params.put("drinking", key);
        }else if( title.equals(SelectorManager.MustacheSmoking.class.getSimpleName()) ){
            if( fieldValueList != null && !fieldValueList.isEmpty() ) {
                fieldValueList.set(FIELD_ORDER_SMOKING, key);
            }
            showNext(FIELD_ORDER_DETAILS);
            tvSmoking.setText(selectorManager.getSmoking().getData(key));
            params.put("smoking", key);
        }
        // Subclasses may add params for their own fields here. A title that matches no branch and
        // gets no additions still sends an empty update.
        initAppOwnField(title, key, params);
        httpUpdateProfiles(params);
    }

    /**
     * Empty hook for subclasses, called with the params map before it is sent.
     */
    protected void initAppOwnField(String title, String key, Map<String, Object> params){

    }

    @Override
    public void onPicked(final String height) {
        // An empty height is ignored, with no label change, no slot update and no request.
        if( !TextUtils.isEmpty(height) ){
            if( fieldValueList != null && !fieldValueList.isEmpty() ) {
                fieldValueList.set(FIELD_ORDER_HEIGHT, height);
            }
            // Height is index 0, so the walk continues at body type.
            showNext(FIELD_ORDER_BODY_TYPE);
            tvHeight.setText(selectorManager.getHeight().getData(height));

            Map<String, Object> params = new HashMap<>();
            params.put("height", height);
            httpUpdateProfiles(params);
        }
    }

    /**
     * Parallel to fieldValueList by FIELD_ORDER index. It is filled in initUI.
     */
    private List<View> fieldViewList = new ArrayList<>();
    /**
     * Current key per ordered field, with the details slot holding the tag count. It stays empty
     * until initPage runs.
     */
    private List<String> fieldValueList = new ArrayList<>();

    // Opens the picker of the first field from the given order on that still has no value
    protected void showNext(int order){
        View view = null;
        String key;
        for(int index = order; index < fieldValueList.size(); index++) {
            key = fieldValueList.get(index);
            // A slot counts as unfilled when its key is null, empty, "0" or "-1". For example,
            // after body type is picked, showNext(2) with ethnicity "5" and religion empty stops
            // at religion and clicks tvReligion.
            if( !TextUtils.isEmpty(key) && !"0".equals(key) && !"-1".equals(key) ){
                continue;
            }
            view = fieldViewList.get(index);
            break;
        }
        // If every slot from the given order on is filled, nothing opens.
        if( view != null ) {
            final View nextView = view;
            // The Handler binds to the calling thread's looper. performClick routes through
            // onClick, so the matching picker opens, and for the details slot it calls editOthers.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextView.performClick();
                }
            }, 500);
        }
    }

    /**
     * The looking-for range is picked in a dialog and sent as both filter bounds in one request.
     */
    protected void pickSeeking(){
        LookingForDialog lookingForDialog = new LookingForDialog();
        lookingForDialog.setListener(new LookingForDialog.OnAgePickedListener() {
            @Override
            public void onAgePicked(Number min, Number max) {
                tvLookingFor.setText(min + " - " + max);

                Map<String, Object> params = new HashMap<>();
                params.put("filter_min_age", min);
                params.put("filter_max_age", max);

                httpUpdateProfiles(params);
            }
        });
        lookingForDialog.show(getSupportFragmentManager(), "LookingForDialog");
    }

    @OnClick(ids = "btnSave")
    public void onSaveClick(View view) {
        if( ViewUtils.isFastClick()){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("introduce", tvAboutMe.getText().toString());
        httpUpdateProfiles(params);
    }

    /**
     * Empty hook called after a successful update has been written to the cache, before
     * ProfilesUpdateEvent is posted.
     */
    protected void onUpdateSuccessful(Map<String, Object> params){

    }

    /**
     * Sends only the given fields. Callers have already changed their labels, and a failed request
     * shows a toast without restoring them.
     */
    public void httpUpdateProfiles(final Map<String, Object> params){
        RestClient.updateProfiles(params).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // Every sent value is written to the profile cache and to mProfileBean as a
                // string. A null value would throw here. The "introduce" value is the text as it
                // was when the save was tapped.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    BaseApp.getInstance().cacheMyProfile(entry.getKey(), entry.getValue().toString());

                    if( mProfileBean != null ) {
                        mProfileBean.update(entry.getKey(), entry.getValue().toString());
                    }
                }
                // The save UI is reset only when the editor still holds the sent text. If the user
                // kept typing during the request, the button stays.
                if( params.containsKey("introduce") && tvAboutMe.getText().toString().equals(params.get("introduce")) ) {
                    btnSave.setVisibility(View.GONE);
                    tvAboutMe.clearFocus();
                    ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                }
                onUpdateSuccessful(params);

                // This activity is registered on the bus too, so it receives its own event and
                // rebuilds its tags from the cache.
                BusProvider.getInstance().post(new ProfilesUpdateEvent());
            }

            @Override
            public void onError(BaseRes res) {
                // A response whose code equals REQUIRED_SUCCESSFUL shows no toast.
                if( OKHttpCallBack.REQUIRED_SUCCESSFUL != res.getCode() ){
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Takes a picked location from the bus, replaces mLocationBean and sends the region update.
     */
    @Subscribe
    public void onRegionPicked(@NotNull OnRegionPickedEvent event) {
        if( event != null && event.locationBean != null ){
            mLocationBean = event.locationBean;

            onGotAddress(false);
        }
    }

    /**
     * Replaces mProfileBean with the cached profile and rebuilds only the interest tags and their
     * count. The other labels keep their text.
     */
    @Subscribe
    public void onProfilesUpdateEvent(@NotNull ProfilesUpdateEvent event) {
        mProfileBean = BaseApp.getInstance().getMyProfile();
        initDetails(mProfileBean, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and printed, so destroy still completes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
