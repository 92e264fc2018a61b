/*
 * Drives the order history screens end to end under Robolectric with a paused main looper. Each
 * test clears the session, starts the server from Fixture.server(), then either downloads past
 * orders or creates one on the invoice screen, and opens InvoiceHistoryActivity and then
 * InvoiceHistoryDetailActivity through a row's detail image. openHistory, openDetail and numbers
 * are used in that order: openHistory builds the logged-in session through InvoiceTest.session and
 * fetches vendedor1's history, openDetail builds the detail screen from the started intent, and
 * numbers maps the list adapter to order numbers. The tests share state through the local database
 * providers, AccountManager's static ids and the server's stored rows, which they read back to
 * check what was pushed.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rallalin.com.amyx_android_falcon_sale.activities.InvoiceHistoryActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceHistoryDetailActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceHistoryReturnAndSamplesActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order history and its follow-up actions; behind the falconSale licence. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HistoryTest {
    // InvoiceHistoryActivity's and InvoiceHistoryDetailActivity's menu ids
    private static final int MENU_INTEGRATION_STATUS = Menu.FIRST + 2;
    /**
     * clickMenuItem hands these ids straight to the activity's item handling, so each value must
     * equal the id the activity itself uses for that entry.
     */
    private static final int MENU_SEND_ORDER_EMAIL = Menu.FIRST + 3;
    private static final int MENU_PRINT = Menu.FIRST + 1;
    private static final int MENU_RETURNS_AND_SAMPLES = Menu.FIRST + 6;

    /**
     * Runs before every test, so each test builds its own login, settings and data instead of
     * inheriting what an earlier test left behind.
     */
    @Before
    public void setUp() {
        Fixture.resetSession();
    }

    /**
     * Covers the list filters, the integration status menu, e-mailing after an empty address is
     * refused, and sharing a link that the server then answers with the order.
     */
    @Test
    public void historyListsFiltersShowsStatusAndSendsOrShares() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceHistoryActivity history = openHistory("invoiceMain_isProductReturnActivated");
        ListView list = history.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        // vendedor1's orders, 1004 is vendedor2's
        Fixture.await(() -> list.getAdapter() != null && numbers(list).containsAll(Arrays.asList("1001", "1002", "1003", "1005")), 10000);
        // The history was fetched for vendedor1 only, so 1004 showing up would mean another user's
        // orders were downloaded.
        assertFalse(numbers(list).contains("1004"));
        // The return filter narrows the same adapter in place, and the loop below then checks
        // every row left is of type DEV.
        history.findViewById(R.id.invoiceHistoryActivity_rbtnByProductReturn).performClick();
        assertTrue(numbers(list).contains("1005"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertEquals("DEV", ((InvoiceHistory) list.getAdapter().getItem(i)).getOrderTypeId());
        // Switching back to all must bring all four orders back, which shows the filter hides rows
        // rather than deleting them.
        history.findViewById(R.id.invoiceHistoryActivity_rbtnByAll).performClick();
        assertTrue(numbers(list).containsAll(Arrays.asList("1001", "1002", "1003", "1005")));

        shadowOf(history).clickMenuItem(MENU_INTEGRATION_STATUS);
        // The row index is read after the filter is back on all, because indexOf works on the
        // adapter's current order.
        int row = numbers(list).indexOf("1003");
        // the rows take the status in the background; the list shows it once the task has ended and closed its progress
        Fixture.await(() -> "Integrado".equals(((InvoiceHistory) list.getAdapter().getItem(row)).getIntegrationStatus())
                && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // populateItems lays out the list's child views under Robolectric so that getChildAt(row)
        // can find the row and read its status text.
        shadowOf(list).populateItems();
        assertEquals("Integrado", ((TextView) list.getChildAt(row).findViewById(R.id.invoiceHistoryTemplate_txtIntegrationStatus)).getText().toString());
        InvoiceHistoryDetailActivity detail = openDetail(history, "1003");
        ListView lines = detail.findViewById(R.id.invoiceMainFragment_lvStockItems);
        Fixture.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2, 10000);

        // e-mail: the client's first address is offered; an empty one is refused
        shadowOf(detail).clickMenuItem(MENU_SEND_ORDER_EMAIL);
        // With the paused looper the e-mail prompt is only queued by the click; idling the main
        // looper shows it so getLatestAlertDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("compras@laesquina.test", InvoiceTest.editText(email.getWindow().getDecorView()).getText().toString());
        InvoiceTest.editText(email.getWindow().getDecorView()).setText("");
        // The empty address is refused with a toast and the prompt stays usable, so the same
        // dialog is reused for the second attempt.
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(detail.getString(R.string.invoiceMainActivity_msg_theAccountRequired), ShadowToast.getTextOfLatestToast());
        InvoiceTest.editText(email.getWindow().getDecorView()).setText("gerencia@laesquina.test");
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Matching the Outbox row on the typed recipient proves the edited address was sent, not
        // the one the prompt offered.
        Fixture.await(() -> server.rows("Outbox").stream().anyMatch(m -> "gerencia@laesquina.test".equals(InvoiceTest.str(m, "to"))), 10000);
        String sent = detail.getString(R.string.apiSyncProvider_msg_infoSent);
        Fixture.await(() -> sent.equals(InvoiceTest.dialogMessage()), 10000);

        // share: the link the stand-in serves, offered through the "Compartir vía" chooser
        shadowOf(detail).clickMenuItem(MENU_SEND_ORDER_EMAIL);
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button of the same prompt is the share action; idling afterwards lets it
        // start the chooser.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is everything from the first "http" in the shared text to its end; text without
        // one makes indexOf return -1 and substring throw.
        String link = text.substring(text.indexOf("http"));
        // A real HTTP request to the served link, so the check covers the page the server builds,
        // not just the text of the intent.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("1003"));
        }
    }

    /**
     * Covers the returns and samples list with its client code search, printing with the Bluetooth
     * setting on, and editing a return's number before it is pushed.
     */
    @Test
    public void returnInvoiceNumberIsCheckedEditedAndPushedAndPrintingWantsAPrinter() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceHistoryActivity history = openHistory("invoiceMain_isProductReturnActivated", "invoiceBluetooth_isActive");
        ListView list = history.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        Fixture.await(() -> list.getAdapter() != null && numbers(list).contains("1005"), 10000);

        // the returns and samples the server holds
        shadowOf(history).clickMenuItem(MENU_RETURNS_AND_SAMPLES);
        // Robolectric records started activities instead of launching them, so the returns screen
        // is built by hand from the recorded intent.
        Intent returnsIntent = shadowOf(history).getNextStartedActivity();
        InvoiceHistoryReturnAndSamplesActivity returns = Robolectric.buildActivity(InvoiceHistoryReturnAndSamplesActivity.class, returnsIntent).setup().get();
        ListView returnList = returns.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        Fixture.await(() -> returnList.getAdapter() != null && numbers(returnList).contains("1005"), 10000);
        // the search by client code keeps that client's rows only
        returns.findViewById(R.id.invoiceHistoryActivity_rbtnByCode).performClick();
        TextView search = returns.findViewById(R.id.invoiceHistoryActivity_txtSearch);
        // Order 1005 belongs to CL-001, so searching CL-002 must empty the list and searching
        // CL-001 must leave exactly that order.
        search.setText("CL-002");
        returns.findViewById(R.id.invoiceHistoryActivity_btnSearch).performClick();
        assertEquals(0, returnList.getAdapter().getCount());
        search.setText("CL-001");
        returns.findViewById(R.id.invoiceHistoryActivity_btnSearch).performClick();
        assertEquals(Arrays.asList("1005"), numbers(returnList));

        InvoiceHistoryDetailActivity detail = openDetail(history, "1005");

        // With Bluetooth printing on, printing shows the printer-not-configured toast.
        shadowOf(detail).clickMenuItem(MENU_PRINT);
        Fixture.await(() -> detail.getString(R.string.customBluetooth_msg_printerNotConfigurated).equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The return button on the detail opens a prompt that already holds the order's number,
        // FAC-5521.
        Fixture.touch(detail.findViewById(R.id.invoiceMainFragment_btnCreateProductReturn));
        AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = InvoiceTest.editText(number.getWindow().getDecorView());
        assertEquals("FAC-5521", input.getText().toString());
        // An over-long number must be refused with the validation toast while the prompt stays
        // open for the next entry.
        input.setText("FAC-55300000000000000000000000000000000000000000000000");
        number.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(detail.getString(R.string.invoiceMainActivity_msg_theNumberGuia50Validation), ShadowToast.getTextOfLatestToast());
        input.setText("FAC-5530");
        number.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Passes only if order 1005 on the server now carries the edited FAC-5530 as its purchase
        // order number; this wait is given 30000 instead of 10000.
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "1005".equals(InvoiceTest.str(o, "orderNumber"))
                && "FAC-5530".equals(InvoiceTest.str(o, "purchaseOrderNumber"))), 30000);
        // After the push the detail screen finishes on its own.
        Fixture.await(detail::isFinishing, 10000);
    }

    /**
     * A preform is created and pushed without an order number, then invoiced from its history
     * detail and pushed again as a numbered order.
     */
    @Test
    public void preformIsCreatedThenInvoicedFromTheHistory() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceMainActivity invoice = InvoiceTest.openInvoiceScreen();
        InvoiceTest.selectClient(invoice, "esquina");
        InvoiceTest.addToCart(invoice, "martillo", 1);
        Fixture.touch(invoice.findViewById(R.id.invoiceMainFragment_btnCreatePreform));
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        InvoiceTest.editText(comment.getWindow().getDecorView()).setText("Proforma para aprobar");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // stored as a preform and pushed with the preforms: no order number yet
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "Proforma para aprobar".equals(InvoiceTest.str(o, "comment"))), 30000);
        // The order id is taken from the server row found by its unique comment, so later lookups
        // follow the same document across both pushes.
        String orderId = InvoiceTest.str(server.rows("Orders").stream().filter(o -> "Proforma para aprobar".equals(InvoiceTest.str(o, "comment"))).findFirst().get(), "orderId");
        // $isOrder is false on the first push: the document was sent as a preform.
        assertFalse(server.rows("Orders").stream().filter(o -> orderId.equals(InvoiceTest.str(o, "orderId"))).findFirst().get().get("$isOrder").getAsBoolean());
        // The history is opened only after this sync ends, so its work does not overlap the
        // history screen's.
        InvoiceTest.awaitSyncEnd(invoice);

        // Built directly instead of through openHistory: no history is downloaded, so the one row
        // expected is the local preform.
        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        InvoiceHistoryDetailActivity detail = openDetail(history, ((InvoiceHistory) list.getAdapter().getItem(0)).getOrderNumber());
        Fixture.touch(detail.findViewById(R.id.invoiceMainFragment_btnCreateInvoice));
        // Invoicing asks two confirmations in a row; idling between them shows the second before
        // its positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // invoiced: pushed again as an order, which the stand-in numbers
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> orderId.equals(InvoiceTest.str(o, "orderId"))
                && o.get("$isOrder").getAsBoolean() && InvoiceTest.str(o, "orderNumber") != null), 30000);
        // Besides the server row, the local record of the same order id must now be marked as an
        // invoice.
        assertTrue(new InvoiceHistoryProvider(Fixture.context()).GetByPK(orderId, false).is__isInvoice());
    }

    /**
     * A draft is saved and continued back into the cart, then a downloaded order is copied into
     * the cart.
     */
    @Test
    public void draftIsContinuedAndAnOrderCopiedBackIntoTheCart() throws Exception {
        Fixture.server();
        InvoiceMainActivity invoice = InvoiceTest.openInvoiceScreen("invoiceManager_isButtonDraftActivated");
        InvoiceTest.selectClient(invoice, "esquina");
        InvoiceTest.addToCart(invoice, "martillo", 2);
        Fixture.touch(invoice.findViewById(R.id.invoiceMainFragment_btnCreateDraft));
        InvoiceHistoryProvider orders = new InvoiceHistoryProvider(Fixture.context());
        StockItemProvider items = new StockItemProvider(Fixture.context());
        // Saving the draft must store one order and empty the cart, so both conditions are awaited
        // together.
        Fixture.await(() -> orders.GetAll(AccountManager.companyId).size() == 1 && items.GetAllToBuy(AccountManager.catalogId).isEmpty(), 10000);
        assertTrue(orders.GetAll(AccountManager.companyId).get(0).is__isDraft());

        // continue the draft: its lines and client come back, the draft goes
        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        InvoiceHistoryDetailActivity draft = openDetail(history, numbers(list).get(0));
        Button continueButton = draft.findViewById(R.id.invoiceMainFragment_btnCreateInvoice);
        // For a draft the detail's create button is relabelled to continue the order.
        assertEquals(draft.getString(R.string.invoiceHistoryDetailActivity_msg_orderContinued), continueButton.getText().toString());
        Fixture.touch(continueButton);
        Fixture.await(draft::isFinishing, 10000);
        invoice.onResume(); // back on the invoice screen, which reloads the catalog settings the detail let go
        // The two hammers of the draft are back in the cart; the 0.001 delta is needed because the
        // quantity is a double.
        assertEquals(2, items.GetAllToBuy(AccountManager.catalogId).get(0).get__quantityToBuy(), 0.001);
        assertEquals(InvoiceTest.CLIENT_ESQUINA, new ClientProvider(Fixture.context()).GetSelectedToBuy(AccountManager.companyId).getClientId());
        // Continuing removes the draft from the stored orders.
        assertTrue(orders.GetAll(AccountManager.companyId).isEmpty());

        // copy a past order of the server's history
        new APISyncProvider.GetHistoryFromWeb(invoice, "vendedor1").execute();
        String received = invoice.getString(R.string.apiSyncProvider_msg_historyReceived);
        Fixture.await(() -> InvoiceTest.dialogMessage().startsWith(received), 30000);
        InvoiceHistoryActivity history2 = Robolectric.buildActivity(InvoiceHistoryActivity.class).setup().get();
        ListView list2 = history2.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        // Order 1003 only comes from the server history fetched just above, so it proves that
        // download reached the list.
        Fixture.await(() -> list2.getAdapter() != null && numbers(list2).contains("1003"), 10000);
        InvoiceHistoryDetailActivity copy = openDetail(history2, "1003");
        Button copyButton = copy.findViewById(R.id.invoiceMainFragment_btnCreateInvoice);
        // For a downloaded order the same button is relabelled to create a copy.
        assertEquals(copy.getString(R.string.invoiceHistoryDetailActivity_msg_createCopy), copyButton.getText().toString());
        Fixture.touch(copyButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.await(copy::isFinishing, 10000);
        invoice.onResume();
        // The copy's line PINT-GAL-BL must reach the cart with quantity 12, the quantity that
        // order holds on the server.
        assertTrue(items.GetAllToBuy(AccountManager.catalogId).stream().anyMatch(i -> "PINT-GAL-BL".equals(i.getCode()) && i.get__quantityToBuy() == 12));
    }

    /** The history screen as the invoice circle opens it, after the user's past orders came from the stand-in. */
    private static InvoiceHistoryActivity openHistory(String... settingsOn) throws Exception {
        // The session helper leaves the account logged in with the given settings on; its host
        // activity runs the history download.
        AppCompatActivity host = InvoiceTest.session(settingsOn);
        new APISyncProvider.GetHistoryFromWeb(host, "vendedor1").execute();
        String received = host.getString(R.string.apiSyncProvider_msg_historyReceived);
        // The history screen is built only after the received message appears, so it loads the
        // downloaded rows.
        Fixture.await(() -> InvoiceTest.dialogMessage().startsWith(received), 30000);
        return Robolectric.buildActivity(InvoiceHistoryActivity.class).setup().get();
    }

    /** Presses a row's detail image and opens the screen it starts. */
    private static InvoiceHistoryDetailActivity openDetail(InvoiceHistoryActivity history, String orderNumber) {
        ListView list = history.findViewById(R.id.invoiceHistoryActivity_lvInvoices);
        // Rows must be laid out before getChildAt can return the row to touch.
        shadowOf(list).populateItems();
        // The child index comes from numbers, which follows adapter order; an order number not in
        // the list gives -1, getChildAt returns null and the findViewById call throws.
        Fixture.touch(list.getChildAt(numbers(list).indexOf(orderNumber)).findViewById(R.id.invoiceHistoryTemplate_imgShowDetail));
        Intent detail = shadowOf(history).getNextStartedActivity();
        // Fails the test if the detail image starts any screen other than the detail one.
        assertEquals(InvoiceHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(InvoiceHistoryDetailActivity.class, detail).setup().get();
    }

    /**
     * Returns order numbers in adapter order, so each index matches getItem and, once populated,
     * the child view at that position; the list's adapter must already be set or getAdapter()
     * returns null and the loop throws.
     */
    private static List<String> numbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) numbers.add(((InvoiceHistory) list.getAdapter().getItem(i)).getOrderNumber());
        return numbers;
    }
}
