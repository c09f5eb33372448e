/*
 * Stand-in for the BoomMenu library (com.nightonke.boommenu), which no package registry serves
 * here. Written for this project from its callers: only what they use.
 */
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that draws one small bar (piece) per boom button and, when clicked, opens its boom
 * buttons in one column over a dimmed full-screen background. A click on a boom button closes the
 * menu and reports its index; a click on the background or Back closes it too.
 * <p>
 * The number of pieces comes from setPiecePlaceEnum or from the XML attribute
 * app:bmb_piecePlaceEnum (ham_3, ham_4, ham_5); HAM_3 when neither is given.
 * Boom buttons are built when their builder is added, so getBoomButton works before the first
 * opening and a text changed there is what the menu shows.
 */
public class BoomMenuButton extends FrameLayout {

    private PiecePlaceEnum mPiecePlaceEnum = PiecePlaceEnum.HAM_3;
    private final List<HamButton.Builder> mBuilders = new ArrayList<>();
    private final List<BoomButton> mBoomButtons = new ArrayList<>();
    private OnBoomListener mListener;
    private Dialog mMenu;
    private final Paint mPiecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoomMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);

        int pieceNumber = readIntAttr(context, attrs, "bmb_piecePlaceEnum");
        for (PiecePlaceEnum piecePlaceEnum : PiecePlaceEnum.values()) {
            if (piecePlaceEnum.pieceNumber() == pieceNumber) mPiecePlaceEnum = piecePlaceEnum;
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    /**
     * This stand-in has no resources of its own, so its attribute is looked up by name in the
     * app's resources; -1 when absent.
     */
    private static int readIntAttr(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) return -1;
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{attr});
        int value = ta.getInt(0, -1);
        ta.recycle();
        return value;
    }

    /**
     * Only Ham buttons exist here.
     */
    public void setButtonEnum(ButtonEnum buttonEnum) {
    }

    /**
     * The buttons always land in one centred column, whatever the place.
     */
    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        mPiecePlaceEnum = piecePlaceEnum;
        invalidate();
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return mPiecePlaceEnum;
    }

    /**
     * The menu opens over the whole screen, so being inside a list changes nothing.
     */
    public void setInList(boolean inList) {
    }

    public void clearBuilders() {
        mBuilders.clear();
        mBoomButtons.clear();
        invalidate();
    }

    public void addBuilder(HamButton.Builder builder) {
        mBuilders.add(builder);
        mBoomButtons.add(builder.build(getContext()));
        invalidate();
    }

    public void setOnBoomListener(OnBoomListener listener) {
        mListener = listener;
    }

    /**
     * null when there is no builder at index.
     */
    public BoomButton getBoomButton(int index) {
        if (index < 0 || index >= mBoomButtons.size()) return null;
        return mBoomButtons.get(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Math.min(mBuilders.size(), mPiecePlaceEnum.pieceNumber());
        if (count == 0) return;
        // one bar per piece, stacked in the middle
        float side = Math.min(getWidth(), getHeight());
        float barWidth = side * 0.5f;
        float barHeight = side / 12f;
        float gap = barHeight;
        float top = (getHeight() - count * barHeight - (count - 1) * gap) / 2f;
        float left = (getWidth() - barWidth) / 2f;
        for (int i = 0; i < count; i++) {
            mPiecePaint.setColor(mBuilders.get(i).getPieceColor());
            float y = top + i * (barHeight + gap);
            canvas.drawRect(left, y, left + barWidth, y + barHeight, mPiecePaint);
        }
    }

    private void boom() {
        if (mBoomButtons.isEmpty() || (mMenu != null && mMenu.isShowing())) return;
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;

        FrameLayout background = new FrameLayout(context);
        background.setBackgroundColor(0x99000000);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onBackgroundClick();
                hide();
            }
        });

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int count = Math.min(mBoomButtons.size(), mPiecePlaceEnum.pieceNumber());
        for (int i = 0; i < count; i++) {
            final int index = i;
            final BoomButton button = mBoomButtons.get(i);
            if (button.getParent() != null) ((ViewGroup) button.getParent()).removeView(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (mListener != null) mListener.onClicked(index, button);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density));
            params.setMargins(0, (int) (6 * density), 0, (int) (6 * density));
            column.addView(button, params);
        }
        FrameLayout.LayoutParams columnParams = new FrameLayout.LayoutParams(
                (int) (getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        background.addView(column, columnParams);

        final Dialog menu = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        menu.setContentView(background);
        menu.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onBackgroundClick();
                    mListener.onBoomWillHide();
                }
            }
        });
        menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (BoomButton button : mBoomButtons) {
                    if (button.getParent() != null) ((ViewGroup) button.getParent()).removeView(button);
                }
                if (mListener != null) mListener.onBoomDidHide();
            }
        });
        mMenu = menu;

        if (mListener != null) mListener.onBoomWillShow();
        menu.show();
        if (mListener != null) mListener.onBoomDidShow();
    }

    private void hide() {
        if (mMenu == null || !mMenu.isShowing()) return;
        if (mListener != null) mListener.onBoomWillHide();
        mMenu.dismiss();
    }
}
