/*
 * Shows a profile's posted moments in a horizontal RecyclerView and loads them from the server on
 * request. The constructor inflates the layout, injects the bound RecyclerView and connects it to
 * an adapter that shares dataList, so whatever fillData appends becomes visible after
 * notifyDataSetChanged. fillData requests the first page of at most USER_POSTS_LIMIT moments and
 * reports through OnDataLoadedListener whether the list ended up empty. cancelHttpRequest stops
 * the pending request.
 */
package com.ixrovio.dating.moments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.adapter.UserPostsMomentsAdapter;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnDataLoadedListener;
import com.ixrovio.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Description: user posted moments list view
 */
public class UserPostMomentsView extends FrameLayout {

    @BindView
    private RecyclerView mRecyclerView;
    private UserPostsMomentsAdapter adapter;
    /**
     * The adapter holds this same list instance, so appending to it here is how new moments reach
     * the screen.
     */
    public List<MomentBean> dataList = new ArrayList<>();

    private Call<MomentsResBean> getMomentsCall;
    public static final int USER_POSTS_LIMIT = 3;
    private OnDataLoadedListener listener;

    public UserPostMomentsView(@NonNull Context context) {
        this(context, null, -1);
    }

    public UserPostMomentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserPostMomentsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before injection and initUI, because the RecyclerView bound here
        // exists only once the layout is inflated.
        LayoutInflater.from(context).inflate(R.layout.layout_user_post_moments, this);
        XInject.getInstance().inject(this, this);
        initUI(context);
    }

    private void initUI(Context ctx) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with profile id 0; fillData supplies the real id through setProfileId
        // before loading.
        adapter = new UserPostsMomentsAdapter(ctx, dataList, 0L);
        mRecyclerView.setAdapter(adapter);
        // Forces the list to the full screen width by editing its existing layout params.
        mRecyclerView.getLayoutParams().width = ScreenUtils.getScreenWidth();
    }

    /**
     * dataList is not cleared here, so a second successful call appends its moments after those of
     * the first.
     */
    public void fillData(long profileId, OnDataLoadedListener listener){
        this.listener = listener;

        adapter.setProfileId(profileId);

        String filterGender = BaseApp.getInstance().getMyProfile().getFilterGender();
        // Asks for page 1 with USER_POSTS_LIMIT items; the profile id is sent as a decimal string.
        getMomentsCall = HttpApiClient.getMomentsList(profileId + "", filterGender, 1, USER_POSTS_LIMIT);
        getMomentsCall.enqueue(new OKHttpCallBack<MomentsResBean>() {
            @Override
            public void onSuccess(Call<MomentsResBean> call, MomentsResBean response) {

                // A null or empty response leaves the list as it was, but the adapter is still
                // refreshed and the listener is still called.
                if (response != null && response.getRes() != null && !response.getRes().isEmpty()) {
                    dataList.addAll(response.getRes());
                }

                adapter.notifyDataSetChanged();

                if(listener != null){
                    // Passes true when there is nothing to show, for example when a first load
                    // returned no moments.
                    listener.onDataLoaded(dataList.isEmpty());
                }
            }
        });
    }

    /**
     * Only the call stored by the latest fillData is cancelled.
     */
    public void cancelHttpRequest(){
        if(getMomentsCall != null){
            getMomentsCall.cancel();
        }
    }

}
