/*
 * Renders a dating profile as a details card. The constructor inflates layout_profile_details and
 * prepares four badge icons. fillField copies a ProfileBean into the bound views, and onClick
 * sends the edit and moments buttons to other screens. fillField stores the bean in mProfileBean,
 * which onClick reads later, so taps before the first non-null fillField do nothing. Each optional
 * attribute row is hidden when its value is empty, and each section heading shows only when at
 * least one of its rows is shown.
 */
package third.threesome.dating.basic.profile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import third.threesome.dating.R;

public class ProfileDetailsLayout extends FrameLayout {

    /**
     * Shared singleton that turns stored attribute keys (gender, height, body type and so on) into
     * display text through getData.
     */
    private SelectorManager selectorManager = SelectorManager.getInstance();
    private Context mContext;

    @BindView
    private ViewGroup lytSlot;
    @BindView
    private TextView tvUsername;
    @BindView
    private TextView tvAge;
    @BindView
    private TextView tvGender;
    @BindView
    private TextView tvRegion;
    @BindView
    private TextView tvGold;
    @BindView
    private TextView tvVerified;
    @BindView
    private TextView btnMoments;
    @BindView
    private TextView tvAboutMe;
    @BindView
    private TextView tvBasic;
    @BindView
    private ViewGroup lytHeight;
    @BindView
    private TextView tvHeight;
    @BindView
    private ViewGroup lytBodyType;
    @BindView
    private TextView tvBodyType;
    @BindView
    private ViewGroup lnlRelationshipStatus;
    @BindView
    private TextView tvRelationshipStatus;
    @BindView
    private ViewGroup lytEthnicity;
    @BindView
    private TextView tvEthnicity;
    @BindView
    private ViewGroup lytReligion;
    @BindView
    private TextView tvReligion;
    @BindView
    private TextView tvBackground;
    @BindView
    private ViewGroup lytIncome;
    @BindView
    private TextView tvIncome;
    @BindView
    private ViewGroup lytEducation;
    @BindView
    private TextView tvEducation;
    @BindView
    private TextView tvLifeStyle;
    @BindView
    private ViewGroup lytSmoking;
    @BindView
    private TextView tvSmoking;
    @BindView
    private ViewGroup lytDrinking;
    @BindView
    private TextView tvDrinking;
    @BindView
    private TextView tvSeeking;
    @BindView
    private TextView tvAgeRange;

    @BindView
    private View btnEditProfiles;
    @BindView
    private View ivMore;
    /**
     * The last bean passed to fillField; it stays null until then, and while it is null onClick
     * ignores taps.
     */
    private ProfileBean mProfileBean;
    /**
     * Badge icons are loaded once in the constructor and swapped later: the Gold/Stand pair for
     * premium status, the Verified/NotVerified pair for photo verification.
     */
    private Drawable drawableVerified;
    private Drawable drawableNotVerified;
    private Drawable drawableGold;
    private Drawable drawableStand;

    public ProfileDetailsLayout(Context context) {
        this(context, null);
    }

    public ProfileDetailsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfileDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        RInject.getInstance().inject(this);
        // Default size: full width, height of its content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflates with this view as root, so the layout's children hang directly under this
        // FrameLayout.
        LayoutInflater.from(mContext).inflate(R.layout.layout_profile_details, this);
        drawableGold = ViewUtils.getDrawable(R.drawable.ic_gold_big);
        // setCompoundDrawables draws a drawable only inside its bounds, so each icon gets bounds
        // of its minimum size here; without them the badges would not appear.
        drawableGold.setBounds(0, 0, drawableGold.getMinimumWidth(), drawableGold.getMinimumHeight());
        drawableStand = ViewUtils.getDrawable(R.drawable.ic_gold_big_disable);
        drawableStand.setBounds(0, 0, drawableStand.getMinimumWidth(), drawableStand.getMinimumHeight());
        drawableVerified = ViewUtils.getDrawable(R.drawable.ic_profile_verified_big);
        drawableVerified.setBounds(0, 0, drawableVerified.getMinimumWidth(), drawableVerified.getMinimumHeight());
        drawableNotVerified = ViewUtils.getDrawable(R.drawable.ic_profile_verified_big_disable);
        drawableNotVerified.setBounds(0, 0, drawableNotVerified.getMinimumWidth(), drawableNotVerified.getMinimumHeight());
        // Runs only after inflation, so the views it looks up for the @BindView fields and the
        // @OnClick ids already exist.
        XInject.getInstance().inject(this, this);
    }

    public void addSlot(View view) {
        // Views added here stack inside lytSlot in call order, and nothing removes them, so
        // repeated calls keep adding.
        lytSlot.addView(view);
    }

    public void fillField(ProfileBean bean) {
        // A null bean leaves the view showing whatever an earlier call filled in.
        if (bean == null) {
            return;
        }
        mProfileBean = bean;
        tvUsername.setText(mProfileBean.getName());
        tvAge.setText(AppUtils.makeAge(mProfileBean, true));
        tvGender.setText(selectorManager.getGender().getData(mProfileBean.getGender()));
        tvRegion.setText(AppUtils.makeSimpleRegion(mProfileBean));
        // One isGold check drives three outputs (the icon above the text, the text colour and the
        // label), so premium and non-premium states never mix.
        tvGold.setCompoundDrawables(null, AppUtils.isGold(mProfileBean.getGold()) ? drawableGold : drawableStand, null, null);
        tvGold.setTextColor(ViewUtils.getColor(AppUtils.isGold(mProfileBean.getGold()) ? R.color.color_gold : R.color.color_disable));
        tvGold.setText(AppUtils.isGold(mProfileBean.getGold()) ? R.string.label_premium : R.string.label_not_premium);

        if (!TextUtils.isEmpty(mProfileBean.getIntroduce())) {
            tvAboutMe.setVisibility(VISIBLE);
            tvAboutMe.setText(mProfileBean.getIntroduce());
        } else {
            tvAboutMe.setVisibility(GONE);
        }

        // basic turns true when any of the five basic rows is shown, and it then decides the
        // tvBasic heading; for example, a bean with only religion set still shows the heading.
        boolean basic = false;
        // Height also counts as missing when it is the string "0", unlike the other attributes,
        // which only check for empty.
        if (TextUtils.isEmpty(mProfileBean.getHeight()) || "0".equals(mProfileBean.getHeight())) {
            lytHeight.setVisibility(GONE);
        } else {
            basic = true;
            lytHeight.setVisibility(VISIBLE);
            tvHeight.setText(selectorManager.getHeight().getData(mProfileBean.getHeight()));
        }

        if (!TextUtils.isEmpty(mProfileBean.getBodyType())) {
            basic = true;
            lytBodyType.setVisibility(VISIBLE);
            tvBodyType.setText(selectorManager.getBodyType().getData(mProfileBean.getBodyType()));
        } else {
            lytBodyType.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mProfileBean.getRelationship())) {
            basic = true;
            lnlRelationshipStatus.setVisibility(VISIBLE);
            tvRelationshipStatus.setText(selectorManager.getRelationshipStatus().getData(mProfileBean.getRelationship()));
        } else {
            lnlRelationshipStatus.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mProfileBean.getEthnicity())) {
            basic = true;
            lytEthnicity.setVisibility(VISIBLE);
            tvEthnicity.setText(selectorManager.getEthnicity().getData(mProfileBean.getEthnicity()));
        } else {
            lytEthnicity.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mProfileBean.getReligion())) {
            basic = true;
            lytReligion.setVisibility(VISIBLE);
            tvReligion.setText(selectorManager.getReligion().getData(mProfileBean.getReligion()));
        } else {
            lytReligion.setVisibility(GONE);
        }

        tvBasic.setVisibility(basic ? VISIBLE : GONE);

        // Same pattern for the background section: the income and education rows decide whether
        // the tvBackground heading shows.
        boolean background = false;
        if (!TextUtils.isEmpty(mProfileBean.getIncome())) {
            background = true;
            lytIncome.setVisibility(VISIBLE);
            tvIncome.setText(selectorManager.getIncome().getData(mProfileBean.getIncome()));
        } else {
            lytIncome.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(mProfileBean.getEducation())) {
            background = true;
            lytEducation.setVisibility(VISIBLE);
            tvEducation.setText(selectorManager.getEducation().getData(mProfileBean.getEducation()));
        } else {
            lytEducation.setVisibility(GONE);
        }
        tvBackground.setVisibility(background ? VISIBLE : GONE);

        // Lifestyle section: the smoking and drinking rows decide whether the tvLifeStyle heading
        // shows.
        boolean lifeStyle = false;
        if (!TextUtils.isEmpty(mProfileBean.getSmoking())) {
            lifeStyle = true;
            lytSmoking.setVisibility(VISIBLE);
            tvSmoking.setText(selectorManager.getSmoking().getData(mProfileBean.getSmoking()));
        } else {
            lytSmoking.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(mProfileBean.getDrinking())) {
            lifeStyle = true;
            lytDrinking.setVisibility(VISIBLE);
            tvDrinking.setText(selectorManager.getDrinking().getData(mProfileBean.getDrinking()));
        } else {
            lytDrinking.setVisibility(GONE);
        }
        tvLifeStyle.setVisibility(lifeStyle ? VISIBLE : GONE);
        // With no seeking-gender filter, the manager's totalKey is used, so the text falls back to
        // whatever entry that key maps to.
        String gender = TextUtils.isEmpty(mProfileBean.getFilterGender()) ? selectorManager.getMatchGender().totalKey : mProfileBean.getFilterGender();
        String seekingGender = selectorManager.getMatchGender().getData(gender, 1);
        tvSeeking.setText(seekingGender);
        // Each age bound falls back to its integer resource on its own; for example, a min of "25"
        // with an empty max gives "25-" followed by app_default_max_age.
        String ageMin = TextUtils.isEmpty(mProfileBean.getFilterMinAge()) ? ("" + ViewUtils.getInteger(R.integer.app_default_min_age)) : mProfileBean.getFilterMinAge();
        String ageMax = TextUtils.isEmpty(mProfileBean.getFilterMaxAge()) ? ("" + ViewUtils.getInteger(R.integer.app_default_max_age)) : mProfileBean.getFilterMaxAge();
        tvAgeRange.setText(ageMin + "-" + ageMax);

        // Compares ids with the signed-in profile to choose between the own-posts label and a
        // label that names this user.
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if (mProfileBean.getId() == myProfile.getId()) {
            btnMoments.setText(R.string.label_my_post_moments);
        } else {
            btnMoments.setText(ViewUtils.getString(R.string.label_view_post_moments, mProfileBean.getName()));
        }
    }

    public void setPhotoVerifyStatus(int time, boolean hasPhoto) {
        // Only time == 1 counts as verified; any other value, including 0, shows the disabled
        // icon, the disabled colour and the not-verified label.
        tvVerified.setCompoundDrawables(null, time == 1 ? drawableVerified : drawableNotVerified, null, null);
        tvVerified.setTextColor(ViewUtils.getColor(time == 1 ? R.color.color_verified : R.color.color_disable));
        tvVerified.setText(time == 1 ? R.string.label_verified : R.string.label_not_verified);
    }

    /**
     * XInject wires this handler to the views whose id names are listed here.
     */
    @OnClick(ids = {"btnEditProfiles", "btnMoments"})
    public void onClick(View v) {
        // Drops rapid repeated taps so a screen is not opened twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Without a filled profile there is no id or name to route with.
        if (mProfileBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnEditProfiles: {
                RouteX.getInstance().make(mContext)
                        .build("EditProfilesActivity")
                        .navigation();
                break;
            }
            case R.id.btnMoments: {
                ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
                String title;
                if (mProfileBean.getId() == myProfile.getId()) {
                    title = ViewUtils.getString(R.string.title_my_post_moments);
                } else {
                    title = ViewUtils.getString(R.string.label_moments_user_posts_title, mProfileBean.getName());
                }
                // UserPostsActivity receives the profile id and the title chosen above through
                // these extras.
                Bundle args = new Bundle();
                args.putLong("extra_target_id", mProfileBean.getId());
                args.putString("extra_page_title", title);
                RouteX.getInstance().make(mContext)
                        .build("UserPostsActivity")
                        .with(args)
                        .navigation();
                break;
            }
        }
    }
}
