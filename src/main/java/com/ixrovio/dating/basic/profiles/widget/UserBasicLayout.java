/*
 * Fills an inflated profile card from a ProfileBean. fillData turns each stored key into display
 * text through the shared SelectorManager, shows a row when its value is set and hides it when
 * empty, builds the age range line, and rebuilds the interest tags through initDetails. The
 * constructor must resolve resource ids, inflate the layout and bind the child views, in that
 * order, before fillData is called. Each call overwrites the previous profile's text, visibility
 * and tags, so one view can be reused for another profile.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 *
 * 用来显示user基本信息的layout
 */

public class UserBasicLayout extends FrameLayout {
    /**
     * Resource ids filled by RInject in the constructor: the layout inflated into this frame and
     * the layout of one interest tag. Both hold the int default 0 until that injection runs.
     */
    @BindRes
    private int layoutUserBasicInfo, itemProfileTag;

    @BindView
    protected ViewGroup lnlHeight;
    @BindView
    protected ViewGroup lnlBodyType;
    @BindView
    protected ViewGroup lnlEthnicity;
    @BindView
    protected ViewGroup lnlReligion;
    @BindView
    private ViewGroup lnlRelationshipStatus;
    @BindView
    protected ViewGroup lnlDrinking;
    @BindView
    protected ViewGroup lnlSmoking;
    @BindView
    private TagFlowLayout flDetails;
    @BindView
    protected ViewGroup lnlAboutMe;

    /**
     * tvLookingFor and tvSexuality have no row container, so fillData never hides them.
     */
    @BindView
    protected TextView tvLookingFor;
    @BindView
    private TextView tvSexuality;
    @BindView
    protected TextView tvHeight;
    @BindView
    protected TextView tvBodyType;
    @BindView
    protected TextView tvEthnicity;
    @BindView
    protected TextView tvReligion;
    @BindView
    private TextView tvRelationshipStatus;
    @BindView
    protected TextView tvDrinking;
    @BindView
    protected TextView tvSmoking;
    @BindView
    protected TextView tvAboutMe;

    /**
     * Shared singleton that maps a profile's stored option keys to display text; the same instance
     * serves every lookup in this class.
     */
    protected SelectorManager mSelectorManager = SelectorManager.getInstance();
    private Context mContext;

    public UserBasicLayout(@NonNull Context context) {
        this(context, null, -1);
    }

    public UserBasicLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserBasicLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Must come before inflation, because layoutUserBasicInfo is only set by this @BindRes
        // injection.
        RInject.getInstance().inject(this);
        LayoutInflater.from(context).inflate(layoutUserBasicInfo, this);
        // Binds the @BindView fields after the children exist; fillData relies on these fields
        // being bound.
        XInject.getInstance().inject(this, this);
    }

    /**
     * 显示指定用户的数据信息
     */
    public void fillData(ProfileBean profileBean) {
        // Sexuality is set on every call with no emptiness check, so its line is never hidden.
        tvSexuality.setText(mSelectorManager.getSexuality().getData(profileBean.getSexuality()));

        // An empty value hides the whole row, and a set value shows it again, so each row
        // follows the latest profile.
        if(!TextUtils.isEmpty(profileBean.getHeight())){
            lnlHeight.setVisibility(VISIBLE);
            tvHeight.setText(mSelectorManager.getHeight().getData(profileBean.getHeight()));

        }else{

            lnlHeight.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(profileBean.getBodyType())){
            lnlBodyType.setVisibility(VISIBLE);
            tvBodyType.setText(mSelectorManager.getBodyType().getData(profileBean.getBodyType()));

        }else{

            lnlBodyType.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(profileBean.getEthnicity())){
            lnlEthnicity.setVisibility(VISIBLE);
            tvEthnicity.setText(mSelectorManager.getEthnicity().getData(profileBean.getEthnicity()));

        }else{

            lnlEthnicity.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(profileBean.getReligion())){
            lnlReligion.setVisibility(VISIBLE);
            tvReligion.setText(mSelectorManager.getReligion().getData(profileBean.getReligion()));

        }else{

            lnlReligion.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(profileBean.getRelationship())){
            lnlRelationshipStatus.setVisibility(VISIBLE);
            tvRelationshipStatus.setText(mSelectorManager.getRelationshipStatus().getData(profileBean.getRelationship()));

        }else{

            lnlRelationshipStatus.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(profileBean.getDrinking())){
            lnlDrinking.setVisibility(VISIBLE);
            tvDrinking.setText(mSelectorManager.getDrinking().getData(profileBean.getDrinking()));

        }else{

            lnlDrinking.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(profileBean.getSmoking())){
            lnlSmoking.setVisibility(VISIBLE);
            tvSmoking.setText(mSelectorManager.getSmoking().getData(profileBean.getSmoking()));

        }else{

            lnlSmoking.setVisibility(GONE);
        }


        // A missing age bound falls back to the app's default integer resource. Example: min "25"
        // and max "35" give "25-35"; min "25" with an empty max gives "25-" followed by the
        // default maximum.
        String minAge = TextUtils.isEmpty(profileBean.getFilterMinAge()) ?
                "" + ViewUtils.getInteger(R.integer.app_default_min_age) : profileBean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profileBean.getFilterMaxAge()) ?
                "" + ViewUtils.getInteger(R.integer.app_default_max_age) : profileBean.getFilterMaxAge();

        tvLookingFor.setText(minAge + "-" + maxAge);

        // Runs on every call, so the previous profile's tags are replaced even when the new
        // profile has none.
        initDetails(profileBean);

        // Like the rows above, About me is shown or hidden on every call, so it follows the
        // latest profile.
        if(!TextUtils.isEmpty(profileBean.getIntroduce())){

            lnlAboutMe.setVisibility(VISIBLE);
            tvAboutMe.setText(ViewUtils.getString(R.string.label_about_me_colon)
                    + "  " + profileBean.getIntroduce());


        }else{

            lnlAboutMe.setVisibility(GONE);
        }

    }


    /**
     * Gathers the display entries of five interest categories into one set and gives them to
     * flDetails as tags. Each category string is resolved to key/value entries by its own
     * selector; a category that is empty, or that resolves to null or no entries, adds nothing.
     * Because entries pass through a HashSet, an entry equal to one already collected appears
     * once, and the tag order follows the set's iteration rather than the category order.
     */
    private void initDetails(ProfileBean profileBean) {
        Set<Map.Entry<String, String>> filterDetailsSet = new HashSet<>();
        if (!TextUtils.isEmpty(profileBean.getMusic())) {
            Set<Map.Entry<String, String>> musicSet = mSelectorManager.getMusic().getDataSetByKeys(profileBean.getMusic());
            if (null != musicSet && !musicSet.isEmpty()) {
                filterDetailsSet.addAll(musicSet);
            }
        }

        if (!TextUtils.isEmpty(profileBean.getMovies())) {
            Set<Map.Entry<String, String>> movieSet = mSelectorManager.getMovies().getDataSetByKeys(profileBean.getMovies());
            if (null != movieSet && !movieSet.isEmpty()) {
                filterDetailsSet.addAll(movieSet);
            }
        }

        if (!TextUtils.isEmpty(profileBean.getSports())) {
            Set<Map.Entry<String, String>> sportSet = mSelectorManager.getSports().getDataSetByKeys(profileBean.getSports());
            if (null != sportSet && !sportSet.isEmpty()) {
                filterDetailsSet.addAll(sportSet);
            }
        }

        if (!TextUtils.isEmpty(profileBean.getFoodAndDrink())) {
            Set<Map.Entry<String, String>> foodSet = mSelectorManager.getFoodAndDrink().getDataSetByKeys(profileBean.getFoodAndDrink());
            if (null != foodSet && !foodSet.isEmpty()) {
                filterDetailsSet.addAll(foodSet);
            }
        }

        if (!TextUtils.isEmpty(profileBean.getPersonality())) {
            Set<Map.Entry<String, String>> personalitySet = mSelectorManager.getPersonality().getDataSetByKeys(profileBean.getPersonality());
            if (null != personalitySet && !personalitySet.isEmpty()) {
                filterDetailsSet.addAll(personalitySet);
            }
        }

        final LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // The set is copied to a list because the adapter addresses tags by position. Each tag is
        // inflated with flDetails as parent but not attached, and shows the entry's value, not its
        // key.
        final TagAdapter adapter = new TagAdapter<Map.Entry<String, String>>(new ArrayList<>(filterDetailsSet)) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> selectData) {
                TextView tv = (TextView) mLayoutInflater.inflate(itemProfileTag, flDetails, false);
                tv.setText(selectData.getValue());
                return tv;
            }
        };

        // A new adapter replaces the old one on each call, so tags do not pile up across fillData
        // calls; an empty set leaves no tags.
        flDetails.setAdapter(adapter);
    }
}
