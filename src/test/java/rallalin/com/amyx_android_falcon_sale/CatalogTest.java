/*
 * Robolectric tests that drive the catalog main screen through its real views, dialogs and started
 * intents, then check the results in toasts, on-screen text, the local providers and the rows held
 * by the fixture's server. Every test begins with openCatalog, which logs in the seed account,
 * syncs the catalog and leaves a built CatalogMainActivity; ClientVisitTest reuses it along with
 * moreOptions and selectClient. The screen keeps its state in static SessionManager and
 * AccountManager fields, so setUp clears those before each test. The main looper is paused, so
 * queued work only runs when a test idles it or waits through Fixture.await.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rallalin.com.amyx_android_falcon_sale.activities.AccountLoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainStockItemsGridByGroupActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CompanyFilesViewerActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginDefaultActivity;
import rallalin.com.amyx_android_falcon_sale.activities.PreliminaryListPriceActivity;
import rallalin.com.amyx_android_falcon_sale.activities.PreliminaryListPriceHistoryActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PreliminaryListPriceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalog main screen (categories, search, product lists, client and price list, sales goal,
 * purchase history, price proposals, company files), behind a granted catalog licence, on data pulled from the stand-in by the app's own sync.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CatalogTest {
    /**
     * Id of the catalog's first top-level category; the long-press test expects it as the
     * StockCategoryId extra.
     */
    static final String TOOLS = "a3c1e5f7-1b2d-4c6e-8a0f-1e2d3c4b5a01";
    /**
     * Id of client CL-002; the proposal rows, both locally and on the server, are looked up and
     * checked against it.
     */
    static final String CLIENT_2 = "6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b02";

    /**
     * SessionManager and AccountManager hold static fields, so values left by an earlier test in
     * the same JVM would carry into the next one. For example, the vendedor2 test sets
     * userRoleIsReviewPrices to true, and the circle menu dialog of a finished activity would
     * otherwise stay in catalogMainCircleMenuDialog.
     */
    @Before
    public void setUp() {
        Fixture.resetSession();
        SessionManager.stockOrderBy = null;
        SessionManager.stockCategoryIdSelected = null;
        SessionManager.catalogMainCircleMenuDialog = null;
        AccountManager.userRoleIsReviewPrices = false;
    }

    /**
     * The seed account logged in, its company and catalog chosen on the account screen, the catalog licence granted,
     * everything pulled by the app's sync-all (SyncActivity.syncAll over APISyncProvider.Pull), then the state the user
     * login (LoginActivity.AutenticarApp) leaves for vendedor1 before it opens the catalog main screen.
     */
    static CatalogMainActivity openCatalog() throws Exception {
        // Delegates with the seed user whose password the company-files test types as Ventas1.
        return openCatalog("vendedor1");
    }

    /** openCatalog for the given user; the login also keeps whether the user's roles include price review (PNP). */
    static CatalogMainActivity openCatalog(String username) throws Exception {
        // The company and catalog are marked visible and default before the sync runs, so the sync
        // and the later CatalogId lookup work on this company and catalog.
        AccountLoginActivity login = Fixture.accountLogin();
        Company company = new CompanyProvider(login).GetAll(Fixture.ACCOUNT_ID).get(0);
        company.set__isVisible(true);
        new CompanyProvider(login).UpdateIsVisible(company);
        new CatalogProvider(login).UpdateIsVisible(Fixture.COMPANY_ID, true);
        new CompanyProvider(login).UpdateIsDefault(Fixture.COMPANY_ID);
        new CatalogProvider(login).UpdateIsDefault(Fixture.CATALOG_ID);
        // The licence is stored in the static AccountManager.license before syncAll, so it is
        // already in place when the sync and the catalog screen read it.
        AccountManager.license = Fixture.grantLicence(Fixture.CATALOG_APPLICATION);

        // The sync runs asynchronously. The wait ends on the first toast that begins with the
        // finished text, and the assertEquals then requires the whole toast to match exactly. This
        // test's waits allow the longest limit, 240000, because a full pull of the seed data is
        // slow.
        SyncActivity.syncAll(login, new CustomTelephonyManager().GetUUID(login), false, false, true);
        String finished = login.getString(R.string.apiSyncProvider_msg_syncFinished);
        Fixture.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(finished), 240000);
        assertEquals(finished, ShadowToast.getTextOfLatestToast());

        // The static ids are cleared so that the CatalogId(login) call below sets them for this
        // run. The CatalogSettingDefault built further down then reads AccountManager.catalogId.
        AccountManager.companyId = null;
        AccountManager.catalogId = null;
        AccountManager.CatalogId(login);
        AccountManager.Username(login, username);
        AccountManager.UserType(login, "A");
        // The role string is split on "-" and the whole segments are compared with the
        // price-review constant. A role only grants the review icon when that constant is one
        // complete segment, not part of a longer one.
        AccountManager.userRoleIsReviewPrices = Arrays.asList(new UserProvider(login).GetByPK(Fixture.COMPANY_ID, username).getRole().split("-"))
                .contains(new EnumAndConst().userRoleReviewPrices);
        SessionManager.catalogSettingDefault = new CatalogSettingDefault(login, AccountManager.catalogId);
        // setup() takes the activity through create, start and resume.
        CatalogMainActivity catalog = Robolectric.buildActivity(CatalogMainActivity.class).setup().get();
        // the account screen that the sync's end opens over the account login is not part of the jobs here
        while (shadowOf(catalog).getNextStartedActivity() != null) shadowOf(Looper.getMainLooper()).idle();
        // The sync's finished toast is cleared so later assertions on the latest toast cannot pick
        // it up.
        ShadowToast.reset();
        return catalog;
    }

    private static int count(GridView grid) {
        // A null adapter counts as 0, so a wait can poll the grid before the screen has given it
        // an adapter.
        ListAdapter adapter = grid.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Runs under the xlarge landscape resource qualifiers, the configuration in which the screen
     * is built here with both the category grid and the side category list this test uses.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void browseCategoriesByGridListBreadcrumbAndBack() throws Exception {
        CatalogMainActivity catalog = openCatalog();
        GridView categories = SessionManager.catalogMainCategoryStockGridView;
        // The seed has two top-level categories, with Herramientas first.
        assertEquals(2, count(categories));
        assertEquals("Herramientas", ((StockCategory) categories.getItemAtPosition(0)).getName());

        // grid: a parent opens its sub-categories, a leaf its products
        categories.performItemClick(null, 0, 0);
        // Clicking the parent replaces the grid contents with its children. The count stays at 2,
        // so the name check is what shows the level changed.
        assertEquals(2, count(categories));
        assertEquals("Herramientas eléctricas", ((StockCategory) categories.getItemAtPosition(0)).getName());
        categories.performItemClick(null, 0, 0);
        // A leaf opens its products in a separate grid that turns visible asynchronously. By then
        // three titles are stacked: the catalog, the parent and the leaf.
        Fixture.await(() -> SessionManager.catalogMainStockGridView.getVisibility() == View.VISIBLE, 30000);
        assertEquals(2, count(SessionManager.catalogMainStockGridView));
        assertEquals("TALA-500", ((StockItem) SessionManager.catalogMainStockGridView.getItemAtPosition(0)).getCode());
        assertEquals(3, SessionManager.catalogMainTitles.size());

        // breadcrumbs: the catalog, the parent and the leaf; the parent's button goes back to its sub-categories
        LinearLayout buttons = (LinearLayout) ((LinearLayout) catalog.findViewById(R.id.catalogMainGridFragment_llBtns)).getChildAt(0);
        // One breadcrumb button per title. Child 1 is the parent level, so clicking it pops the
        // leaf title, leaving 2, and shows the category grid again.
        assertEquals(3, buttons.getChildCount());
        buttons.getChildAt(1).performClick();
        assertEquals(2, SessionManager.catalogMainTitles.size());
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(2, count(categories));

        // behind panel list: a category takes the place of the current title
        ListView list = SessionManager.catalogMainCategoryStockListView;
        // The side list's order is not asserted, so the test searches for Pinturas by name; -1
        // stays if it is absent, and the next assertion fails.
        int paint = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((StockCategory) list.getAdapter().getItem(i)).getName().equals("Pinturas")) paint = i;
        assertTrue(paint >= 0);
        // A real row view built by the adapter is passed, rather than null, for the click listener
        // to receive. The chosen category replaces the title at index 1 instead of adding a new
        // level, and the grid shows its single child.
        list.performItemClick(list.getAdapter().getView(paint, null, list), paint, 0);
        assertEquals("Pinturas", SessionManager.catalogMainTitles.get(1).getTitle());
        assertEquals(1, count(categories));
        assertEquals("Pintura de interior", ((StockCategory) categories.getItemAtPosition(0)).getName());

        // back: one level, then at the top the close-session question leads to the login screen
        catalog.onBackPressed();
        assertEquals(1, SessionManager.catalogMainTitles.size());
        catalog.onBackPressed();
        AlertDialog close = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        close.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(LoginDefaultActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void searchProductsByCodeOrDescription() throws Exception {
        CatalogMainActivity catalog = openCatalog();
        // Fixture.touch on the settings icon opens the circle menu, which the screen stores in
        // SessionManager.catalogMainCircleMenuDialog; setUp nulls that field.
        Fixture.touch(catalog.findViewById(R.id.catalogMainGridFragment_imgSetting));
        Dialog circle = SessionManager.catalogMainCircleMenuDialog;
        assertTrue(circle.isShowing());
        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_imgSearch).performClick();
        EditText text = circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_txtSearch);
        assertEquals(View.VISIBLE, text.getVisibility());

        // Searching with an empty field shows the required-info toast and starts no search.
        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch).performClick();
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_infoRequiredToSearch), ShadowToast.getTextOfLatestToast());

        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_rbtnByCode).performClick();
        // The leading and trailing spaces and the partial code still give exactly one product,
        // PINT-GAL-BL: the search trims the text and matches the code partially.
        text.setText("  PINT-GAL ");
        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch).performClick();
        Fixture.await(() -> count(SessionManager.catalogMainStockGridView) == 1, 30000);
        assertEquals("PINT-GAL-BL", ((StockItem) SessionManager.catalogMainStockGridView.getItemAtPosition(0)).getCode());

        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_rbtnByDescription).performClick();
        text.setText("taladro");
        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch).performClick();
        // The count alone could still be 1 from the previous code search, so the wait also
        // requires the product to be TALA-500. A lower-case word finds it by description.
        Fixture.await(() -> count(SessionManager.catalogMainStockGridView) == 1
                && "TALA-500".equals(((StockItem) SessionManager.catalogMainStockGridView.getItemAtPosition(0)).getCode()), 30000);

        // the cancel icon clears the search and the catalog's categories come back
        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_imgSearchCancel).performClick();
        Fixture.await(() -> SessionManager.catalogMainCategoryStockGridView.getVisibility() == View.VISIBLE
                && count(SessionManager.catalogMainCategoryStockGridView) == 2, 30000);
    }

    /** The circle menu item whose label is the given text (the menu's positions are the screen's option ids). */
    static void circleItem(CatalogMainActivity catalog, int text) {
        Fixture.touch(catalog.findViewById(R.id.catalogMainGridFragment_imgSetting));
        ViewGroup menu = SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (catalog.getString(text).equals(menu.getChildAt(i).getContentDescription())) menu.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CatalogMainStockItemsGridByGroupActivity group(Intent intent) throws Exception {
        // setup() runs the activity's create, start and resume with the given intent, the same
        // path a real launch of the started intent would take.
        CatalogMainStockItemsGridByGroupActivity screen = Robolectric.buildActivity(CatalogMainStockItemsGridByGroupActivity.class, intent).setup().get();
        return screen;
    }

    private static String total(Activity screen) {
        // The total text view is what the tests wait on, as the grid fills asynchronously once the
        // screen has started.
        return ((TextView) screen.findViewById(R.id.lastStockGridActivity_TextViewTotal)).getText().toString();
    }

    @Test
    public void productListsByGroupAllNewOffersAndMonth() throws Exception {
        CatalogMainActivity catalog = openCatalog();
        circleItem(catalog, R.string.catalogMainBaseActivity_msg_allProducts);
        // The circle menu's all-products item starts the group grid screen with no filter extras;
        // with the seed data it totals 5.
        Intent all = shadowOf(catalog).getNextStartedActivity();
        assertEquals(CatalogMainStockItemsGridByGroupActivity.class.getName(), all.getComponent().getClassName());

        CatalogMainStockItemsGridByGroupActivity screen = group(all);
        Fixture.await(() -> "5".equals(total(screen)), 30000);
        GridView grid = screen.findViewById(R.id.catalogMainStockItemGridByGroupActivity_stocksGridView);
        assertEquals(5, grid.getAdapter().getCount());
        // this month only: the seed's products were all updated in January 2025
        Spinner month = screen.findViewById(R.id.catalogMainStockItemsGridByGroupActivity_spinnerMonth);
        // Spinner position 1 limits the list to the current month, and the seed products fall
        // outside it, so the total drops to 0.
        month.setSelection(1);
        Fixture.await(() -> "0".equals(total(screen)), 30000);

        // The ShowOnlyNewStockItems and ShowOnlyOffers extras filter the same screen: one product
        // is new and none is on offer.
        CatalogMainStockItemsGridByGroupActivity news = group(new Intent(catalog, CatalogMainStockItemsGridByGroupActivity.class).putExtra("ShowOnlyNewStockItems", true));
        Fixture.await(() -> "1".equals(total(news)), 30000);
        assertEquals("PINT-GAL-BL", ((StockItem) ((GridView) news.findViewById(R.id.catalogMainStockItemGridByGroupActivity_stocksGridView)).getItemAtPosition(0)).getCode());

        CatalogMainStockItemsGridByGroupActivity offers = group(new Intent(catalog, CatalogMainStockItemsGridByGroupActivity.class).putExtra("ShowOnlyOffers", true));
        Fixture.await(() -> "0".equals(total(offers)), 30000);

        // a long press on a category lists the products of all its leaves
        GridView categories = SessionManager.catalogMainCategoryStockGridView;
        // The long-click listener is called directly with a null view at position 0. The intent
        // carries that category's id, and the screen totals 4, the products of all leaves below
        // it.
        categories.getOnItemLongClickListener().onItemLongClick(categories, null, 0, 0);
        Intent byCategory = shadowOf(catalog).getNextStartedActivity();
        assertEquals(TOOLS, byCategory.getStringExtra("StockCategoryId"));
        CatalogMainStockItemsGridByGroupActivity tools = group(byCategory);
        Fixture.await(() -> "4".equals(total(tools)), 30000);
    }

    /** The more-options dialog of the main screen (icon imgMoreSetting). */
    static Dialog moreOptions(CatalogMainActivity catalog) {
        // The dialog opened by the touch is taken as the latest one shown, so no other dialog may
        // open in between.
        Fixture.touch(catalog.findViewById(R.id.catalogMainGridFragment_imgMoreSetting));
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a client in the client dialog that btnSelectClient opens. */
    static void selectClient(Dialog more, String code) {
        // Clicks each row whose client code matches and passes no row view. An unknown code clicks
        // nothing and raises no error here. Idling afterwards lets the selection's queued work
        // finish before the caller reads the chosen client.
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnSelectClient));
        Dialog clients = ShadowDialog.getLatestDialog();
        ListView list = clients.findViewById(R.id.simpleListLayout_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (code.equals(((Client) list.getAdapter().getItem(i)).getClientCode())) list.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectTheClientAndItsPriceList() throws Exception {
        CatalogMainActivity catalog = openCatalog();
        Dialog more = moreOptions(catalog);
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnSelectClient));
        Dialog clients = ShadowDialog.getLatestDialog();
        ListView list = clients.findViewById(R.id.simpleListLayout_listview);
        // The seed has three clients. An empty search only shows a toast; "valle" narrows the list
        // to one.
        assertEquals(3, list.getAdapter().getCount());
        clients.findViewById(R.id.simpleListLayout_btnSearch).performClick();
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch), ShadowToast.getTextOfLatestToast());
        ((TextView) clients.findViewById(R.id.simpleListLayout_txtSearch)).setText("valle");
        clients.findViewById(R.id.simpleListLayout_btnSearch).performClick();
        Fixture.await(() -> list.getAdapter().getCount() == 1, 30000);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // the client's own price list is applied to the catalog
        Client selected = new ClientProvider(catalog).GetSelectedToBuy(Fixture.COMPANY_ID);
        assertEquals("CL-002", selected.getClientCode());
        assertEquals("CL-002 - Construcciones del Valle", ((TextView) more.findViewById(R.id.catalogMainMoreOptionLayout_txtClient)).getText().toString());
        TextView listPrice = more.findViewById(R.id.catalogMainMoreOptionLayout_txtListPrice);
        // The client's own price list is applied asynchronously, and its name is shown with the
        // bracketed suffix. Under it, MART-16 is priced 5720.
        Fixture.await(() -> listPrice.getText().toString().equals("Lista mayorista [COL]"), 30000);
        assertEquals(5720, price("MART-16"), 0.001);

        // another list chosen by hand
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnSelectListPrice));
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.simpleListLayout_listview);
        for (int i = 0; i < lists.getAdapter().getCount(); i++)
            if ("Lista general".equals(((StockItemListPrice) lists.getAdapter().getItem(i)).getName())) lists.performItemClick(null, i, 0);
        Fixture.await(() -> listPrice.getText().toString().equals("Lista general [COL]"), 30000);
        assertEquals(6500, price("MART-16"), 0.001);
    }

    static double price(String code) throws Exception {
        // The provider's like search can return several items (for example, PINT-GAL would match
        // PINT-GAL-BL), so the exact code is picked from the results. The lower-cased code is what
        // gets searched. An absent code fails the test with an AssertionError that names the code.
        for (StockItem item : new StockItemProvider(Fixture.context()).GetStockByLikeInfo(Fixture.CATALOG_ID, code.toLowerCase(), EnumAndConst.StockItemTypeSearch.ByCode))
            if (item.getCode().equals(code)) return item.getPrice();
        throw new AssertionError(code);
    }

    @Test
    public void salesGoalOfTheSignedInUser() throws Exception {
        CatalogMainActivity catalog = openCatalog();
        View icon = catalog.findViewById(R.id.catalogMainGridFragment_imgSaleGoal);
        assertEquals(View.VISIBLE, icon.getVisibility());
        Fixture.touch(icon);
        Dialog goal = ShadowDialog.getLatestDialog();
        String goalText = ((TextView) goal.findViewById(R.id.userSalesGoalLayout_txtCurvedTextSalesGoal)).getText().toString();
        // The goal text must end with 2500000 formatted the app's way. The check is endsWith
        // because the text has a prefix before the amount.
        assertTrue(goalText, goalText.endsWith(CustomDecimalFormat.FormatIntegerToString(2500000)));
        // nothing sold this month on this device yet
        assertEquals("0%", ((TextView) goal.findViewById(R.id.userSalesGoalLayout_txtPercentage)).getText().toString());
    }

    /**
     * The files item first asks for the signed-in user's password. A wrong one shows a toast and
     * starts nothing; the right one starts the files viewer.
     */
    @Test
    public void companyFilesBehindTheUsersPassword() throws Exception {
        CatalogMainActivity catalog = openCatalog();
        circleItem(catalog, R.string.catalogMainBaseActivity_msg_files);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("vendedor1", ((TextView) login.findViewById(R.id.LoginDialog_txtUsername)).getText().toString());
        ((TextView) login.findViewById(R.id.LoginDialog_txtPassword)).setText("Ventas2");
        login.findViewById(R.id.LoginDialog_btnLogin).performClick();
        assertEquals("La clave ingresada no es correcta.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(catalog).getNextStartedActivity() == null);

        ((TextView) login.findViewById(R.id.LoginDialog_txtPassword)).setText("Ventas1");
        login.findViewById(R.id.LoginDialog_btnLogin).performClick();
        Intent files = shadowOf(catalog).getNextStartedActivity();
        assertEquals(CompanyFilesViewerActivity.class.getName(), files.getComponent().getClassName());

        CompanyFilesViewerActivity screen = Robolectric.buildActivity(CompanyFilesViewerActivity.class, files).setup().get();
        GridView grid = screen.findViewById(R.id.companyFileViewerActivity_gridView);
        // The seed has one company file. Touching its image shows the not-downloading toast, not
        // an open action.
        Fixture.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 30000);
        View file = grid.getAdapter().getView(0, null, grid);
        assertEquals("Lista de precios enero", ((TextView) file.findViewById(R.id.companyFileViewerTemplate_txtName)).getText().toString());
        Fixture.touch(file.findViewById(R.id.companyFileViewerTemplate_image));
        assertEquals(screen.getString(R.string.companyAdapter_msg_selectedFilesIsNotDownloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseHistoryOfTheSelectedClient() throws Exception {
        CatalogMainActivity catalog = openCatalog();
        // Without a selected client, the history icon only shows a toast and starts no screen.
        Fixture.touch(catalog.findViewById(R.id.catalogMainGridFragment_imgOrderHistory));
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_selectClientToShowHistoryBuy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(catalog).getNextStartedActivity());

        // the user's past orders come to the device by the login screen's maintenance popup
        LoginDefaultActivity login = Robolectric.buildActivity(LoginDefaultActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginActivity_txtUsername)).setText("vendedor1");
        ((TextView) login.findViewById(R.id.loginActivity_txtPassword)).setText("Ventas1");
        // The past orders are fetched through the login screen's configuration menu. The test
        // waits for the received message in the latest dialog, then dismisses that dialog.
        shadowOf(login).clickMenuItem(LoginActivity.MENU_CONFIGURATION_ID);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.loginConfigurationLayout_btnGetHistory).performClick();
        String received = login.getString(R.string.apiSyncProvider_msg_historyReceived);
        Fixture.await(() -> ClientVisitTest.message().startsWith(received), 30000);
        ShadowDialog.getLatestDialog().dismiss();

        selectClient(moreOptions(catalog), "CL-001");
        Fixture.touch(catalog.findViewById(R.id.catalogMainGridFragment_imgOrderHistory));
        // With CL-001 selected, the history icon starts the group grid with ShowOrderHistory set.
        // It lists that client's three purchased products, compared as a set because their order
        // is not fixed.
        Intent history = shadowOf(catalog).getNextStartedActivity();
        assertTrue(history.getBooleanExtra("ShowOrderHistory", false));
        CatalogMainStockItemsGridByGroupActivity screen = group(history);
        Fixture.await(() -> "3".equals(total(screen)), 30000);
        GridView grid = screen.findViewById(R.id.catalogMainStockItemGridByGroupActivity_stocksGridView);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) codes.add(((StockItem) grid.getItemAtPosition(i)).getCode());
        assertTrue(codes.toString(), codes.containsAll(Arrays.asList("MART-16", "DEST-6", "PINT-GAL-BL")));
    }

    @Test
    public void proposeClientPricesSendThemAndSeeTheHistory() throws Exception {
        // vendedor2 is used because the price-review icon needs that role. openCatalog sets
        // userRoleIsReviewPrices from this user's roles.
        CatalogMainActivity catalog = openCatalog("vendedor2");
        View propose = catalog.findViewById(R.id.catalogMainGridFragment_imgPrivateReviewPrices);
        assertEquals(View.VISIBLE, propose.getVisibility());
        Fixture.touch(propose);
        // The icon needs a selected client; after CL-002 is chosen, it opens a password dialog
        // prefilled with the user.
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_selectClientToListPriceCheck), ShadowToast.getTextOfLatestToast());

        selectClient(moreOptions(catalog), "CL-002");
        Fixture.touch(propose);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("vendedor2", ((TextView) login.findViewById(R.id.LoginDialog_txtUsername)).getText().toString());
        ((TextView) login.findViewById(R.id.LoginDialog_txtPassword)).setText("Ventas2");
        login.findViewById(R.id.LoginDialog_btnLogin).performClick();
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(PreliminaryListPriceActivity.class.getName(), next.getComponent().getClassName());
        PreliminaryListPriceActivity screen = Robolectric.buildActivity(PreliminaryListPriceActivity.class, next).setup().get();

        // nothing marked yet: the proposal is refused
        sendProposal(screen, "", "");
        // With nothing marked, the refusal is shown as a message inside the latest dialog's view
        // tree, so the test searches that tree with shows. No proposal history is stored.
        Fixture.await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.preliminaryListPriceActivity_msg_stockItemSelectedRequired)), 30000);
        assertTrue(new PreliminaryListPriceHistoryProvider(screen).GetAll(Fixture.COMPANY_ID, CLIENT_2).isEmpty());

        // a product found by code, marked for review and its gain raised one point
        shadowOf(screen).clickMenuItem(android.view.Menu.FIRST + 2); // the search item (MENU_SEARCH_VIEW_ID)
        ((TextView) screen.findViewById(R.id.preliminaryListPriceActivity_txtSearch)).setText("MART-16");
        screen.findViewById(R.id.preliminaryListPriceActivity_rbtnByCode).performClick();
        screen.findViewById(R.id.preliminaryListPriceActivity_btnSearch).performClick();
        ListView list = screen.findViewById(R.id.preliminaryListPriceActivity_lvStockItems);
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 30000);
        View row = list.getAdapter().getView(0, null, list);
        // Marking the row for review puts MART-16 in the to-review list, size 1. The plus icon
        // raises its gain.
        Fixture.touch(row.findViewById(R.id.preliminaryListPriceDetailStockItemsTemplate_imgIsToReview));
        Fixture.touch(row.findViewById(R.id.preliminaryListPriceDetailStockItemsTemplate_ImgPlus));
        assertEquals(1, new StockItemProvider(screen).GetAllToReview(Fixture.CATALOG_ID).size());

        // Sending with a comment and 15 valid days stores one proposal for CL-002 and clears the
        // to-review list. The proposal is then pushed to the server under the same id, with the
        // comment, user and client checked there.
        sendProposal(screen, "Precio especial por volumen", "15");
        Fixture.await(() -> !new PreliminaryListPriceHistoryProvider(screen).GetAll(Fixture.COMPANY_ID, CLIENT_2).isEmpty(), 30000);
        assertTrue(new StockItemProvider(screen).GetAllToReview(Fixture.CATALOG_ID).isEmpty());
        String id = new PreliminaryListPriceHistoryProvider(screen).GetAll(Fixture.COMPANY_ID, CLIENT_2).get(0).getPreliminaryListPriceId();
        Fixture.await(() -> pushed(id) != null, 240000);
        assertEquals("Precio especial por volumen", pushed(id).get("comment").getAsString());
        assertEquals("vendedor2", pushed(id).get("username").getAsString());
        assertEquals(CLIENT_2, pushed(id).get("clientId").getAsString());

        // the client's proposals, and one of them opened to view
        Fixture.touch(catalog.findViewById(R.id.catalogMainGridFragment_imgPublicReviewPrices));
        Intent historyIntent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(CLIENT_2, historyIntent.getStringExtra("ClientID"));
        PreliminaryListPriceHistoryActivity history = Robolectric.buildActivity(PreliminaryListPriceHistoryActivity.class, historyIntent).setup().get();
        ListView proposals = history.findViewById(R.id.preliminaryListPriceHistoryActivity_lvPreliminaryListPrices);
        Fixture.await(() -> proposals.getAdapter() != null && proposals.getAdapter().getCount() == 1, 30000);
        Fixture.touch(proposals.getAdapter().getView(0, null, proposals).findViewById(R.id.preliminaryListPriceHistoryTemplate_imgShowDetail));
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(id, detail.getStringExtra("PreliminaryListPriceID"));
        PreliminaryListPriceActivity view = Robolectric.buildActivity(PreliminaryListPriceActivity.class, detail).setup().get();
        ListView items = view.findViewById(R.id.preliminaryListPriceActivity_lvStockItems);
        Fixture.await(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1, 30000);
        assertEquals("MART-16", ((StockItem) items.getAdapter().getItem(0)).getCode());
    }

    /** The create button, then the comment and validity-days dialog it opens, accepted. */
    private static void sendProposal(PreliminaryListPriceActivity screen, String comment, String days) {
        Fixture.touch(screen.findViewById(R.id.preliminaryListPriceActivity_btnCreate));
        Dialog send = ShadowDialog.getLatestDialog();
        ((TextView) send.findViewById(R.id.preliminaryListPriceCommentDialog_txtComment)).setText(comment);
        // An empty days string leaves the validity field with whatever the dialog put in it, as
        // the refused-proposal call needs. The idle runs the OK button's queued work.
        if (!days.isEmpty()) ((TextView) send.findViewById(R.id.preliminaryListPriceCommentDialog_txtPeriodAvailable)).setText(days);
        send.findViewById(R.id.preliminaryListPriceCommentDialog_btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view or one of its children is a text view showing the text (the progress dialog's message). */
    private static boolean shows(View view, String text) {
        // A depth-first walk that stops at the first text view whose full text equals the message;
        // partial matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static JsonObject pushed(String id) throws Exception {
        // A linear scan of the server's PreliminaryListPrices rows by id. It returns null while
        // the push has not arrived, which is the condition the caller's wait polls.
        for (JsonObject row : Fixture.server().rows("PreliminaryListPrices"))
            if (id.equals(row.get("preliminaryListPriceId").getAsString())) return row;
        return null;
    }
}
