/*
 * Lists likes using the base adapter unchanged, except that blurred avatars are built by
 * AppUtils.makeBlurAvatar with Integer.MAX_VALUE as its last argument.
 */
package third.threesome.dating.contacts.adapter;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;

import java.util.List;

public class LikesListAdapterApp extends LikesListAdapter {

    public LikesListAdapterApp(Context c, List<ProfileBean> datas, boolean isPremiumFilter, int requestType) {
        super(c, datas, isPremiumFilter, requestType);
    }

    @Override
    public void makeBlurAvatar(SimpleDraweeView simpleDraweeView, int position, String mainPhoto, String defaultPhoto) {
        AppUtils.makeBlurAvatar(simpleDraweeView, position, mainPhoto, defaultPhoto, Integer.MAX_VALUE);
    }
}
