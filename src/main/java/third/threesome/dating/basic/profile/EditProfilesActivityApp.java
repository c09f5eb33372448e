/*
 * Shows a user's profile fields for editing and sends changes to the server. initPage copies each
 * non-empty value from a ProfileBean into the matching selector of the SelectorManager instance
 * and shows that selector's text. Tapping a row or its text view opens an editor for that field.
 * Most rows go through BasicUtils.modifyField, which gets the selector, a label, the TextView and
 * the server field name, while birthday, region, height and age range use their own pickers.
 * Birthday and age-range results are shown at once and sent through httpUpdateProfiles as a map
 * from server field names to values. initPage must set mProfileBean before any click or
 * initLookingFor runs, since both read it directly.
 */
package third.threesome.dating.basic.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.profiles.EditProfilesActivity;
import com.ixrovio.dating.basic.profiles.dialog.LookingForDialog;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import third.threesome.dating.R;
import third.threesome.dating.RegionPickActivityApp;
import third.threesome.dating.dialog.DatePickerDialog;

@Layout(layout = "activity_edit_profiles")
public class EditProfilesActivityApp extends EditProfilesActivity implements DatePickerDialog.OnDatePickedListener{
    @Override
    protected void showNext(int value) {
    }

    /**
     * Bound from activity_edit_profiles. tvHeight, tvBodyType, tvRelationshipStatus and tvRegion
     * are not declared here and are inherited from EditProfilesActivity.
     */
    @BindView private TextView tvEthnicity;
    @BindView private TextView tvEducation;
    @BindView private TextView tvIncome;
    @BindView private TextView tvSmoking;
    @BindView private TextView tvDrinking;
    @BindView private TextView tvSeeking;
    @BindView private TextView tvAgeRange;
    @BindView private TextView tvBirthday;
    @BindView private TextView tvReligion;

    /**
     * initPage writes the selected key of this manager's selectors, and getData is read after each
     * write so the shown text follows that key.
     */
    private SelectorManager selectorManager = SelectorManager.getInstance();

    @Override
    protected void initUI(Bundle bundle) {
        super.initUI(bundle);
    }

    @Override
    protected void initPage(ProfileBean bean) {
        // Stored first because initLookingFor, which runs below, reads mProfileBean rather than
        // the parameter.
        mProfileBean = bean;

        // TextUtils.isEmpty treats null as empty, so a missing field leaves both the selector and
        // the layout's text unchanged. The same rule holds for every field below.
        if (!TextUtils.isEmpty(bean.getReligion())) {
            selectorManager.getReligion().selected = bean.getReligion();
            tvReligion.setText(selectorManager.getReligion().getData());
        }

        if (!TextUtils.isEmpty(bean.getBirthday())) {
            // Birthday is shown as the raw string, without a selector.
            tvBirthday.setText(bean.getBirthday());
        }
        initRegion(bean);
        initLookingFor();

        if (!TextUtils.isEmpty(bean.getHeight())) {
            selectorManager.getHeight().selected = bean.getHeight();
            tvHeight.setText(selectorManager.getHeight().getData());
        }

        if (!TextUtils.isEmpty(bean.getBodyType())) {
            selectorManager.getBodyType().selected = bean.getBodyType();
            tvBodyType.setText(selectorManager.getBodyType().getData());
        }

        if (!TextUtils.isEmpty(bean.getEducation())) {
            selectorManager.getEducation().selected = bean.getEducation();
            tvEducation.setText(selectorManager.getEducation().getData());
        }

        if (!TextUtils.isEmpty(bean.getEthnicity())) {
            selectorManager.getEthnicity().selected = bean.getEthnicity();
            tvEthnicity.setText(selectorManager.getEthnicity().getData());
        }

        if (!TextUtils.isEmpty(bean.getRelationship())) {
            selectorManager.getRelationshipStatus().selected = bean.getRelationship();
            tvRelationshipStatus.setText(selectorManager.getRelationshipStatus().getData());
        }

        if (!TextUtils.isEmpty(bean.getIncome())) {
            selectorManager.getIncome().selected = bean.getIncome();
            tvIncome.setText(selectorManager.getIncome().getData());
        }

        if (!TextUtils.isEmpty(bean.getSmoking())) {
            selectorManager.getSmoking().selected = bean.getSmoking();
            tvSmoking.setText(selectorManager.getSmoking().getData());
        }

        if (!TextUtils.isEmpty(bean.getDrinking())) {
            selectorManager.getDrinking().selected = bean.getDrinking();
            tvDrinking.setText(selectorManager.getDrinking().getData());
        }
        initAboutMe(bean);
    }

    private void initLookingFor () {
        // An empty filter gender falls back to the selector's totalKey, so the seeking text is
        // never left unset.
        String key = TextUtils.isEmpty(mProfileBean.getFilterGender()) ? selectorManager.getMatchGender().totalKey :
                mProfileBean.getFilterGender();
        selectorManager.getMatchGender().selected = key;

        String data = selectorManager.getMatchGender().getData(1);
        tvSeeking.setText(data);

        // Missing bounds fall back to integer resources. For example, with an empty max age, a
        // stored min age of "25" and a resource default of 50, the text reads "25-50", joined by a
        // bare hyphen.
        String min_age = TextUtils.isEmpty(mProfileBean.getFilterMinAge()) ? "" + ViewUtils.getInteger(
                R.integer.app_default_min_age) : mProfileBean.getFilterMinAge();
        String max_age = TextUtils.isEmpty(mProfileBean.getFilterMaxAge()) ? "" + ViewUtils.getInteger(
                R.integer.app_default_max_age) : mProfileBean.getFilterMaxAge();
        tvAgeRange.setText(min_age + "-" + max_age);
    }

    @Override
    @OnClick(ids = {
            "lnlReligion", "tvReligion", "lnlBirthday", "tvBirthday", "lnlRegion",
            "tvRegion", "lnlHeight", "tvHeight", "lnlBodyType", "tvBodyType",
            "lytEducation", "tvEducation", "lnlEthnicity", "tvEthnicity",
            "lnlRelationshipStatus", "tvRelationshipStatus", "lytIncome", "tvIncome",
            "lytSmoking", "tvSmoking", "lytDrinking", "tvDrinking", "lytSeeking",
            "tvSeeking", "lytAgeRange", "tvAgeRange"
    })
    public void onClick(View view) {
        // Fast repeated taps are dropped before any editor opens.
        if (ViewUtils.isFastClick()) {
            return;
        }

        // Each row container and its text view share a case, so tapping either one opens the same
        // editor.
        switch (view.getId()) {
            case R.id.lnlReligion:
            case R.id.tvReligion:
                // The boolean argument is false for every field except filter_gender. The last two
                // arguments name the server field and pass the bean being edited.
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getReligion(), R.string.label_religion,
                        false, tvReligion, "religion", mProfileBean);
                break;
            case R.id.lnlBirthday:
            case R.id.tvBirthday:
                pickBirthday();
                break;
            case R.id.lnlRegion:
            case R.id.tvRegion:
                pickRegion();
                break;
            case R.id.lnlHeight:
            case R.id.tvHeight:
                // Height uses the inherited picker, seeded with the bean's current height string.
                pickHeight(mProfileBean.getHeight());
                break;
            case R.id.lnlBodyType:
            case R.id.tvBodyType:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getBodyType(), R.string.label_body_type,
                        false, tvBodyType, "body_type", mProfileBean);
                break;
            case R.id.lytEducation:
            case R.id.tvEducation:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getEducation(), R.string.label_education,
                        false, tvEducation, "education", mProfileBean);
                break;
            case R.id.lnlEthnicity:
            case R.id.tvEthnicity:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getEthnicity(), R.string.label_ethnicity,
                        false, tvEthnicity, "ethnicity", mProfileBean);
                break;
            case R.id.lnlRelationshipStatus:
            case R.id.tvRelationshipStatus:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getRelationshipStatus(),
                        R.string.label_relationship_status, false, tvRelationshipStatus, "relationship", mProfileBean);
                break;
            case R.id.lytIncome:
            case R.id.tvIncome:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getIncome(), R.string.label_annual_income,
                        false, tvIncome, "income", mProfileBean);
                break;
            case R.id.lytSmoking:
            case R.id.tvSmoking:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getSmoking(), R.string.label_smoking, false, tvSmoking, "smoking", mProfileBean);
                break;
            case R.id.lytDrinking:
            case R.id.tvDrinking:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getDrinking(), R.string.label_drinking, false, tvDrinking, "drinking", mProfileBean);
                break;
            case R.id.lytSeeking:
            case R.id.tvSeeking:
                // The only modifyField call that passes true.
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getMatchGender(), R.string.label_gender, true, tvSeeking, "filter_gender", mProfileBean);
                break;
            case R.id.lytAgeRange:
            case R.id.tvAgeRange:
                pickSeeking();
                break;
        }
    }

    private void pickBirthday () {
        // Seeded with the stored birthday. The result returns through onDatePicked because this
        // activity registers itself as the listener.
        DatePickerDialog dialog = DatePickerDialog.newInstance(mProfileBean.getBirthday());
        dialog.setDatePickedListener(this);
        dialog.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    @Override
    protected void pickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivityApp.class);
        // Started without asking for a result, so the chosen region comes back through the
        // onRegionPicked bus handler.
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    /**
     * value is not used: only the date string is shown and sent under "birthday".
     */
    @Override
    public void onDatePicked(String date, int value) {
        tvBirthday.setText(date);

        Map<String, Object> map = new HashMap<>();
        map.put("birthday", date);
        httpUpdateProfiles(map);
    }

    @Override
    protected void pickSeeking () {
        LookingForDialog dialog = LookingForDialog.newInstanse(R.string.label_age_range);
        // Both bounds are shown as "min - max" with spaces and sent in one update map, so the
        // server gets them in a single request.
        dialog.setListener(new LookingForDialog.OnAgePickedListener() {
            @Override
            public void onAgePicked(Number minAge, Number maxAge) {
                tvAgeRange.setText(minAge + " - " + maxAge);

                Map<String, Object> map = new HashMap<>();
                map.put("filter_min_age", minAge);
                map.put("filter_max_age", maxAge);
                httpUpdateProfiles(map);
            }
        });
        dialog.show(getSupportFragmentManager(), "LookingForDialog");
    }

    /**
     * Only forwards the bus event to EditProfilesActivity's handler.
     */
    @Override
    @Subscribe
    public void onRegionPicked (@NotNull OnRegionPickedEvent event) {
        super.onRegionPicked(event);
    }
}
