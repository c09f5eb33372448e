/*
 * Fills the shared list screen with matched profiles (list type 3), fetched 15 per page, and does
 * nothing extra after each load. Like events go to the base handler, which reloads on a new match
 * and drops unliked users. A tab-4 event scrolls to the top and refreshes.
 */
package com.ixrovio.dating.contacts.fragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;

import retrofit2.Call;

@Layout(layout = "fragment_contacts_likes_list")
public class MatchedFragment extends DataLoadFragment {
    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void makeAdapter() {
        adapter = new LikesListAdapter(mContext, profilesList, canSwipe(), 3);
    }

    @Override
    protected Call<LikesResBean> getDataLoadCall(int pageNo) {
        return HttpApiClient.getMatchedList(pageNo, 15);
    }

    @Override
    protected int getTempTipsRes() {
        return R.string.tips_matched_empty;
    }

    /*  Super Below */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onLikeProfileEvent(LikeProfileEvent event) {
        // Re-declared with @Subscribe on this class, and it only delegates to the base handler.
        super.onLikeProfileEvent(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event) {
        // Tab 4 scrolls to the top and starts a refresh through the refresh layout.
        if (event != null && event.getTab() == 4) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }

    @Override
    protected boolean canSwipe() {
        return true;
    }

    @Override
    protected void displayOperateBtn() {
    }

    @Override
    protected int getListType() {
        return 3;
    }
}
