/*
 * Exercises the sync screen, the image download queue, catalog display settings and the error log
 * against a StandInServer. Each test starts from loggedIn(), which logs in, makes the company and
 * catalogs visible, grants the catalog licence and fills the static AccountManager fields. With
 * the main looper paused, the UI is driven by Fixture.touch and shadow menu clicks. Asynchronous
 * results are awaited by polling a condition with Fixture.await, usually until the dialog that
 * ends a task appears. That dialog is recognised by comparing it with the latest dialog captured
 * before the action, so the capture must come first.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogSettingManagerActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogSettingPreferenceActivity;
import rallalin.com.amyx_android_falcon_sale.activities.DownloadManagerActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.activities.VisorErrorActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.VisorErrorTemplate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProcessProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.SyncHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSetting;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync, downloads, catalog display settings, their import/export, error log; behind a granted licence. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncAndSettingsTest {

    /**
     * Ids of rows in the server's seed data; the tests look them up locally after a sync to prove
     * that the data arrived.
     */
    private static final String STOCK_ITEM_ID = "d5e6f7a8-3b4c-4d5e-9f60-7a8b9c0d1e01";
    private static final String SEED_CLIENT_ID = "6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b01";
    private static final String WAREHOUSE_ID = "f2a3b4c5-8d9e-4f0a-b1c2-3d4e5f6a7b01";

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from Fixture's reset session and sets up its
        // own login through loggedIn().
        Fixture.resetSession();
    }

    /**
     * The client and the settings these tests send stay in the stand-in, which the test classes share: the classes
     * after this one get a fresh stand-in from the seed (Fixture.server() starts one when it has none).
     */
    /**
     * The account logged in, its company ticked visible on the account screen (as CompanyAdapter does), its
     * licence granted and its default company and catalog current: the state in which these screens are reached.
     */
    private static StandInServer loggedIn() throws Exception {
        // The server is obtained before the login and returned, so that callers can inspect the
        // rows it holds after their actions.
        StandInServer server = Fixture.server();
        Fixture.accountLogin();
        Company company = new CompanyProvider(Fixture.context()).GetByPK(Fixture.COMPANY_ID);
        // Visibility is set on the entity first, and only the UpdateIsVisible call then writes it
        // for the company.
        company.set__isVisible(true);
        new CompanyProvider(Fixture.context()).UpdateIsVisible(company);
        // All catalogs of the company are marked visible as well, so the catalog ordered first
        // below can be used.
        new CatalogProvider(Fixture.context()).UpdateIsVisible(Fixture.COMPANY_ID, true);
        Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        // what the login screens publish for the default company and catalog (jobs.md §3)
        Catalog catalog = new CatalogProvider(Fixture.context()).GetAllOrderByDefault(Fixture.COMPANY_ID).get(0);
        // GetAllOrderByDefault puts the default catalog at index 0. Its id, name and money type,
        // together with the company's id and name, go into static AccountManager fields that later
        // code, such as the Client insert, reads directly.
        AccountManager.companyId = company.getCompanyID();
        AccountManager.companyName = company.getName();
        AccountManager.catalogId = catalog.getCatalogID();
        AccountManager.catalogName = catalog.getName();
        AccountManager.catalogMoneyTypeId = catalog.getMoneyTypeId();
        return server;
    }

    /** Presses a sync button and returns the message of the dialog that ends the sync. */
    private static String sync(SyncActivity activity, int buttonId) throws Exception {
        // The latest dialog is captured before the press because resultDialog waits for a
        // different one. Capturing it afterwards could take the result dialog itself as the
        // baseline and wait until the timeout.
        Dialog before = ShadowDialog.getLatestDialog();
        Fixture.touch(activity.findViewById(buttonId));
        return resultDialog(before);
    }

    /** The message of the first dialog shown after {@code before} that is not a progress dialog (CustomMsg). */
    private static String resultDialog(Dialog before) throws Exception {
        // Polls for up to 60000 ms. The latest dialog must differ from the baseline, must not be a
        // ProgressDialog (the one shown while the task runs) and must be showing.
        Fixture.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && !(latest instanceof ProgressDialog) && latest.isShowing();
        }, 60000);
        // The text is read from the standard android.R.id.message view of the dialog that matched.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void syncButtonsPullTheServerDataAndPushWhatTheDeviceMade() throws Exception {
        StandInServer server = loggedIn();
        Context context = Fixture.context();
        // A client made on the device gives the Clients group exactly one row waiting to be
        // pushed. Its company comes from the AccountManager state that loggedIn() set.
        Client client = new Client();
        client.setClientId(UUID.randomUUID().toString());
        client.setCompanyId(AccountManager.companyId);
        client.setName("Cliente del dispositivo");
        new ClientProvider(context).Insert(client, false);
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        String finished = context.getString(R.string.apiSyncProvider_msg_syncFinished);
        TextView clientsLabel = activity.findViewById(R.id.syncActivity_lblBtnClients);
        // what waits to be sent counts 1000 a row in the size shown under the group's button
        Fixture.await(() -> clientsLabel.getText().toString().endsWith("(" + Formatter.formatShortFileSize(context, 1000) + ")"), 30000);

        // The stock items sync must end with the syncFinished message, after which a seeded item
        // is readable locally by its id.
        assertEquals(finished, sync(activity, R.id.syncActivity_imgBtnStockItems));
        assertEquals("Martillo de uña 16 oz", new StockItemProvider(context).GetByPK(STOCK_ITEM_ID).getName());

        // The clients sync works both ways. The device's client must appear among the server's
        // Clients rows, and the seeded client must come down with its name.
        assertEquals(finished, sync(activity, R.id.syncActivity_imgBtnClients));
        assertTrue(server.rows("Clients").stream().anyMatch(row -> client.getClientId().equals(row.get("clientId").getAsString())));
        assertEquals("Ferretería La Esquina", new ClientProvider(context).GetByPK(SEED_CLIENT_ID).getName());

        // Sync all must bring groups that have not been synced yet, such as warehouses. It must
        // also leave nothing to push for Clients for this company and this device's UUID.
        assertEquals(finished, sync(activity, R.id.syncActivity_imgBtnSyncAll));
        assertEquals(WAREHOUSE_ID, new WarehouseProvider(context).GetByPK(WAREHOUSE_ID).getWarehouseId());
        assertEquals(0, new SyncHistoryProvider(context).GetTotalToPush("Clients", Fixture.COMPANY_ID, new CustomTelephonyManager().GetUUID(activity)));
    }

    @Test
    public void downloadAgainBringsBackWhatAnIncrementalSyncSkipsAndErrorsAreSent() throws Exception {
        StandInServer server = loggedIn();
        Context context = Fixture.context();
        // The account setting is stored as true before the sync screen is built, so it is in place
        // when the screen sets up.
        Fixture.accountSetting("catalogMain_isFirstTimeInfoDownloadAgainActivated", "true", "boolean");
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        String finished = context.getString(R.string.apiSyncProvider_msg_syncFinished);

        assertEquals(finished, sync(activity, R.id.syncActivity_imgBtnStockItems));
        SqlProvider sql = new SqlProvider(context);
        // The delete runs on an explicitly opened SqlProvider, which the finally block closes even
        // if the delete throws.
        try {
            new StockItemProvider(context).Delete(sql, Fixture.ACCOUNT_ID, new StockItemProvider(context).GetByPK(STOCK_ITEM_ID));
        } finally {
            sql.Close();
        }
        // A second, incremental stock sync must not restore the deleted item; it stays missing
        // locally.
        assertEquals(finished, sync(activity, R.id.syncActivity_imgBtnStockItems));
        assertFalse(stockItemIsStored(context));

        Dialog before = ShadowDialog.getLatestDialog();
        // Menu item 5 asks for confirmation, and the positive button starts the full download
        // again. Its result dialog must follow the baseline taken just before, and afterwards the
        // deleted item must be back.
        shadowOf(activity).clickMenuItem(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(finished, resultDialog(before));
        assertTrue(stockItemIsStored(context));

        before = ShadowDialog.getLatestDialog();
        // Menu item 4 sends the device's errors. It must end with the infoSent message, and the
        // server's Outbox must then hold a mail whose subject starts with the given text.
        shadowOf(activity).clickMenuItem(4);
        assertEquals(context.getString(R.string.apiSyncProvider_msg_infoSent), resultDialog(before));
        assertTrue(server.rows("Outbox").stream().anyMatch(mail -> mail.get("subject").getAsString().startsWith("Errores del dispositivo")));
    }

    /**
     * Treats both a null result and any exception from GetByPK as "not stored", so callers get
     * false either way.
     */
    private static boolean stockItemIsStored(Context context) {
        try {
            return new StockItemProvider(context).GetByPK(STOCK_ITEM_ID) != null;
        } catch (Exception notFound) {
            return false;
        }
    }

    @Test
    public void downloadManagerFetchesTheQueuedImagesAndQueuesThemAgain() throws Exception {
        loggedIn();
        Context context = Fixture.context();
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // The download section must be visible on the sync screen before anything runs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncActivity_llDownload).getVisibility());
        // Syncing stock items queues their images in the download manager as Pending; the result
        // message is not checked here.
        sync(activity, R.id.syncActivity_imgBtnStockItems);
        DownloadManagerProvider queue = new DownloadManagerProvider(context);
        String pending = EnumAndConst.DownloadManagerStatus.Pending.toString();
        assertTrue(queue.GetTotal(Fixture.ACCOUNT_ID, pending) > 0);

        // The play image starts the downloader. The queue total for the account, in any status,
        // must reach zero within 60 s, and the item must then be flagged as having a local image.
        Fixture.touch(activity.findViewById(R.id.syncActivity_imgPlayDownloadManagerProcess));
        Fixture.await(() -> queue.GetTotal(Fixture.ACCOUNT_ID) == 0, 60000);
        assertTrue(new StockItemProvider(context).GetByPK(STOCK_ITEM_ID).is__isLocalImageUrl());
        // The pending counter on the screen updates separately from the queue, so it gets its own
        // 10 s wait for "0".
        Fixture.await(() -> "0".equals(((TextView) activity.findViewById(R.id.syncActivity_txtPending)).getText().toString()), 10000);

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // Menu item 2 of the download manager, once confirmed, makes the item's image remote again
        // and queues it. The test waits for that flag and then for the progress dialog to close
        // before counting Pending rows.
        shadowOf(manager).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixture.await(() -> !new StockItemProvider(context).GetByPK(STOCK_ITEM_ID).is__isLocalImageUrl(), 30000);
        Fixture.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        assertTrue(queue.GetTotal(Fixture.ACCOUNT_ID, pending) > 0);

        // coming back to the sync screen leaves a running download running
        new DownloadManagerProcessProvider(context).Update(EnumAndConst.DownloadManagerProcessStatus.RUNNING.toString(), "");
        Robolectric.buildActivity(SyncActivity.class).setup();
        assertTrue(new DownloadManagerProcessProvider(context).IsDownloaderRunning());
    }

    @Test
    public void adminLoginOpensTheCatalogSettingsWhoseValuesAreStored() throws Exception {
        loggedIn();
        Context context = Fixture.context();
        // A full sync runs first so that the catalog screens and their settings have data to read.
        sync(Robolectric.buildActivity(SyncActivity.class).setup().get(), R.id.syncActivity_imgBtnSyncAll);
        CatalogMainActivity main = Robolectric.buildActivity(CatalogMainActivity.class).setup().get();
        // Menu item 0 opens the login dialog. A wrong password must only show the toast, and the
        // second, correct password then opens the settings.
        shadowOf(main).clickMenuItem(0);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.LoginDialog_txtUsername)).setText("admin");
        ((EditText) login.findViewById(R.id.LoginDialog_txtPassword)).setText("Otra");
        login.findViewById(R.id.LoginDialog_btnLogin).performClick();
        assertEquals("La clave ingresada no es correcta.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.LoginDialog_txtPassword)).setText("Admin2024");
        login.findViewById(R.id.LoginDialog_btnLogin).performClick();
        // The login may start more than one activity, so started intents are taken in turn until
        // the preference activity appears. Its CalledBy extra must name the screen that opened it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        while (opened != null && !CatalogSettingPreferenceActivity.class.getName().equals(opened.getComponent().getClassName()))
            opened = shadowOf(main).getNextStartedActivity();
        assertEquals("CatalogMainCategory", opened.getStringExtra("CalledBy"));

        // Every CalledBy value must give a preference screen with at least one entry; the value is
        // the assertion message, so a failure shows which screen had none.
        for (String calledBy : new String[]{"CatalogMainCategory", "CatalogMain", "CatalogMainDetail", "CompanyFile", "InvoiceMain"}) {
            CatalogSettingPreferenceActivity settings = Robolectric.buildActivity(CatalogSettingPreferenceActivity.class,
                    new Intent(context, CatalogSettingPreferenceActivity.class).putExtra("CalledBy", calledBy)).setup().get();
            assertTrue(calledBy, settings.getPreferenceScreen().getPreferenceCount() > 0);
            if (!calledBy.equals("InvoiceMain")) continue;
            Preference tax = settings.findPreference(CatalogSettingPreferenceActivity.invoiceMain_taxPercentage);
            // The tax preference's listener rejects 0 with the must-be-greater-than-zero toast and
            // accepts 15. The test then expects CatalogSettingDefault to read 15 back for the
            // catalog.
            assertFalse(tax.getOnPreferenceChangeListener().onPreferenceChange(tax, "0"));
            assertEquals(context.getString(R.string.catalogSettingPreferenceActivity_msg_theValueMustBeMayorToZero), ShadowToast.getTextOfLatestToast());
            assertTrue(tax.getOnPreferenceChangeListener().onPreferenceChange(tax, "15"));
        }
        assertEquals(15, new CatalogSettingDefault(main, Fixture.CATALOG_ID).getInvoiceMain_taxPercentage());
    }

    /** The row of the settings list with that description, as the list draws it (null while it is not listed). */
    private static View settingRow(CatalogSettingManagerActivity activity, String description) {
        // Returns null both while the adapter is unset and when no item matches, so callers can
        // poll it. Each match builds a fresh row view through getView with a null convertView.
        ListView list = activity.findViewById(R.id.catalogSettingManagerActivity_listView);
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (description.equals(((CatalogSetting) list.getAdapter().getItem(i)).getDescription()))
                return list.getAdapter().getView(i, null, list);
        return null;
    }

    private static JsonObject serverSetting(StandInServer server, String description) {
        // Returns the first server CatalogSettings row with that description, or null. Tests use a
        // non-null result to detect creation and renaming, and a null result to detect deletion.
        return server.rows("CatalogSettings").stream().filter(row -> description.equals(row.get("description").getAsString())).findFirst().orElse(null);
    }

    /** Waits for the condition and for the task's progress dialog to close (its list is then redrawn). */
    private static void awaitDone(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition and the closed dialog must both hold in the same poll, within 30000 ms. A
        // row looked up before the list is redrawn could belong to the old list.
        Fixture.await(() -> condition.call() && !ShadowDialog.getLatestDialog().isShowing(), 30000);
    }

    /** Presses a row's image and answers yes to the question it asks. */
    private static void confirmRowAction(View row, int imageId) {
        // Relies on the image opening an AlertDialog at once; its positive button gives the yes
        // answer.
        Fixture.touch(row.findViewById(imageId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void displaySettingsAreCreatedExportedImportedRenamedAndDeletedOnTheServer() throws Exception {
        StandInServer server = loggedIn();
        Context context = Fixture.context();
        CatalogSettingManagerActivity activity = Robolectric.buildActivity(CatalogSettingManagerActivity.class,
                new Intent(context, CatalogSettingManagerActivity.class).putExtra("CalledBy", "CatalogMain")).setup().get();
        // A setting from the server's seed data. It must be listed before the test goes on, and it
        // is imported at the end.
        String seedSetting = "Vista estándar para tableta";
        Fixture.await(() -> settingRow(activity, seedSetting) != null, 30000);

        // A random suffix keeps the name unique on the shared server, which keeps what earlier
        // tests sent.
        String name = "Vitrina " + UUID.randomUUID();
        shadowOf(activity).clickMenuItem(2);
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with an empty name must only show the name-required toast, so the same dialog can
        // be filled in and saved again.
        add.findViewById(R.id.ExportImportStockSettingAdd_btnSave).performClick();
        assertEquals(context.getString(R.string.catalogSettingManagerActivity_msg_configurationNameRequired), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.ExportImportStockSettingAdd_txtName)).setText(name);
        add.findViewById(R.id.ExportImportStockSettingAdd_btnSave).performClick();
        awaitDone(() -> settingRow(activity, name) != null);
        // The new setting must be stored as active on the server.
        assertTrue(serverSetting(server, name).get("isActive").getAsBoolean());

        // A tax value of 15 is written locally for the catalog before the export. The wait then
        // looks for "settingValue":"15" in the server row's catalogSettingValues JSON, proving
        // that the export carried the local values.
        CatalogSettingValue tax = new CatalogSettingValue();
        tax.setCatalogId(Fixture.CATALOG_ID);
        tax.setSettingValueId("invoiceMain_taxPercentage");
        tax.setSettingValue("15");
        tax.setSettingValueType("int");
        new CatalogSettingValueProvider(context).Update(tax);
        confirmRowAction(settingRow(activity, name), R.id.catalogSettingManagerTemplate_imgExport);
        awaitDone(() -> serverSetting(server, name).get("catalogSettingValues").toString().contains("\"settingValue\":\"15\""));

        String renamed = name + " (nueva)";
        // Renaming through the edit dialog must reach the server under the new description.
        Fixture.touch(settingRow(activity, name).findViewById(R.id.catalogSettingManagerTemplate_imgEdit));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.catalogSettingManagerEdit_txtDescription)).setText(renamed);
        edit.findViewById(R.id.catalogSettingManagerEdit_btnSave).performClick();
        awaitDone(() -> serverSetting(server, renamed) != null);

        // Deleting must remove the setting from both the server and the list.
        confirmRowAction(settingRow(activity, renamed), R.id.catalogSettingManagerTemplate_imgDelete);
        awaitDone(() -> serverSetting(server, renamed) == null && settingRow(activity, renamed) == null);

        // Importing the seed setting must overwrite the local catalogMain_numColumnStockItems
        // value with 3, polled for up to 30 s.
        confirmRowAction(settingRow(activity, seedSetting), R.id.catalogSettingManagerTemplate_imgImport);
        Fixture.await(() -> "3".equals(new CatalogSettingValueProvider(context).GetByPK(Fixture.CATALOG_ID, "catalogMain_numColumnStockItems").getSettingValue()), 30000);
    }

    @Test
    public void errorLogShowsCopiesAndDeletesEntriesAndAccountSettingsSyncAgain() throws Exception {
        loggedIn();
        Context context = Fixture.context();
        // The local account tax setting is set to 99 so that the later account settings sync
        // visibly replaces it: 99 before, 13 after.
        Fixture.accountSetting("invoiceMain_taxPercentage", "99", "int");
        VisorErrorActivity activity = Robolectric.buildActivity(VisorErrorActivity.class,
                new Intent(context, VisorErrorActivity.class).putExtra("Source", "E")).setup().get();
        ListView list = activity.findViewById(R.id.visorErrorActivity_lvError);
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000);

        String firstEntry = ((VisorErrorTemplate) list.getAdapter().getItem(0)).getLine2();
        // Clicking the first row must show a detail whose message contains that entry's second
        // line. The positive button copies it, and idling the main looper lets the copy toast post
        // before it is checked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(detail).getMessage().toString().contains(firstEntry));
        detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.visorErrorActivity_msg_copiedToClipboar), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(firstEntry));

        Dialog before = ShadowDialog.getLatestDialog();
        // Menu item 3 syncs the account settings. It must end with the syncFinished message and
        // bring the tax back from 99 to 13.
        shadowOf(activity).clickMenuItem(3);
        assertEquals(context.getString(R.string.apiSyncProvider_msg_syncFinished), resultDialog(before));
        assertEquals(13, new AccountSettingDefault(activity, Fixture.ACCOUNT_ID).getInvoiceMain_taxPercentage());

        // Menu item 1 deletes the E entries. It must show the deletedRecords toast, leave the
        // LogProvider total at 0 and remove the list's adapter.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(context.getString(R.string.visorErrorActivity_msg_deletedRecords), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new LogProvider(context).GetTotal("E"));
        assertNull(list.getAdapter());
    }
}
