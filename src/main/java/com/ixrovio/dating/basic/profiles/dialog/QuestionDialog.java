/*
 * Edits one profile field, chosen by a Question passed in the arguments, and sends the result to
 * the server. For AboutMe the user types into a text box. For the other questions a looping wheel
 * lists the display values from the SelectorBase cache. On save the field name and either the
 * chosen entry's key or the typed text go to RestClient.updateProfiles. A success also writes the
 * pair into the locally cached profile and closes the dialog, and a progress dialog covers the
 * request.
 */
package com.ixrovio.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.manager.QuestionManager.Question;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class QuestionDialog extends DialogFragment {
    public static final String EXTRA_SELECTOR_BASE = "extra_selector_base";
    public static final String EXTRA_QUESTION = "extra_question";

    /**
     * selectedPos stays -1 until the wheel reports a selection. That -1 is the "nothing picked"
     * sign in onClick. titleRes is kept so the validation toast can name the field.
     */
    private int titleRes, selectedPos = -1;

    private SelectorBase selectorBase;
    private Question question;
    private CustomProgressDialog progressDialog;

    @BindView
    private EditText etContent;
    @BindView
    private WheelView mWheelView;
    @BindView
    private TextView tvTitle;



    public static QuestionDialog newInstance(SelectorBase selectorBase,
                                             Question question) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SELECTOR_BASE, selectorBase);
        bundle.putSerializable(EXTRA_QUESTION, question);
        QuestionDialog dialog = new QuestionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Together with the key listener, this keeps the dialog from being dismissed except by
        // code.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(keyListener);

        View view = inflater.inflate(R.layout.dialog_question, container);
        XInject.getInstance().inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Returns before initUI and before the progress dialog is built. That is why
        // httpUpdateProfiles checks progressDialog for null.
        if (bundle == null || bundle.getSerializable(EXTRA_QUESTION) == null) return;

        selectorBase = (SelectorBase) bundle.getSerializable(EXTRA_SELECTOR_BASE);
        question = (Question) bundle.getSerializable(EXTRA_QUESTION);

        if (question == Question.AboutMe) {
            mWheelView.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
        }else {
            mWheelView.setVisibility(View.VISIBLE);
            etContent.setVisibility(View.GONE);
        }

        initUI();

        progressDialog = new CustomProgressDialog(getContext());
    }
    // consumes the first back press so the dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0;
        }
    };

    /**
     * Any question not listed keeps titleRes at its previous value, which is 0 at first.
     */
    private void initUI() {

        if (question == Question.Height) {
            titleRes = R.string.label_height;
        }else if (question == Question.BodyType) {
            titleRes = R.string.label_body_type;
        }else if (question == Question.Ethnicity) {
            titleRes =  R.string.label_ethnicity;
        }else if (question == Question.Religion) {
            titleRes =  R.string.label_religion;
        }else if (question == Question.Education) {
            titleRes = R.string.label_education;
        }else if (question == Question.AboutMe) {
            titleRes = R.string.label_tab_monolog;
        }

        tvTitle.setText(titleRes);

        if (question != Question.AboutMe) initWithPick();

    }
    private void initWithPick() {
        // With no cached options the wheel is left visible but empty, so selectedPos stays -1 and
        // only typed text can pass validation.
        if (selectorBase == null || selectorBase.getCacheDataList() == null
                || selectorBase.getCacheDataList().isEmpty()) return;

        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        mWheelView.setWheelSize(5);
        mWheelView.setWheelData(createArrays());
        mWheelView.setSkin(WheelView.Skin.Holo);
        // Looping lets the user scroll past the last option back to the first.
        mWheelView.setLoop(true);
        mWheelView.setWheelClickable(true);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int i, String s) {
                // The index is into the same list createArrays built, so onClick can map it back
                // to the cache entry.
                selectedPos = i;
            }
        });

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = ViewUtils.getColor(R.color.textPrimary);
        style.selectedTextColor = ViewUtils.getColor(R.color.colorAccent);
        style.holoBorderColor = ViewUtils.getColor(R.color.colorAccent);
        mWheelView.setStyle(style);
    }

    /**
     * Keeps cache order, so wheel position i matches cache entry i. The wheel shows values, while
     * onClick sends keys.
     */
    private ArrayList<String> createArrays () {
        ArrayList<String> list = new ArrayList<>();
        for (Map.Entry<String, String> bean : selectorBase.getCacheDataList()) {
            list.add(bean.getValue());
        }
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();


        Dialog dialog = getDialog();
        if (dialog != null) {
            int width =  ViewUtils.getScreenWidth();
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Full width and 56% of screen height: 1920 px gives (int) 1075.2 = 1075.
            getDialog().getWindow().setLayout(width, (int) (ViewUtils.getScreenHeight() * 0.56));
        }
    }

    @OnClick(ids = "btnSave")
    public void onClick(View view) {
        // Ignores rapid repeat taps, so one press sends at most one request.
        if (ViewUtils.isFastClick()) return;

        String content = etContent.getText().toString();
        // Rejects the save only when no wheel item was picked and the text box is empty. The text
        // box is checked even when it is hidden.
        if (-1 == selectedPos && TextUtils.isEmpty(content)) {
            ToastUtils.textToast(ViewUtils.getString(R.string.tips_param_request, titleRes));
            return;
        }

        // Example: picking wheel index 2 sends the key of the third cache entry, not its displayed
        // value.
        String value = -1 != selectedPos ?
                selectorBase.getCacheDataList().get(selectedPos).getKey() : "";
        // The question's toString() is used as the server field name, and the same name is used
        // for the local cache.
        httpUpdateProfiles(question.toString(), question != Question.AboutMe ? value : content);
    }

    private void httpUpdateProfiles(final String field, final String value) {
        if (progressDialog != null) progressDialog.show();

        RestClient.updateProfiles(field, value)
                .enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes callBean) {
                        if (progressDialog != null) progressDialog.dismiss();

                        // Caches the same field/value pair that was sent, so the local profile
                        // matches the server without a reload.
                        BaseApp.getInstance().cacheMyProfile(field, value);
                        // The reply may come after the screen saved its state or let the dialog go.
                        if (isAdded()) dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(BaseRes callBean) {
                        // The progress dialog is closed on both outcomes.
                        if (progressDialog != null) progressDialog.dismiss();

                        // The server message is shown only when the error code differs from the
                        // success code.
                        if (callBean.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL)
                            ToastUtils.textToast(callBean.getMessage());
                    }
                });

    }

}
