/*
 * Runs the contacts screen with Likes Me, Matches and Likes tabs. It fetches notice counts on
 * every resume and draws them as badges on the first two tabs. The same counts are rebroadcast as
 * a NoticeUpdateEvent. The activity subscribes to that event, so its own broadcast and updates
 * posted elsewhere both redraw the badges. It registers on the bus in initUI and unregisters in
 * onDestroy.
 */
package third.threesome.dating.contacts;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.ContactsLikesActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "activity_contact_likes")
public class ContactsLikesActivityApp extends ContactsLikesActivity {

    private View selectTabView;

    @Override
    protected void initUI(Bundle savedInstanceState) {

        // The argument is ignored; the selected tab follows currentPage.
        setSelected(-1);
        // The check avoids registering twice if initUI runs again.
        if(!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        httpGetNotice();
    }

    protected void httpGetNotice() {
        RestClient.getNotice()
                .enqueue(new OKHttpCallBack<NoticeResBean>() {
                    @Override
                    public void onSuccess(Call<NoticeResBean> call, NoticeResBean result) {
                        // A missing response body or notice is ignored, leaving the badges
                        // unchanged.
                        if (result == null || result.getRes() == null) {
                            return;
                        }
                        onNoticeGot(result.getRes());
                        BusProvider.getInstance().post(new NoticeUpdateEvent(result.getRes()));
                    }
                });
    }

    protected void onNoticeGot(NoticeBean bean) {
        // Both badges sit at the top centre of their tab, with the new-likes and new-matches
        // counts.
        ViewUtils.makeBadgeView(mContext, mTabLikesMe, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -40.0F, bean.getNewLikes());
        ViewUtils.makeBadgeView(mContext, mTabMatches, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -40.0F, bean.getNewMatches());
    }

    @Override
    public void setSelected(int tab) {

        // The previous tab is deselected first, so only one tab shows as selected.
        if (selectTabView != null) {
            selectTabView.setSelected(false);
        }
        // currentPage must be 1, 2 or 3 on the first call, because selectTabView is dereferenced
        // below and would still be null otherwise.
        if (currentPage == 1) {
            selectTabView = mTabLikesMe;
        } else if (currentPage == 2) {
            selectTabView = mTabMatches;
        } else if (currentPage == 3) {
            selectTabView = mTabLikes;
        }

        selectTabView.setSelected(true);
        switchPage();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (event != null && event.getNoticeBean() != null) {
            onNoticeGot(event.getNoticeBean());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and printed, so it cannot stop the activity's
        // teardown.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
