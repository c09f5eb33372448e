/*
 * Sets up the browse screen as a vertical list backed by BrowseAdapterApp over the fragment's
 * profilesList, with no filter tips. The two bus handlers only pass their events to the base
 * class; each is re-declared so the subscription annotation, delivering on the main thread, sits
 * on this class.
 */
package third.threesome.dating.browse.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.browse.fragment.BrowseFragment;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;

import third.threesome.dating.browse.adapter.BrowseAdapterApp;

@Layout(layout = "fragment_browse")
public class BrowseFragmentApp extends BrowseFragment {

    /**
     * Left empty, so this screen shows no filter tips.
     */
    @Override
    protected void initFiltersTips() {

    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void makeAdapter() {
        // The adapter shares the fragment's profilesList, so changes to that list appear after the
        // adapter is notified.
        adapter = new BrowseAdapterApp(mContext, profilesList);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onBlockChangedEvent(BlockChangedEvent event) {
        super.onBlockChangedEvent(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        super.onProfilesUpdate(event);
    }
}
