/*
 * Shows the profiles the user liked through LikesListAdapterApp in mode 2, and re-declares the
 * like-profile handler with a main-thread @Subscribe that only delegates to the superclass.
 */
package third.threesome.dating.contacts.fragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.MyLikesFragment;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;

import third.threesome.dating.contacts.adapter.LikesListAdapterApp;

@Layout(layout = "fragment_contacts_likes_list")
public class MyLikesFragmentApp extends MyLikesFragment {

    @Override
    protected void makeAdapter() {
        // No liked listener is set on this adapter, unlike the likes-me list.
        adapter = new LikesListAdapterApp(mContext, profilesList, canSwipe(), 2);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }
}
