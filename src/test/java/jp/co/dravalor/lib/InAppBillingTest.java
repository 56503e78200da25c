/*
 * Tests InAppBilling against a StoreBillingService that holds two products, gem and coin. The
 * service is bound through Robolectric's bindService mapping, and every result is read from the
 * Unity messages in the log. The tests cover binding, listing products, consuming owned purchases
 * when the order history is fetched, and each outcome of a purchase through InAppBillingActivity.
 * They also cover repeating the earlier message and unbinding.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    private Application app;
    private StoreBillingService store;
    private InAppBilling billing;

    @Before
    public void setUp() throws Exception {
        // resetStatics clears InAppBilling.mBillingService along with the other statics, so each
        // test starts with the store unbound.
        Hosts.resetStatics();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(UnityAndroidActivityClass.class).setup();
        store = new StoreBillingService(app);
        // Prices are given in micros: 120000000 is 120 yen times one million.
        store.addProduct("gem", "Gem", "A gem", "¥120", 120000000L, "JPY");
        store.addProduct("coin", "Coin", "A coin", "¥240", 240000000L, "JPY");
        billing = new InAppBilling();
    }

    private void bindStore() {
        // This is the bind intent the store answers to; mapping it to the store is what lets Init
        // connect.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Store"), store);
        // The main looper is idled so the connection callback runs before the test continues.
        billing.Init();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<InAppBilling.InAppBillingActivity> startBuy(String productId) {
        billing.startBuy(productId);
        // startBuy launches InAppBillingActivity; the test takes the started intent and builds
        // that activity from it, running only create().
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(InAppBilling.InAppBillingActivity.class, started).create();
    }

    @Test
    public void initBindsTheStore() {
        // Without the bind mapping, Init leaves the service unconnected.
        billing.Init();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InAppBilling.IsServiceConnect());
        // Asking for items while unbound produces the single service_error message expected below.
        billing.getPurchaseItems("gem");
        bindStore();
        assertTrue(InAppBilling.IsServiceConnect());
        assertEquals(Collections.singletonList("_InAppPurchase._onBILLING_SERVICE_ERROR(service_error)"),
                Hosts.unityMessages());
    }

    @Test
    public void purchaseItemsListsWhatTheStoreSells() {
        bindStore();
        billing.getPurchaseItems("gem;coin");
        billing.getPurchaseItems("none");
        // Each product is sent as id, title, description, price and micros, all joined by
        // semicolons; the request for "none" produces List_size_none instead.
        assertEquals("_InAppPurchase._onBILLING_RESPONSE_OK(gem;Gem;A gem;¥120;120000000;coin;Coin;A coin;¥240;240000000)",
                Hosts.unityMessages().get(0));
        assertEquals("_InAppPurchase._onBILLING_SERVICE_ERROR(List_size_none)", Hosts.unityMessages().get(1));
    }

    @Test
    public void orderHistoryConsumesOwnedPurchases() throws Exception {
        store.addPurchase("order1", "gem", "token1");
        store.addPurchase("order2", "coin", "token2");
        bindStore();
        // After getOrderHistory with null, the store's purchase list must be empty, meaning both
        // owned purchases were consumed.
        billing.getOrderHistory(null);
        assertEquals(Collections.emptyList(),
                store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void buyReportsEveryOutcome() throws Exception {
        bindStore();
        InAppBilling.InAppBillingActivity buying = startBuy("gem").get();
        // The purchase flow is started with request code 1001, and the results below are delivered
        // back under the same code.
        assertEquals(1001, shadowOf(buying).getLastIntentSenderRequest().requestCode);
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\"}").putExtra("INAPP_DATA_SIGNATURE", "sig");
        shadowOf(buying).callOnActivityResult(1001, Activity.RESULT_OK, paid);
        assertTrue(buying.isFinishing());
        // The purchase data and its signature, joined by a semicolon, are written to a private
        // file named _InAppPurchase.
        FileInputStream file = buying.openFileInput("_InAppPurchase");
        byte[] bytes = new byte[file.available()];
        file.read(bytes);
        file.close();
        assertEquals("{\"productId\":\"gem\"};sig", new String(bytes, StandardCharsets.UTF_8));

        buying = startBuy("gem").get();
        // A canceled result produces the result_cancel_error message expected below.
        shadowOf(buying).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));

        // A product the store does not sell finishes the activity at once and reports the NG_BUY
        // code expected below.
        ActivityController<InAppBilling.InAppBillingActivity> unsold = startBuy("none");
        assertTrue(unsold.get().isFinishing());

        // Destroying a buy activity before any result arrives reports activity_error.
        startBuy("gem").destroy();

        List<String> expected = new ArrayList<String>();
        expected.add("_InAppPurchase._onBILLING_RESPONSE_OK_CONS({\"productId\":\"gem\"};sig)");
        expected.add("_InAppPurchase._onBILLING_SERVICE_ERROR_RES(result_cancel_error:0)");
        expected.add("_InAppPurchase._onBILLING_RESPONSE_NG_BUY(4)");
        expected.add("_InAppPurchase._onBILLING_ACTIVITY_DESTROY_ERROR(activity_error)");
        assertEquals(expected, Hosts.unityMessages());
    }

    @Test
    public void sendMessageInfoRepeatsAndDestroyUnbinds() {
        bindStore();
        billing.getPurchaseItems("none");
        // sendMessageInfo sends the earlier message again, so the two entries are equal.
        InAppBilling.sendMessageInfo();
        assertEquals(Hosts.unityMessages().get(0), Hosts.unityMessages().get(1));
        billing.Destroy();
        // Destroy unbinds exactly one connection, the static mServiceConnection.
        assertEquals(Collections.singletonList(InAppBilling.mServiceConnection), shadowOf(app).getUnboundServiceConnections());
    }
}
