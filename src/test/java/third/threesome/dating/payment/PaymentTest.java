/*
 * Drives the plans screen under Robolectric against the local stub backend, reached by signing in
 * as Emma and following the Me tab's upgrade button. One test checks the three plan rows, plan
 * selection and the toast shown when billing is unavailable. The other two call the billing
 * client's purchases listener directly, as Play would, once with an OK result and one purchase and
 * once with a cancel. Outcomes are read from the device profile's gold flag, the stub store's
 * gold, the error code HttpCallManager holds for the verify path, and the purchases kept in
 * PurchaseRepository.
 */
package third.threesome.dating.payment;

import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixrovio.dating.payment.model.PurchaseDbBean;
import com.ixrovio.dating.payment.repository.PurchaseRepository;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.http.HttpCallManager;
import com.ixrovio.library.manager.IPaymentManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.utils.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import okhttp3.HttpUrl;
import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.me.MeTestSupport;
import third.threesome.dating.swipe.SwipeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static third.threesome.dating.me.MeTestSupport.text;

/**
 * The plans screen with Google Play billing unavailable, and the verify path, which the
 * server refuses. The Play store's part (a purchase reaching the listener) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * A Play purchase record for the three-month product, not yet acknowledged; the refused test
     * expects this orderId and this exact string back from PurchaseRepository, so an edit here
     * must be matched in those assertions.
     */
    private static final String PURCHASE_JSON = "{\"orderId\":\"GPA.3301-0000-0000-00001\","
            + "\"packageName\":\"third.threesome.dating\",\"productId\":\"3rd_3m\",\"purchaseTime\":1700000000000,"
            + "\"purchaseState\":0,\"purchaseToken\":\"token-3rd-3m\",\"autoRenewing\":true,\"acknowledged\":false}";

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; each test signs in again through openPayment.
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
        // the app's record of failed calls outlives a test in this JVM
        HttpCallManager.getInstance().clear();
    }

    /** Signed in as Emma, from the launcher to the main screen, its Me tab and the upgrade button there. */
    private static PaymentActivityApp openPayment() {
        // Emma must start without gold, otherwise the gold checks after a purchase would prove
        // nothing.
        ProfileBean me = LocalBackend.signIn("emma@demo.example", "demo1234");
        assertFalse(AppUtils.isGold(me.getGold()));
        MainActivityApp main = SwipeTest.openMain();
        MeTestSupport.click(MeTestSupport.openMeTab(main).findViewById(R.id.btnSubscribe));
        LocalBackend.forgetClicks();
        return MeTestSupport.follow(main, PaymentActivityApp.class);
    }

    private static long verifyCode() {
        // The verify URL is resolved against BASE_URL and cut down to its encoded path, because
        // the error lookup is by that path; the tests read a result of 0 as no recorded error for
        // the verify call.
        String path = HttpUrl.get(HttpConstant.BASE_URL).resolve("app/payment/google_verify").encodedPath();
        return HttpCallManager.getInstance().getCallUrlErrorCode(path);
    }

    private static int serverGold() {
        // Gold is read from the stub store, not from the app: the signed-in token is resolved back
        // to Emma, who then asks for her own details.
        Store.User emma = Backend.store().auth(BaseApp.getInstance().getMyProfile().getToken());
        return Backend.store().details(emma, emma.id).getIntValue("gold");
    }

    /** The listener BillingManager registered on the screen's billing client, as Play would call it. */
    private static PurchasesUpdatedListener purchasesListener(PaymentActivityApp payment) throws Exception {
        // mBillingClient is declared on PaymentActivityApp's superclass, so getDeclaredField on
        // the class itself would not find it.
        Field client = payment.getClass().getSuperclass().getDeclaredField("mBillingClient");
        client.setAccessible(true);
        // Breadth-first walk from the billing client through its declared fields: every field
        // value is tested for a PurchasesUpdatedListener, and only values whose class lies in the
        // billing library's package are queued, which keeps the search off app and platform
        // objects.
        Deque<Object> next = new ArrayDeque<>(Collections.singleton(client.get(payment)));
        while (!next.isEmpty()) {
            Object o = next.poll();
            for (Field f : o.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(o);
                if (v instanceof PurchasesUpdatedListener) {
                    return (PurchasesUpdatedListener) v;
                }
                if (v != null && v.getClass().getName().startsWith("com.android.billingclient.")) {
                    next.add(v);
                }
            }
        }
        // Reached only after every queued billing object has been searched without finding a
        // listener.
        throw new AssertionError("no purchases listener on the billing client");
    }

    /**
     * Builds a BillingResult with only a response code, the one part of the result these tests
     * vary.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void plansShowWithBillingUnavailableAndTheUserStaysUnpaid() {
        PaymentActivityApp payment = openPayment();

        ViewGroup plans = payment.findViewById(R.id.lnlPurchase);
        // Three rows, in the order one, three and six months. The savings figures agree with the
        // monthly price: $44.99 / 3 = $15.00 a month, and against 3 × $19.99 = $59.97 that saves
        // 25%; $71.99 against 6 × $19.99 = $119.94 saves 40%.
        assertEquals(3, plans.getChildCount());
        ViewGroup oneMonth = (ViewGroup) plans.getChildAt(0);
        ViewGroup threeMonths = (ViewGroup) plans.getChildAt(1);
        ViewGroup sixMonths = (ViewGroup) plans.getChildAt(2);
        assertEquals("1", text(oneMonth, R.id.tvNumber));
        assertEquals("Month", text(oneMonth, R.id.tvMonth));
        assertEquals("$19.99", text(oneMonth, R.id.tvTotal));
        assertFalse(oneMonth.findViewById(R.id.tvSave).isShown());
        assertEquals("3", text(threeMonths, R.id.tvNumber));
        assertEquals("USD", text(threeMonths, R.id.tvCode));
        assertEquals("$44.99", text(threeMonths, R.id.tvTotal));
        assertEquals("$15.00/month", text(threeMonths, R.id.tvAverage));
        assertEquals("Save 25%", text(threeMonths, R.id.tvSave));
        assertEquals("$71.99", text(sixMonths, R.id.tvTotal));
        assertEquals("Save 40%", text(sixMonths, R.id.tvSave));
        // the configured default plan is picked; a tap picks another
        assertTrue(threeMonths.isSelected());
        oneMonth.performClick();
        assertTrue(oneMonth.isSelected());
        assertFalse(threeMonths.isSelected());

        payment.findViewById(R.id.btnSubscribe).performClick();
        // The wait ends as soon as any toast has been shown, and the assertion below then checks
        // its text.
        LocalBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Google Play billing is not available on this device", ShadowToast.getTextOfLatestToast());
        // With billing unavailable the screen stays open, gold stays off on the device and on the
        // server, and a verify code of 0 shows that no verify call recorded an error.
        assertFalse(payment.isFinishing());
        assertFalse(AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold()));
        assertEquals(0, serverGold());
        assertEquals(0, verifyCode());
    }

    @Test
    public void purchaseIsSentForVerifyAndTheServerRefusesIt() throws Exception {
        PaymentActivityApp payment = openPayment();

        // Plays Play's part: an OK result carrying one purchase, handed straight to the listener
        // found on the billing client.
        purchasesListener(payment).onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(PURCHASE_JSON, "signature")));
        // The screen is already finishing when the listener returns, before the verify answer
        // comes back, so that answer is then awaited through the recorded error code.
        assertTrue(payment.isFinishing());
        LocalBackend.waitFor(() -> verifyCode() == Store.PURCHASE_REFUSED);

        assertFalse(AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold()));
        assertEquals(0, serverGold());
        // kept on the device for the next re-check
        List<PurchaseDbBean> stored = PurchaseRepository.getAll();
        assertEquals(1, stored.size());
        assertEquals("GPA.3301-0000-0000-00001", stored.get(0).getMOrderId());
        assertEquals(PURCHASE_JSON, stored.get(0).getmOriginalJson());
        assertFalse(stored.get(0).getConfirmed());

        // the re-check that the chat screen runs sends it again; refused again, it stays
        HttpCallManager.getInstance().clear();
        // Because the error record was just cleared, the wait below can only pass on a code set by
        // this second verify, not on the one left by the first.
        IPaymentManager paymentManager = (IPaymentManager) RouteM.get("PaymentManagerImp");
        assertNotNull(paymentManager);
        paymentManager.checkNotConsumePurchase(payment);
        paymentManager.checkLocalPurchase(payment);
        LocalBackend.waitFor(() -> verifyCode() == Store.PURCHASE_REFUSED);
        // Still exactly one stored purchase: the refused re-check neither adds a duplicate nor
        // removes the record, and the server's gold is still 0.
        assertEquals(1, PurchaseRepository.getAll().size());
        assertEquals(0, serverGold());
    }

    @Test
    public void cancelledPurchaseSendsNothingAndStaysOnThePlans() throws Exception {
        PaymentActivityApp payment = openPayment();
        // The count is taken before the cancel, since another test in this JVM may already have
        // stored a purchase in the repository.
        int stored = PurchaseRepository.getAll().size();

        // A cancel result with a null purchase list; the listener has to take the null without
        // sending a verify call or showing a toast.
        purchasesListener(payment).onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        LocalBackend.waitFor(() -> true);

        assertFalse(payment.isFinishing());
        assertEquals(stored, PurchaseRepository.getAll().size());
        assertEquals(0, verifyCode());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
