/*
 * Bottom-anchored birthday picker that limits choices to an allowed age range and reports the pick
 * as a year-month-day string together with the computed age. newInstance can store a preset date
 * in the arguments. onCreateView injects the views and reads RegisterBean, onViewCreated sets the
 * picker bounds and the first selection, and onStart sizes the window to the screen width and the
 * content's measured height. Picker changes are stored in selectedDate, which onSaveClick formats
 * and hands to the listener before it dismisses the dialog.
 */
package third.threesome.dating.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.third.pickview.DateTimePickerView;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.CSDialogToolbar;

import java.util.Calendar;

import third.threesome.dating.R;

public class DatePickerDialog extends DialogFragment
        implements CSDialogToolbar.OnButtonClick, DateTimePickerView.OnSelectedDateChangedListener {

    public static final String TAG = "DatePickerDialog";
    public static final String ARG_DEFAULT = "arg_default";

    @BindView
    private LinearLayout lnlContent;

    @BindView
    private CSDialogToolbar mDialogToolbar;
    @BindView
    private DateTimePickerView mDatePicker;

    private OnDatePickedListener mDatePickedListener;

    private Calendar selectedDate;

    protected RegisterBean registerBean;

    public DatePickerDialog() {
    }

    public void setDatePickedListener(OnDatePickedListener mDatePickedListener) {
        this.mDatePickedListener = mDatePickedListener;
    }

    public interface OnDatePickedListener {
        void onDatePicked(String birthday, int age);
    }

    public static DatePickerDialog newInstance() {
        return newInstance("");
    }

    /**
     * A null or empty date leaves the arguments unset, so onViewCreated falls back to the default
     * age.
     */
    public static DatePickerDialog newInstance(String date) {
        DatePickerDialog dialog = new DatePickerDialog();
        if (!TextUtils.isEmpty(date)) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_DEFAULT, date);
            dialog.setArguments(bundle);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_date_picker, container);
        XInject.getInstance().inject(this, view);
        mDialogToolbar.setTitle(R.string.label_birthday);
        mDialogToolbar.setOnButtonClick(this);
        // This is read here because onViewCreated, which runs after onCreateView, uses it as the
        // fallback birthday.
        registerBean = RegisterBean.getInstance();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        int min = ViewUtils.getInteger(R.integer.app_default_min_age);
        int max = ViewUtils.getInteger(R.integer.app_default_max_age);

        // The latest date allowed is today shifted back by the minimum age; with a minimum of 18
        // in year Y, that is the same month and day in Y−18.
        now.set(year - min, month, day);
        mDatePicker.setEndDate(now);

        // A fresh Calendar is taken for the start bound instead of reusing the one passed to
        // setEndDate.
        now = Calendar.getInstance();
        now.set(year - max, month, day);
        mDatePicker.setStartDate(now);

        Bundle bundle = getArguments();
        String birthday = "";
        if (null != bundle) {
            // The RegisterBean birthday applies only when arguments exist but lack ARG_DEFAULT.
            birthday = bundle.getString(ARG_DEFAULT, registerBean.getBirthday());
        }

        selectedDate = Calendar.getInstance();
        if (TextUtils.isEmpty(birthday)) {
            // default selected date is the default age year
            min = ViewUtils.getInteger(R.integer.app_default_age);
            selectedDate.set(year - min, month, day);
        } else {
            // Parses year-month-day with a 1-based month into Calendar's 0-based month, so
            // "1990-07-15" becomes set(1990, 6, 15). Fewer than three parts or a non-numeric part
            // throws here.
            String[] items = birthday.split("-");
            selectedDate.set(Integer.parseInt(items[0]), Integer.parseInt(items[1]) - 1, Integer.parseInt(items[2]));
        }

        mDatePicker.setSelectedDate(selectedDate);
        mDatePicker.setOnSelectedDateChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            // measure(0, 0) asks for an unspecified size in both directions, which yields the
            // content's natural height for the window.
            lnlContent.measure(0, 0);
            int height = lnlContent.getMeasuredHeight();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCancelClick() {
        dismiss();
    }

    @Override
    public void onSaveClick() {
        // With no selection, the dialog closes without calling the listener.
        if (null == selectedDate) {
            dismiss();
            return;
        }

        String birthday, month, day;

        // Despite the name, this holds the selected year.
        int now = selectedDate.get(Calendar.YEAR);
        int m = selectedDate.get(Calendar.MONTH) + 1;
        // Month and day are zero-padded to two digits: March 5 gives MONTH 2, plus 1 is 3, so the
        // result is "03" and "05". This produces the same form onViewCreated parses.
        if (m < 10) {
            month = "0" + m;
        } else {
            month = m + "";
        }

        if (selectedDate.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + selectedDate.get(Calendar.DAY_OF_MONTH);
        } else {
            day = selectedDate.get(Calendar.DAY_OF_MONTH) + "";
        }

        birthday = now + "-" + month + "-" + day;

        if (null != mDatePickedListener) {
            // The age comes from TimeUtils.getAge applied to the selected calendar.
            mDatePickedListener.onDatePicked(birthday,
                    TimeUtils.getAge(selectedDate));

        }

        dismiss();
    }

    @Override
    public void onSelectedDateChanged(Calendar date) {
        // Only the latest picker date is kept, and onSaveClick reads it.
        selectedDate = date;
    }
}
