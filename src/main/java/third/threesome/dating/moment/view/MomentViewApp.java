/*
 * Customizes a moment card so the more button is hidden on the viewer's own posts, the author's
 * age, gender label, region and post time are filled in, and the more button opens a report or
 * block dialog. The base class calls initMoreLayout, initOtherInfo and onTabSelected, and provides
 * the fields they use: mMomentBean, fm, mContext, currentPage, and the tab and indicator views.
 * onMoreClick passes to doMoreClick, whose dialog callbacks act on the author id of the bound
 * mMomentBean.
 */
package third.threesome.dating.moment.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.view.MomentView;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Date;

public class MomentViewApp extends MomentView {

    @BindView
    private View ivMore;
    @BindView
    private TextView tvBasic;
    @BindView
    private TextView tvRegion;
    @BindView
    public TextView tvTime;

    public MomentViewApp(@NonNull Context context) {
        super(context);
    }

    public MomentViewApp(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentViewApp(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initMoreLayout(ProfileBean item) {
        // Compares the signed-in user's id with the author's id. When they match, the more button
        // is hidden, so report and block are not offered on one's own moment.
        long userId = BaseApp.getInstance().getMyProfile().getId();
        ivMore.setVisibility(userId == item.getId() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initOtherInfo(MomentBean momentBean) {
        // Without a profile nothing is filled, so the photo visibility and the three text fields
        // keep whatever they showed before.
        if (momentBean == null || momentBean.getProfile() == null) {
            return;
        }
        String url = null;
        // Only the first image decides visibility. A null or empty list leaves url null, an empty
        // url counts the same, and either way ivPhoto becomes GONE.
        if (momentBean.getImagesList() != null && !momentBean.getImagesList().isEmpty()) {
            url = ((PhotoBean) momentBean.getImagesList().get(0)).getImageUrl();
        }

        ivPhoto.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

        ProfileBean profileBean = momentBean.getProfile();
        // The text is the age from makeAge, then ", ", then the gender label looked up from the
        // profile's gender value.
        tvBasic.setText(AppUtils.makeAge(profileBean, true) + ", " + SelectorManager.getInstance().getGender().getData(profileBean.getGender()));
        tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
        // createAt is passed to Date, which reads it as epoch milliseconds. The formatted string
        // is parsed as HTML, so any markup in it is rendered as styled text.
        tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(momentBean.getCreateAt()))));
    }

    @OnClick(ids = "ivMore")
    public void onMoreClick(View v) {
        // Taps that come too quickly are dropped, so a single tap burst opens one dialog.
        if (ViewUtils.isFastClick()) {
            return;
        }

        doMoreClick();
    }

    private void doMoreClick() {
        // The dialog reads the user id and the blocked flag from this bundle, and the flag is
        // always false here.
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", mMomentBean.getProfile().getId());
        bundle.putBoolean("extra_is_blocked_by_me", false);
        ReportMoreDialog dialog = ReportMoreDialog.newInstance(bundle);
        dialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                // mMomentBean is read when the button is tapped rather than when the dialog opens,
                // so the id is that of the moment bound at tap time.
                AppUtils.doBlockUser(mContext, mMomentBean.getProfile().getId(), reportUserListener);
            }

            @Override
            public void onReportClick() {
                AppUtils.doReportUser(fm, mMomentBean.getProfile().getId());
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.show(fm, "ReportMoreDialog");
    }

    @Override
    protected void onTabSelected() {
        // page 2 is the likes tab
        if (currentPage == 2) {
            // Any running indicator animation is cleared first, so two slides never run at once.
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabLikesLeft, 300);
            mTabLikes.setSelected(true);
            mTabComments.setSelected(false);
        } else {
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabCommentsLeft, 300);
            mTabLikes.setSelected(false);
            mTabComments.setSelected(true);
        }

        // The listener is optional. When set, it gets the page index after the tabs are restyled,
        // for example 2 when likes is selected.
        if (tabClickListener != null) {
            tabClickListener.onTabClick(currentPage);
        }
    }

}
