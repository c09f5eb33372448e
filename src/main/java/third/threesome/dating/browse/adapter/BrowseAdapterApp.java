/*
 * Shows a vertical list of profile cards and sends a like request when a card's like button is
 * tapped. Each card has a square photo whose side is the screen width minus the item margin.
 * Binding stores the shown ProfileBean in its holder, so the click handler knows which profile to
 * like. On success the bean is marked liked and the button is relabelled if the holder still shows
 * that profile. A match dialog may open, and a LikeProfileEvent is posted on the bus.
 */
package third.threesome.dating.browse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.browse.adapter.BrowseAdapter;
import com.ixrovio.dating.swipe.dialog.ContactsMatchDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import retrofit2.Call;

import third.threesome.dating.R;

public class BrowseAdapterApp extends BrowseAdapter {
    private SelectorManager selectorManager = SelectorManager.getInstance();

    public BrowseAdapterApp(Context mContext, List<ProfileBean> profilesList) {
        super(mContext, profilesList);
        // The margin is taken off both sides: a 1080px screen with a 16px margin gives 1048px, and
        // the height is set to the same value so photos are square.
        photoWidth = ViewUtils.getScreenWidth() - ViewUtils.getDimensionPixelSize(R.dimen.browse_item_margin) * 2;
        photoHeight = photoWidth;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemBrowse, parent, false);
        return makeViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder makeViewHolder(View view) {
        return new ItemViewHolderApp(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemViewHolderApp itemHolder = (ItemViewHolderApp) holder;
        ProfileBean b = profilesList.get(position);
        // A null entry returns before anything is set, so the holder keeps the views and
        // profileBean from its previous bind.
        if (b == null) return;

        itemHolder.profileBean = b;

        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, b.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, b.getMainPhoto(), photoWidth, photoHeight);

        // The photo count is shown only when positive; with zero the view is hidden but its text
        // is still set to "0".
        itemHolder.tvCnt.setVisibility(b.getPhotosCnt() > 0 ? View.VISIBLE : View.GONE);
        itemHolder.tvCnt.setText("" + b.getPhotosCnt());

        itemHolder.tvUsername.setText(b.getName());
        // The gender label comes from the selector manager's gender list, looked up by the
        // profile's gender code.
        itemHolder.tvAge.setText(AppUtils.makeAge(b, true) + ", " + selectorManager.getGender().getData(b.getGender()));

        AppUtils.setGoldIconVisibility(itemHolder.ivGold, b);
        // Only a verify status of exactly 1 shows the verified mark; every other value hides it.
        itemHolder.vVerified.setVisibility(b.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
        itemHolder.tvRegion.setText(AppUtils.makeSimpleRegion(b));
        // Any positive likedByMe value counts as liked.
        itemHolder.btnLike.setText(b.getLikedByMe() > 0 ? R.string.label_liked : R.string.label_like);
    }

    protected class ItemViewHolderApp extends ItemViewHolder {

        @BindView
        public TextView tvCnt;

        @BindView
        public View vVerified;

        @BindView
        public TextView tvRegion;

        @BindView
        public TextView btnLike;

        public ItemViewHolderApp(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "btnLike")
        public void onLikeClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            if (profileBean == null) {
                return;
            }
            // The bean is captured because the holder can be rebound to another profile before the
            // response arrives; the identity check below relabels the button only if it still
            // shows this profile.
            final ProfileBean likedBean = profileBean;
            RestClient.likeProfile(likedBean.getId()).enqueue(new OKHttpCallBack<MatchResBean>() {
                @Override
                public void onSuccess(Call<MatchResBean> call, MatchResBean bean) {
                    // The flag is set on the bean itself, so a later bind of this profile shows it
                    // as liked.
                    likedBean.setLikedByMe(1);
                    if (profileBean == likedBean) {
                        btnLike.setText(R.string.label_liked);
                    }
                    // Only a like that made a match opens the match dialog.
                    if (bean.getIsMatched() > 0) {
                        // The adapter's context must be a FragmentActivity, or this cast throws.
                        ContactsMatchDialog.newInstance(likedBean)
                                .show(((FragmentActivity) mContext).getSupportFragmentManager(), "ContactsMatchDialog");
                    }
                    // The event carries the profile id, a liked flag of true, and whether the like
                    // made a match.
                    BusProvider.getInstance().post(new LikeProfileEvent(likedBean.getId(), true, bean.getIsMatched() > 0));
                }

                @Override
                public void onError(BaseRes error) {
                    // A null error, or one carrying the REQUIRED_SUCCESSFUL code, shows no toast.
                    if (error != null && error.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                        ToastUtils.textToast(error.getMessage());
                    }
                }
            });
        }
    }
}
