/*
 * Sets the plugin order, then builds RouteX on the application, and checks that the App table
 * answers before the plugins, that plugins answer in configured order, that the Message and
 * Payment tables name manager classes, and that an unknown alias gives null.
 */
package com.ixrovio.library.route;

import android.app.Application;
import android.content.Intent;

import com.ixrovio.framework.xroute.XPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteResolutionTest {

    @Before
    public void setUp() {
        // The plugin order the app configures at start.
        Plugin.getInstance().configPlugins("App", "Basic", "Browse", "Contacts", "Message", "Moments", "Payment", "Swipe");
        // make runs after configPlugins, so the tables are built with the order just set.
        RouteX.getInstance().make(RuntimeEnvironment.getApplication());
    }

    @Test
    public void appTableAnswersBeforeThePlugins() {
        // Basic and Message know these aliases too, but the App table wins.
        Intent signIn = (Intent) RouteM.get("SignInActivity");
        // The App table's sign-in class, the same one the account-error test in the HTTP tests
        // expects.
        assertEquals("third.threesome.dating.basic.sign.SignInActivityApp", signIn.getComponent().getClassName());
        Intent chat = (Intent) RouteM.get("ChatActivity");
        assertEquals("third.threesome.dating.message.ChatActivityApp", chat.getComponent().getClassName());
    }

    @Test
    public void pluginsAnswerInTheirConfiguredOrder() {
        // Contacts maps this alias to an activity, Swipe to a dialog fragment.
        assertEquals("ContactsMatchActivity", RouteX.getInstance().getPage("ContactsMatchActivity").simpleName);

        // Reconfiguring alone changes the answer, with no new make call, so the order is read at
        // lookup time.
        Plugin.getInstance().configPlugins("App", "Swipe", "Contacts");
        assertEquals("ContactsMatchDialog", RouteX.getInstance().getPage("ContactsMatchActivity").simpleName);
    }

    @Test
    public void messageAndPaymentTablesResolveTheirManagers() {
        XPage message = RouteX.getInstance().getPage("MessageManagerImp");
        // Manager entries are of type "class", not pages; for Message the packageName is the
        // package that holds the manager.
        assertEquals("class", message.type);
        assertEquals("com.ixrovio.dating.message.manager", message.packageName);
        XPage payment = RouteX.getInstance().getPage("PaymentManagerImp");
        assertEquals("class", payment.type);
        assertEquals("com.ixrovio.dating.payment.manager.PaymentManagerImp", payment.packageName + "." + payment.simpleName);
    }

    @Test
    public void unknownAliasGivesNullNotThePreviousRoute() {
        Intent splash = (Intent) RouteM.get("SplashActivity");
        assertEquals("com.ixrovio.dating.basic.splash.SplashActivity", splash.getComponent().getClassName());

        // A miss follows a hit on purpose: an unknown alias must give null, not the last resolved
        // Intent.
        assertNull(RouteM.get("NoSuchPage"));
    }
}
