package rallalin.com.amyx_android_falcon_sale;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import rallalin.com.amyx_android_falcon_sale.activities.AccountLoginActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.License;
import standin.BlobSeed;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Test set-up shared by the job tests: the stand-in server, the seed account, a granted licence's local state. */
public final class Fixture {
    public static final String EMAIL = "ventas@distribuidora-ejemplo.test";
    public static final String PASSWORD = "Clave2024";
    public static final String ACCOUNT_ID = "5d0c7e0a-2f41-4b8e-9c11-6a7f0e3b1a01";
    public static final String COMPANY_ID = "0b6f9d2e-8a53-4c27-b1e4-3f2a7c9d0c01";
    public static final String CATALOG_ID = "9e4b1c73-2d8f-4a6e-8b15-7c0d2e3f0a01";
    public static final String CATALOG_APPLICATION = new EnumAndConst().catalogApplication;
    public static final String SALE_APPLICATION = new EnumAndConst().falconSaleApplication;

    private static StandInServer server;
    private static Context serverApplication;

    private Fixture() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in afresh from its seed for each test and types its address into the server settings, as ConfigSettingPreferenceActivity stores them. */
    public static StandInServer server() throws Exception {
        if (serverApplication != context()) {
            if (server != null) server.stop();
            server = StandInServer.start(0);
            serverApplication = context();
        }
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("KEY_SERVER_PROTOCOL", "http").putString("KEY_SERVER_IP", "127.0.0.1:" + server.getPort())
                .putString("KEY_SERVER_FILE_PROTOCOL", "http").putString("KEY_SERVER_FILE_IP", "127.0.0.1")
                .putString("KEY_SERVER_FILE_PORT", String.valueOf(server.getPort())).putString("KEY_SERVER_FILE_VIRTUAL_PATH", "files")
                .putString("START_APPLICATION_SPLASH_DURATION", "0").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        return server;
    }

    /**
     * Clears the app's static session, which outlives a test in Robolectric's class loader, once the background tasks an
     * earlier test left running are done (they would open their screens in this test).
     */
    public static void resetSession() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) SystemClock.sleep(50);
        try {
            // FileProvider keeps the roots of the first test's storage folders; each test has new ones
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        AccountManager.accountId = null;
        AccountManager.passwordAccount = null;
        AccountManager.companyId = null;
        AccountManager.catalogId = null;
        AccountManager.license = null;
        AccountManager.username = null;
        SessionManager.catalogSettingDefault = null;
        SessionManager.syncActivity = null;
    }

    /** A press on a button: the app acts on ACTION_UP of its touch listeners. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (background tasks run on real threads), giving a slow machine three
     * times the time asked for.
     */
    public static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + 3 * millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception ignored) {
                // not yet
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** Logs the seed account in on AccountLoginActivity against the stand-in and waits until the account is stored. */
    public static AccountLoginActivity accountLogin() throws Exception {
        server();
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.accountLoginActivity_txtEmail)).setText(EMAIL);
        ((TextView) activity.findViewById(R.id.accountLoginActivity_txtPassword)).setText(PASSWORD);
        touch(activity.findViewById(R.id.accountLoginActivity_btnEnter));
        final AccountProvider accounts = new AccountProvider(context());
        await(() -> ACCOUNT_ID.equals(accounts.GetDefault().getAccountId())
                && shadowOf(activity).peekNextStartedActivity() != null, 30000);
        return activity;
    }

    /** An account setting as the sync of AccountSettingValues stores it. */
    public static void accountSetting(String id, String value, String type) throws Exception {
        AccountSettingValue setting = new AccountSettingValue();
        setting.setAccountSettingId(ACCOUNT_ID);
        setting.setSettingValueId(id);
        setting.setSettingValue(value);
        setting.setSettingValueType(type);
        new AccountSettingValueProvider(context()).Update(setting);
    }

    /** The server settings pointed at the blob emulator (stubs/azurite/start.sh) and the account's sync set to go by files. */
    public static void syncByFiles() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("KEY_SERVER_FILE_PROTOCOL", "").putString("KEY_SERVER_FILE_IP", "")
                .putString("KEY_SERVER_FILE_PORT", "").putString("KEY_SERVER_FILE_VIRTUAL_PATH", "")
                .putString("KEY_SERVER_STORAGE_CONNECTION_STRING", BlobSeed.CONNECTION).commit();
        accountSetting("falcon_isSyncByFiles", "true", "boolean");
    }

    /** The local state that a licence the licence server granted leaves: the row, active and linked. */
    public static License grantLicence(String applicationId) throws Exception {
        License license = new License();
        license.setLicenseId(applicationId + "-licence");
        license.setAccountId(ACCOUNT_ID);
        license.setApplicationId(applicationId);
        license.setName("Licencia");
        license.setDescription("Licencia de prueba");
        license.setActive(true);
        license.setLinked(true);
        new LicenseProvider(context()).UpdateIsLinked(license);
        new LicenseProvider(context()).UpdateIsDefault(license.getLicenseId());
        return license;
    }
}
