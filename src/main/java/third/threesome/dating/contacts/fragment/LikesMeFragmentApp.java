/*
 * Shows the likes-me list through LikesListAdapterApp in mode 1 and makes this fragment the
 * adapter's liked listener. The upgrade, like-profile and coming-new handlers carry main-thread
 * @Subscribe annotations and only delegate to the superclass.
 */
package third.threesome.dating.contacts.fragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.LikesMeFragment;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;

import third.threesome.dating.contacts.adapter.LikesListAdapterApp;

@Layout(layout = "fragment_contacts_likes_list")
public class LikesMeFragmentApp extends LikesMeFragment {

    @Override
    protected void makeAdapter() {
        // The final argument picks the list mode: this list passes 1, my-likes passes 2 and
        // matched passes 3, all to the same adapter class.
        adapter = new LikesListAdapterApp(mContext, profilesList, canSwipe(), 1);
        // Of the three likes lists, only this one registers a liked listener on its adapter.
        adapter.setLikedListener(this);

    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent upgradeEvent) {
        super.onUpgrade(upgradeEvent);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event) {
        super.onComingNew(event);
    }

}
