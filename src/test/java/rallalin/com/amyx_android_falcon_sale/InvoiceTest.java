/*
 * Exercises InvoiceMainActivity under Robolectric with a paused main looper: how each kind of
 * document (order, preform, draft, return, sample) is checked, built, stored and then found on the
 * server from Fixture.server(), plus the menu extras and the screens they open. Every test calls
 * openInvoiceScreen, which runs session (login, licence, visible company and catalog, a full sync,
 * account settings, catalog defaults) before building the activity; selectClient and addToCart
 * then fill the cart, and answer, sign, click and menu ids drive the dialogs. Because the looper
 * is paused, helpers idle the main looper after clicks so queued dialogs appear. dialogMessage,
 * editText and str read the shown dialog and the server's JSON rows, and HistoryTest reuses these
 * static helpers.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rallalin.com.amyx_android_falcon_sale.activities.CaptureSignaturePopupActivity;
import rallalin.com.amyx_android_falcon_sale.activities.ClientByStockItemCompareActivity;
import rallalin.com.amyx_android_falcon_sale.activities.ClientSummaryActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceHistoryActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.OrderDetailHistoryForProductReturnActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetailHistory;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders built and created on the invoice screen, and its extras; behind the falconSale licence. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InvoiceTest {
    /**
     * The client id the synced data gives the one client a search for "esquina" finds; compared
     * with pushed clientIds and with the selected client.
     */
    static final String CLIENT_ESQUINA = "6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b01";

    /**
     * Runs before every test so each test starts from a fresh session instead of statics and
     * stored data left by an earlier one.
     */
    @Before
    public void setUp() {
        Fixture.resetSession();
    }

    /**
     * Walks an order through each refusal (no client, empty client search, no lines, empty product
     * search), then builds, comments, signs and pushes it, and checks a later preform doesn't
     * re-push it.
     */
    @Test
    public void orderIsCheckedBuiltSignedStoredAndPushed() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("invoiceMain_isSignatureActivated");
        Button create = activity.findViewById(R.id.invoiceMainFragment_btnCreateInvoice);

        // Without a selected client, creating is refused with a dialog message rather than a
        // toast.
        Fixture.touch(create);
        assertEquals(activity.getString(R.string.invoiceMainActivity_msg_clientRequiredToInvoice), dialogMessage());

        Fixture.touch(activity.findViewById(R.id.invoiceClientFragment_btnSearch));
        assertEquals(activity.getString(R.string.invoiceClientsFragment_msg_mustAddInfoToSearch), ShadowToast.getTextOfLatestToast());
        selectClient(activity, "esquina");
        assertEquals("Ferretería La Esquina", text(activity, R.id.invoiceClientFragment_txtClientName));

        Fixture.touch(create);
        assertEquals(activity.getString(R.string.invoiceMainActivity_msg_stockItemRequiredToRegisterInvoice), dialogMessage());

        activity.findViewById(R.id.invoiceMainFragment_btnSearch).performClick();
        assertEquals(activity.getString(R.string.invoiceMainActivity_msg_enterInfoToSearch), ShadowToast.getTextOfLatestToast());
        // The total check below strips every non-digit, so a total shown as "14.690,00" becomes
        // "1469000" and still starts with 14690 whatever separators are used.
        addToCart(activity, "martillo", 2);
        // 2 x 6500 plus 13 % taxes
        Fixture.await(() -> text(activity, R.id.invoiceMainFragment_txtTotalToPay).replaceAll("[^0-9]", "").startsWith("14690"), 10000);
        // the phone line shows its total beside the details pane
        ListView lines = activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
        // Idling lets the list lay out its rows so the total's width is measured before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A width over 50 means the line's total view got real room on the phone layout.
        assertTrue(lines.getChildAt(0).findViewById(R.id.invoiceDetailStockItemsTemplate_txtTotal).getWidth() > 50);

        Fixture.touch(create);
        Dialog comment = ShadowDialog.getLatestDialog();
        editText(comment.getWindow().getDecorView()).setText("Entregar por la tarde");
        ((android.app.AlertDialog) comment).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        sign(activity, true);

        // stored (Orders, OrderDetails, OrderSignatures) and pushed by the sync that follows, which returns the number
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "Entregar por la tarde".equals(str(o, "comment"))), 60000);
        // The pushed row is found by its comment, the only value this test makes unique.
        JsonObject pushed = server.rows("Orders").stream().filter(o -> "Entregar por la tarde".equals(str(o, "comment"))).findFirst().get();
        assertEquals(CLIENT_ESQUINA, str(pushed, "clientId"));
        // The row's total must equal the 14690 the screen showed.
        assertEquals(14690, pushed.get("totalToPay").getAsDouble(), 0.001);
        // Two presses on the same product give one detail line with quantity 2, not two lines.
        assertEquals(1, pushed.getAsJsonArray("orderDetails").size());
        byte[] png = Base64.decode(str(pushed, "signatureBase64"), Base64.DEFAULT);
        // Bytes 1 to 3 of any PNG file spell "PNG" in ASCII, so the base64 signature must decode
        // to a PNG image.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
        InvoiceHistoryProvider history = new InvoiceHistoryProvider(Fixture.context());
        // The number the server assigned must come back into the local history record with the
        // same order id.
        Fixture.await(() -> str(pushed, "orderNumber").equals(history.GetByPK(str(pushed, "orderId"), false).getOrderNumber()), 10000);
        awaitSyncEnd(activity);

        // the sync of the next document pushes only that one: the order stays as first received;
        // left unsigned, it does not carry the order's signature
        long changedAt = server.rows("Orders").stream().filter(o -> str(o, "orderId").equals(str(pushed, "orderId"))).findFirst().get().get("$changedAt").getAsLong();
        // Clearing the toasts keeps the earlier sync's closing toast from ending the next
        // awaitSyncEnd at once.
        ShadowToast.reset();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // the login's account screen, started earlier
        selectClient(activity, "esquina");
        addToCart(activity, "martillo", 1);
        Fixture.touch(activity.findViewById(R.id.invoiceMainFragment_btnCreatePreform));
        answer("Proforma siguiente");
        // Leaving the preform unsigned is what lets the check below show no signature is carried
        // over from the earlier order.
        sign(activity, false);
        awaitSyncEnd(activity);
        JsonObject preform = server.rows("Orders").stream().filter(o -> "Proforma siguiente".equals(str(o, "comment"))).findFirst().get();
        // A missing, JSON-null or empty signature all pass.
        assertTrue(Strings.isNullOrEmpty(str(preform, "signatureBase64")));
        // An unchanged $changedAt shows the first order was not sent again by the second sync.
        assertEquals(changedAt, server.rows("Orders").stream().filter(o -> str(o, "orderId").equals(str(pushed, "orderId"))).findFirst().get().get("$changedAt").getAsLong());
    }

    /** Signs, or leaves unsigned, on the signature screen the invoice screen has started, and hands the answer back. */
    static void sign(InvoiceMainActivity activity, boolean signs) throws Exception {
        // Waits for the activity-for-result request, then consumes it on the next line, so a
        // second sign call needs a new request.
        Fixture.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
        Intent signature = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureSignaturePopupActivity.class.getName(), signature.getComponent().getClassName());
        CaptureSignaturePopupActivity popup = Robolectric.buildActivity(CaptureSignaturePopupActivity.class, signature).setup().get();
        // The popup's layout is read by position: child 1 of its root is touched to draw, child 2
        // holds the buttons, where index 2 signs and index 1 leaves unsigned; a layout change
        // shifts these.
        ViewGroup root = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        Fixture.touch(root.getChildAt(1));
        ViewGroup buttons = (ViewGroup) root.getChildAt(2);
        buttons.getChildAt(signs ? 2 : 1).performClick();
        assertTrue(popup.isFinishing());
        // Robolectric doesn't return results between activities, so the popup's code and intent
        // are handed to the invoice screen by hand.
        shadowOf(activity).receiveResult(signature, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    /**
     * Creating an order asks in turn for the purchase order number, a comment, a transport and a
     * branch office, and all of them end up in the pushed comment.
     */
    @Test
    public void stepsAskPurchaseOrderTransportAndBranchOffice() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("falcon_isTransportAndBranchOfficeActivated");
        // Menu item 13 downloads the transports and branch offices, which the pickers below need.
        shadowOf(activity).clickMenuItem(13);
        String updated = activity.getString(R.string.apiSyncProvider_msg_transportAndBranchOfficesUpdated);
        Fixture.await(() -> updated.equals(dialogMessage()), 10000);
        // Closed so the next dialogMessage checks do not read this message.
        ShadowDialog.getLatestDialog().dismiss();
        selectClient(activity, "esquina");
        addToCart(activity, "martillo", 1);

        Fixture.touch(activity.findViewById(R.id.invoiceMainFragment_btnCreateInvoice));
        // An empty purchase order number is refused with a toast; the next answer goes into the
        // same prompt.
        answer("");
        assertEquals(activity.getString(R.string.invoiceMainActivity_msg_theOrderBuyRequired), ShadowToast.getTextOfLatestToast());
        answer("OC-778");
        answer("Con transporte");
        // The pickers are static fields of InvoiceMainActivity, which is how the test reaches them
        // once shown.
        Fixture.await(() -> InvoiceMainActivity.transportSectionDialog != null && InvoiceMainActivity.transportSectionDialog.isShowing(), 10000);
        // Position 0 picks the first transport, and position 1 the second branch office.
        click(InvoiceMainActivity.transportSectionDialog.findViewById(R.id.simpleListLayout_listview), 0);
        Fixture.await(() -> InvoiceMainActivity.branchOfficeSectionDialog != null && InvoiceMainActivity.branchOfficeSectionDialog.isShowing(), 10000);
        click(InvoiceMainActivity.branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_listview), 1);

        // The expected comment joins, with " ||| ", the typed comment, the transport part, the
        // branch office part and the purchase order part, each labelled by its string resource and
        // " | ".
        String comment = "Con transporte ||| " + activity.getString(R.string.invoiceMainActivity_msg_transportComment) + " | T01 | Camión propio ||| "
                + activity.getString(R.string.invoiceMainActivity_msg_branchOfficeComment) + " | Sucursal Cartago ||| "
                + activity.getString(R.string.invoiceMainActivity_msg_purchaseOrderNumber) + " | OC-778";
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> comment.equals(str(o, "comment"))), 30000);
    }

    /**
     * Each of the four create buttons is tried without a client and then without lines; it must
     * show its own message both times.
     */
    @Test
    public void everyKindWantsAClientThenLinesFirst() throws Exception {
        Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("invoiceManager_isButtonDraftActivated", "invoiceMain_isProductReturnActivated",
                "invoiceMain_isProductSampleActivated");
        // The three arrays are read by the same index, so a button, its no-client message and its
        // no-lines message must stay in the same position.
        int[] buttons = {R.id.invoiceMainFragment_btnCreateDraft, R.id.invoiceMainFragment_btnCreatePreform,
                R.id.invoiceMainFragment_btnCreateProductReturn, R.id.invoiceMainFragment_btnSample};
        int[] noClient = {R.string.invoiceMainActivity_msg_clientRequiredToDraf, R.string.invoiceMainActivity_msg_clientRequiredToPreform,
                R.string.invoiceMainActivity_msg_clientRequiredToReturn, R.string.invoiceMainActivity_msg_clientRequiredToSample};
        int[] noLines = {R.string.invoiceMainActivity_msg_stockItemRequiredToSaveInvoice, R.string.invoiceMainActivity_msg_stockItemRequiredPreform,
                R.string.invoiceMainActivity_msg_stockItemToReturnInvoice, R.string.invoiceMainActivity_msg_stockItemToSampleInvoice};
        for (int i = 0; i < buttons.length; i++) {
            Fixture.touch(activity.findViewById(buttons[i]));
            assertEquals(activity.getString(noClient[i]), dialogMessage());
            // Dismissed so the next button's message is the one showing when dialogMessage reads
            // it.
            ShadowDialog.getLatestDialog().dismiss();
        }
        selectClient(activity, "esquina");
        for (int i = 0; i < buttons.length; i++) {
            Fixture.touch(activity.findViewById(buttons[i]));
            assertEquals(activity.getString(noLines[i]), dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * A return needs a comment on every line and an invoice number the server knows for the client
     * before it is pushed as type DEV.
     */
    @Test
    public void returnWantsLineCommentsAndAnInvoiceOfTheClient() throws Exception {
        StandInServer server = Fixture.server();
        // OrderProvider.Insert keeps a return's invoice number only with invoice_purchaseOrderNumberActivated
        InvoiceMainActivity activity = openInvoiceScreen("invoiceMain_isProductReturnActivated", "invoice_purchaseOrderNumberActivated");
        selectClient(activity, "esquina");
        addToCart(activity, "martillo", 1);
        View returnButton = activity.findViewById(R.id.invoiceMainFragment_btnCreateProductReturn);

        // every returned line needs a comment
        ListView lines = activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
        // The line's observation image opens the comment prompt; an empty answer leaves the line
        // without a comment.
        Fixture.touch(lines.getChildAt(0).findViewById(R.id.invoiceDetailStockItemsTemplate_imgNameObs));
        answer("");
        Fixture.touch(returnButton);
        // The return is refused while any line lacks a comment.
        assertEquals(activity.getString(R.string.invoiceMainActivity_mgs_allCommentsRequired), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        Fixture.touch(lines.getChildAt(0).findViewById(R.id.invoiceDetailStockItemsTemplate_imgNameObs));
        answer("Mango quebrado");

        // the invoice number is checked by the stand-in against the client's invoices
        Fixture.touch(returnButton);
        // An invoice number the server doesn't hold for this client is refused with a message that
        // contains the number.
        answer("9999");
        Fixture.await(() -> dialogMessage().contains("9999"), 10000);
        ShadowDialog.getLatestDialog().dismiss();
        Fixture.touch(returnButton);
        answer("1003");
        // After 1003 is accepted the next prompt with a text field is awaited; this is where the
        // return reason is typed.
        Fixture.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        answer("Cliente devuelve");
        // Passes only when a DEV order carrying 1003 as its purchase order number reaches the
        // server.
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "DEV".equals(str(o, "orderTypeId")) && "1003".equals(str(o, "purchaseOrderNumber"))), 30000);
    }

    @Test
    public void sampleAsksItsType() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("invoiceMain_isProductSampleActivated");
        // the type is asked, and the comment is left out
        selectClient(activity, "esquina");
        addToCart(activity, "taladro", 1);
        Fixture.touch(activity.findViewById(R.id.invoiceMainFragment_btnSample));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        answer("Para probar en obra");
        // The pushed comment must be exactly " - MUESTRA DE USO", which proves the typed text was
        // not stored with it.
        Fixture.await(() -> server.rows("Orders").stream().anyMatch(o -> "MUE".equals(str(o, "orderTypeId"))
                && " - MUESTRA DE USO".equals(str(o, "comment"))), 30000);
    }

    /**
     * Runs menu items 16, 12, 13, 15 and 11 in turn on one screen: bonuses, commissions,
     * transports, clearing the cart and the circle menu.
     */
    @Test
    public void extrasBonusesCommissionsTransportsClearCartAndCircle() throws Exception {
        Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("invoiceMain_isStockItemBonusesActivated",
                "falcon_isStockItemCommissionByUserActivated", "falcon_isTransportAndBranchOfficeActivated");
        selectClient(activity, "esquina");
        // Four units, so the bonus rule gives one gift unit: 4 / 4 = 1.
        addToCart(activity, "pintura", 4);
        StockItemProvider items = new StockItemProvider(Fixture.context());

        // 16 bonuses: the stand-in's rule gives 1 for every 4 galones; Continue applies it to the cart
        shadowOf(activity).clickMenuItem(16);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The bonus dialog is a static field of InvoiceMainActivity; the wait wants it shown with
        // one rule row.
        Fixture.await(() -> InvoiceMainActivity.stockItemBonusSectionDialog.isShowing()
                && ((ListView) InvoiceMainActivity.stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_listview)).getAdapter().getCount() == 1, 10000);
        InvoiceMainActivity.stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_btnOk).performClick();
        Fixture.await(() -> items.GetAllToBuy(AccountManager.catalogId).get(0).get__giftQuantity() == 1, 10000);

        // 12 commissions of the user, from the stand-in
        shadowOf(activity).clickMenuItem(12);
        // The commissions dialog is picked from every shown dialog by its list id, since it need
        // not be the latest one.
        Dialog commissions = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.stockItemCommissionByUserActivity_lvStockItems) != null).findFirst().get();
        ListView commissionList = commissions.findViewById(R.id.stockItemCommissionByUserActivity_lvStockItems);
        // The server's commission list for this user holds three rows.
        Fixture.await(() -> commissionList.getAdapter() != null && commissionList.getAdapter().getCount() == 3, 10000);
        commissions.dismiss();

        // 13 transports and branch offices downloaded
        shadowOf(activity).clickMenuItem(13);
        String updated = activity.getString(R.string.apiSyncProvider_msg_transportAndBranchOfficesUpdated);
        Fixture.await(() -> updated.equals(dialogMessage()), 10000);
        ShadowDialog.getLatestDialog().dismiss();

        // 15 clear the cart, after confirming
        shadowOf(activity).clickMenuItem(15);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing only happens after confirming; the wait checks the stored cart, not the screen.
        Fixture.await(() -> items.GetAllToBuy(AccountManager.catalogId).isEmpty(), 10000);

        // 11 the circle menu; its history entry opens the history
        shadowOf(activity).clickMenuItem(11);
        // The circle menu dialog is kept in SessionManager, which is how the test reaches its
        // views.
        assertTrue(SessionManager.invoiceMainCircleMenuDialog.isShowing());
        // Entries are found by content description, so the text passed must equal the entry's
        // label string.
        circleItem(SessionManager.invoiceMainCircleMenuDialog.getWindow().getDecorView(),
                activity.getString(R.string.invoiceMainBaseActivity_msg_invoicesHistory)).performClick();
        assertEquals(InvoiceHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The client summary shows six months from the server; the price comparison needs a selected
     * client, is validated field by field, is pushed and then listed.
     */
    @Test
    public void clientSummaryAndPriceComparisonsShowTheServersAnswer() throws Exception {
        StandInServer server = Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("falcon_isClientSummaryActivated", "falcon_clientByStockItemCompareActivated");

        // the client summary: the stand-in's last six months
        ClientSummaryActivity summary = openFromCircle(activity, R.string.invoiceMainBaseActivity_msg_client_summary, ClientSummaryActivity.class);
        ListView months = summary.findViewById(R.id.clientSummaryActivity_lvItems);
        // Six rows, one for each month the server returns.
        Fixture.await(() -> months.getAdapter() != null && months.getAdapter().getCount() == 6, 10000);
        shadowOf(months).populateItems();
        // The first row must be the current month written in Spanish as "MMMM yyyy", so the list
        // runs from the newest month down.
        assertEquals(java.time.YearMonth.now().format(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", new java.util.Locale("es"))),
                ((TextView) months.getChildAt(0).findViewById(R.id.clientSummaryTemplate_txtDate)).getText().toString());

        // the comparisons want a client: the selected-client lookup refuses, and its message is shown
        shadowOf(activity).clickMenuItem(11);
        circleItem(SessionManager.invoiceMainCircleMenuDialog.getWindow().getDecorView(),
                activity.getString(R.string.invoiceMainBaseActivity_msg_client_by_stock_item_compares)).performClick();
        // With no client selected the comparisons entry only shows this toast.
        assertEquals("No hay clientes seleccionados", ShadowToast.getTextOfLatestToast());

        // a comparison sent from an invoice line: price above 0, brand up to 50, observation up to 250 characters
        selectClient(activity, "esquina");
        addToCart(activity, "martillo", 1);
        ListView lines = activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
        // With the comparison setting on, the line's observation image leads through a
        // confirmation to the comparison form.
        Fixture.touch(lines.getChildAt(0).findViewById(R.id.invoiceDetailStockItemsTemplate_imgNameObs));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The form is the latest dialog after idling, once the confirmation has been accepted.
        Dialog compare = ShadowDialog.getLatestDialog();
        TextView price = compare.findViewById(R.id.clientByStockItemCompareAdd_txtStockItemPriceCompare);
        TextView brand = compare.findViewById(R.id.clientByStockItemCompareAdd_txtStockItemBrand);
        TextView observation = compare.findViewById(R.id.clientByStockItemCompareAdd_txtDescription);
        // Each case breaks one rule just past its edge: a price of 0, a 51-character brand, a
        // 251-character observation.
        String[][] cases = {{"0", "Truper", "Más barato"}, {"5900", "T".repeat(51), "Más barato"}, {"5900", "Truper", "M".repeat(251)}};
        String[] refusals = {"El precio a comparar debe ser mayor a 0", "La Marca no puede superar los 50 caracteres", "La observación no puede superar los 250 caracteres"};
        // refusals is read by the same index as cases, so each case must keep its message at the
        // same position.
        for (int i = 0; i < cases.length; i++) {
            price.setText(cases[i][0]);
            brand.setText(cases[i][1]);
            observation.setText(cases[i][2]);
            compare.findViewById(R.id.clientByStockItemCompareAdd_btnSave).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(refusals[i], dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After the loop the fields still hold the last case's 5900 and brand, so only the
        // observation needs a valid value; the kept row therefore carries 5900.
        observation.setText("Más barato en la ferretería vecina");
        compare.findViewById(R.id.clientByStockItemCompareAdd_btnSave).performClick();
        // A saved comparison closes the form and shows the sent toast.
        Fixture.await(() -> !compare.isShowing(), 10000);
        assertEquals(activity.getString(R.string.apiSyncProvider_msg_infoSent), ShadowToast.getTextOfLatestToast());
        // The server's first ClientByStockItemCompares row must be this comparison, tied to
        // CLIENT_ESQUINA with price 5900.
        JsonObject kept = server.rows("ClientByStockItemCompares").get(0);
        assertEquals(CLIENT_ESQUINA, str(kept, "clientId"));
        assertEquals(5900, kept.get("stockItemPriceCompare").getAsDouble(), 0.001);

        // the client's comparisons, as the stand-in lists them
        ClientByStockItemCompareActivity compares = openFromCircle(activity, R.string.invoiceMainBaseActivity_msg_client_by_stock_item_compares,
                ClientByStockItemCompareActivity.class);
        ListView list = compares.findViewById(R.id.clientByStockItemCompareActivity_lvItems);
        // The list screen shows the one comparison just saved, with the brand, comment and product
        // name read from its row.
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Truper", ((TextView) row.findViewById(R.id.clientByStockItemCompareTemplate_txtBrand)).getText().toString());
        assertEquals("Más barato en la ferretería vecina", ((TextView) row.findViewById(R.id.clientByStockItemCompareTemplate_txtComments)).getText().toString());
        assertEquals("Martillo de uña 16 oz", ((TextView) row.findViewById(R.id.clientByStockItemCompareTemplate_txtStockItemName)).getText().toString());
    }

    /**
     * With return-from-history on, the return button opens a screen that asks an order number and
     * lists that order's lines for the client.
     */
    @Test
    public void returnFromHistoryListsTheLinesOfOneOrderOfTheClient() throws Exception {
        Fixture.server();
        InvoiceMainActivity activity = openInvoiceScreen("invoiceMain_isProductReturnActivated", "invoiceMain_isProductReturnFromOrderDetailHistoryActivated");
        selectClient(activity, "esquina");
        // No cart lines are needed here: the button starts the history screen instead of checking
        // the cart.
        Fixture.touch(activity.findViewById(R.id.invoiceMainFragment_btnCreateProductReturn));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailHistoryForProductReturnActivity.class.getName(), intent.getComponent().getClassName());
        OrderDetailHistoryForProductReturnActivity history = Robolectric.buildActivity(OrderDetailHistoryForProductReturnActivity.class, intent).setup().get();
        // Idling shows the number prompt the new screen opens.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog number = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = editText(number.getWindow().getDecorView());

        // An empty number is refused with the required message.
        number.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(history.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnIsRequired), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // 1001 is older than the 30 days of history the account looks back
        input.setText("1001");
        // The not-found message appears after a lookup, so it is awaited, not read at once.
        number.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        String notFound = history.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound);
        Fixture.await(() -> notFound.equals(dialogMessage()), 10000);
        ShadowDialog.getLatestDialog().dismiss();
        // The prompt stays open after a number is not found, so the user can type another.
        assertTrue(number.isShowing());

        input.setText("1003");
        number.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ListView lines = history.findViewById(R.id.orderDetailHistoryActivity_lvStockItems);
        // The prompt closes and the list gets the order's two lines.
        Fixture.await(() -> !number.isShowing() && lines.getAdapter() != null && lines.getAdapter().getCount() == 2, 10000);
        assertEquals("MART-16", ((OrderDetailHistory) lines.getAdapter().getItem(0)).getStockItemCode());

        // one unit of the first line: accepting its comment closes the dialog, so it is stored once
        shadowOf(lines).populateItems();
        // One press on the first line's plus marks one unit of it for return.
        Fixture.touch(lines.getChildAt(0).findViewById(R.id.orderDetailHistoryForProductReturnTemplate_ImgPlus));
        history.findViewById(R.id.orderDetailHistoryActivity_btnCreateProductReturn).performClick();
        // The wait skips the number prompt and any progress dialog, so only the comment dialog can
        // satisfy it.
        Fixture.await(() -> ShadowDialog.getLatestDialog() != number && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(history.getString(R.string.invoiceMainActivity_mgs_StockItemReturnComment), dialogMessage());
        android.app.AlertDialog comment = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        comment.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // One accept closes the comment dialog, so a second accept cannot store the comment again.
        assertFalse(comment.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the invoice circle menu, presses the entry with the given text and builds the screen it starts. */
    static <T extends Activity> T openFromCircle(InvoiceMainActivity activity, int text, Class<T> screen) {
        // Menu item 11 opens the circle menu, kept in SessionManager, whose entry is then found by
        // its label text.
        shadowOf(activity).clickMenuItem(11);
        circleItem(SessionManager.invoiceMainCircleMenuDialog.getWindow().getDecorView(), activity.getString(text)).performClick();
        // The started intent must name the expected screen, which is then built from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Searches the products and presses the plus of the single line found the given times. */
    static void addToCart(InvoiceMainActivity activity, String search, int quantity) throws Exception {
        ((TextView) activity.findViewById(R.id.invoiceMainFragment_txtSearch)).setText(search);
        // The search must match exactly one product; the wait only ends when the list holds a
        // single line.
        activity.findViewById(R.id.invoiceMainFragment_btnSearch).performClick();
        ListView lines = activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
        Fixture.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1, 10000);
        shadowOf(lines).populateItems();
        // Each touch is one plus press; a quantity of 0 presses nothing.
        for (int i = 0; i < quantity; i++) Fixture.touch(lines.getChildAt(0).findViewById(R.id.invoiceDetailStockItemsTemplate_ImgPlus));
    }

    /**
     * Searches the view tree depth first for a view whose content description equals the text,
     * treating a missing description as ""; returns null when no view matches.
     */
    static View circleItem(View view, String text) {
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = circleItem(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the end of the sync that follows a created order (its closing toast): later tasks queue behind it. */
    static void awaitSyncEnd(Activity activity) throws Exception {
        String finished = activity.getString(R.string.apiSyncProvider_msg_syncFinished);
        String withErrors = activity.getString(R.string.apiSyncProvider_msg_syncFinishedWithErrors);
        // Either closing toast ends the wait, so a sync that finished with errors doesn't hold the
        // test; a closing toast left over from an earlier sync would end it too.
        Fixture.await(() -> ShadowToast.getTextOfLatestToast() != null
                && (ShadowToast.getTextOfLatestToast().startsWith(finished) || ShadowToast.getTextOfLatestToast().startsWith(withErrors)), 60000);
    }

    /** Types the text into the latest dialog's field and accepts it. */
    static void answer(String text) {
        // Idling first shows any dialog still queued, so the latest dialog is the prompt meant to
        // receive the text.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs what accepting triggered, such as the next prompt or a toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Searches the client pane and taps the single client found. */
    static void selectClient(InvoiceMainActivity activity, String search) throws Exception {
        ((TextView) activity.findViewById(R.id.invoiceClientFragment_txtSearchClient)).setText(search);
        activity.findViewById(R.id.invoiceClientFragment_btnSearch).performClick();
        ListView clients = activity.findViewById(R.id.invoiceClientsFragment_lvClients);
        // The search must find exactly one client, which is then tapped at position 0.
        Fixture.await(() -> clients.getAdapter() != null && clients.getAdapter().getCount() == 1, 10000);
        click(clients, 0);
        // The selection is only done once the client pane shows a name.
        Fixture.await(() -> text(activity, R.id.invoiceClientFragment_txtClientName).length() > 0, 10000);
    }

    /**
     * The invoice screen as the user login opens it for the falconSale licence (see session), with the given account
     * settings on.
     */
    static InvoiceMainActivity openInvoiceScreen(String... settingsOn) throws Exception {
        session(settingsOn);
        InvoiceMainActivity activity = Robolectric.buildActivity(InvoiceMainActivity.class).setup().get();
        // The screen is returned only after the stock item list has its adapter.
        Fixture.await(() -> ((ListView) activity.findViewById(R.id.invoiceMainFragment_lvStockItems)).getAdapter() != null, 10000);
        return activity;
    }

    /**
     * The state a user login with the falconSale licence leaves: the account logged in with its company ticked
     * visible, the licence granted, the data of a sync-all with the stand-in, the given account settings on (as a sync
     * of AccountSettingValues stores them), the user and the catalog settings of the session. Returns the activity
     * the sync ran on.
     */
    static AppCompatActivity session(String... settingsOn) throws Exception {
        // Logs the account in and grants the sale licence, then marks the company and its catalog
        // visible.
        Fixture.accountLogin();
        AccountManager.license = Fixture.grantLicence(Fixture.SALE_APPLICATION);
        Company company = new CompanyProvider(Fixture.context()).GetByPK(Fixture.COMPANY_ID);
        company.set__isVisible(true);
        new CompanyProvider(Fixture.context()).UpdateIsVisible(company);
        new CatalogProvider(Fixture.context()).UpdateIsVisible(Fixture.COMPANY_ID, true);
        // Both ids are cleared before AccountManager.CatalogId runs; catalogId is read again at
        // the end of this method.
        AccountManager.companyId = null;
        AccountManager.catalogId = null;
        AccountManager.CatalogId(Fixture.context());
        AccountManager.Username(Fixture.context(), "vendedor1");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The full sync runs on a plain host activity; the wait below ends once the finished
        // message is shown.
        SyncActivity.syncAll(host, new CustomTelephonyManager().GetUUID(host), false, false, false);
        String finished = host.getString(R.string.apiSyncProvider_msg_syncFinished);
        Fixture.await(() -> dialogMessage().startsWith(finished), 60000);
        // Settings are written after the sync has finished, so they are the last values stored for
        // them.
        for (String setting : settingsOn) Fixture.accountSetting(setting, "true", "boolean");
        // Catalog defaults are built last, from the catalogId and the settings the steps above
        // left.
        SessionManager.catalogSettingDefault = new CatalogSettingDefault(host, AccountManager.catalogId);
        return host;
    }

    /**
     * Returns "" when there is no dialog, when it is hidden or when it has no message view, so
     * await conditions that compare with it stay false instead of throwing.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Lays the rows out, clicks the given position with the adapter's id for it, then idles so the
     * click's effects run.
     */
    static void click(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first EditText found depth first under the view, or null when there is none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns null for a key that is absent or holds JSON null; any other value is returned
     * through getAsString, so numbers come back as their text.
     */
    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
