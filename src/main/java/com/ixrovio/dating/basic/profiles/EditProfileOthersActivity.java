/*
 * Lets the user pick tags in five profile categories (music, movies, sports, food and drink,
 * personality) and sends the choices to the server as one profile update. Each category's stored
 * value is a decimal string: initFlowLayout parses it to preselect tags, and CustomSelectListener
 * turns a new selection back into a string by summing the chosen tags' integer keys. All values
 * meet in the shared httpParams map. initUI seeds the map from the passed profile, selections
 * overwrite entries, and onUpdateClick sends the whole map. On success every sent entry is written
 * to the app's cached profile and to the passed bean, a ProfilesUpdateEvent is posted and the
 * activity finishes.
 */
package com.ixrovio.dating.basic.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

@Layout(layout = "activity_edit_profiles_others")
public class EditProfileOthersActivity extends PluginManagerActivity {

    @BindView
    private TagFlowLayout flMusic;
    @BindView
    private TagFlowLayout flMovies;
    @BindView
    private TagFlowLayout flSports;
    @BindView
    private TagFlowLayout flFoodAndDrink;
    @BindView
    private TagFlowLayout flPersonality;

    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvPrompt;
    @BindView
    private TextView tvMusic;
    @BindView
    private TextView tvMovies;
    @BindView
    private TextView tvSports;
    @BindView
    private TextView tvFoodAndDrink;
    @BindView
    private TextView tvPersonality;
    @BindView
    private ScrollView mScrollView;

    @BindRes
    private int itemFlowLayout;

    private SelectorManager selectorManager = SelectorManager.getInstance();
    private CustomProgressDialog progressDialog;
    protected LayoutInflater mLayoutInflater;
    private ProfileBean mProfileBean;

    /**
     * Request body shared by initUI, the select listeners and onUpdateClick. Keys are music,
     * movies, sports, food_and_drink and personality; each value is a decimal string, or "" after
     * a category is cleared.
     */
    private Map<String, Object> httpParams = new HashMap<>();

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Stays null when the intent carries no extras; initUI reads it without a check.
            mProfileBean = (ProfileBean) intent.getExtras().getSerializable("extra_profile_bean");
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_hobbies_and_personality);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        tvTitle.setVisibility(View.GONE);

        mLayoutInflater = LayoutInflater.from(mContext);

        // Only non-empty stored values are seeded, so isParamEmpty treats an unset category as
        // empty, while untouched categories are still sent back unchanged.
        if (!TextUtils.isEmpty(mProfileBean.getMusic()))
            httpParams.put("music", mProfileBean.getMusic());
        initFlowLayout(flMusic, selectorManager.getMusic(), mProfileBean.getMusic());

        if (!TextUtils.isEmpty(mProfileBean.getMovies()))
            httpParams.put("movies", mProfileBean.getMovies());
        initFlowLayout(flMovies, selectorManager.getMovies(), mProfileBean.getMovies());

        if (!TextUtils.isEmpty(mProfileBean.getSports()))
            httpParams.put("sports", mProfileBean.getSports());
        initFlowLayout(flSports, selectorManager.getSports(), mProfileBean.getSports());

        if (!TextUtils.isEmpty(mProfileBean.getFoodAndDrink()))
            httpParams.put("food_and_drink", mProfileBean.getFoodAndDrink());
        initFlowLayout(flFoodAndDrink, selectorManager.getFoodAndDrink(), mProfileBean.getFoodAndDrink());

        if (!TextUtils.isEmpty(mProfileBean.getPersonality()))
            httpParams.put("personality", mProfileBean.getPersonality());
        initFlowLayout(flPersonality, selectorManager.getPersonality(), mProfileBean.getPersonality());

        progressDialog = new CustomProgressDialog(mContext);
    }

    /**
     * cacheValue must be empty or a decimal integer, since Integer.parseInt throws on anything
     * else; -1 marks "nothing stored". selectedData is filled inside getView, so a position is
     * recorded only when its tag view is built. The same set instance is handed to
     * setSelectedList.
     */
    private void initFlowLayout(TagFlowLayout flowLayout, final SelectorBase selector, String cacheValue) {
        int section = -1;
        if (!TextUtils.isEmpty(cacheValue)) {
            section = Integer.parseInt(cacheValue);
        }
        final Set<Integer> selectedData = new HashSet<>();
        final int finalSection = section;
        TagAdapter<Map.Entry<String, String>> adapter = new TagAdapter<Map.Entry<String, String>>(selector.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                // Whether a tag starts selected is left to selector.isContains. For example, with
                // a stored value of "5" and an entry key of "4", the tag is preselected only if
                // isContains(5, 4) is true. finalSection is needed because the anonymous class can
                // only capture an effectively final local.
                if (finalSection != -1 && selector.isContains(finalSection, Integer.parseInt(entry.getKey()))) {
                    selectedData.add(position);
                }
                // itemFlowLayout is the tag layout injected by @BindRes. Inflating with
                // attachToRoot false returns the TextView itself, so it can be cast and returned
                // to the flow layout.
                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flowLayout, false);
                tv.setText(entry.getValue());
                return tv;
            }
        };
        flowLayout.setAdapter(adapter);
        adapter.setSelectedList(selectedData);
        flowLayout.setOnSelectListener(new CustomSelectListener(selector));
    }

    /**
     * One listener per category. It maps selected positions back to entries of the selector's
     * cached list and stores the combined value under that category's key.
     */
    class CustomSelectListener implements TagFlowLayout.OnSelectListener {

        private SelectorBase mSelector;
        private List<Map.Entry<String, String>> dataList;

        public CustomSelectListener(SelectorBase selector) {
            mSelector = selector;
            // Positions in selectSet are used as indexes into this list, because the adapter was
            // also built from getCacheDataList().
            dataList = mSelector.getCacheDataList();
        }

        @Override
        public void onSelected(Set<Integer> selectSet) {
            // Hides the "nothing chosen" prompt as soon as the user picks anything; INVISIBLE
            // keeps its space so the layout does not jump.
            tvPrompt.setVisibility(View.INVISIBLE);
            // Example: tags with keys "2" and "8" selected gives 2 + 8 = 10, stored as "10". An
            // empty selection gives 0, stored as "", which isParamEmpty counts as empty.
            int sectionId = 0;
            for (int id : selectSet)
                sectionId += Integer.parseInt(dataList.get(id).getKey());
            String sectionValue = sectionId > 0 ? sectionId + "" : "";

            // The target key is chosen by the selector's runtime type; a selector of any other
            // type leaves httpParams unchanged.
            if (mSelector instanceof SelectorManager.MustacheMusic) {
                httpParams.put("music", sectionValue);

            } else if (mSelector instanceof SelectorManager.MustacheMovies) {
                httpParams.put("movies", sectionValue);

            } else if (mSelector instanceof SelectorManager.MustacheSports) {
                httpParams.put("sports", sectionValue);

            } else if (mSelector instanceof SelectorManager.MustacheFoodAndDrink) {
                httpParams.put("food_and_drink", sectionValue);

            } else if (mSelector instanceof SelectorManager.MustachePersonality) {
                httpParams.put("personality", sectionValue);

            }
        }
    }

    @OnClick(ids = "btnDone")
    public void onUpdateClick(View view) {
        // Ignores rapid repeat taps so the update is not sent twice.
        if (ViewUtils.isFastClick()) return;
        // The update is refused only when all five categories are empty. The prompt is then shown
        // and the view scrolls to the music section.
        if (isParamEmpty("music")
                && isParamEmpty("movies")
                && isParamEmpty("sports")
                && isParamEmpty("food_and_drink")
                && isParamEmpty("personality")) {
            displayPrompt(ViewUtils.getString(R.string.label_hobbies_and_personality, R.string.label_music));
            mScrollView.smoothScrollTo(0, tvMusic.getTop());
            return;
        }

        if (progressDialog != null) progressDialog.show();
        // Passes the shared map itself, so the success handler caches exactly the entries that
        // were sent.
        httpUpdateProfiles(httpParams);
    }

    private boolean isParamEmpty(String key) {
        // A missing key and an empty string both count as empty.
        return !httpParams.containsKey(key) || TextUtils.isEmpty(httpParams.get(key).toString());
    }

    public void displayPrompt(String prompt) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }

    public void httpUpdateProfiles(Map<String, Object> params) {
        RestClient.updateProfiles(params).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes data) {
                if (progressDialog != null) progressDialog.dismiss();

                // Every sent entry is applied, including "" for cleared categories. This keeps the
                // app-level cache and the caller's bean in line with what the server received.
                for (Map.Entry<String,Object> entry : params.entrySet()) {
                    BaseApp.getInstance().cacheMyProfile(entry.getKey(), entry.getValue().toString());
                    if (mProfileBean != null)
                        mProfileBean.update(entry.getKey(), entry.getValue().toString());
                }
                // Posted before finish so subscribers can refresh their profile views.
                BusProvider.getInstance().post(new ProfilesUpdateEvent());
                finish();
            }

            @Override
            public void onError(BaseRes errorData) {
                if (progressDialog != null) progressDialog.dismiss();
                // The dialog is closed first on every error; a toast appears only when the code
                // differs from REQUIRED_SUCCESSFUL.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != errorData.getCode())
                    ToastUtils.textToast(errorData.getMessage());
            }
        });
    }
}
