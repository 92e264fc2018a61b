/*
 * Runs the sync and error-log screens against the local blob storage emulator. Each test logs the
 * seed account in, makes its company and catalog visible, licenses the catalog and switches sync
 * to go by files. Results are then checked both in the local database and in blob containers read
 * through the storage library with the connection string from BlobSeed. The blob the first test
 * adds is deleted in a finally block, and the error-log upload is deleted before it is awaited, so
 * reruns start from the seeded containers.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.activities.VisorErrorActivity;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import standin.BlobSeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Blob-storage mode (CustomAzureStorageManager with the file server blank) against the local emulator that
 * stubs/azurite/start.sh starts and seeds: sync by files (PullAzureFiles), image downloads, the error log's database upload.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BlobStorageTest {

    /**
     * Id of the seeded stock item whose snapshot row the first test copies into a day file under a
     * new name.
     */
    private static final String STOCK_ITEM_ID = "d5e6f7a8-3b4c-4d5e-9f60-7a8b9c0d1e01";

    @Before
    public void setUp() {
        Fixture.resetSession();
    }

    /**
     * The account logged in, its company ticked visible on the account screen and its catalog licence granted (the state in
     * which the sync screen is reached), then its server settings pointed at the emulator and its sync set to go by files.
     */
    private static void loggedInOnBlobStorage() throws Exception {
        Fixture.accountLogin();
        Company company = new CompanyProvider(Fixture.context()).GetByPK(Fixture.COMPANY_ID);
        company.set__isVisible(true);
        new CompanyProvider(Fixture.context()).UpdateIsVisible(company);
        new CatalogProvider(Fixture.context()).UpdateIsVisible(Fixture.COMPANY_ID, true);
        Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        Fixture.syncByFiles();
    }

    private static CloudBlobContainer container(String name) throws Exception {
        // Opens an emulator container by name, and the account's own container is named after its
        // account id.
        CloudBlobClient client = CloudStorageAccount.parse(BlobSeed.CONNECTION).createCloudBlobClient();
        return client.getContainerReference(name);
    }

    @Test
    public void syncByFilesReadsTheSnapshotAndTheDayFilesAndDownloadsTheImages() throws Exception {
        loggedInOnBlobStorage();
        Context context = Fixture.context();

        // A second export run of the snapshot's day changes the item: only a sync that lists the day folders sees it.
        CloudBlobContainer account = container(Fixture.ACCOUNT_ID);
        String prefix = Fixture.CATALOG_ID + "/SyncTables/StockItems/";
        JsonObject firstTime = JsonParser.parseString(account.getBlockBlobReference(prefix + "01-FirstTime.json").downloadText()).getAsJsonObject();
        // The snapshot descriptor's date, formatted as yyyyMMdd in UTC, names the day folder that
        // the change is written under.
        String day = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC).format(Instant.parse(firstTime.get("date").getAsString()));
        JsonArray change = new JsonArray();
        // Copies only the seeded item's row from the snapshot's first page, so the day file holds
        // a single changed row.
        for (JsonElement row : JsonParser.parseString(account.getBlockBlobReference(prefix + "01-FirstTime/0001.json").downloadText()).getAsJsonArray())
            if (STOCK_ITEM_ID.equals(row.getAsJsonObject().get("stockItemId").getAsString())) change.add(row);
        change.get(0).getAsJsonObject().addProperty("name", "Martillo de uña 16 oz (cambio del día)");
        // The blob path is the prefix, the day, the run number and then the page number.
        CloudBlockBlob changeBlob = account.getBlockBlobReference(prefix + day + "/0002/0001.json");
        changeBlob.uploadText(change.toString());
        try {
            SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
            // Remembers the dialog shown before the tap, so the loop can tell when a new one
            // appears.
            Dialog before = ShadowDialog.getLatestDialog();
            Fixture.touch(sync.findViewById(R.id.syncActivity_imgBtnStockItems));
            // a task at a time: the one that ends the sync with its message also starts the downloader, and the icon shows pause
            long end = System.currentTimeMillis() + 180000;
            // Stops at the first showing dialog that differs from the earlier one and is not a
            // progress dialog. The wall-clock limit of 180000 ms turns a hung sync into an
            // assertion failure.
            while (ShadowDialog.getLatestDialog() == before || ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    || !ShadowDialog.getLatestDialog().isShowing()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
                else shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ImageView play = sync.findViewById(R.id.syncActivity_imgPlayDownloadManagerProcess);
            assertEquals(R.drawable.ic_pause_white, shadowOf(play.getDrawable()).getCreatedFromResId());
            assertEquals(context.getString(R.string.apiSyncProvider_msg_syncFinished),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertEquals("Martillo de uña 16 oz (cambio del día)", new StockItemProvider(context).GetByPK(STOCK_ITEM_ID).getName());
        } finally {
            // Deletes the day file even when an assertion fails, so later runs read the seeded
            // snapshot alone.
            changeBlob.deleteIfExists();
        }

        // The downloader keeps running after the sync message, so the image counts as downloaded
        // once the local file's size equals the blob's length.
        File image = new File(new ConfigSetting(context).GetExternalStorageCatalogDirectory(Fixture.COMPANY_ID, Fixture.CATALOG_ID,
                CustomAzureStorageManager.StockItemImages), "mart-16.png");
        CloudBlockBlob imageBlob = account.getBlockBlobReference(Fixture.COMPANY_ID + "/" + Fixture.CATALOG_ID + "/StockItemImages/mart-16.png");
        // downloadAttributes loads the blob's properties from the emulator, and getLength reads
        // the size from them.
        imageBlob.downloadAttributes();
        long length = imageBlob.getProperties().getLength();
        Fixture.await(() -> image.isFile() && image.length() == length, 30000);
    }

    @Test
    public void errorLogUploadsTheDatabaseToItsContainer() throws Exception {
        loggedInOnBlobStorage();
        VisorErrorActivity visor = Robolectric.buildActivity(VisorErrorActivity.class,
                new Intent(Fixture.context(), VisorErrorActivity.class).putExtra("Source", "E")).setup().get();
        // The upload is named after the device UUID and is deleted first, so exists() below turns
        // true only for this run's upload.
        CloudBlockBlob upload = container("00-database-files").getBlockBlobReference(new CustomTelephonyManager().GetUUID(visor) + ".zip");
        upload.deleteIfExists();

        // Menu item 0 asks for confirmation, and pressing the positive button starts the upload,
        // which finishes in the background.
        shadowOf(visor).clickMenuItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.await(upload::exists, 30000);
    }
}
