/*
 * Robolectric tests of the per-client jobs reached from the catalog main screen's more-options
 * dialog once a client is picked with CatalogTest.selectClient. Each test opens the catalog
 * through CatalogTest.openCatalog, drives a dialog button, or the screen that button starts, and
 * checks the result in toasts, dialog messages, the local providers or the rows of the fixture's
 * server. GPS positions are fed through the shadow LocationManager, and the camera answer through
 * the activity's shadow result. The main looper is paused, so queued work runs only on idle or
 * while Fixture.await polls.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import rallalin.com.amyx_android_falcon_sale.activities.CatalogClientFilesGridByGroupActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailClientFileByUserFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.ConsignmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.OrderDetailHistoryActivity;
import rallalin.com.amyx_android_falcon_sale.activities.OrderDetailHistorySuggestedActivity;
import rallalin.com.amyx_android_falcon_sale.activities.StockItemTopSaleActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientByUserToDoProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByUserToDo;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client jobs of the catalog main screen's more-options dialog, for the client picked there: visit,
 * GPS position, notes, to-do tasks, photos, consignments, history, suggestions and best sellers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClientVisitTest {
    /**
     * Id of client CL-001; the visit and photo rows on the server must carry it as clientId.
     */
    static final String CLIENT_1 = "6a1f0c3e-7d2b-4e9a-8c51-0f3e2d1c0b01";

    @Before
    public void setUp() {
        Fixture.resetSession();
        SessionManager.stockOrderBy = null;
        SessionManager.stockCategoryIdSelected = null;
        SessionManager.catalogMainCircleMenuDialog = null;
        // clientNameToCapture is static too, so it is reset to empty along with the fields
        // CatalogTest.setUp clears.
        SessionManager.clientNameToCapture = "";
        AccountManager.userRoleIsReviewPrices = false;
    }

    /** The message of the last dialog shown (CustomMsg shows an androidx AlertDialog). */
    static String message() {
        // Reads the standard message view of the latest dialog; the test fails if that dialog has
        // no such view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The GPS provider on (CustomGPSTracker reads its last known position; none yet reads as 0,0). */
    private static LocationManager gpsOn(Activity activity) {
        // Enabling the provider sets no position. The manager is returned so callers can reach its
        // shadow.
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    private static void gpsAt(Activity activity, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time and set as the provider's last known location,
        // the position the GPS tracker reads.
        here.setTime(System.currentTimeMillis());
        shadowOf(gpsOn(activity)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void registerAVisitWithItsCommentAndSendIt() throws Exception {
        CatalogMainActivity catalog = CatalogTest.openCatalog();
        Dialog more = CatalogTest.moreOptions(catalog);
        CatalogTest.selectClient(more, "CL-001");

        // the GPS is on but has no position yet
        gpsOn(catalog);
        // With the provider on but no position, the touch shows the no-position toast.
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnInsertGpsPoint));
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_dontGetGpsPosition), ShadowToast.getTextOfLatestToast());
        // a position that does not come within a minute is no longer waited for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(gpsOn(catalog)).getLocationUpdateListeners().isEmpty());

        gpsAt(catalog, 9.9378, -84.0756);
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnInsertGpsPoint));
        // With a position, the visit is registered: the dialog shows the registered text, and the
        // client gets a user-track id.
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_visitRegisted),
                ((TextView) more.findViewById(R.id.catalogMainMoreOptionLayout_txtInsertGpsPosition)).getText().toString());
        Client client = new ClientProvider(catalog).GetSelectedToBuy(Fixture.COMPANY_ID);
        assertTrue(client.getUserTrackByClientId() != null);

        // The registration then asks for a comment. The positive button sends it, and the test
        // waits for the server row with the same user-track id.
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comment).getView()).setText("Pedido la próxima semana");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.await(() -> {
            for (JsonObject row : Fixture.server().rows("UserTrackByClients"))
                if (client.getUserTrackByClientId().equals(row.get("userTrackByClientId").getAsString())) return true;
            return false;
        }, 60000);
        // The row must hold the typed comment, the visit data type from EnumAndConst and CL-001's
        // id.
        for (JsonObject row : Fixture.server().rows("UserTrackByClients"))
            if (client.getUserTrackByClientId().equals(row.get("userTrackByClientId").getAsString())) {
                assertEquals("Pedido la próxima semana", row.get("comment").getAsString());
                assertEquals(new EnumAndConst().registerInVisitClient, row.get("userTrackDataTypeId").getAsString());
                assertEquals(CLIENT_1, row.get("clientId").getAsString());
            }
    }

    @Test
    public void addAClientToDoTaskWithItsChecksAndListIt() throws Exception {
        CatalogMainActivity catalog = CatalogTest.openCatalog();
        // Client to-do tasks are switched on through an account setting before the dialog is
        // opened.
        Fixture.accountSetting("catalogMain_isClientByUserToDoActivated", "true", "boolean");
        // a product search of the catalog does not filter the client's tasks
        Fixture.touch(catalog.findViewById(R.id.catalogMainGridFragment_imgSetting));
        Dialog circle = SessionManager.catalogMainCircleMenuDialog;
        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_imgSearch).performClick();
        ((TextView) circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_txtSearch)).setText("taladro");
        circle.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch).performClick();
        circle.dismiss();
        Dialog more = CatalogTest.moreOptions(catalog);
        CatalogTest.selectClient(more, "CL-001");
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_imgToDo));
        Dialog tasks = ShadowDialog.getLatestDialog();
        ListView list = tasks.findViewById(R.id.simpleListLayout_listview);

        tasks.findViewById(R.id.simpleListLayout_btnNew).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving an empty description shows the required message in a dialog, not a toast;
        // message() reads it.
        add.findViewById(R.id.clientByUserToDoTaskAdd_btnSave).performClick();
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_taskRequired), message());
        StringBuilder longText = new StringBuilder();
        while (longText.length() <= 250) longText.append("Revisar inventario. ");
        ((TextView) add.findViewById(R.id.clientByUserToDoTaskAdd_txtDescriptionTask)).setText(longText);
        add.findViewById(R.id.clientByUserToDoTaskAdd_btnSave).performClick();
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_taskLenghValidation), message());

        ((TextView) add.findViewById(R.id.clientByUserToDoTaskAdd_txtDescriptionTask)).setText("Llevar muestras de pintura");
        Calendar target = Calendar.getInstance();
        target.add(Calendar.YEAR, 1);
        ((DatePicker) add.findViewById(R.id.clientByUserToDoTaskAdd_dpDate)).updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
        add.findViewById(R.id.clientByUserToDoTaskAdd_btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!add.isShowing());
        List<ClientByUserToDo> stored = new ClientByUserToDoProvider(catalog).GetAllSearch("", CLIENT_1, Fixture.COMPANY_ID, "vendedor1", EnumAndConst.ToDoTypeSearch.ByAll);
        assertEquals(1, stored.size());
        assertEquals("Llevar muestras de pintura", stored.get(0).getDescription());

        // the task list shows it
        tasks.dismiss();
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_imgToDo));
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.simpleListLayout_listview);
        Fixture.await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1, 30000);
        assertEquals("Llevar muestras de pintura", ((ClientByUserToDo) again.getAdapter().getItem(0)).getDescription());
        TextView due = row(again, 0).findViewById(R.id.client_by_user_to_do_template_target_date);
        assertTrue(due.getText().toString().endsWith(CustomDate.ConvertDateToString(target.getTime(), CustomDate.DateType.Date)));
    }

    /** Touches a button of the more-options dialog and builds the screen it starts. */
    private static <T extends Activity> T open(CatalogMainActivity catalog, Dialog more, int button, Class<T> screen) {
        // Expects the button to start exactly the given screen, then builds that screen from the
        // started intent.
        Fixture.touch(more.findViewById(button));
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A row of a list built by its adapter, as the list shows it. */
    private static View row(ListView list, int position) {
        // Builds a fresh row view with no view to reuse; clicks on its children run the adapter's
        // listeners without the row being attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void clientConsignmentsAreListedAndSentByEmail() throws Exception {
        CatalogMainActivity catalog = CatalogTest.openCatalog();
        Dialog more = CatalogTest.moreOptions(catalog);
        CatalogTest.selectClient(more, "CL-002");
        ConsignmentActivity screen = open(catalog, more, R.id.catalogMainMoreOptionLayout_btnConsignment, ConsignmentActivity.class);
        ListView list = screen.findViewById(R.id.consignmentActivity_lvStockItems);
        // CL-002 has two consignments. An empty search shows a toast.
        Fixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 30000);

        screen.findViewById(R.id.consignmentActivity_btnSearch).performClick();
        assertEquals(screen.getString(R.string.consignmentActivity_msg_infoToFind), ShadowToast.getTextOfLatestToast());

        // Menu item 4 sends the checked consignments. With none checked, it shows the not-found
        // message.
        shadowOf(screen).clickMenuItem(4);
        Fixture.await(() -> screen.getString(R.string.consignmentActivity_msg_consigmentNotFound).equals(message()), 30000);

        // The outbox size is recorded before sending, so the wait only passes once a new message
        // has been added.
        outboxBefore = Fixture.server().rows("Outbox").size();
        Fixture.touch(row(list, 0).findViewById(R.id.consignmentTemplate_imgCheck));
        shadowOf(screen).clickMenuItem(4);
        Fixture.await(() -> Fixture.server().rows("Outbox").size() > outboxBefore, 30000);
        // The newest outbox message must go to the client's address and list only the checked
        // consignment, C-501 and not C-502.
        JsonObject mail = Fixture.server().rows("Outbox").get(Fixture.server().rows("Outbox").size() - 1);
        assertEquals("proveeduria@delvalle.test", mail.get("to").getAsString());
        assertTrue(mail.get("text").getAsString().contains("C-501"));
        assertTrue(!mail.get("text").getAsString().contains("C-502"));
    }

    /**
     * Holds the outbox row count taken before the send, for the await condition.
     */
    private static int outboxBefore;

    @Test
    public void purchaseHistorySuggestionsAndBestSellersAddToTheCart() throws Exception {
        CatalogMainActivity catalog = CatalogTest.openCatalog();
        Dialog more = CatalogTest.moreOptions(catalog);
        CatalogTest.selectClient(more, "CL-001");

        OrderDetailHistoryActivity history = open(catalog, more, R.id.catalogMainMoreOptionLayout_btnOrderDetailHistory, OrderDetailHistoryActivity.class);
        ListView historyList = history.findViewById(R.id.orderDetailHistoryActivity_lvStockItems);
        Fixture.await(() -> historyList.getAdapter() != null && historyList.getAdapter().getCount() > 0, 30000);
        // Each list screen must load at least one row, and an empty search shows its own
        // required-info toast. The screen is finished before the next button is touched.
        assertEquals(history.getString(R.string.orderDetailHistoryActivy_msg_infoRequiredToSearch), searchEmpty(history, R.id.orderDetailHistoryActivity_btnSearch));
        history.finish();

        OrderDetailHistorySuggestedActivity suggested = open(catalog, more, R.id.catalogMainMoreOptionLayout_btnOrderDetailHistorySuggested, OrderDetailHistorySuggestedActivity.class);
        ListView suggestedList = suggested.findViewById(R.id.orderDetailHistorySuggestedActivity_lvStockItems);
        Fixture.await(() -> suggestedList.getAdapter() != null && suggestedList.getAdapter().getCount() > 0, 30000);
        suggested.finish();

        StockItemTopSaleActivity top = open(catalog, more, R.id.catalogMainMoreOptionLayout_btnStockItemTopSale, StockItemTopSaleActivity.class);
        ListView topList = top.findViewById(R.id.stockItemTopSaleActivity_lvStockItems);
        Fixture.await(() -> topList.getAdapter() != null && topList.getAdapter().getCount() > 0, 30000);
        assertEquals(top.getString(R.string.stockItemTopSaleActivy_msg_infoRequiredToSearch), searchEmpty(top, R.id.stockItemTopSaleActivity_btnSearch));

        // the cart icon opens the quantity dialog; "+" puts the product in the cart
        Fixture.touch(row(topList, 0).findViewById(R.id.stockItemTopSaleTemplate_imgShoppingCart));
        Fixture.touch(ShadowDialog.getLatestDialog().findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus));
        List<StockItem> cart = new StockItemProvider(catalog).GetAllToBuy(Fixture.CATALOG_ID);
        assertEquals(1, cart.size());
        assertTrue(cart.get(0).get__quantityToBuy() > 0);
    }

    private static String searchEmpty(Activity screen, int button) {
        // The toast is reset first, so the result is the toast this click shows, or null if it
        // shows none.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveTheClientsGpsPosition() throws Exception {
        CatalogMainActivity catalog = CatalogTest.openCatalog();
        Dialog more = CatalogTest.moreOptions(catalog);
        CatalogTest.selectClient(more, "CL-003");
        gpsOn(catalog);
        // With no position set, the update-GPS button shows a toast and stores nothing.
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnAUpdateGpsPoint));
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_gpsDontPosition), ShadowToast.getTextOfLatestToast());

        gpsAt(catalog, 10.0012, -84.1203);
        // With a position, the client's latitude and longitude are stored; they are compared
        // within 0.0001.
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnAUpdateGpsPoint));
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_updated),
                ((TextView) more.findViewById(R.id.catalogMainMoreOptionLayout_txtUpdateGpsPosition)).getText().toString());
        Client client = new ClientProvider(catalog).GetSelectedToBuy(Fixture.COMPANY_ID);
        assertEquals(10.0012, client.getLatitude(), 0.0001);
        assertEquals(-84.1203, client.getLongitude(), 0.0001);
    }

    @Test
    public void editTheClientsNotes() throws Exception {
        CatalogMainActivity catalog = CatalogTest.openCatalog();
        Dialog more = CatalogTest.moreOptions(catalog);
        CatalogTest.selectClient(more, "CL-001");
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnNotes));
        // The notes dialog's edit text already holds text ending in ":\n". The test appends to it,
        // and the full text must be stored as the client's notes.
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) shadowOf(notes).getView();
        assertTrue(text.getText().toString().endsWith(":\n"));
        text.append("Prefiere entregas por la mañana");
        notes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String stored = new ClientProvider(catalog).GetSelectedToBuy(Fixture.COMPANY_ID).getNotes();
        assertEquals(text.getText().toString(), stored);
        assertTrue(stored.endsWith(":\nPrefiere entregas por la mañana"));
    }

    @Test
    public void takeAClientPhotoAndSeeItInTheListAndDetail() throws Exception {
        CatalogMainActivity catalog = CatalogTest.openCatalog();
        Fixture.accountSetting("catalogMain_isClientFileByUserActivated", "true", "boolean");
        Dialog more = CatalogTest.moreOptions(catalog);
        CatalogTest.selectClient(more, "CL-001");
        // Photos need a registered visit first. Without one, a dialog message says so.
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_imgPhotoCamera));
        assertEquals(catalog.getString(R.string.catalogMainBaseActivity_msg_clientVisitRequired), message());

        // photos need a registered visit first
        gpsAt(catalog, 9.9378, -84.0756);
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_btnInsertGpsPoint));
        // The visit's comment question is dismissed with the negative button; the visit stays
        // registered, and the camera icon then starts the client files screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Fixture.touch(more.findViewById(R.id.catalogMainMoreOptionLayout_imgPhotoCamera));
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(CatalogClientFilesGridByGroupActivity.class.getName(), next.getComponent().getClassName());
        CatalogClientFilesGridByGroupActivity photos = Robolectric.buildActivity(CatalogClientFilesGridByGroupActivity.class, next).setup().get();

        // the camera app, answered by the test: it writes the photo where the app asked and returns OK
        shadowOf(photos).clickMenuItem(R.id.ClientFilesByUserGridActivityMenu_imgPhotoCamera);
        // the screens opened before in this test come first in the same list
        ShadowActivity.IntentForResult started;
        // Started-for-result intents are taken off the queue until the image-capture one. The loop
        // stops at null if the camera intent never came, which the next assertion turns into a
        // failure.
        do started = shadowOf(photos).getNextStartedActivityForResult();
        while (started != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        assertNotNull(started);
        Intent camera = started.intent;
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        // The photo file name is the guid the app stored as a parameter. The test writes a 640×480
        // PNG under the company directory of index 13, where the app asked the camera to save it,
        // then returns RESULT_OK.
        String guid = ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, photos);
        File photo = new File(new ConfigSetting(photos).GetExternalStorageCompanyDirectory(Fixture.COMPANY_ID, 13) + guid + ".png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);

        // After the result, a file with the same guid exists under the company directory of index
        // 14.
        assertTrue(new File(new ConfigSetting(photos).GetExternalStorageCompanyDirectory(Fixture.COMPANY_ID, 14) + guid + ".png").exists());
        // The server row with the photo's guid must carry CL-001's id. A row with that guid but
        // another client ends the wait as false, so it keeps polling.
        Fixture.await(() -> {
            for (JsonObject row : Fixture.server().rows("ClientFilesByUsers"))
                if (guid.equals(row.get("clientFileId").getAsString())) return CLIENT_1.equals(row.get("clientId").getAsString());
            return false;
        }, 60000);
        GridView grid = photos.findViewById(R.id.catalogMainClientFilesByUserGridByGroupActivity_clientFilesGridView);
        Fixture.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 30000);

        // Touching the photo starts the detail screen with the same guid. Building it checks that
        // it starts with that intent.
        Fixture.touch(grid.getAdapter().getView(0, null, grid).findViewById(R.id.catalogMainStockGridTemplate_image));
        Intent detail = shadowOf(photos).getNextStartedActivity();
        assertEquals(CatalogMainDetailClientFileByUserFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(guid, detail.getStringExtra("ClientFileID"));
        Robolectric.buildActivity(CatalogMainDetailClientFileByUserFragmentActivity.class, detail).setup();
    }
}
