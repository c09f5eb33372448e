/*
 * A frame layout that shows one purchase option in six text views, which callers fill through
 * string setters, and it can hide or show the average and save views. The constructor works in a
 * fixed order. RInject first supplies the layout resource id, then the row is inflated into this
 * view, and then XInject binds the text view fields to the inflated children. Each step depends on
 * the one before it.
 */
package com.ixrovio.dating.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;

public class PurchaseItemLayout extends FrameLayout {

    private Context mContext;

    /**
     * Resource id of the row layout, set by RInject; it has no usable value until that call in the
     * constructor has run.
     */
    @BindRes
    private int layoutPurchaseItem;

    @BindView
    private TextView tvNumber;
    @BindView
    private TextView tvMonth;
    @BindView
    private TextView tvCode;
    @BindView
    private TextView tvTotal;
    @BindView
    private TextView tvAverage;
    @BindView
    private TextView tvSave;

    public PurchaseItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public PurchaseItemLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        // Both shorter constructors funnel into the three-argument one, so injection and inflation
        // happen in one place.
        this(context, attributeSet, -1);
    }

    public PurchaseItemLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int
            defStyleAttr) {

        super(context, attributeSet, defStyleAttr);
        mContext = context;
        // Must come before inflate, because inflate needs layoutPurchaseItem.
        RInject.getInstance().inject(this);

        // Requests full parent width and content height; a parent that adds this view with its own
        // layout params replaces these.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children directly to this frame.
        layoutInflater.inflate(layoutPurchaseItem, this);
        // Runs after inflation so the @BindView fields can be matched to views that now exist in
        // this layout.
        XInject.getInstance().inject(this, this);
    }

    public void setNumber(String number) {
        tvNumber.setText(number);
    }

    public void setMonth(String number) {
        tvMonth.setText(number);
    }

    public void setCode(String code) {
        tvCode.setText(code);
    }

    public void setTotal(String total) {
        tvTotal.setText(total);
    }

    public void setAverage(String average) {
        tvAverage.setText(average);
    }

    public void displayAverage(boolean flag) {
        // GONE rather than INVISIBLE, so the hidden view takes no space in the row; displaySave
        // below works the same way.
        tvAverage.setVisibility(flag ? VISIBLE : GONE);
    }

    public void setSave(String save) {
        tvSave.setText(save);
    }

    public void displaySave(boolean flag) {
        tvSave.setVisibility(flag ? VISIBLE : GONE);
    }



}
