/*
 * Shows a full-screen menu of chat actions: view profile, delete, report, block and cancel. The
 * layout comes from an injected resource id. A block flag in the arguments decides whether the
 * block button reads block or unblock. Taps go to the listener set through setOnMenuClick, and the
 * dialog then closes. Create it with newInstance and set the listener before it is shown, because
 * with no listener every tap is ignored and the dialog stays open.
 */
package third.threesome.dating.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

import third.threesome.dating.R;

/**
 * 聊天列表的更多弹窗
 */
public class MoreOperateDialog extends DialogFragment {
    public static final String TAG = "ChatMoreDialog";
    /**
     * RInject fills this layout id in onCreateView. Until then it holds the int default of 0.
     */
    @BindRes
    private int dialogChatMore;

    @BindView
    private TextView btnBlock;
    @BindView
    private FrameLayout flContent;
    private boolean isBlockByMe;
    /**
     * Stays null until setOnMenuClick is called. While it is null, onClick returns early without
     * dismissing.
     */
    private OnMenuClickListener onMenuClick;

    public void setOnMenuClick(OnMenuClickListener onMenuClick) {
        this.onMenuClick = onMenuClick;
    }

    public static MoreOperateDialog newInstance(Bundle bundle) {
        MoreOperateDialog fragment = new MoreOperateDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These window changes run before inflation, giving a title-less, transparent,
        // outside-cancelable window that lays out behind the system bars.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Inject Resources.
        RInject.getInstance().inject(this);
        // Inject Layout View.
        View view = inflater.inflate(dialogChatMore, container);
        // Inject View
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments, or with the key missing, isBlockByMe stays false and the button reads
        // block.
        if (bundle != null) {
            // 是否已被Block
            isBlockByMe = bundle.getBoolean("extra_is_block_by_me", false);
        }
        btnBlock.setText(isBlockByMe ? R.string.label_unblock : R.string.label_block);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Stretches the window to the full screen size so the transparent background covers
            // the whole screen.
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @OnClick(ids = {"btnViewProfiles", "btnDelete", "btnReport", "btnBlock", "btnCancel"})
    public void onClick(View view) {
        // Repeated taps in quick succession are dropped and do not dismiss the dialog.
        if (ViewUtils.isFastClick()) return;
        if (onMenuClick == null) return;
        switch (view.getId()) {
            case R.id.btnViewProfiles:
                onMenuClick.onViewProfile();
                break;
            case R.id.btnDelete:
                onMenuClick.onDelete();
                break;
            case R.id.btnReport:
                onMenuClick.onReport();
                break;
            case R.id.btnBlock:
                onMenuClick.onBlock();
                break;
            // Cancel calls no listener method and only falls through to dismiss.
            case R.id.btnCancel:
                break;
        }
        // Every tap that passes both guards closes the dialog, including cancel.
        dismiss();
    }

    public interface OnMenuClickListener {
        void onViewProfile();

        void onDelete();

        void onReport();

        void onBlock();
    }
}
