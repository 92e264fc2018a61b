package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentGrid;
import rallalin.com.amyx_android_falcon_sale.activities.ClientByEmailManagerActivity;
import rallalin.com.amyx_android_falcon_sale.activities.ClientManagerActivity;
import rallalin.com.amyx_android_falcon_sale.activities.EmailToSendStocksFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.Table;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail, cart, e-mail and review marks, sending stocks by e-mail, client management. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProductAndClientTest {
    /**
     * Seeded ids used by the tests: a product, the header feature of its file feature, and three
     * clients.
     */
    static final String HAMMER = "d5e6f7a8-3b4c-4d5e-9f60-7a8b9c0d1e01";
    static final String FILE_HEADER = "b8c9d0e1-5f6a-4b7c-8d9e-0f1a2b3c4d03";
    static final String CLIENT_1 = "6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b01";
    static final String CLIENT_2 = "6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b02";
    static final String CLIENT_3 = "6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b03";

    @Before
    public void setUp() {
        Fixture.resetSession();
    }

    /**
     * The state a sales user is in: the account login, its company and catalog made visible, a granted catalog
     * licence, the catalog and client tables synced from the stand-in through the app's own Pull, and the user's login
     * on LoginActivity (which sets the session the way the app does).
     */
    private static void signedIn(String username, String password) throws Exception {
        // The account login and the licence come first, because the company and catalog providers
        // below read rows that exist only after them.
        Fixture.accountLogin();
        Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        // the seed company and its catalog ticked visible, as AccountFragmentConfiguration's CompanyAdapter does
        Company company = new CompanyProvider(Fixture.context()).GetAll(Fixture.ACCOUNT_ID).get(0);
        company.set__isVisible(true);
        new CompanyProvider(Fixture.context()).UpdateIsVisible(company);
        new CatalogProvider(Fixture.context()).UpdateIsVisible(Fixture.COMPANY_ID, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tables to pull: the account settings with no ids, company-level tables with the company
        // id, and catalog-level tables with both the company and the catalog id.
        ObjectList<Table> tables = new ObjectList<>();
        tables.getList().add(new Table(EnumAndConst.TablesToSync.AccountSettingValues));
        for (EnumAndConst.TablesToSync table : new EnumAndConst.TablesToSync[]{EnumAndConst.TablesToSync.Users,
                EnumAndConst.TablesToSync.Clients, EnumAndConst.TablesToSync.ClientsByEmail, EnumAndConst.TablesToSync.ClientsByUser}) {
            tables.getList().add(new Table(table, Fixture.COMPANY_ID));
        }
        for (EnumAndConst.TablesToSync table : new EnumAndConst.TablesToSync[]{EnumAndConst.TablesToSync.StockCategories,
                EnumAndConst.TablesToSync.StockItems, EnumAndConst.TablesToSync.StockItemHeaderFeatures, EnumAndConst.TablesToSync.StockItemFeatures}) {
            tables.getList().add(new Table(table, Fixture.COMPANY_ID, Fixture.CATALOG_ID));
        }
        String uuid = new CustomTelephonyManager().GetUUID(login);
        final APISyncProvider.Pull pull = new APISyncProvider.Pull(login, tables, uuid, false, false, false, false);
        pull.execute();
        // Pull is an AsyncTask; the wait holds until it reports FINISHED, and the next check
        // requires the plain "finished" message, so a pull that ended with errors fails here.
        Fixture.await(() -> pull.getStatus() == AsyncTask.Status.FINISHED, 60000);
        assertEquals(login.getString(R.string.apiSyncProvider_msg_syncFinished), dialogText());
        // The finished dialog is dismissed, so later dialogText calls read the dialogs the tests
        // open.
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) login.findViewById(R.id.loginActivity_txtUsername)).setText(username);
        ((TextView) login.findViewById(R.id.loginActivity_txtPassword)).setText(password);
        // Drains every activity already recorded as started, so the next getNextStartedActivity
        // returns only the one the Enter button starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the screens the account login opened
        }
        Fixture.touch(login.findViewById(R.id.Login_btnEnter));
        Intent next = shadowOf(login).getNextStartedActivity();
        // A correct login goes on to CatalogMainActivity.
        assertEquals(CatalogMainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The message of the dialog shown last (the app's dialogs are androidx AlertDialogs). */
    private static String dialogText() {
        // The message is read from the standard android.R.id.message view of the latest dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Opens the detail the way a category grid's StockGroupItemAdapter does for a tapped product. */
    private static CatalogMainDetailFragmentActivity detail(String stockItemId) throws Exception {
        // The detail steps through SessionManager.catalogStockItems, so it is filled with every
        // product of the product's category before the screen starts.
        SessionManager.catalogStockItems = new StockItemProvider(Fixture.context()).GetStockByStockCategoryId(AccountManager.catalogId,
                new StockItemProvider(Fixture.context()).GetByPK(stockItemId).getStockCategoryId());
        Intent intent = new Intent(Fixture.context(), CatalogMainDetailFragmentActivity.class)
                .putExtra("StockItemId", stockItemId)
                .putExtra("StockGridType", CustomTypes.StockGroupItemAdapter.ByCategory.toString())
                .putExtra("Titles", AccountManager.catalogName + " > ").putExtra("LastTitle", "");
        CatalogMainDetailFragmentActivity activity = Robolectric.buildActivity(CatalogMainDetailFragmentActivity.class, intent).setup().get();
        // Runs the work the screen posted during setup, so its pages and views exist when the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses a view for longer than two seconds (the feature grid's "download again" gesture). */
    private static void longPress(View view) throws Exception {
        // Both touch events use the same down time. The thread sleeps 2100 ms so that real time,
        // like the event times, passes the two seconds the gesture needs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(2100);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 2100, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the gesture's handler run, for example to show the confirm dialog that the caller
        // presses next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.app.AlertDialog dialog, int which) {
        // Idling after the click runs what the button handler posted, such as dismissals or
        // follow-up dialogs.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(Activity activity, int id) {
        // clickMenuItem sends the option id to the activity's option handling as a menu tap would;
        // the idle runs what it posted.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view the list's own adapter builds for a position (its buttons carry the adapter's listeners). */
    private static View row(ListView list, int position) {
        // The row is built with no recycled view and is not attached to the list, so each call
        // gives a new row that shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static int positionOf(ListView list, String clientId) {
        // Linear search by client id. A missing client fails the test with that id instead of
        // returning -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Client) list.getAdapter().getItem(i)).getClientId().equals(clientId)) return i;
        }
        throw new AssertionError("client not listed: " + clientId);
    }

    /** On a tablet: phones hide the detail's arrow row. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void productDetailShowsFeatureTabsStepsBetweenProductsAndOpensFeatureFiles() throws Exception {
        // The xlarge-land qualifier above keeps the arrow row that phones hide, which this test
        // presses.
        signedIn("vendedor1", "Ventas1");
        CatalogMainDetailFragmentActivity activity = detail(HAMMER);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Three feature pages for the hammer: title 0 is the description and title 2 is the
        // technical sheet with the file.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Descripción", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Ficha técnica", pager.getAdapter().getPageTitle(2).toString());
        // the tab strip above the pages shows their titles
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.catalogMainDetailFragmentActivity_pagerSlidingTabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Descripción", ((TextView) tabs.getChildAt(0)).getText().toString());

        // feature images: the product's own image, then its feature image; past the last one a message
        Fixture.touch(activity.findViewById(R.id.catalogMainDetailFragmentActivity_imgRightArrow));
        Fixture.touch(activity.findViewById(R.id.catalogMainDetailFragmentActivity_imgRightArrow));
        assertEquals(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemFeaturesNotFound), ShadowToast.getTextOfLatestToast());

        // the file feature: not downloaded yet, then downloaded again with a long press, then opened
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The page fragment creates its view and grid adapter after the tab change, so the lookup
        // is polled until both exist.
        Fixture.await(() -> fileGrid(activity) != null && fileGrid(activity).getAdapter() != null, 10000);
        GridView files = fileGrid(activity);
        // The item view is built straight from the grid's adapter, so it needs no layout and
        // carries the adapter's listeners.
        View file = files.getAdapter().getView(0, null, files).findViewById(R.id.catalogMainDetailFragmentImageTemplate_imgView);
        Fixture.touch(file);
        assertEquals(activity.getString(R.string.stockItemFeatureAdapter_msg_theFileIsNotDownloaded), ShadowToast.getTextOfLatestToast());
        // The long press asks whether to download again; the positive answer starts the download,
        // which the wait below checks through the stored local flag.
        longPress(file);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        StockItemFeatureProvider features = new StockItemFeatureProvider(Fixture.context());
        Fixture.await(() -> features.GetAll(FILE_HEADER, HAMMER).get(0).is__isStockFeatureLocal(), 30000);
        // A new item view is built because the one from before the download still has the
        // not-downloaded listener; the downloaded file opens with an ACTION_VIEW intent.
        View downloaded = fileGrid(activity).getAdapter().getView(0, null, files).findViewById(R.id.catalogMainDetailFragmentImageTemplate_imgView);
        Fixture.touch(downloaded);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        // share the product image from the menu
        menu(activity, 5);
        // In the dialog opened by menu item 5, the neutral button leads to an ACTION_SEND intent
        // that shares the image.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // the down arrow steps to the next product of the category
        Fixture.touch(activity.findViewById(R.id.catalogMainDetailFragmentActivity_imgDownArrow));
        // The next product in the category list has no feature pages here. The right arrow is
        // hidden and the title row names the new product.
        Fixture.await(() -> pager.getAdapter().getCount() == 0, 5000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.catalogMainDetailFragmentActivity_imgRightArrow).getVisibility());
        assertTrue(titleOf(activity).contains("Juego de destornilladores"));
    }

    private static GridView fileGrid(Activity activity) {
        // Scans the detail's fragments for the grid of the file header feature that has its view;
        // it returns null until that fragment's view exists, which is why callers poll.
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CatalogMainDetailFragmentGrid && FILE_HEADER.equals(fragment.getArguments().getString("StockItemHeaderFeatureId"))
                    && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.catalogMainDetailFragmentGrid_gridView);
            }
        }
        return null;
    }

    private static String titleOf(Activity activity) {
        StringBuilder texts = new StringBuilder();
        // The product title is read as the joined text of every TextView under the arrow row.
        collect(activity.findViewById(R.id.catalogMainDetailFragmentActivity_llBtns), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Depth-first walk that adds each TextView's text and a space, buttons included since they
        // are TextViews; contains() in the caller tolerates the extra text.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void cartQuantityRefusesABadValueAndBackOrderKeepsTheProductInTheCart() throws Exception {
        signedIn("vendedor1", "Ventas1");
        CatalogMainDetailFragmentActivity activity = detail(HAMMER);
        View cart = activity.findViewById(R.id.catalogMainDetailFragmentActivity_ckbIsToBuy);
        // Touching the cart box opens the quantity dialog instead of just ticking the box.
        Fixture.touch(cart);
        Dialog quantities = ShadowDialog.getLatestDialog();
        // the dialog reads its title across a usable width; the type line that this product has no data for stays hidden
        assertEquals(activity.getString(R.string.stockGroupItemAdapter_msg_quantity),
                ((TextView) quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle)).getText().toString());
        assertEquals(View.GONE, quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPopUpQuantitiesDataJsonType).getVisibility());
        // The dialog window must be wider than half the display, so its title has room to be read.
        assertTrue(quantities.getWindow().getDecorView().getWidth() > activity.getResources().getDisplayMetrics().widthPixels / 2);
        // Two plus presses take the quantity from 0 to 2, and the product is marked to buy.
        Fixture.touch(quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus));
        Fixture.touch(quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus));
        StockItemProvider items = new StockItemProvider(Fixture.context());
        assertTrue(items.GetByPK(HAMMER).is__isToBuy());
        assertEquals(2.0, items.GetByPK(HAMMER).get__quantityToBuy(), 0.001);

        // a typed quantity over the limit is refused with its message and nothing changes
        quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("1000000");
        click(input, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_quantityValidation), ShadowToast.getTextOfLatestToast());
        // The refused value leaves the stored quantity at 2.
        assertEquals(2.0, items.GetByPK(HAMMER).get__quantityToBuy(), 0.001);

        // with a back order the product stays in the cart when its quantity drops to zero, and its discount is reset
        Fixture.touch(cart);
        quantities = ShadowDialog.getLatestDialog();
        Fixture.touch(quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_ImgPlusBackOrder));
        assertEquals(1.0, items.GetByPK(HAMMER).get__backOrderQuantity(), 0.001);
        // Two minus presses take the quantity from 2 to 1 to 0. The back order of 1 keeps the
        // product marked to buy, and the dialog closes on its own.
        Fixture.touch(quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinus));
        Fixture.touch(quantities.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinus));
        StockItem item = items.GetByPK(HAMMER);
        assertEquals(0.0, item.get__quantityToBuy(), 0.001);
        assertTrue(item.is__isToBuy());
        assertEquals(-1.0, item.get__discountPercentage(), 0.001);
        assertFalse(quantities.isShowing());
    }

    @Test
    public void productIsMarkedAndUnmarkedForEmail() throws Exception {
        signedIn("vendedor1", "Ventas1");
        CatalogMainDetailFragmentActivity activity = detail(HAMMER);
        View mail = activity.findViewById(R.id.catalogMainDetailFragmentActivity_ckbIsToSendEmail);
        // Each touch flips the mark, so the catalog's list of products to e-mail goes from 0 to 1
        // and back to 0.
        Fixture.touch(mail);
        StockItemProvider items = new StockItemProvider(Fixture.context());
        assertEquals(1, items.GetAllToSendEmail(Fixture.CATALOG_ID).size());
        Fixture.touch(mail);
        assertEquals(0, items.GetAllToSendEmail(Fixture.CATALOG_ID).size());
    }

    @Test
    public void priceReviewerMarksAProductForReview() throws Exception {
        // The second user has the price review role, which the check on the next line makes sure
        // of before the review box is used.
        signedIn("vendedor2", "Ventas2");
        assertTrue(AccountManager.userRoleIsReviewPrices);
        CatalogMainDetailFragmentActivity activity = detail(HAMMER);
        Fixture.touch(activity.findViewById(R.id.catalogMainDetailFragmentActivity_ckbIsToReview));
        StockItem item = new StockItemProvider(Fixture.context()).GetByPK(HAMMER);
        assertTrue(item.is__isToReview());
        // Marking for review stores a percent gain equal to the product's calculated one.
        assertEquals(item.getCalculatePercentGain(), item.get__percentGain(), 0.001);
    }

    @Test
    public void stocksAreSentByEmailToTheMarkedClient() throws Exception {
        signedIn("vendedor1", "Ventas1");
        // The hammer is marked for e-mail straight through the provider, so the e-mail screen has
        // a product to send.
        new StockItemProvider(Fixture.context()).UpdateIsToSendEmail(HAMMER, true, 1);
        EmailToSendStocksFragmentActivity activity = Robolectric.buildActivity(EmailToSendStocksFragmentActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.emailToSendStocksFragmentActivity_viewPager);
        assertEquals(activity.getString(R.string.emailToSendStocksFragmentActivity_msg_stockItems), pager.getAdapter().getPageTitle(0).toString());
        assertEquals(activity.getString(R.string.emailToSendStocksFragmentActivity_msg_files), pager.getAdapter().getPageTitle(1).toString());
        assertEquals(activity.getString(R.string.emailToSendStocksFragmentActivity_msg_clients), pager.getAdapter().getPageTitle(2).toString());

        // no client marked yet
        menu(activity, 3);
        Fixture.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000);
        assertEquals(activity.getString(R.string.emailToSendStocksFragmentActivity_msg_emailClientRequired), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // the client is marked on the client screen the e-mail screen opens
        menu(activity, 2);
        Intent clientsIntent = shadowOf(activity).getNextStartedActivity();
        ClientManagerActivity clients = Robolectric.buildActivity(ClientManagerActivity.class, clientsIntent).setup().get();
        ListView list = clients.findViewById(R.id.clientManagerActivity_listClientsManager);
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        ((CheckBox) row(list, positionOf(list, CLIENT_1)).findViewById(R.id.clientManagerTemplateIs_ckbToSendEmail)).setChecked(true);

        // one marked client: its address is confirmed, a bad one is refused
        menu(activity, 3);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = (EditText) shadowOf(confirm).getView();
        assertEquals("compras@laesquina.test", email.getText().toString());
        email.setText("compras-laesquina");
        // The bad address is refused with a toast, and the same dialog stays in use for the
        // corrected address.
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.clientByEmailManagerActivity_msg_emailValid), ShadowToast.getTextOfLatestToast());
        email.setText("compras@laesquina.test");
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // The cleanup question comes after a progress dialog, so the wait needs a different dialog
        // that is not a progress dialog.
        Fixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        assertEquals(activity.getString(R.string.emailToSendStocksFragmentActivity_msg_doYouWantCleaner), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative answer to the cleanup question is what the following sync wait starts from.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        // the sync that follows pushes the request, and the server mails the client
        // (it always reads sync files; with files served over plain HTTP their listing fails, so it may end with errors)
        Fixture.await(() -> dialogText().equals(activity.getString(R.string.apiSyncProvider_msg_syncFinished))
                || dialogText().startsWith(activity.getString(R.string.apiSyncProvider_msg_syncFinishedWithErrors)), 30000);
        StandInServer server = Fixture.server();
        // The server holds a pushed e-mail request that names the hammer, and an outbox mail to
        // the client's address.
        assertTrue(server.rows("EmailToSendStocks").stream().anyMatch(r -> r.toString().contains(HAMMER)));
        assertTrue(server.rows("Outbox").stream().anyMatch(m -> m.toString().contains("compras@laesquina.test")));
    }

    @Test
    public void clientIsCreatedAfterEachFieldCheckWithItsGpsPosition() throws Exception {
        signedIn("vendedor1", "Ventas1");
        ClientManagerActivity activity = Robolectric.buildActivity(ClientManagerActivity.class,
                new Intent(Fixture.context(), ClientManagerActivity.class).putExtra("isCallingByOrderFragmentActivity", true)).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.93);
        here.setLongitude(-84.08);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager gets an enabled GPS provider and a last known position, which
        // the GPS button reads.
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Menu item 2 opens the add-client dialog.
        menu(activity, 2);
        Dialog add = ShadowDialog.getLatestDialog();
        Button save = add.findViewById(R.id.clientManagerAdd_btnSave);
        TextView code = add.findViewById(R.id.clientManagerAdd_txtCode), name = add.findViewById(R.id.clientManagerAdd_txtName), phone = add.findViewById(R.id.clientManagerAdd_txtPhone1),
                emailName = add.findViewById(R.id.clientManagerAdd_txtDescriptionEmail), email = add.findViewById(R.id.clientManagerAdd_txtEmail),
                address = add.findViewById(R.id.clientManagerAdd_txtAddress);
        String n = "Ferretería Nueva", p = "2222-3333", e = "ventas@nueva.test";
        // Each row holds code, name, phone, e-mail description, e-mail and address, then the
        // expected toast. Each row fixes the previous failure, so save stops at the next rule in
        // order. Each too-long value is one over its limit: 51 for the code, phone and
        // description, 201 for the name and 501 for the address. A description becomes required
        // once an e-mail is given.
        String[][] checks = {
                {"", "", "", "", "", "", activity.getString(R.string.clientManagerActivity_msg_clientCodeRequired)},
                {repeat('c', 51), "", "", "", "", "", activity.getString(R.string.clientManagerActivity_msg_clientCode50Character)},
                {"CL-100", "", "", "", "", "", activity.getString(R.string.clientManagerActivity_msg_clientNameRequired)},
                {"CL-100", repeat('n', 201), "", "", "", "", activity.getString(R.string.clientManagerActivity_msg_clientName200Characters)},
                {"CL-100", n, "", "", "", "", activity.getString(R.string.clientManagerActivity_msg_clientPhoneRequired)},
                {"CL-100", n, repeat('2', 51), "", "", "", activity.getString(R.string.clientManagerActivity_msg_clientPhone50Characteres)},
                {"CL-100", n, p, "", e, "", activity.getString(R.string.clientManagerActivity_msg_clientDescriptionRequired)},
                {"CL-100", n, p, repeat('d', 51), e, "", activity.getString(R.string.clientManagerActivity_msg_clientEmail50Characters)},
                {"CL-100", n, p, "Compras", "ventas-nueva", "", activity.getString(R.string.clientManagerActivity_msg_clientEmailValid)},
                {"CL-100", n, p, "Compras", e, repeat('a', 501), activity.getString(R.string.clientManagerActivity_msg_emailDescriptionClient500Characters)},
        };
        for (String[] check : checks) {
            code.setText(check[0]);
            name.setText(check[1]);
            phone.setText(check[2]);
            emailName.setText(check[3]);
            email.setText(check[4]);
            address.setText(check[5]);
            save.performClick();
            // Each save is idled before its toast is read, so every row's message is the one its
            // save produced.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(check[6], ShadowToast.getTextOfLatestToast());
        }
        // The address is brought back within its limit before the GPS position is taken and the
        // client is saved.
        address.setText("Heredia centro");
        add.findViewById(R.id.clientManagerAdd_btnPositionGps).performClick();
        // The GPS button writes the last known position as "[latitude,longitude]".
        assertEquals("[9.93,-84.08]", ((TextView) add.findViewById(R.id.clientManagerAdd_txtPosition)).getText().toString());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.clientManagerActivity_msg_clientRegisted), ShadowToast.getTextOfLatestToast());

        Client created = null;
        // The new client is found by name among all clients of the company; the empty second
        // argument is passed as is.
        for (Client client : new ClientProvider(Fixture.context()).GetAll(Fixture.COMPANY_ID, "")) {
            if (client.getName().equals("Ferretería Nueva")) created = client;
        }
        assertEquals("CL-100", created.getClientCode());
        assertEquals("2222-3333", created.getPhone());
        assertEquals(9.93, created.getLatitude(), 0.0001);
        assertEquals(-84.08, created.getLongitude(), 0.0001);
        assertEquals("ventas@nueva.test", new ClientProvider(Fixture.context()).GetEmails(created.getClientId()).get(0).getEmail());
    }

    private static String repeat(char c, int times) {
        // A new char array holds only '\0', so replacing it gives times copies of c: repeat('c',
        // 3) is "ccc", and 0 gives "".
        return new String(new char[times]).replace('\0', c);
    }

    @Test
    public void clientIsEditedItsEmailAddressesManagedAndAnotherDeleted() throws Exception {
        signedIn("vendedor1", "Ventas1");
        ClientManagerActivity activity = Robolectric.buildActivity(ClientManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.clientManagerActivity_listClientsManager);
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        ClientProvider clients = new ClientProvider(Fixture.context());

        // edit: a cleared name is refused, a new phone is stored
        Fixture.touch(row(list, positionOf(list, CLIENT_2)).findViewById(R.id.clientManagerTemplate_imgEdit));
        Dialog edit = ShadowDialog.getLatestDialog();
        TextView name = edit.findViewById(R.id.clientManagerEdit_txtName);
        name.setText("");
        edit.findViewById(R.id.clientManagerEdit_btnSave).performClick();
        assertEquals(activity.getString(R.string.clientManagerAdapter_msg_clientNameRequired), ShadowToast.getTextOfLatestToast());
        name.setText("Construcciones del Valle S.A.");
        ((TextView) edit.findViewById(R.id.clientManagerEdit_txtPhone1)).setText("+506 2255-9999");
        edit.findViewById(R.id.clientManagerEdit_btnSave).performClick();
        assertEquals(activity.getString(R.string.clientManagerAdapter_msg_clientUpdated), ShadowToast.getTextOfLatestToast());
        assertEquals("+506 2255-9999", clients.GetByPK(CLIENT_2).getPhone());

        // a new e-mail address: checked, then stored
        Fixture.touch(row(list, positionOf(list, CLIENT_2)).findViewById(R.id.clientManagerTemplate_imgEmail));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Dialog newEmail = ShadowDialog.getLatestDialog();
        ((TextView) newEmail.findViewById(R.id.clientByEmailManagerEdit_txtDescriptionEmail)).setText("Bodega");
        ((TextView) newEmail.findViewById(R.id.clientByEmailManagerEdit_txtEmail)).setText("bodega.delvalle");
        newEmail.findViewById(R.id.clientByEmailManagerEdit_btnSave).performClick();
        assertEquals(activity.getString(R.string.clientManagerAdapter_msg_emailClientValid), ShadowToast.getTextOfLatestToast());
        ((TextView) newEmail.findViewById(R.id.clientByEmailManagerEdit_txtEmail)).setText("bodega@delvalle.test");
        newEmail.findViewById(R.id.clientByEmailManagerEdit_btnSave).performClick();
        // Two addresses after the save: the client's stored one plus the new one.
        assertEquals(2, clients.GetEmails(CLIENT_2).size());

        // the client's addresses on their own screen: one is corrected (checked first), the other deleted
        Fixture.touch(row(list, positionOf(list, CLIENT_2)).findViewById(R.id.clientManagerTemplate_imgEmail));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent emailsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CLIENT_2, emailsIntent.getStringExtra("ClientId"));
        ClientByEmailManagerActivity emails = Robolectric.buildActivity(ClientByEmailManagerActivity.class, emailsIntent).setup().get();
        ListView emailList = emails.findViewById(R.id.clientByEmailManagerActivity_ListEmailClientsManager);
        assertEquals(2, emailList.getAdapter().getCount());
        Fixture.touch(row(emailList, 0).findViewById(R.id.clientByEmailManagerTemplate_imgEdit));
        Dialog editEmail = ShadowDialog.getLatestDialog();
        TextView address = editEmail.findViewById(R.id.clientByEmailManagerEdit_txtEmail);
        String changed = address.getText().toString().replace("@", ".nueva@");
        address.setText("");
        editEmail.findViewById(R.id.clientByEmailManagerEdit_btnSave).performClick();
        assertEquals(emails.getString(R.string.clientByEmailManagerAdapter_msg_emailClientRequired), ShadowToast.getTextOfLatestToast());
        address.setText(changed);
        editEmail.findViewById(R.id.clientByEmailManagerEdit_btnSave).performClick();
        assertEquals(emails.getString(R.string.clientByEmailManagerAdapter_msg_emailClientUpdated), ShadowToast.getTextOfLatestToast());
        assertTrue(clients.GetEmails(CLIENT_2).stream().anyMatch(byEmail -> byEmail.getEmail().equals(changed)));
        // Row 1 is deleted after confirming, leaving one address.
        Fixture.touch(row(emailList, 1).findViewById(R.id.clientByEmailManagerTemplateimgDelete));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(emails.getString(R.string.clientByEmailManagerAdapter_msg_emailClientDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, clients.GetEmails(CLIENT_2).size());

        // delete after the confirmation
        Fixture.touch(row(list, positionOf(list, CLIENT_3)).findViewById(R.id.clientManagerTemplate_imgDelete));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.clientManagerAdapter_msg_clientDeleted), ShadowToast.getTextOfLatestToast());
        // GetByPK throws GeneralException for an id that is no longer stored, so reaching the next
        // line means the delete did not happen.
        try {
            clients.GetByPK(CLIENT_3);
            throw new AssertionError("client still stored");
        } catch (GeneralException expected) {
            // gone
        }
    }
}
