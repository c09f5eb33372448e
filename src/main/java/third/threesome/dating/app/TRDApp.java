/*
 * Application class that, after the base setup, adjusts shared library singletons: selector gender
 * keys, the cached page list, enabled plugins, stack-card size and payment SKUs. It also forces
 * the font scale back to default whenever resources are read or the configuration changes.
 */
package third.threesome.dating.app;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.route.Plugin;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.stackcards.StackCardConfig;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import third.threesome.dating.BuildConfig;
import third.threesome.dating.R;

/**
 * 三人约会启动入口
 */
public class TRDApp extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate(), so these values replace anything set during the base
        // initialisation.
        SelectorManager.getInstance().getGender().keysOfCouple = "4,8,16";
        SelectorManager.getInstance().getMatchGender().totalKey = "31";
        // The returned list is cleared and refilled, leaving exactly these three page names.
        List<String> cacheForms = UpgradePageM.getInstance().getCacheDate();
        cacheForms.clear();
        cacheForms.add("ChatActivity");
        cacheForms.add("LikesMeFragment");
        cacheForms.add("ViewedMeActivity");

        //配置组件化
        configPlugins();
        //配置StackCard动画
        configStackCard();
        //初始化支付参数
        initPayment();
    }

    /**
     * 配置StackCard动画
     */
    private void configStackCard() {
        // Width is the screen width minus the margin on both sides; e.g. 1080 with a 32 margin
        // gives 1016.
        StackCardConfig config = StackCardConfig.getInstance();
        //动态计算卡牌的宽/高
        int defaultItemWidth = ViewUtils.getScreenWidth()
                - ViewUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin) * 2;
        // E.g. a screen height of 1920 minus 3×56 toolbar, 32 margin and 20 title space gives
        // 1700.
        int defaultItemHeight = ViewUtils.getScreenHeight()
                - ViewUtils.getDimensionPixelSize(R.dimen.toolbar_min_height) * 3
                - ViewUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin)
                - ViewUtils.getDimensionPixelSize(R.dimen.page_title_space);
        config.setDefaultItemWidth(defaultItemWidth);
        config.setDefaultItemHeight(defaultItemHeight);
    }

    private void configPlugins() {
        //配置组件化
        Plugin.getInstance().configPlugins("App", "Basic", "Browse", "Contacts", "Message", "Moments", "Payment", "Swipe");
    }

    /**
     * 初始化支付相关参数
     */
    private void initPayment() {
        // Clearing first leaves only these three SKU entries, and the default "sku_3m" maps to
        // PAY_SKU_3_M.
        PaymentConfig paymentConfig = PaymentConfig.getInstance();
        paymentConfig.clear();
        paymentConfig.put("sku_1m", BuildConfig.PAY_SKU_1_M);
        paymentConfig.put("sku_3m", BuildConfig.PAY_SKU_3_M);
        paymentConfig.put("sku_6m", BuildConfig.PAY_SKU_6_M);
        paymentConfig.setDefaultSku("sku_3m");
    }

    @Override
    public Resources getResources() {
        Resources mResources = super.getResources();
        // Any scale other than 1 is replaced with the default configuration, so text ignores the
        // system font size.
        if (mResources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            mResources.updateConfiguration(configuration, mResources.getDisplayMetrics());
        }
        return mResources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The reset runs before super handles the change, so the base class sees the default
        // scale.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
}
