/*
 * Restyles the payment screen of its base activity, giving the status bar and toolbar the primary
 * color with a white navigation icon and title. It stretches the data load layout to the full
 * screen width and closes the screen from a cancel button.
 */
package third.threesome.dating.payment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrovio.dating.payment.PaymentActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ViewUtils;

import third.threesome.dating.R;

@Layout(layout = "activity_payment", hasToolBar = false)
public class PaymentActivityApp extends PaymentActivity {

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.colorPrimary), false);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setBackgroundResource(R.color.colorPrimary);
        // SRC_IN paints every opaque pixel of the icon white and keeps its alpha, so the icon
        // shape is unchanged.
        mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
        tvTitleCenter.setTextColor(ViewUtils.getColor(R.color.color_white));
        setCenterTitle(R.string.label_payment_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The base setup runs first. The width is then written into the existing LayoutParams,
        // whose cast needs the parent to be a FrameLayout.
        super.initUI(savedInstanceState);
        ((FrameLayout.LayoutParams) mDataLoadLayout.getLayoutParams()).width = ScreenUtils.getScreenWidth();
    }

    @Override
    protected void selectPurchase(int position) {
        super.selectPurchase(position);
    }

    @OnClick(ids = "btnCancel")
    public void onCancelClick(final View view) {
        // Fast repeat taps are ignored; otherwise the activity finishes and no result is set.
        if (ViewUtils.isFastClick()) {
            return;
        }

        finish();
    }

}
