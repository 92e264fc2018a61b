package rallalin.com.amyx_android_falcon_sale;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rallalin.com.amyx_android_falcon_sale.activities.InvoiceHistoryActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceHistoryDetailActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Editing a preform from the history and the order made without steps; behind the falconSale licence. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderEditTest {

    @Before
    public void setUp() {
        Fixture.resetSession();
    }

    @Test
    public void preformIsEditedFromTheHistoryAndStoredAgain() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceMainActivity invoice = InvoiceTest.openInvoiceScreen();
        InvoiceTest.selectClient(invoice, "esquina");
        InvoiceTest.addToCart(invoice, "martillo", 1);
        Fixture.touch(invoice.findViewById(R.id.invoiceMainFragment_btnCreatePreform));
        InvoiceTest.answer("Proforma para aprobar");
        // Polls until the sync has pushed the preform, found by its comment, because storing and
        // pushing run in the background.
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "Proforma para aprobar".equals(InvoiceTest.str(o, "comment"))), 30000);
        // Lets the sync end before the history is opened, so the history reads the stored preform
        // and no push is still running.
        InvoiceTest.awaitSyncEnd(invoice);

        // "Editar" puts the preform's client and lines back on the invoice screen
        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        // The history loads its rows asynchronously; the single preform stored above must be the
        // only row before row 0 is opened.
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        InvoiceHistoryDetailActivity detail = openDetail(history, 0);
        Fixture.touch(detail.findViewById(R.id.invoiceMainFragment_btnCreateInvoice));
        // The negative button of the dialog opened by the detail's create button is the "Editar"
        // choice; the detail then finishes, which the next wait checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Fixture.await(detail::isFinishing, 10000);
        // The invoice screen was left in the background while the history ran; calling onResume
        // makes it reload the cart restored by the edit.
        invoice.onResume();
        StockItemProvider items = new StockItemProvider(Fixture.context());
        // Restoring put back the one hammer bought before, with quantity 1.
        assertEquals(1, items.GetAllToBuy(AccountManager.catalogId).get(0).get__quantityToBuy(), 0.001);
        assertEquals(InvoiceTest.CLIENT_ESQUINA, new ClientProvider(Fixture.context()).GetSelectedToBuy(AccountManager.companyId).getClientId());

        // edited on the screen's cart line and stored again as a preform, which the sync pushes
        ListView lines = invoice.findViewById(R.id.invoiceMainFragment_lvStockItems);
        // Waits until the reloaded list shows that one line at quantity 1, so the plus press below
        // starts from a known value.
        Fixture.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1
                && ((StockItem) lines.getAdapter().getItem(0)).get__quantityToBuy() == 1, 10000);
        // Robolectric does not lay out a ListView's rows on its own; without this, getChildAt(0)
        // has no row to press.
        shadowOf(lines).populateItems();
        // One plus press raises the line from 1 to 2, the quantity checked on the pushed row.
        Fixture.touch(lines.getChildAt(0).findViewById(R.id.invoiceDetailStockItemsTemplate_ImgPlus));
        Fixture.touch(invoice.findViewById(R.id.invoiceMainFragment_btnCreatePreform));
        InvoiceTest.answer("Proforma corregida");
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "Proforma corregida".equals(InvoiceTest.str(o, "comment"))), 30000);
        // findFirst().get() finds a row because the wait just above has already seen one with this
        // comment.
        JsonObject pushed = server.rows("Orders").stream().filter(o -> "Proforma corregida".equals(InvoiceTest.str(o, "comment"))).findFirst().get();
        // $isOrder false shows it went back as a preform and not as an order.
        assertFalse(pushed.get("$isOrder").getAsBoolean());
        assertEquals(2, pushed.getAsJsonArray("orderDetails").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0.001);
    }

    @Test
    public void orderWithoutStepsTakesALineDiscountFromTheListAndAPaymentType() throws Exception {
        StandInServer server = Fixture.server();
        // Turns on payment type selection and the base discount list for the session, which the
        // discount and payment steps below rely on.
        InvoiceTest.session("invoiceMain_isPaymentTypeSelectingActivated", "invoiceMain_isDiscountListItemsBaseActivated");
        Fixture.accountSetting("invoiceMain_isDoInvoiceProcessByStepsActivated", "false", "boolean");
        // These static dialog fields are cleared so that the waits and lookups below can only see
        // dialogs that this test opens.
        InvoiceMainActivity.paymentInfoSectionDialog = null;
        InvoiceMainActivity.paymentTypeSectionDialog = null;
        InvoiceMainActivity invoice = Robolectric.buildActivity(InvoiceMainActivity.class).setup().get();
        // The product list must have its adapter before a client and a product can be picked.
        Fixture.await(() -> ((ListView) invoice.findViewById(R.id.invoiceMainFragment_lvStockItems)).getAdapter() != null, 10000);
        InvoiceTest.selectClient(invoice, "esquina");
        InvoiceTest.addToCart(invoice, "martillo", 2);
        // Only digits are kept so the check does not depend on separators or a currency sign. Two
        // hammers come to 13000 before taxes, and 14690 is that plus 1690. startsWith lets
        // trailing decimal digits pass, for example "14.690,00" becomes "1469000".
        Fixture.await(() -> InvoiceTest.text(invoice, R.id.invoiceMainFragment_txtTotalToPay).replaceAll("[^0-9]", "").startsWith("14690"), 10000);

        // the line's discount list (the account's base list 1..15 %): 10 % off the 13000 before taxes
        ListView lines = invoice.findViewById(R.id.invoiceMainFragment_lvStockItems);
        Fixture.touch(lines.getChildAt(0).findViewById(R.id.invoiceDetailStockItemsTemplate_imgGif));
        // Position 9 in the 1..15 % list is 10 %. Then 13000 × 0.9 = 11700, and 11700 plus the
        // same 13 % as above (1521) gives the 13221 awaited next.
        InvoiceTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.invoiceMainDiscountStockLayout_lvDiscounts), 9);
        Fixture.await(() -> InvoiceTest.text(invoice, R.id.invoiceMainFragment_txtTotalToPay).replaceAll("[^0-9]", "").startsWith("13221"), 10000);
        // The discount dialog stays open after the pick; it is closed so that the next dialog
        // lookups find the payment dialogs.
        ShadowDialog.getLatestDialog().dismiss();

        // without steps: the comment, then the payment type, which is required
        Fixture.touch(invoice.findViewById(R.id.invoiceMainFragment_btnCreateInvoice));
        InvoiceTest.answer("Sin pasos");
        Fixture.await(() -> InvoiceMainActivity.paymentInfoSectionDialog != null && InvoiceMainActivity.paymentInfoSectionDialog.isShowing(), 10000);
        // OK with no payment type chosen must be refused with a toast, because the type is
        // required.
        InvoiceMainActivity.paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_btnOk).performClick();
        assertEquals(invoice.getString(R.string.invoiceMainActivity_msg_paymentTypeRequired), ShadowToast.getTextOfLatestToast());
        // Pressing the type label opens the payment type list dialog read below.
        InvoiceMainActivity.paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbPaymentType).performClick();
        ListView types = InvoiceMainActivity.paymentTypeSectionDialog.findViewById(R.id.simpleListLayout_listview);
        int cash = 0;
        while (!"EFE".equals(((PaymentTypeByCompany) types.getAdapter().getItem(cash)).getPaymentTypeId())) cash++;
        InvoiceTest.click(types, cash);
        // With the type chosen, OK goes ahead and the order is stored and pushed.
        InvoiceMainActivity.paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_btnOk).performClick();
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "Sin pasos".equals(InvoiceTest.str(o, "comment"))), 60000);
        JsonObject pushed = server.rows("Orders").stream().filter(o -> "Sin pasos".equals(InvoiceTest.str(o, "comment"))).findFirst().get();
        assertEquals("EFE", InvoiceTest.str(pushed, "paymentTypeId"));
        // The pushed total is the discounted 13221, not the 14690 from before the discount.
        assertEquals(13221, pushed.get("totalToPay").getAsDouble(), 0.001);
        // Waits for the sync to end, so it is not still running when the next test starts.
        InvoiceTest.awaitSyncEnd(invoice);
    }

    /** Presses a history row's detail image and opens the screen it starts. */
    private static InvoiceHistoryDetailActivity openDetail(InvoiceHistoryActivity history, int row) {
        ListView list = history.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        // Builds the row views, which Robolectric does not lay out, so the row's detail image can
        // be pressed.
        shadowOf(list).populateItems();
        Fixture.touch(list.getChildAt(row).findViewById(R.id.invoiceHistoryTemplate_imgShowDetail));
        // Robolectric records the started activity instead of launching it, so the detail screen
        // is built by hand from the recorded intent with its extras.
        Intent detail = shadowOf(history).getNextStartedActivity();
        return Robolectric.buildActivity(InvoiceHistoryDetailActivity.class, detail).setup().get();
    }
}
