/*
 * Shows matched profiles through LikesListAdapterApp in mode 3. Once data has loaded, it waits 1.5
 * seconds, fetches notices and posts any result on the bus as a NoticeUpdateEvent. The delay runs
 * on the app-wide handler through a single final runnable field, so onDestroy can cancel that
 * pending post. The like-profile and coming-new handlers run on the main thread and only delegate
 * to the superclass.
 */
package third.threesome.dating.contacts.fragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.MatchedFragment;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;

import retrofit2.Call;

import third.threesome.dating.contacts.adapter.LikesListAdapterApp;

@Layout(layout = "fragment_contacts_likes_list")
public class MatchedFragmentApp extends MatchedFragment {
    @Override
    protected void makeAdapter() {
        adapter = new LikesListAdapterApp(mContext, profilesList, canSwipe(), 3);
    }

    @Override
    protected void onDataLoaded() {
        // Each load queues another delayed post of the same runnable, so notices are fetched once
        // per load; removeCallbacks in onDestroy drops every queued copy.
        BaseApp.getInstance().getHandler().postDelayed(noticeRunnable, 1500);
    }

    private final Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {
            httpGetNotice();
        }
    };

    @Override
    public void onDestroy() {
        // Removing the callback before super.onDestroy keeps a pending notice fetch from starting
        // after this fragment is gone.
        BaseApp.getInstance().getHandler().removeCallbacks(noticeRunnable);
        super.onDestroy();
    }

    private void httpGetNotice() {
        Call<NoticeResBean> noticeCall = RestClient.getNotice();
        noticeCall.enqueue(new OKHttpCallBack<NoticeResBean>(){
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean data) {
                // A missing body or a null res sends no event, so subscribers keep their last
                // notice state.
                if (data == null || data.getRes() == null){
                    return;
                }
                // Only success is handled here; any failure falls to OKHttpCallBack's own
                // handling.
                BusProvider.getInstance().post(new NoticeUpdateEvent(data.getRes()));
            }
        });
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
