/*
 * Lists profile visitors in rows that slide open to show a delete button. Each row's open state is
 * saved on its VisitorBean, so recycled rows restore the right state. A single SlideManager
 * handles the open-state changes and close-all calls of every row. Delete closes the row and asks
 * for confirmation before requesting removal by the holder's profile id. On success the bean is
 * dropped, the whole list is rebound, and the new size goes to the optional listener.
 */
package third.threesome.dating.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.adapter.VisitorsAdapter;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import retrofit2.Call;

import third.threesome.dating.R;

public class VisitorsAdapterApp extends VisitorsAdapter {

    /**
     * One manager is shared by all rows' listeners, so closeAll can close rows other than the one
     * passed in.
     */
    private SlideManager mSlideManager = new SlideManager();
    /**
     * Optional; when null, deletions are not reported.
     */
    protected OnItemOperateListener operateListener;

    public void setOperateListener(OnItemOperateListener listener) {
        this.operateListener = listener;
    }

    public VisitorsAdapterApp(Context c, List<VisitorResBean.VisitorBean> datas) {
        super(c, datas);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemVisitor, parent, false);
        return new ItemViewHolderApp(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolderApp itemHolder = (ItemViewHolderApp) holder;
        onViewHolderBind(itemHolder, position);
        // doDelete reads the bean at this stored position, so it must be refreshed on every bind.
        itemHolder.position = position;

        final VisitorResBean.VisitorBean visitorBean = dataList.get(position);
        // The saved state is restored so a recycled row does not keep another visitor's open
        // state.
        itemHolder.mSlideLayout.setOpen(visitorBean.isOpen, false);
        // Set again on each bind, so state changes are written back to the bean now shown.
        itemHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout menuLayout, boolean isOpen) {
                visitorBean.isOpen = isOpen;
                mSlideManager.onChange(menuLayout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout exception) {
                return mSlideManager.closeAll(exception);
            }
        });

    }

    @Override
    public void makeBlurAvatar(SimpleDraweeView simpleDraweeView, int position, String mainPhoto, String defaultPhoto) {
        AppUtils.makeBlurAvatar(simpleDraweeView, position, mainPhoto, defaultPhoto, Integer.MAX_VALUE);
    }

    class ItemViewHolderApp extends ItemViewHolder {

        public int position;
        @BindView
        private SlideLayout mSlideLayout;

        public ItemViewHolderApp(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "btnDelete")
        public void onDelClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            // The row is closed before the dialog opens.
            mSlideLayout.close();

            // Touching outside or pressing cancel only dismisses the dialog; only the delete
            // button sends a request.
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder()
                    .setCanceledOnTouchOutside(true)
                    .setMsg(R.string.delete_visitor_dialog_title)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doDelete();
                    confirmDialog.dismiss();
                }
            }).show();
        }

        private void doDelete() {
            // The bean is captured now, so the removal targets this object even if the list shifts
            // before the response.
            final VisitorResBean.VisitorBean deletedBean = dataList.get(position);
            // The server id comes from the holder's profileBean, not from the captured visitor
            // bean.
            HttpApiClient.delVisitor(profileBean.getId())
                    .enqueue(new OKHttpCallBack<BaseRes>() {
                        @Override
                        public void onSuccess(Call<BaseRes> call, BaseRes result) {
                            dataList.remove(deletedBean);
                            // A full refresh rebinds every row, which also updates each holder's
                            // stored position.
                            notifyDataSetChanged();

                            if(operateListener != null){
                                // The listener gets the size after removal: three visitors leave
                                // 2.
                                operateListener.onItemOperate(dataList.size());
                            }
                        }

                        @Override
                        public void onError(BaseRes err) {
                            // Errors without a message show no toast.
                            if (err != null && !TextUtils.isEmpty(err.getMessage())) {
                                ToastUtils.textToast(err.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Called after a successful deletion with the number of visitors left.
     */
    public interface OnItemOperateListener{
        void onItemOperate(int listSize);
    }
}
