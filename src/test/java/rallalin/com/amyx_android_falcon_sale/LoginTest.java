/*
 * Drives the login screens through Robolectric with a paused looper, as a user would. loginScreen
 * walks from account login through company visibility, licence grants and an optional user sync
 * back to the login screen. Each test then types credentials, presses buttons or picks menu items,
 * and checks the resulting dialogs, toasts, started intents, provider rows and server rows. The
 * helpers enter, dialogText and collect turn the latest dialog into text for assertions, and
 * awaitBackgroundTasks waits on the serial AsyncTask executor. AccountManager's static fields
 * carry the chosen company, catalog, licence and user from screen to screen, and the tests read
 * them directly.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rallalin.com.amyx_android_falcon_sale.activities.AccountFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.AccountLoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginDefaultActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SplashScreenActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.entities.License;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens, run the way a user runs them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginTest {
    /**
     * Order id that maintenancePopup expects among vendedor1's history after the history button
     * fetches it from the server.
     */
    private static final String SEED_ORDER_OF_VENDEDOR1 = "4e5f6a7b-3c4d-4e5f-a06b-7c8d9e0f1a01";

    @Before
    public void setUp() {
        // The tests read AccountManager's static fields and the app's stored rows, so each one
        // starts from a reset session.
        Fixture.resetSession();
    }

    /** The user and password checks, UserProvider.Authenticate against the synced users, then the catalog. */
    @Test
    public void salesUserLogsInToTheCatalog() throws Exception {
        Activity login = loginScreen(true, Fixture.CATALOG_APPLICATION);
        assertEquals(LoginDefaultActivity.class, login.getClass());
        // The username is checked before the password, and a wrong password and an unknown user
        // give different texts. enter returns the text of each resulting dialog.
        assertEquals(login.getString(R.string.loginActivity_msg_userRequired), enter(login, "", "Ventas1"));
        assertEquals(login.getString(R.string.loginActivity_msg_passwordRequired), enter(login, "vendedor1", ""));
        assertEquals("La clave ingresada no es correcta.", enter(login, "vendedor1", "Ventas2"));
        assertEquals("El usuario no está registrado en el dispositivo.", enter(login, "vendedor9", "Ventas1"));
        // The result is not checked here; success is shown by the started CatalogMainActivity and
        // by the login screen finishing.
        enter(login, "vendedor1", "Ventas1");
        assertEquals(CatalogMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The signed-in user is recorded both in the users table, as the user with the highest
        // counter, and in AccountManager.
        assertEquals("vendedor1", new UserProvider(login).GetByMaxCounter(Fixture.COMPANY_ID).getUsername());
        assertEquals("vendedor1", AccountManager.Username(login));
    }

    /** No licence, an inactive or an unlinked one shows its message and the user stays on the login screen. */
    @Test
    public void licenceCheckStopsTheLogin() throws Exception {
        Activity login = loginScreen(true, Fixture.CATALOG_APPLICATION);
        String licenceId = Fixture.CATALOG_APPLICATION + "-licence";
        LicenseProvider licences = new LicenseProvider(login);
        // The licence row is changed twice and only then deleted, so each of the three messages is
        // checked against a different state of the same row.
        licences.UpdateIsActive(licenceId, true, false);
        assertEquals(login.getString(R.string.loginActivity_msg_licenseNotFound), enter(login, "vendedor1", "Ventas1"));
        licences.UpdateIsActive(licenceId, false, true);
        assertEquals(login.getString(R.string.loginActivity_msg_licenseInactive), enter(login, "vendedor1", "Ventas1"));
        licences.Delete(licenceId);
        assertEquals(login.getString(R.string.loginActivity_msg_applicationNotFound), enter(login, "vendedor1", "Ventas1"));
        // None of the three refused attempts started an activity or finished the screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** LoginDefaultActivity shows the defaults; in LoginActivity's pagers the licence picked decides the main screen. */
    @Test
    public void pickedLicenceDecidesTheMainScreen() throws Exception {
        // Two licences are granted, so the login offers a choice; the catalog licence, granted
        // last, is the one the default screen's title reflects.
        Activity defaultLogin = loginScreen(true, Fixture.SALE_APPLICATION, Fixture.CATALOG_APPLICATION);
        assertEquals(defaultLogin.getString(R.string.loginDefaultActivity_msg_catalog),
                ((TextView) defaultLogin.findViewById(R.id.loginActivity_lbTitle)).getText().toString());
        // The admin menu item starts LoginActivity, which is built from the intent it sent.
        menu(defaultLogin, LoginActivity.MENU_ADMIN_ID);
        Activity login = start(shadowOf(defaultLogin).getNextStartedActivity());
        assertEquals(LoginActivity.class, login.getClass());
        // One company and one catalog are visible, so their pagers hold one page each and
        // AccountManager already holds them.
        assertEquals(1, ((ViewPager) login.findViewById(R.id.loginActivity_companyViewPager)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) login.findViewById(R.id.loginActivity_catalogViewPager)).getAdapter().getCount());
        assertEquals(Fixture.COMPANY_ID, AccountManager.companyId);
        assertEquals(Fixture.CATALOG_ID, AccountManager.catalogId);
        ViewPager licencePager = login.findViewById(R.id.loginActivity_licenseViewPager);
        assertEquals(2, licencePager.getAdapter().getCount());
        assertEquals(Fixture.CATALOG_APPLICATION, AccountManager.license.getApplicationId());
        // With a paused looper, the page change only takes effect once the main looper is idled.
        // After that, the sale licence is AccountManager's licence and comes first in the default
        // order.
        licencePager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Fixture.SALE_APPLICATION, AccountManager.license.getApplicationId());
        assertEquals(Fixture.SALE_APPLICATION, new LicenseProvider(login).GetAllOrderByDefault(Fixture.ACCOUNT_ID).get(0).getApplicationId());
        enter(login, "vendedor2", "Ventas2");
        // Because the sale licence was picked, vendedor2's login leads to the invoice screen
        // instead of the catalog.
        assertEquals(InvoiceMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Start and end of the working day, with a GPS position; one mark per type and day, end needs a start. */
    @Test
    public void workingDayMarks() throws Exception {
        Activity login = loginScreen(true, Fixture.CATALOG_APPLICATION);
        AccountSettingValue markActivated = new AccountSettingValue();
        markActivated.setAccountSettingId(Fixture.ACCOUNT_ID);
        markActivated.setSettingValueId("falcon_employeeRegisterMarkActivated");
        markActivated.setSettingValueType("boolean");
        markActivated.setSettingValue("true");
        // The setting that turns on the working-day marks is stored, and the login screen is
        // opened again so that it reads the setting and shows the start button.
        new AccountSettingValueProvider(login).Insert(markActivated);
        login = start(new Intent(login, LoginDefaultActivity.class));
        LocationManager locationManager = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(9.9325);
        position.setLongitude(-84.0796);
        position.setTime(System.currentTimeMillis());
        // The marks take their position from this last known GPS location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);

        View start = login.findViewById(R.id.loginActivity_btnStartPosition);
        View end = login.findViewById(R.id.loginActivity_btnEndPosition);
        assertEquals(View.VISIBLE, start.getVisibility());
        type(login, "vendedor1", "Ventas1");
        // Pressing end before any start shows the message that a start mark is required.
        Fixture.touch(end);
        assertTrue(dialogText(), dialogText().contains(login.getString(R.string.loginActivity_msg_registerMarkRequired)));
        Fixture.touch(start);
        // Start is pressed twice; one mark per type and day means the second press must not add a
        // row, which the count of two sent rows below confirms.
        Fixture.touch(start);
        // the end of the day comes later: the pushes go by the second of the rows' versions
        long started = System.currentTimeMillis() / 1000;
        awaitBackgroundTasks();
        // Waits until the whole-second clock has moved past the value read after the start marks.
        Fixture.await(() -> System.currentTimeMillis() / 1000 > started, 5000);
        Fixture.touch(end);
        UserTrackByClientProvider marks = new UserTrackByClientProvider(login);
        // "ING" and "SAL" are the type codes stored for the start and end marks.
        UserTrackByClient startMark = marks.GetByUserAndCurrentDate("vendedor1", "ING");
        UserTrackByClient endMark = marks.GetByUserAndCurrentDate("vendedor1", "SAL");
        assertEquals(9.9325, startMark.getLatitude(), 0.001);
        assertEquals(-84.0796, endMark.getLongitude(), 0.001);
        // This device's UUID tells its pushed rows apart from the other rows on the server.
        String device = new CustomTelephonyManager().GetUUID(login);
        awaitBackgroundTasks();
        List<JsonObject> sent = fromDevice(Fixture.server().rows("UserTrackByClients"), device);
        // One start mark despite the double press, plus one end mark.
        assertEquals(2, sent.size());
    }

    /**
     * Keeps the rows whose __uuidTransaction equals the device's UUID; rows without that field are
     * skipped instead of failing on a null.
     */
    private static List<JsonObject> fromDevice(List<JsonObject> rows, String device) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows)
            if (row.has("__uuidTransaction") && device.equals(row.get("__uuidTransaction").getAsString())) result.add(row);
        return result;
    }

    /** The login menu's sync checks the network, the licence and the user (offering the users' sync), then opens SyncActivity. */
    @Test
    public void syncFromTheLoginMenu() throws Exception {
        // No users are synced here, so vendedor2 is unknown to the device when the sync is first
        // tried.
        Activity login = loginScreen(false, Fixture.CATALOG_APPLICATION);
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the sync stops with a toast. The original network is kept so
        // that it can be restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(login, LoginActivity.MENU_SYNC_ID);
        assertEquals(login.getString(R.string.loginActivity_msg_internetConextionNotFound), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Turning on the sync by username makes the login check the typed user first; vendedor2 is
        // missing, so a dialog offers to sync the users.
        AccountSettingValue byUsername = new AccountSettingValueProvider(login).GetByPK(Fixture.ACCOUNT_ID, "falcon_isSyncTablesByUsername");
        byUsername.setSettingValue("true");
        new AccountSettingValueProvider(login).Update(byUsername);
        type(login, "vendedor2", "");
        menu(login, LoginActivity.MENU_SYNC_ID);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.loginActivity_msg_checkUser), shadowOf(offer).getMessage().toString());
        // Accepting the offer syncs the users in the background until vendedor2's row appears.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UserProvider users = new UserProvider(login);
        Fixture.await(() -> users.GetByPK(Fixture.COMPANY_ID, "vendedor2") != null, 30000);

        // With the user now present, the sync opens SyncActivity, tells it which screen called it
        // and finishes the login screen.
        menu(login, LoginActivity.MENU_SYNC_ID);
        Intent sync = shadowOf(login).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("LoginDefaultActivity", sync.getStringExtra("callBy"));
        assertEquals("vendedor2", AccountManager.Username(login));
        assertTrue(login.isFinishing());

        // The licence flags are changed and the screen is reopened, after which the sync stops
        // with the not-linked toast and starts nothing.
        new LicenseProvider(login).UpdateIsActive(Fixture.CATALOG_APPLICATION + "-licence", true, false);
        login = start(new Intent(login, LoginDefaultActivity.class));
        menu(login, LoginActivity.MENU_SYNC_ID);
        assertEquals(login.getString(R.string.loginActivity_msg_licenseDontLinked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The maintenance popup: history from the server, delete unused and all files, move files, clear the database. */
    @Test
    public void maintenancePopup() throws Exception {
        Activity login = loginScreen(true, Fixture.CATALOG_APPLICATION);
        // Signing in first makes vendedor1 the last signed-in user, whose history is fetched
        // below.
        enter(login, "vendedor1", "Ventas1");
        assertEquals(CatalogMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // later the user is back on the login screen: the history is that of the last user signed in
        login = start(new Intent(login, LoginDefaultActivity.class));
        type(login, "vendedor1", "Ventas1");
        menu(login, LoginActivity.MENU_CONFIGURATION_ID);
        Dialog popup = ShadowDialog.getLatestDialog();

        popup.findViewById(R.id.loginConfigurationLayout_btnGetHistory).performClick();
        awaitDialog(login.getString(R.string.apiSyncProvider_msg_historyReceived));
        List<String> history = new ArrayList<>();
        for (InvoiceHistory order : new InvoiceHistoryProvider(login).GetAll(Fixture.COMPANY_ID)) {
            assertEquals("vendedor1", order.getUsername());
            history.add(order.getOrderId());
        }
        assertTrue(history.toString(), history.contains(SEED_ORDER_OF_VENDEDOR1));

        // An extra file is created in a catalog folder so that deleting unused files has exactly
        // one file to remove.
        File unused = new File(new ConfigSetting(login).GetExternalStorageCatalogDirectory(Fixture.COMPANY_ID, Fixture.CATALOG_ID, 6), "sin-uso.png");
        assertTrue(unused.createNewFile());
        popup.findViewById(R.id.loginConfigurationLayout_btnDeleteFilesMissed).performClick();
        // The message ends with the count of deleted files, here the one file created above.
        awaitDialog(login.getString(R.string.loginActivity_msg_filesDeleted) + " 1");
        assertFalse(unused.exists());

        popup.findViewById(R.id.loginConfigurationLayout_btnDeleteAllFiles).performClick();
        // Deleting all files asks for confirmation first; the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDialog(login.getString(R.string.loginActivity_msg_filesDeleted) + " 0");

        popup.findViewById(R.id.loginConfigurationLayout_btnMoveToSD).performClick();
        // With no storage card, moving files only shows a message.
        awaitDialog(login.getString(R.string.loginActivity_msg_thereIsNotConfigurationCard));

        popup.findViewById(R.id.loginConfigurationLayout_btnClearDataBase).performClick();
        // The device UUID is read before the database is cleared, so it can be compared
        // afterwards; it must be unchanged.
        String uuid = new CustomTelephonyManager().GetUUID(login);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The lambda needs an effectively final variable because login was reassigned above.
        Activity cleared = login;
        // Clearing runs in the background and ends by starting the splash screen, so the test
        // waits for that intent.
        Fixture.await(() -> shadowOf(cleared).peekNextStartedActivity() != null, 30000);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new AccountProvider(login).GetAll().isEmpty());
        assertEquals(uuid, new CustomTelephonyManager().GetUUID(login));
    }

    /** The language buttons store LANGUAGE and recreate the screen in that language. */
    @Test
    public void changeLanguage() throws Exception {
        Fixture.accountLogin();
        // The controller is kept because recreating the screen replaces the activity it holds.
        ActivityController<LoginDefaultActivity> controller = Robolectric.buildActivity(LoginDefaultActivity.class).setup();
        LoginDefaultActivity first = controller.get();
        first.findViewById(R.id.loginActivity_languageEN).performClick();
        // The language button stores the choice and recreates the screen; with a paused looper,
        // idling runs the recreation.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(first).getString(LoginActivity.LANGUAGE_KEY, null));
        assertTrue(controller.get() != first);
        assertEquals("en", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // the screen's labels and messages follow the language
        assertEquals("Log in", ((TextView) controller.get().findViewById(R.id.Login_btnEnter)).getText().toString());
        // The validation messages, not only the labels, come out in English after the change.
        assertEquals("Enter the username.", enter(controller.get(), "", "Ventas1"));
        // The Spanish button is pressed on the recreated activity, since the first one is no
        // longer current.
        controller.get().findViewById(R.id.loginActivity_languageES).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("es", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Entrar", ((TextView) controller.get().findViewById(R.id.Login_btnEnter)).getText().toString());
        assertEquals("Ingrese el nombre de usuario.", enter(controller.get(), "", "Ventas1"));
    }

    /** On resume the licence server refuses (the local flags stay) and the Play update query brings no update message. */
    @Test
    public void licenceAndUpdateCheckOnResume() throws Exception {
        Activity login = loginScreen(true, Fixture.CATALOG_APPLICATION);
        // The licence and update checks started on resume are waited for before the stored licence
        // flags are read.
        awaitBackgroundTasks();
        License licence = new LicenseProvider(login).GetAllOrderByDefault(Fixture.ACCOUNT_ID).get(0);
        assertTrue(licence.isActive() && licence.isLinked());
        assertTrue(AccountManager.license.isActive() && AccountManager.license.isLinked());
        // Neither the update message nor the required-update message appears in the latest dialog.
        String shown = dialogText();
        assertFalse(shown, shown.contains(login.getString(R.string.loginActivity_msg_updateFromGooglePlay)));
        assertFalse(shown, shown.contains(login.getString(R.string.apiLicenseProvider_msg_updatingRequired)));
    }

    /**
     * The login screen as a user reaches it: account login, the company ticked visible, the licences
     * granted (the last one is the default), back to the login screen and, with users, the company's users and
     * clients pulled by SyncActivity's Clients button (tables Users, Clients, ...), opened from the login menu's sync.
     */
    private static Activity loginScreen(boolean withUsers, String... applications) throws Exception {
        // The account login leaves an intent for AccountFragmentActivity, which is built from it.
        AccountLoginActivity accountLogin = Fixture.accountLogin();
        AccountFragmentActivity account = Robolectric.buildActivity(AccountFragmentActivity.class,
                shadowOf(accountLogin).getNextStartedActivity()).setup().get();
        ListView companies = account.findViewById(R.id.accountFragmentConfiguration_gridViewCompanies);
        // Row 0 is built straight from the adapter so that its visibility tick can be touched
        // without laying out the list.
        View row = companies.getAdapter().getView(0, null, companies);
        Fixture.touch(row.findViewById(R.id.companiesTemplate_imgIsVisible));
        // Licences are granted in the order given, so the last one passed becomes the default.
        for (String application : applications) Fixture.grantLicence(application);
        // Going back from the account screen starts the login screen, which is built from the
        // intent it sent.
        account.onBackPressed();
        Activity login = start(shadowOf(account).getNextStartedActivity());
        if (!withUsers) return login;
        menu(login, LoginActivity.MENU_SYNC_ID);
        Intent syncIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), syncIntent.getComponent().getClassName());
        // SyncActivity is built from the intent the login menu sent, so it keeps that intent's
        // extras.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, syncIntent).setup().get();
        Fixture.touch(sync.findViewById(R.id.syncActivity_imgBtnClients));
        // The Clients button queues its sync as AsyncTasks; they must finish before the test goes
        // back to login.
        awaitBackgroundTasks();
        new UserProvider(sync).GetByPK(Fixture.COMPANY_ID, "vendedor2");
        // Going back from SyncActivity starts the login screen again, and that new login activity
        // is returned.
        sync.onBackPressed();
        return start(shadowOf(sync).getNextStartedActivity());
    }

    /** Picks an item of the screen's menu. */
    private static void menu(Activity activity, int itemId) {
        // With a paused looper, work posted by the menu action only runs when the main looper is
        // idled.
        shadowOf(activity).clickMenuItem(itemId);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // Builds whichever activity class the intent names, found by reflection; the cast is
        // unchecked because the name comes from the intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity login, String username, String password) {
        ((TextView) login.findViewById(R.id.loginActivity_txtUsername)).setText(username);
        ((TextView) login.findViewById(R.id.loginActivity_txtPassword)).setText(password);
    }

    /** Types the credentials, presses Enter and gives the message of the dialog it shows ("" when none). */
    private static String enter(Activity login, String username, String password) {
        // The dialog shown before pressing is remembered, so that an older dialog still on record
        // is not mistaken for the answer.
        Dialog before = ShadowDialog.getLatestDialog();
        type(login, username, password);
        Fixture.touch(login.findViewById(R.id.Login_btnEnter));
        Dialog shown = ShadowDialog.getLatestDialog();
        // No dialog at all, or the same one as before, means the press showed nothing, and "" is
        // returned.
        if (shown == null || shown == before) return "";
        // The message is read from the standard message view that alert dialogs use.
        TextView message = shown.findViewById(android.R.id.message);
        // The dialog is dismissed before returning, so it does not stay up over the next attempt.
        shown.dismiss();
        return message.getText().toString();
    }

    private static void awaitDialog(String text) throws Exception {
        // Checks every visible text of the latest dialog, so the wanted text may sit in the title,
        // the message or a button.
        Fixture.await(() -> dialogText().contains(text), 30000);
    }

    /** Waits until the AsyncTasks started so far have finished (they run one after another). */
    private static void awaitBackgroundTasks() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker only runs after
        // the tasks queued before it. Tasks on other executors are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Fixture.await(done::get, 60000);
    }

    /** Every text shown in the latest dialog (title, message, buttons). */
    private static String dialogText() {
        // "" is returned when no dialog was shown or the latest one is no longer showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        // Texts are joined with " | " in view-tree order, so a caller can check for any part with
        // contains.
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still collected. Buttons are TextViews, so their labels are included.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        // Walks the children depth first in child order, so the texts follow the dialog's layout
        // from top to bottom.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
