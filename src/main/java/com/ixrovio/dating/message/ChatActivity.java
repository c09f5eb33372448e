/*
 * One-to-one IM chat screen for the partner profile passed in the launching Intent. Startup runs
 * in sequence: getExtraData loads the profile and prefers the locally stored copy; initUI shows a
 * loading state and calls testCanMessage, whose success stores errorCode and then loads the first
 * page of history. Pull-to-refresh prepends older pages. Outgoing text is built into a
 * MessageBean, appended to messageList and handed to IMService, while RxBus events update send
 * state, append stored messages, and toggle the network, block and connection prompts. Leaving the
 * screen marks the conversation read on the server before it finishes.
 */
package com.ixrovio.dating.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.message.adapter.ChatAdapter;
import com.ixrovio.dating.message.event.EventDBMessageBeanAdd;
import com.ixrovio.dating.message.event.EventIMConnectionChange;
import com.ixrovio.dating.message.event.EventMessageReceipts;
import com.ixrovio.dating.message.http.HttpApiClient;
import com.ixrovio.dating.message.model.CanMessageResBean;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.model.MessageResBean;
import com.ixrovio.dating.message.widget.ChatListView;
import com.ixrovio.dating.message.widget.ChatMoreLayout;
import com.ixrovio.dating.message.widget.MessagePopupWindow;
import com.ixrovio.dating.message.widget.MessageRelativeLayout;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.IPaymentManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;

import retrofit2.Call;

/**
 * @功能简介: im单聊界面
 */

@Layout(layout = "activity_chat")
public class ChatActivity extends PluginManagerActivity implements TextWatcher, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag values stored on mPromptLayout under R.id.tag_prompt_type so that onPromptClick knows
     * which prompt was tapped; only PROMPT_TYPE_NETWORK leads to an action there.
     */
    public static final String PROMPT_TYPE_IM="prompt_type_im";
    public static final String PROMPT_TYPE_NETWORK="prompt_type_network";

    @BindView
    private View btnSend;
    @BindView
    protected ViewGroup sendRoot;
    @BindView
    private ImageView ivPrompt;
    @BindView
    private TextView tvPrompt;
    @BindView
    protected TextView btnFeedback;
    @BindView
    private LinearLayout mPromptLayout;
    @BindView
    private LinearLayout mTopLayout;
    @BindView
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView
    private ChatListView mChatListView;
    @BindView
    private EditText inputEditText;
    @BindView
    private MessageRelativeLayout mMessageRelativeLayout;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    protected ProfileBean mProfileBean;
    /**
     * Shared with mAdapter and kept oldest first: history pages are inserted at index 0, and sent
     * or stored messages are appended at the end.
     */
    private List<MessageBean> messageList = new ArrayList<>();
    /**
     * Bound from the options menu in onPrepareOptionsMenu; onCanMessageTested and blockChanged use
     * it, so they depend on the menu having been prepared.
     */
    private ChatMoreLayout mChatMoreLayout;
    private ChatAdapter mAdapter;
    /**
     * History page to request. It starts at 1 and goes up by one on each pull-to-refresh, and it
     * also decides whether notifyDataChange scrolls to the top or to the bottom.
     */
    private int pageNum=1;
    private Call<MessageResBean>getMessageCall;
    private Call<CanMessageResBean>testCanMessageCall;
    /**
     * Guards readMsg so that only one updateConversation request runs at a time; both callbacks
     * reset it.
     */
    private boolean isReadingMsg=false;

    /**
     * Result from canMessage or from an IM error receipt. Sending needs exactly 1, and
     * showErrorPrompt reads bits 0x20 and 0x40.
     */
    private int errorCode;

    private MessagePopupWindow popupWindow;
    private CustomProgressDialog progressDialog;

    private Animation rotateAnimation;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again on every invalidateOptionsMenu, so the callbacks and the profile are
        // re-attached to the action view each time. The delete callback closes the screen once the
        // conversation has been deleted.
        mChatMoreLayout = (ChatMoreLayout) menu.findItem(R.id.action_more).getActionView().findViewById(R.id.mChatMoreLayout);
        mChatMoreLayout.setDeleteConversationCallBack(new IMService.DeleteConversationCallBack() {
            @Override
            public void deleteConversationSuccess() {
                ChatActivity.this.finish();
            }

            @Override
            public void deleteConversationFailure() {

            }
        });
        mChatMoreLayout.setListener(new OnReportUserListener() {
            @Override
            public void beginBlockUser() {
            }

            @Override
            public void blockUserSuccessful() {

            }

            @Override
            public void blockUserFailed() {

            }
        });
        mChatMoreLayout.setFragmentManager(getSupportFragmentManager());
        mChatMoreLayout.setActivity(this);
        mChatMoreLayout.initUI(mProfileBean);
        mChatMoreLayout.setUserProfileLoaded(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if(intent!=null&&intent.getExtras()!=null){
            // The serialized profile from the Intent is replaced by the database copy for the same
            // id when one exists.
            mProfileBean= (ProfileBean) intent.getExtras().getSerializable("extra_profile_bean");
            ProfileBean profileBean=ProfileBeanDBService.getProfilesById(mProfileBean.getId());
            if(profileBean!=null){
                mProfileBean=profileBean;
            }
        }
    }

    @Override
    protected void initTopBar() {
        if(mProfileBean==null){
            return;
        }
        String title=mProfileBean.getName();
        // Status 2 or 3 gets the unavailable label appended, but the label is skipped if the title
        // already ends with ")".
        if(mProfileBean.getStatus()==2||mProfileBean.getStatus()==3){
            if (!title.endsWith(")")) {
                title=title+ViewUtils.getString(R.string.label_unavailable);
            }
        }
        setCenterTitle(title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The adapter keeps a reference to messageList, so later list changes only need
        // notifyDataSetChanged.
        mAdapter = getAdapter(messageList);
        mChatListView.setFocusable(false);
        mChatListView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mMessageRelativeLayout.setListView(mChatListView);
        progressDialog=new CustomProgressDialog(mContext);
        inputEditText.addTextChangedListener(this);
        // The top connection bar shows only while IMService is not connected;
        // onEventIMConnectionChange refreshes it later.
        mTopLayout.setVisibility(IMService.getInstance().isConnectedServer() ? View.GONE : View.VISIBLE);
        mDataLoadLayout.showLoading();
        // Passing false makes a successful check go on to load the first history page.
        testCanMessage(false);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
        // Registered last, after the views and rotateAnimation exist, because the @Subscribe
        // handlers use them; onDestroy unregisters it.
        BusProvider.getInstance().register(this);
    }

    /** 判断用户是否可以会话
     */
    private void testCanMessage(final boolean onlyTest) {
        if(mProfileBean==null){
            return;
        }
        testCanMessageCall= HttpApiClient.canMessage(mProfileBean.getId()+"");
        testCanMessageCall.enqueue(new OKHttpCallBack<CanMessageResBean>(false) {
            @Override
            public void onSuccess(Call<CanMessageResBean> call, CanMessageResBean res) {
                // A profile returned by the server replaces mProfileBean before onCanMessageTested
                // reads its client and block state. errorCode changes only when the response has a
                // body; otherwise the earlier value stays.
                if(res!=null&&res.getRes()!=null&&res.getRes().getProfile()!=null){
                    mProfileBean=res.getRes().getProfile();
                }
                onCanMessageTested();
                if(res!=null&&res.getRes()!=null){
                    errorCode=res.getRes().getErrorCode();
                }
                // Re-checks after unblocking or upgrading pass true and skip this step, because
                // loading the same page again would prepend duplicate messages.
                if(!onlyTest){
                    httpGetMessageHistory();
                }
            }

            @Override
            public void onError(BaseRes baseRes, final Call<CanMessageResBean> retryCall) {
                // Retry cancels the failed call and repeats the whole check with the same onlyTest
                // flag.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ViewUtils.isFastClick()){
                            return;
                        }
                        if(retryCall!=null){
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        testCanMessage(onlyTest);
                    }
                });
            }
        });
    }

    /**
     * Protected and overridable. A client value of "System" hides the menu and the input bar and
     * shows the feedback button; any other client refreshes the block menu text and re-prepares
     * the menu.
     */
    protected void onCanMessageTested(){
        if(mProfileBean.getClient().equals("System")){
            mChatMoreLayout.setVisibility(View.GONE);
            sendRoot.setVisibility(View.GONE);
            btnFeedback.setVisibility(View.VISIBLE);
        }else{
            mChatMoreLayout.setUserProfileLoaded(true);
            mChatMoreLayout.changeMenuText(mProfileBean.getBlockedByMe());
            invalidateOptionsMenu();
        }
    }

    /** 不能聊天时的状态 */
    private void showErrorPrompt(){
        mPromptLayout.setVisibility(View.VISIBLE);
        // Bit 0x20 is tested first, so for errorCode 0x60 only the blocked-me text is shown. If
        // neither bit is set, the prompt becomes visible but its text is left unchanged.
        if((errorCode&0x20)>0){
            tvPrompt.setText(ViewUtils.getString(R.string.tips_message_error_blocked_me,mProfileBean.getName()));
        }else if((errorCode&0x40)>0){
            tvPrompt.setText(ViewUtils.getString(R.string.tips_message_error_you_blocked,mProfileBean.getName()));
        }
    }

    /** 获取消息记录
     */
    private void httpGetMessageHistory(){
        // Requests 15 messages for pageNum. On success the page is inserted at the top, and even
        // an empty page calls notifyDataChange, which stops the refresh spinner.
        getMessageCall = HttpApiClient.getMessageList(mProfileBean.getId()+"", pageNum,15);
        getMessageCall.enqueue(new OKHttpCallBack<MessageResBean>() {
            @Override
            public void onSuccess(Call<MessageResBean> call, MessageResBean res) {
                mDataLoadLayout.showContent();
                if(res!=null&&res.getRes()!=null&&res.getRes().size()>0){
                    messageList.addAll(0,res.getRes());
                }
                notifyDataChange();
            }

            @Override
            public void onError(BaseRes baseRes, final Call<MessageResBean> retryCall) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ViewUtils.isFastClick()){
                            return;
                        }
                        if(retryCall!=null){
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetMessageHistory();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The payment manager is looked up by route name; if none is registered, both purchase
        // checks are skipped.
        IPaymentManager paymentManager= (IPaymentManager) RouteM.get("PaymentManagerImp");
        if(paymentManager!=null){
            paymentManager.checkNotConsumePurchase(mContext);
            paymentManager.checkLocalPurchase(mContext);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isBack false marks the conversation read without finishing the activity.
        readMsg(false);
    }

    /** 设置适配器
     */
    private ChatAdapter getAdapter(List<MessageBean>list){
        // Any status other than 1 blanks the main photo on the shared mProfileBean before the
        // adapter receives it, and so affects every later reader of that object.
        if(mProfileBean.getStatus()!=1){
            mProfileBean.setMainPhoto("");
        }
        // The adapter's resend request is routed to resendMsg; the resendController runnable is
        // not used.
        return new ChatAdapter(this,list, mProfileBean, new ChatAdapter.MessageChatResend() {
            @Override
            public void sendMessageAgain(MessageBean messageBean, Runnable resendController) {
                resendMsg(messageBean);
            }
        });
    }

    /** 重新发送聊天内容
     */
    private void resendMsg(MessageBean messageBean){
        // Sets the state back to -2, the same value a new bean gets in getTextMessageBean, and
        // sends the existing bean again without adding it to messageList a second time.
        messageBean.setSendState(-2);
        sendMessage(messageBean);
    }

    /** 消息状态更新数据
     */
    public void notifyDataChange(){
        // Also stops the pull-to-refresh spinner, so every history response and every send
        // callback ends a refresh in progress.
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
        mChatListView.clearFocus();
        //加载更早的消息后跳到顶部，否则跳到底部
        if(pageNum!=1){
            // Delayed by 200 ms so that the selection is applied after the list has laid out the
            // changed data.
            mChatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatListView.setSelection(0);
                }
            },200);
        }else{
            mChatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatListView.setSelection(mChatListView.getCount()-1);
                }
            },200);

        }
    }

    @Override
    @OnClick(ids = {"mPromptLayout","mTopLayout","btnSend","btnFeedback"})
    public void onClick(View view) {
        if(ViewUtils.isFastClick()){
            return;
        }
        // Each branch handles one id from the @OnClick list, and all of them are debounced by the
        // isFastClick check above.
        if(view.getId()==R.id.mPromptLayout){
            String promptType= (String) mPromptLayout.getTag(R.id.tag_prompt_type);
            onPromptClick(mContext,promptType);
        }else if(view.getId()==R.id.mTopLayout){
            // Reconnects by closing the current IM connection and then logging in again.
            IMService.getInstance().closeConnection();
            IMService.getInstance().loginInIM();
        }else if(view.getId()==R.id.btnSend){
            // 聊天功能判断
            if(!IMService.getInstance().isConnectedServer()){
                ToastUtils.textToast(R.string.tips_im_connected_error);
                return;
            }
            // The send checks run in order: IM connection, blocked by me, profile status (only 0
            // or 1 pass), then errorCode. The first check that fails shows its prompt, or opens
            // the payment screen, and nothing is sent.
            if(mProfileBean.getBlockedByMe()>0){
                mPromptLayout.setVisibility(View.VISIBLE);
                tvPrompt.setText(ViewUtils.getString(R.string.tips_message_error_you_blocked,mProfileBean.getName()));
                return;
            }
            if(mProfileBean.getStatus()!=1&&mProfileBean.getStatus()!=0){
                mPromptLayout.setVisibility(View.VISIBLE);
                tvPrompt.setText(ViewUtils.getString(R.string.tips_user_not_available,mProfileBean.getName()));
                return;
            }
            // Any value other than 1 routes to the payment screen, including the default 0 before
            // canMessage has answered.
            if(errorCode!=1){
                //没有权限权限
                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
                return;
            }
            sendMessage(inputEditText.getText().toString());
            // The input is cleared even when getTextMessageBean rejected the text as blank.
            inputEditText.setText("");
        }else if(view.getId()==R.id.btnFeedback){
            RouteX.getInstance().make(mContext).build("FeedbackActivity").navigation();
        }
    }

    /**
     * prompt点击事件
     * type类型如下：PROMPT_TYPE_NETWORK PROMPT_TYPE_IM
     */
    public void onPromptClick(Context context, String type){
        // A null or empty tag does nothing, and PROMPT_TYPE_IM or any other value is ignored as
        // well.
        if(TextUtils.isEmpty(type)){
            return;
        }
        if(type.equals(PROMPT_TYPE_NETWORK)){
            //跳到网络设置界面
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage(String content){
        // Blank input yields null, so nothing is added. The bean is appended before sending and
        // marked 1, which replaces the -2 set while building it.
        MessageBean messageBean=getTextMessageBean(content);
        if(messageBean!=null){
            messageList.add(messageBean);
            messageBean.setSendState(1);
            sendMessage(messageBean);
        }
    }

    /** 内容封装成MessageBean
     */
    private MessageBean getTextMessageBean(String content){
        // Rejects null, empty, all-space or all-newline text; for example "   " becomes "" after
        // spaces are removed, so null is returned.
        if(TextUtils.isEmpty(content)||content.replace(" ","").isEmpty()||content.replace("\n","").isEmpty()){
            return null;
        }
        MessageBean messageBean=new MessageBean();
        // The random UUID is the client-side id that onEventReceipts later matches against the
        // receipt's getcId().
        messageBean.setId(UUID.randomUUID().toString());
        messageBean.setFromId(BaseApp.getInstance().getMyProfile().getId());
        messageBean.setToId(mProfileBean.getId());
        messageBean.setType(MessageType.CHAT.toString());
        messageBean.setBody(StringUtils.beautyUserInput(content));
        messageBean.setSendState(-2);
        long timeStamp = System.currentTimeMillis();
        messageBean.setCreateAt(timeStamp);
        messageBean.setUpdateAt(timeStamp);
        return messageBean;
    }

    /**
     * 发送消息
     */
    public void sendMessage(MessageBean messageBean){
        // Null is ignored. Both IMService callbacks only refresh the list, which shows whatever
        // send state the bean holds at that point.
        if(messageBean==null){
            return;
        }
        IMService.getInstance().sendMessage(messageBean, new IMService.SendMessageCallBack() {
            @Override
            public void sendingMessage() {
                notifyDataChange();
            }

            @Override
            public void sendFailure() {
                notifyDataChange();
            }
        });
        // Jumps to the last row at once, without the 200 ms delay that notifyDataChange uses.
        mChatListView.setSelection(mChatListView.getCount()-1);
    }

    /** 接收im消息
     */
    @Subscribe
    public void onEventReceipts(EventMessageReceipts bean) {
        // Nothing happens until the list holds at least one message, so a receipt that arrives
        // before history has loaded is dropped.
        if(bean==null||mProfileBean==null||messageList==null||messageList.isEmpty()){
            return;
        }
        if(bean.getType()== Message.Type.chat){
            //接收的是聊天信息
            if(bean.getsId()==mProfileBean.getId()){
                //保证信息属于同一个聊天框
                int size=messageList.size();
                // Scans from the end, where recently sent messages sit, and stops at the first
                // message whose id matches.
                for(int i=size-1;i>=0;i--){
                    MessageBean messageBeanTemp=messageList.get(i);
                    if(messageBeanTemp!=null&&messageBeanTemp.getId().equals(bean.getcId())){
                        messageBeanTemp.setSendState(bean.getType()== Message.Type.chat? 1 : -1);
                        break;
                    }
                }
                notifyDataChange();
            }
            return;
        }else if(bean.getType()== Message.Type.error){
            //接收的是指示错误信息
            errorCode = Integer.parseInt(bean.code);
            // errorCode has just been replaced by the code parsed from the receipt, which also
            // changes the send check in onClick.
            showErrorPrompt();
        }
    }

    /** 添加数据库信息
     */
    @Subscribe
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd bean) {
        if(bean==null||bean.getMessageBean()==null){
            return;
        }
        // Accepts messages in either direction between this user and the partner; messages for any
        // other chat are ignored.
        if(bean.getMessageBean().getFromId()==mProfileBean.getId()||bean.getMessageBean().getToId()==mProfileBean.getId()){
            messageList.add(bean.getMessageBean());
            mAdapter.notifyDataSetChanged();
            mChatListView.setSelection(mChatListView.getCount()-1);
        }
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        pageNum++;
        // pageNum was advanced first, so this fetches the next older page and prepends it.
        httpGetMessageHistory();
    }

    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        if(event==null){
            return;
        }
        // When offline, the prompt is tagged PROMPT_TYPE_NETWORK so that tapping it opens Wi-Fi
        // settings through onPromptClick.
        if (event.isConnected) {
            mPromptLayout.setVisibility(View.GONE);
        } else {
            tvPrompt.setText(R.string.network_failed_title);
            mPromptLayout.setTag(R.id.tag_prompt_type, PROMPT_TYPE_NETWORK);
            mPromptLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 监听是否解除黑名单
     */
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Only events for the current partner apply. blockedByMe is stored as 1 or 0 so the send
        // check sees the change, and unblocking re-runs testCanMessage with onlyTest true to
        // refresh errorCode without reloading history.
        if (event.getUserID() == mProfileBean.getId()) {
            mProfileBean.setBlockedByMe(event.isBlocked()?1:0);
            if (event.isBlocked()) {
                mPromptLayout.setVisibility(View.VISIBLE);
                tvPrompt.setText(ViewUtils.getString(R.string.tips_message_error_you_blocked,mProfileBean.getName()));
            } else {
                mPromptLayout.setVisibility(View.GONE);
                //验证是否可以聊天
                testCanMessage(true);
            }
            blockChanged(event.isBlocked());
        }
    }

    /** 监听im是否正在连接
     */
    @Subscribe
    public void onEventIMConnectionChange(EventIMConnectionChange event) {
        // Status 1 spins ivPrompt and any other status stops it; the bar's visibility is then
        // recomputed from the live connection state.
        if(event.status==1){
            ivPrompt.startAnimation(rotateAnimation);
        }else{
            ivPrompt.clearAnimation();
        }
        mTopLayout.setVisibility(IMService.getInstance().isConnectedServer() ? View.GONE : View.VISIBLE);
    }

    public void blockChanged(boolean blocked) {
        // Passes 1 or 0, the same encoding as the getBlockedByMe value used in onCanMessageTested.
        mChatMoreLayout.changeMenuText(blocked ? 1 : 0);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly: the activity closes only after updateConversation
        // succeeds or fails.
        readMsg(true);
    }

    private void readMsg(final boolean isBack){
        if(isReadingMsg){
            return;
        }
        // Set before enqueuing, so overlapping calls return early until one of the callbacks
        // clears it.
        isReadingMsg=true;
        Call<BaseRes> call= HttpApiClient.updateConversation(mProfileBean.getId()+"");
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                isReadingMsg=false;
                // Only calls that came from back finish the activity, and only if isFinished()
                // does not already report true.
                if(isBack&&!isFinished()){
                    finish();
                }
            }

            @Override
            public void onError(BaseRes res) {
                isReadingMsg=false;
                if(isBack&&!isFinished()){
                    finish();
                }
            }
        });
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if(event!=null){
            testCanMessage(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, which matches the register call in initUI.
        if(BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * The activity registers itself as a TextWatcher on inputEditText, but all three callbacks are
     * empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
