/*
 * Checks that the invoice screen combines the client's line discount, the invoice discount tier
 * and the shipping cost into its totals, and that the server receives the same figures once the
 * invoice is created. It also checks that picking a kit from menu item 14 fills the cart with the
 * kit's items. Both tests use InvoiceTest's helpers to open screens, pick clients and read views.
 * Because the looper is paused, every check on the screen goes through Fixture.await with a
 * condition and a limit.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Totals with the invoice discount, the shipping cost and a line discount; kits (menu 14). Behind the falconSale
 * licence; the set-up is InvoiceTest's.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InvoiceTotalsTest {

    @Before
    public void setUp() {
        // Each test begins from a reset session, so the client, cart and settings from one test do
        // not carry into the next.
        Fixture.resetSession();
    }

    @Test
    public void totalTakesInvoiceDiscountShippingAndLineDiscountAndIsPushed() throws Exception {
        // The server handle is kept so that the orders it has received can be read after the
        // invoice is pushed.
        StandInServer server = Fixture.server();
        InvoiceMainActivity activity = InvoiceTest.openInvoiceScreen();
        // the client's 10 % off is the line discount; the seed's invoice tiers from 100000: 5 % off and 2500 shipping
        InvoiceTest.selectClient(activity, "herrera");
        // Three units that sum to the 126000 gross used below (42000 each). That gross reaches the
        // 100000 tier that adds the invoice discount and the shipping cost.
        InvoiceTest.addToCart(activity, "taladro", 3);
        // 126000 - (12600 lines + 6300 invoice) + 13 % of (126000 - 12600) + 2500
        // (awaited together: each plus press starts a recount over the same static totals)
        Fixture.await(() -> digits(activity, R.id.invoiceMainFragment_txtTotalToPay).startsWith("124342")
                && digits(activity, R.id.invoiceMainFragment_txtDiscount).startsWith("18900")
                && digits(activity, R.id.invoiceMainFragment_txtShippingCost).startsWith("2500"), 10000);

        // Creating the invoice asks for a comment. The answer given here is also the key that
        // finds the pushed order among the server's Orders rows.
        Fixture.touch(activity.findViewById(R.id.invoiceMainFragment_btnCreateInvoice));
        InvoiceTest.answer("Con descuento y envío");
        // The push finishes in the background, so the lookup on the next line only runs once a
        // matching row exists; get() would throw on an empty stream.
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "Con descuento y envío".equals(InvoiceTest.str(o, "comment"))), 60000);
        JsonObject pushed = server.rows("Orders").stream().filter(o -> "Con descuento y envío".equals(InvoiceTest.str(o, "comment"))).findFirst().get();
        // The pushed figures must equal the ones shown on screen: 126000 - 18900 + 14742 + 2500 =
        // 124342, where 14742 is 13 % of 113400.
        assertEquals(124342, pushed.get("totalToPay").getAsDouble(), 0.001);
        assertEquals(18900, pushed.get("totalDiscount").getAsDouble(), 0.001);
        assertEquals(2500, pushed.get("totalShippingCost").getAsDouble(), 0.001);
        InvoiceTest.awaitSyncEnd(activity);
    }

    /** Kits reach the device by the sync by files (the blob emulator of stubs/azurite/start.sh, seeded from the same seed). */
    @Test
    public void kitPutsItsItemsInTheCart() throws Exception {
        Fixture.server();
        // The session for this test is opened with the named setting, which the kit flow depends
        // on.
        InvoiceTest.session("falcon_isStockItemRelationalActivated");
        Fixture.syncByFiles();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // The dialog shown before the sync is remembered so the wait below only ends on a newer
        // dialog. That dialog must also not be a progress dialog and must be showing, which makes
        // it the final message.
        Dialog before = ShadowDialog.getLatestDialog();
        Fixture.touch(sync.findViewById(R.id.syncActivity_imgBtnStockItems));
        Fixture.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && !(latest instanceof ProgressDialog) && latest.isShowing();
        }, 60000);
        assertEquals(sync.getString(R.string.apiSyncProvider_msg_syncFinished), InvoiceTest.dialogMessage());

        InvoiceMainActivity activity = Robolectric.buildActivity(InvoiceMainActivity.class).setup().get();
        // Menu item 14 opens a dialog that lists the kits.
        shadowOf(activity).clickMenuItem(14);
        ListView kits = ShadowDialog.getLatestDialog().findViewById(R.id.simpleListLayout_listview);
        assertEquals(1, kits.getAdapter().getCount());
        // populateItems creates the list's child views; without it getChildAt(0) would have no row
        // to read or touch.
        shadowOf(kits).populateItems();
        assertEquals("KIT-TALLER - Kit de taller", ((TextView) kits.getChildAt(0).findViewById(R.id.simpleListTemplate_textView)).getText().toString());
        // Ticking the kit's checkbox adds its items to the cart in the background, so the cart is
        // awaited rather than read at once.
        Fixture.touch(kits.getChildAt(0).findViewById(R.id.simpleListTemplate_imgCheckBox));

        StockItemProvider items = new StockItemProvider(Fixture.context());
        Fixture.await(() -> items.GetAllToBuy(AccountManager.catalogId).size() == 2, 10000);
        List<StockItem> cart = items.GetAllToBuy(AccountManager.catalogId);
        for (StockItem item : cart)
            assertEquals(item.getStockItemId().endsWith("1e01") ? 2 : 1, item.get__quantityToBuy(), 0.001);
        // 2 x 6500 + 8900 plus 13 % taxes
        Fixture.await(() -> digits(activity, R.id.invoiceMainFragment_txtTotalToPay).startsWith("24747"), 10000);
    }

    /**
     * Strips every non-digit, so a shown "124,342.00" becomes "12434200". That is why callers test
     * with startsWith instead of comparing whole strings.
     */
    private static String digits(InvoiceMainActivity activity, int id) {
        return InvoiceTest.text(activity, id).replaceAll("[^0-9]", "");
    }
}
