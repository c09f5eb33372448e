/*
 * Three NumberPicker wheels, laid out month, day and year from left to right, each a third of the
 * width. The selection lives in mSelectedDate; each setter clones its argument and calls
 * updatePickers, which clamps the selection into the range and recomputes every wheel's bounds
 * from the start and end dates. A scroll runs onValueChange, which builds a date from the wheels,
 * passes it through updatePickers, and then gives the listener a clone. Before the setters are
 * called, the range is 100 years either side of the creation time.
 */
package com.ixrovio.library.third.pickview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Year / month / day wheels. The selection is kept within [start date, end date]; every change
 * is reported with a fresh Calendar.
 */
public class DateTimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    /**
     * Short month names of the default locale; index 0 is January, matching Calendar.MONTH.
     */
    private final String[] mMonthNames = DateFormatSymbols.getInstance().getShortMonths();

    private Calendar mStartDate;
    private Calendar mEndDate;
    private Calendar mSelectedDate = Calendar.getInstance();
    private OnSelectedDateChangedListener mListener;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mMonthPicker = addPicker(context);
        mDayPicker = addPicker(context);
        // Views are added in this order, so the month wheel is leftmost and the year wheel
        // rightmost.
        mYearPicker = addPicker(context);
        mStartDate = Calendar.getInstance();
        mStartDate.add(Calendar.YEAR, -100);
        mEndDate = Calendar.getInstance();
        mEndDate.add(Calendar.YEAR, 100);
        updatePickers();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the wheel's inner text field from taking focus.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        // Zero width with weight 1 gives each wheel an equal share of the width.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setStartDate(Calendar startDate) {
        // A clone, so later changes to the caller's Calendar don't move the range.
        mStartDate = (Calendar) startDate.clone();
        updatePickers();
    }

    public void setEndDate(Calendar endDate) {
        mEndDate = (Calendar) endDate.clone();
        updatePickers();
    }

    public void setSelectedDate(Calendar selectedDate) {
        mSelectedDate = (Calendar) selectedDate.clone();
        updatePickers();
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // All wheels are read whichever one changed, so one method handles every wheel.
        int year = mYearPicker.getValue();
        int month = mMonthPicker.getValue();
        Calendar date = Calendar.getInstance();
        // clear drops the time of day, so the new selection is at midnight. The month may lie
        // outside the new year's range: with the end at 2030-06-15, moving 2029-11 to 2030 gives
        // 2030-11, which updatePickers clamps to 2030-06-15.
        date.clear();
        date.set(year, month, 1);
        // Keep the day within the new month, e.g. 31 March becomes 30 April.
        int day = Math.min(mDayPicker.getValue(), date.getActualMaximum(Calendar.DAY_OF_MONTH));
        date.set(Calendar.DAY_OF_MONTH, day);
        mSelectedDate = date;
        updatePickers();
        if (mListener != null) mListener.onSelectedDateChanged((Calendar) mSelectedDate.clone());
    }

    /**
     * Clamps the selection into the range and gives each wheel the values possible for it.
     */
    private void updatePickers() {
        // Clamped to a clone, so later edits of mSelectedDate never touch the range bounds.
        if (mSelectedDate.before(mStartDate)) mSelectedDate = (Calendar) mStartDate.clone();
        if (mSelectedDate.after(mEndDate)) mSelectedDate = (Calendar) mEndDate.clone();
        int year = mSelectedDate.get(Calendar.YEAR);
        int month = mSelectedDate.get(Calendar.MONTH);

        setRange(mYearPicker, mStartDate.get(Calendar.YEAR), mEndDate.get(Calendar.YEAR), null);
        mYearPicker.setValue(year);

        // Boundary years offer only the months inside the range: a start of March 2020 gives 2..11
        // when 2020 is selected.
        int minMonth = year == mStartDate.get(Calendar.YEAR) ? mStartDate.get(Calendar.MONTH) : 0;
        int maxMonth = year == mEndDate.get(Calendar.YEAR) ? mEndDate.get(Calendar.MONTH) : 11;
        String[] months = new String[maxMonth - minMonth + 1];
        // Copies just those names, because displayed values are indexed from the wheel's minimum.
        System.arraycopy(mMonthNames, minMonth, months, 0, months.length);
        setRange(mMonthPicker, minMonth, maxMonth, months);
        mMonthPicker.setValue(month);

        boolean startMonth = year == mStartDate.get(Calendar.YEAR) && month == mStartDate.get(Calendar.MONTH);
        boolean endMonth = year == mEndDate.get(Calendar.YEAR) && month == mEndDate.get(Calendar.MONTH);
        int minDay = startMonth ? mStartDate.get(Calendar.DAY_OF_MONTH) : 1;
        // Boundary months end at the range's day; other months end at their length, e.g. 29 for
        // February 2024.
        int maxDay = endMonth ? mEndDate.get(Calendar.DAY_OF_MONTH)
                : mSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(mDayPicker, minDay, maxDay, null);
        // The day is already inside [minDay, maxDay] because the selection was clamped above.
        mDayPicker.setValue(mSelectedDate.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] names) {
        // The displayed values must be cleared before a range that is larger than them is set.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
        // Without wrapping, the wheel stops at the range ends instead of cycling from max to min.
        picker.setWrapSelectorWheel(false);
    }

    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(Calendar date);
    }
}
