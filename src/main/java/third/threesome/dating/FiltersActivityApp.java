/*
 * Filter screen built on FilterActivity: the constructor-time extras decide whether the advanced
 * bottom section shows, then initUI fills gender, age, distance, region, religion, body type and
 * height from the profile and mFilterBean. Tapping a field opens a selector dialog through
 * pickField, whose listener writes both the TextView and the matching selected* field. Religion
 * and body type are gold-only, so non-gold users are routed to PaymentActivity instead. Region
 * picking opens RegionPickActivityApp, and region changes arrive through the bus subscription
 * registered in initUI. setUniqueField copies religion and church attendance into mFilterBean.
 */
package third.threesome.dating;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.browse.FilterActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Layout(layout = "activity_browse_filter")
public class FiltersActivityApp extends FilterActivity {

    @BindView
    private ViewGroup mBottomLayout;

    @BindView
    private TextView tvGender, tvReligion, tvChurchRaised, tvBodyType;

    /**
     * -1 means no religion chosen; initReligion loads a stored value and the picker's clear resets
     * it to -1.
     */
    private int selectedReligion = -1;

    private int selectedChurchAttendance = -1;

    /**
     * Defaults to true when the extra is absent; initUI uses it to show or hide mBottomLayout.
     */
    private boolean isShowAdvance = true;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        // Without extras the default true is kept, so the advanced section is shown.
        if (intent != null && intent.getExtras() != null) {
            isShowAdvance = intent.getExtras().getBoolean("extra_is_show_advance", true);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        // Without a profile nothing is set up: no loading dialog is created and the bus is not
        // registered.
        if (profileBean == null) {
            return;
        }
        mLayoutInflater = LayoutInflater.from(mContext);

        mBottomLayout.setVisibility(isShowAdvance ? View.VISIBLE : View.GONE);
        initFilterGender(profileBean);
        initAgeRange(profileBean);
        initDistance(profileBean);
        initRegion(profileBean);
        initReligion();

        // Restored only when a body type was stored (0 or more); e.g. 2 becomes the selector key
        // "2", and getData(1) gives the text shown.
        if (mFilterBean.getBodyType() > -1) {
            selectedBodyType = mFilterBean.getBodyType();
            selectorManager.getBodyType().selected = mFilterBean.getBodyType() + "";
            tvBodyType.setText(selectorManager.getBodyType().getData(1));
        }

        initHeightRange();

        loadingDialog = new CustomProgressDialog(mContext);
        // Cancelling the progress dialog puts distance back to the stored index and reverts to
        // lastLocationType.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消位置更新
                cleanDistance(mFilterBean.getDistanceIndex());
                selectedLocationType(lastLocationType, false);
            }
        });
        // The check keeps a repeated initUI from registering the same instance twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    protected void initFilterGender(ProfileBean profileBean) {
        // An empty stored filter gender falls back to AppUtils.getMatchGender of the user's own
        // gender; otherwise the stored key is used as is.
        selectedGender = TextUtils.isEmpty(profileBean.getFilterGender()) ?
                AppUtils.getMatchGender(profileBean.getGender()) : profileBean.getFilterGender();
        selectorManager.getMatchGender().selected = selectedGender;
        tvGender.setText(selectorManager.getMatchGender().getData(1));
    }


    private void initReligion() {
        // Same pattern as body type: only a stored value above -1 fills the field.
        if (mFilterBean.getReligion() > -1) {
            selectedReligion = mFilterBean.getReligion();
            selectorManager.getReligion().selected = mFilterBean.getReligion() + "";
            tvReligion.setText(selectorManager.getReligion().getData(1));
        }
    }

    @Override
    public void doPickRegion() {
        // Started without requesting a result; region changes come back through the @Subscribe
        // onRegionPicked handler.
        Intent intent = new Intent(mContext, RegionPickActivityApp.class);
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    @OnClick(ids = "tvGender")
    public void onGendClick(View view) {
        if(ViewUtils.isFastClick()){
            return;
        }
        // Unlike religion and body type, gender is not gated on gold membership.
        pickField(SelectorManager.getInstance().getMatchGender(), R.string.label_pick_gender);
    }

    @OnClick(ids = {"tvReligion", "tvBodyType"})
    public void onFieldClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Non-gold users get the payment page and no picker dialog opens.
        if (!AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold())) {
            RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            return;
        }

        int id = view.getId();
        if (id == R.id.tvReligion) {
            pickField(SelectorManager.getInstance().getReligion(), R.string.label_religion);
        } else if (id == R.id.tvBodyType) {
            pickField(SelectorManager.getInstance().getBodyType(), R.string.label_body_type);
        }
    }

    /**
     * The one listener serves all three selectors and checks the selector's type to decide which
     * TextView and field to update. For example, picking number 3 on the religion selector sets
     * selected to "3", shows getData(1) in tvReligion and sets selectedReligion to 3. Gender keeps
     * the number as a string, and religion and body type keep it as an int.
     */
    private void pickField(SelectorBase selector, int strRes) {
        selector.showDataPickDialog(getSupportFragmentManager(), strRes, true, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> result, String key, String data, int number) {
                selector.selected = number + "";
                String value = selector.getData(1);
                if (selector instanceof SelectorManager.MustacheMatchGender) {//性别
                    tvGender.setText(value);
                    selectedGender = number + "";
                } else if (selector instanceof SelectorManager.MustacheReligion) {//宗教
                    tvReligion.setText(value);
                    selectedReligion = number;
                } else if (selector instanceof SelectorManager.MustacheBodyType) {//体型
                    tvBodyType.setText(value);
                    selectedBodyType = number;
                }
            }

            @Override
            public void clear() {
                // Clearing restores the "not set" values, "" for gender and -1 for religion and
                // body type, matching the > -1 checks in initUI.
                selector.selected = "";
                if (selector instanceof SelectorManager.MustacheMatchGender) {//性别
                    tvGender.setText("");
                    selectedGender = "";
                } else if (selector instanceof SelectorManager.MustacheReligion) {//宗教
                    tvReligion.setText("");
                    selectedReligion = -1;
                } else if (selector instanceof SelectorManager.MustacheBodyType) {//体型
                    tvBodyType.setText("");
                    selectedBodyType = -1;
                }
            }

            @Override
            public void back() {

            }
        });
    }

    @Override
    protected void setUniqueField() {
        // Each value is written only when it differs from what mFilterBean already holds.
        if (selectedReligion != mFilterBean.getReligion()) {
            mFilterBean.setReligion(selectedReligion);
        }

        if (selectedChurchAttendance != mFilterBean.getChurchAttendance()) {
            mFilterBean.setChurchAttendance(selectedChurchAttendance);
        }
    }

    @Override
    @Subscribe
    public void onRegionPicked(@NotNull OnRegionPickedEvent event) {
        super.onRegionPicked(event);
    }
}
