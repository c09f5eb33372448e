/*
 * Customizes a swipe card item. It picks a gender-based default avatar as the placeholder, turns
 * off the like-you display, and fills the card's photo count, title, gold icon, verified badge and
 * region from the bound profileBean.
 */
package third.threesome.dating.swipe.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.widget.PhotoCardItem;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import third.threesome.dating.R;

public class PhotoCardItemApp extends PhotoCardItem {

    @Override
    protected void setPlaceholder(SimpleDraweeView iv, String gender) {
        int placeholder;
        SelectorManager.MustacheGender mg = SelectorManager.getInstance().getGender();
        // Female is checked before couple. Any gender matching neither, including unknown values,
        // falls back to the man avatar.
        if (mg.isFemale(gender)) {
            placeholder = R.drawable.ic_default_avatar_woman;
        } else if (mg.isCouple(gender)) {
            placeholder = R.drawable.ic_default_avatar_couple;
        } else {
            placeholder = R.drawable.ic_default_avatar_man;
        }

        GenericDraweeHierarchy hierarchy = iv.getHierarchy();
        // The placeholder goes on the hierarchy and is also set as the current image, so the
        // avatar shows at once. setHierarchy then applies the changed hierarchy to the view.
        hierarchy.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
        iv.setImageResource(placeholder);
        iv.setHierarchy(hierarchy);
    }

    @Override
    protected boolean isShowLikeYou() {
        return false;
    }

    @Override
    protected void fillCardInfo(View cardView) {
        TextView tvCnt = (TextView) ViewUtils.findViewById(cardView, R.id.tvCnt);
        // For example, 4 photos show "4". A count of 0 hides the counter, though its text is still
        // set to "0".
        tvCnt.setVisibility(profileBean.getPhotosCnt() > 0 ? View.VISIBLE : View.GONE);
        tvCnt.setText(profileBean.getPhotosCnt()+"");
        TextView tvTitle = (TextView) ViewUtils.findViewById(cardView, R.id.tvTitle);
        // The title is the name, then ", ", then the age from makeAge.
        tvTitle.setText(profileBean.getName() + ", " + AppUtils.makeAge(profileBean, true));
        ImageView ivGold = (ImageView) ViewUtils.findViewById(cardView, R.id.ivGold);
        AppUtils.setGoldIconVisibility(ivGold, profileBean.getGold());
        ImageView vImage = (ImageView) ViewUtils.findViewById(cardView, R.id.vVerified);
        // Only a verifyStatus of 1 shows the verified badge, and every other value hides it.
        vImage.setVisibility(profileBean.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
        TextView tvSubtitle = (TextView) ViewUtils.findViewById(cardView, R.id.tvSubtitle);
        tvSubtitle.setText(AppUtils.makeSimpleRegion(profileBean));
    }

}
