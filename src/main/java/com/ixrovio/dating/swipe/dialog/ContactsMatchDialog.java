/*
 * A dialog fragment that shows the current user's avatar beside another profile's avatar, with a
 * subtitle that names that profile. It has one button that opens a chat with that profile and one
 * that closes the dialog. newInstance stores the profile in the fragment arguments under
 * "extra_profile_bean". onCreateView injects the layout id, inflates it and binds the views.
 * onViewCreated reads the argument and fills the views, and onStart stretches the window to the
 * screen size. The current user's profile comes from the shared BaseApp instance.
 */
package com.ixrovio.dating.swipe.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

@Layout(hasToolBar = false, layout = "activity_contacts_match")
public class ContactsMatchDialog extends DialogFragment {

    public static final String TAG = "ContactsMatchDialog";

    /**
     * Layout resource id filled by RInject in onCreateView; it is used as the layout to inflate.
     */
    @BindRes
    private int dialogContactsMatch;

    @BindView
    private SimpleDraweeView sdvProfileAvatar;
    @BindView
    private SimpleDraweeView sdvOtherAvatar;
    @BindView
    private TextView tvSubtitle;

    private ProfileBean mProfileBean;

    /**
     * The profile goes into the arguments bundle, not a field, so the framework hands it back when
     * it recreates the fragment.
     */
    public static ContactsMatchDialog newInstance(ProfileBean profileBean) {
        ContactsMatchDialog contactsMatchDialog = new ContactsMatchDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_profile_bean", profileBean);
        contactsMatchDialog.setArguments(bundle);

        return contactsMatchDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because the style must be set before the dialog itself is created.
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar, and the transparent background lets the inflated layout define
        // everything that is visible.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogContactsMatch, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // Also covers newInstance(null); the views then keep their layout defaults.
        if (bundle == null || bundle.getSerializable("extra_profile_bean") == null) {
            return;
        }

        mProfileBean = (ProfileBean) bundle.getSerializable("extra_profile_bean");
        String firstName = mProfileBean.getName();
        String text = ViewUtils.getString(R.string.spark_tips_chat, firstName);
        // indexOf finds the first place the name occurs, so the span styles that occurrence. For
        // example, a name of length 3 found at index 10 is styled over the range 10 to 13.
        int index =  text.indexOf(firstName);
        int length = firstName.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TextAppearanceSpan(
                getContext(), R.style.Swipe_MatchName), index, index + length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPANNABLE keeps the TextAppearanceSpan on the text the view stores.
        tvSubtitle.setText(spannableString, TextView.BufferType.SPANNABLE);

        BaseApp baseApp = BaseApp.getInstance();
        ProfileBean myProfile = baseApp.getMyProfile();

        // The user's own profile may be absent; the avatar then keeps its default. A placeholder
        // chosen by gender is applied before the image URI is set.
        if (myProfile != null) {
            PhotoLoaderUtils.setPlaceholder(sdvProfileAvatar, myProfile.getGender());
            sdvProfileAvatar.setImageURI(myProfile.getMainPhoto());
        }
        if (mProfileBean != null) {
            PhotoLoaderUtils.setPlaceholder(sdvOtherAvatar, mProfileBean.getGender());
            sdvOtherAvatar.setImageURI(mProfileBean.getMainPhoto());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // Runs in onStart, when the dialog window exists, and sizes it to the full screen
            // width and height.
            getDialog().getWindow().setLayout(ViewUtils.getScreenWidth(), ViewUtils
                .getScreenHeight());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * XInject wires this to both buttons by id name. Taps that ViewUtils.isFastClick flags are
     * dropped. Message opens the chat without dismissing the dialog; only Cancel dismisses it.
     */
    @OnClick(ids = { "btnMessage", "btnCancel" })
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btnMessage) {
            if (mProfileBean != null) {
                AppUtils.toChat(getContext(), mProfileBean);
            }
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }


}
