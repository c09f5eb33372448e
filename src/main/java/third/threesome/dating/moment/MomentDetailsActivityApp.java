/*
 * Moment detail screen that builds its moment view from the app's own MomentViewApp class and
 * wires the activity in as its listeners.
 */
package third.threesome.dating.moment;

import com.ixrovio.dating.moments.MomentDetailsActivity;
import com.ixrovio.library.inject.Layout;

import third.threesome.dating.moment.view.MomentViewApp;

@Layout(layout = "activity_moment_details")
public class MomentDetailsActivityApp extends MomentDetailsActivity {
    @Override
    protected void initMomentView() {
        // Moments View
        mMomentView = new MomentViewApp(mContext);
        // The view needs the fragment manager and the three listeners before initUI.
        mMomentView.setFragmentManager(getSupportFragmentManager());
        mMomentView.setListener(this);
        mMomentView.setReportUserListener(this);
        mMomentView.setTabClickListener(this);
        // When data is still to be pulled, initUI is skipped here and the view stays empty.
        if (!isPullData) {
            mMomentView.initUI(mMomentBean);
        }
    }
}
