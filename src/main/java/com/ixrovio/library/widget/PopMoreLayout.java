/*
 * Abstract base for a popup menu anchored to an option icon. It keeps an ordered list of HamItem
 * entries, turns each into a HamButton builder for a BoomMenuButton, and runs block or unblock
 * requests behind a progress dialog. The constructor fills the list through makeMenuItemList, lets
 * a subclass inflate and bind views through loadLayoutView, and then applies styled attributes to
 * btnMore and ivOption. Subclasses add the builders and handle clicks, and list positions double
 * as button indices.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListener;
import com.ixrovio.library.R;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PopMoreLayout extends FrameLayout implements OnBoomListener {
    /**
     * Type keys that identify menu entries; click handling and setBlockedByMe find entries by
     * these keys.
     */
    public static final String TYPE_REPORT = "report";
    public static final String TYPE_BLOCK = "block";
    public static final String TYPE_CANCEL = "cancel";
    public static final String TYPE_DELETE = "delete";
    public static final String TYPE_PROFILE = "profile";
    public static final String TYPE_SHARE = "share";

    /**
     * Annotated for view binding; the constructor uses btnMore and ivOption right after
     * loadLayoutView returns, so both must be set by then.
     */
    @BindView
    protected BoomMenuButton btnMore;
    @BindView
    protected ThemeImageView ivOption;

    /**
     * Order matters: item i supplies button i in getHamButton and is looked up by the click index.
     */
    protected List<HamItem> hamItemList = new ArrayList<>();
    protected Context mContext;
    protected FragmentManager fragmentManager;
    /**
     * Colour of the menu pieces, read from rml_pieceColor with 0 when absent and passed to every
     * button builder.
     */
    protected int pieceColor;

    protected CustomProgressDialog progressDialog;
    /**
     * Optional outside observer; httpDoBlock forwards begin, success and failure to it only when
     * it is set.
     */
    protected OnReportUserListener mListener;

    public void setListener(OnReportUserListener listener) {
        this.mListener = listener;
    }

    public void setFragmentManager(FragmentManager supportFragmentManager) {
        this.fragmentManager = supportFragmentManager;
    }

    public PopMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public PopMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PopMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The list is built before the layout is loaded, so loadLayoutView and anything it calls
        // can already read hamItemList.
        makeMenuItemList();
        loadLayoutView();

        // Attributes come from the ReportMoreLayout styleable, and each read below falls back when
        // its attribute is absent.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ReportMoreLayout);
        boolean inList = ta.getBoolean(R.styleable.ReportMoreLayout_rml_inList, false);
        btnMore.setInList(inList);

        // Without rml_imageRes the icon from the inflated layout is kept.
        Drawable imgRes = ta.getDrawable(R.styleable.ReportMoreLayout_rml_imageRes);
        if (imgRes != null) ivOption.setImageDrawable(imgRes);

        // Falls back to the color_nav_activity resource when no tint is given.
        int imgColor = ta.getColor(R.styleable.ReportMoreLayout_rml_imageColor,
                ViewUtils.getColor(R.color.color_nav_activity));
        ivOption.setFixedColor(imgColor);

        pieceColor = ta.getColor(R.styleable.ReportMoreLayout_rml_pieceColor, 0);

        ta.recycle();

        // The dialog is created last and is shown or dismissed only by the httpDoBlock callbacks.
        progressDialog = new CustomProgressDialog(getContext());
    }

    /**
     * Hook for subclasses to inflate their layout and bind views; the base version does nothing.
     */
    protected void loadLayoutView() {
    }

    /**
     * Default menu of report, block and cancel in that order, each starting at status 0 through
     * the three-argument constructor.
     */
    protected void makeMenuItemList() {
        hamItemList.add(new HamItem(TYPE_REPORT,
                R.drawable.ic_boom_menu_report, R.string.label_report));
        hamItemList.add(new HamItem(TYPE_BLOCK,
                R.drawable.ic_boom_menu_block, R.string.label_block));
        hamItemList.add(new HamItem(TYPE_CANCEL,
                R.drawable.ic_boom_menu_cancel, R.string.label_cancel));
    }

    /**
     * Sets the block entry to the unblock label and status 1 when blocked, or back to the block
     * label and 0 otherwise, stopping at the first block entry. Call it before building buttons so
     * their text picks up the label.
     */
    protected void onBlockChanged(boolean blocked) {
        for (HamItem hamItem : hamItemList) {
            if (hamItem.getType() == TYPE_BLOCK) {
                hamItem.setLabel(blocked ? R.string.label_unblock : R.string.label_block);
                hamItem.setStatus(blocked ? 1 : 0);
                break;
            }
        }
    }

    /**
     * Builds the button for list position index from that item's icon and label, with 16 of top
     * text padding, no sub text and the shared pieceColor; an index outside the list makes
     * List.get throw IndexOutOfBoundsException.
     */
    protected HamButton.Builder getHamButton(int index) {
        HamButton.Builder builder = new HamButton.Builder()
                .normalImageRes(hamItemList.get(index).getIcon())
                .normalTextColorRes(R.color.dialog_text_primary)
                .normalTextRes(hamItemList.get(index).getLabel())
                .textPadding(new Rect(0, 16, 0, 0))
                .normalColorRes(R.color.color_white)
                .containsSubText(false)
                .pieceColor(pieceColor)
                .subTextRect(new Rect(0, 0, 0, 0))
                .subMaxLines(4);
        return builder;
    }

    /**
     * Unlike onBlockChanged, this also refreshes the text of a button that already exists.
     */
    public void setBlockedByMe(boolean b) {
        // A type-only probe works because HamItem.equals compares types alone; indexOf gives -1
        // when there is no block entry.
        int index = hamItemList.indexOf(new HamItem(TYPE_BLOCK));
        if (index <= -1) return;

        HamItem mItem = hamItemList.get(index);
        mItem.setLabel(b ? R.string.label_unblock : R.string.label_block);
        mItem.setStatus(b ? 1 : 0);

        // The list index is reused as the button index, which holds while buttons are added in
        // list order.
        if (btnMore.getBoomButton(index) != null)
            btnMore.getBoomButton(index).getTextView().setText(mItem.getLabel());
    }

    /**
     * Status is the block entry's current state: 0 (not blocked) sends a block request and any
     * other value sends an unblock request. Both callbacks show the dialog on begin and dismiss it
     * on success or failure. On success they run the matching hook and then forward to mListener.
     */
    protected void httpDoBlock(long userId, int status) {
        if (status == 0) {
            AppUtils.doBlockUser(getContext(), userId, new OnReportUserListener() {
                @Override
                public void beginBlockUser() {
                    progressDialog.show();
                    if (mListener != null) mListener.beginBlockUser();
                }

                @Override
                public void blockUserSuccessful() {
                    progressDialog.dismiss();
                    blockSuccessful();
                    if (mListener != null) mListener.blockUserSuccessful();
                }

                @Override
                public void blockUserFailed() {
                    progressDialog.dismiss();
                    if (mListener != null) mListener.blockUserFailed();
                }
            });
        } else {
            AppUtils.doUnblockUser(getContext(), userId, new OnReportUserListener() {
                @Override
                public void beginBlockUser() {
                    progressDialog.show();
                    if (mListener != null) mListener.beginBlockUser();
                }

                @Override
                public void blockUserSuccessful() {
                    progressDialog.dismiss();
                    // A successful unblock still reports blockUserSuccessful to mListener; only
                    // the local hook differs.
                    unblockSuccessful();
                    if (mListener != null) mListener.blockUserSuccessful();
                }

                @Override
                public void blockUserFailed() {
                    progressDialog.dismiss();
                    if (mListener != null) mListener.blockUserFailed();
                }
            });
        }
    }


    /**
     * Empty hooks for subclasses, run after the dialog is dismissed and before mListener hears of
     * the success.
     */
    protected void blockSuccessful() {
    }

    protected void unblockSuccessful() {
    }

    /**
     * Empty show, hide and background-click callbacks, so a subclass overrides only the ones it
     * needs.
     */
    @Override
    public void onBoomWillShow() {
    }

    @Override
    public void onBoomWillHide() {
    }

    @Override
    public void onBackgroundClick() {
    }

    @Override
    public void onBoomDidShow() {
    }

    @Override
    public void onBoomDidHide() {
    }

    /**
     * One menu entry: a type key, drawable and string resource ids, and a status that the block
     * entry sets to 1 when blocked and 0 otherwise.
     */
    public static class HamItem {
        private String type;
        private int icon;
        private int label;
        private int status;

        public HamItem(String type, int icon, int label, int status) {
            this.type = type;
            this.icon = icon;
            this.label = label;
            this.status = status;
        }

        public HamItem(String type, int icon, int label) {
            this(type, icon, label, 0);
        }

        /**
         * Probe constructor for lookups; icon, label and status stay 0, and equals ignores them.
         */
        public HamItem(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getLabel() {
            return label;
        }

        public void setLabel(int label) {
            this.label = label;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Equality rests on type alone, so items with different icons, labels or statuses compare
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HamItem hamItem = (HamItem) o;

            return getType() == hamItem.getType();
        }
    }
}
