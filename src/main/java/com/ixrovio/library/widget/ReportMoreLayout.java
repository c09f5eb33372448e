/*
 * A concrete report-and-block menu. It inflates and binds its own layout during the base
 * constructor. initUI then records the target user, sets the block label and fills a three-button
 * boom menu from the default report, block and cancel entries. Clicks are routed by entry type to
 * a report request or to the base class's block and unblock flow.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.AppUtils;

public class ReportMoreLayout extends PopMoreLayout {
    @BindView
    private ThemeImageView ivOption;
    @BindView
    private BoomMenuButton btnMore;

    private long userId;

    public ReportMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public ReportMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ReportMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadLayoutView() {
        // Runs inside the PopMoreLayout constructor, before this class's constructor body, so it
        // can use only state the base has already set, such as mContext and hamItemList.
        LayoutInflater.from(mContext).inflate(R.layout.layout_report_more, this);
        XInject.getInstance().inject(this, this);
    }

    /**
     * Call after construction and before the menu opens; calling it again replaces the builders
     * instead of adding more.
     */
    public void initUI(long userId, boolean blocked) {
        this.userId = userId;
        onBlockChanged(blocked);

        btnMore.setButtonEnum(ButtonEnum.Ham);
        btnMore.setButtonPlaceEnum(ButtonPlaceEnum.HAM_3);
        btnMore.setPiecePlaceEnum(PiecePlaceEnum.HAM_3);

        // Clearing first stops repeated initUI calls from piling up builders; HAM_3 gives three
        // pieces, one per default entry, built in list order.
        btnMore.clearBuilders();
        for (int i = 0; i < btnMore.getPiecePlaceEnum().pieceNumber(); i++)
            btnMore.addBuilder(getHamButton(i));

        btnMore.setOnBoomListener(this);
    }

    /**
     * The index equals the position in hamItemList because builders were added in that order;
     * cancel matches neither branch and does nothing here.
     */
    @Override
    public void onClicked(int index, BoomButton boomButton) {
        HamItem hamItem = hamItemList.get(index);

        if (hamItem.getType().equals(TYPE_REPORT)) {
            AppUtils.doReportUser(fragmentManager, userId);
        } else if (hamItem.getType().equals(TYPE_BLOCK)) {
            // The entry's status tells httpDoBlock whether to block (0) or unblock.
            httpDoBlock(userId, hamItem.getStatus());
        }
    }
}
