/*
 * Region picker built on RegionPickActivity: it reads whether it serves the filter, sets the title
 * and the colours of the section headers, and blocks city picking in filter mode for users without
 * gold.
 */
package third.threesome.dating;

import android.content.Intent;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.sortedrecycleview.TitleDecoration;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_region_picker")
public class RegionPickActivityApp extends RegionPickActivity {

    /**
     * Comes from "extra_is_filter_region" and is false when the extra is absent.
     */
    private boolean isFilterRegion;

    @Override
    protected void onExtraDataGot(Intent intent) {
        // The superclass reads its extras first, then the filter flag is added.
        super.onExtraDataGot(intent);
        isFilterRegion = intent.getBooleanExtra("extra_is_filter_region", false);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_location);
    }

    @Override
    protected TitleDecoration.TitleAttributes initTitleDecoration() {
        // Section headers are 40 high, with the region-sort background and accent-coloured text.
        TitleDecoration.TitleAttributes attributes = new TitleDecoration.TitleAttributes(mContext);
        attributes.setBackgroundColor(ViewUtils.getColor(R.color.color_region_pick_sort))
                .setTextColor(ViewUtils.getColor(R.color.colorAccent)).setItemHeight(40);
        return attributes;
    }

    @Override
    protected boolean canPickCity() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        // Only filter mode needs gold; refusing returns false and opens the payment page.
        if (isFilterRegion && !AppUtils.isGold(profileBean.getGold())) {
            RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            return false;
        }

        return true;
    }

    // 不使用父类的内容视图初始化
    @Override
    protected void initContentView() {
    }
}
