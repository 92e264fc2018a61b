/*
 * Drives the app's account, login and settings screens under Robolectric with a paused main
 * looper, and each test first calls Fixture.resetSession. Tests build activities directly, type
 * into their views and tap them through Fixture.touch. They then read back which activity was
 * started, the latest dialog or toast, or what the database providers stored. Results that arrive
 * after the tap are waited for with Fixture.await, which takes a condition and a timeout, while
 * menu and preference clicks are settled by idling the main looper. Several tests start
 * Fixture.server first, and many build on login, which leaves the seed account logged in.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import rallalin.com.amyx_android_falcon_sale.activities.AccountFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.AccountLoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.ConfigSettingPreferenceActivity;
import rallalin.com.amyx_android_falcon_sale.activities.DeviceSettingPreferenceActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.LoginDefaultActivity;
import rallalin.com.amyx_android_falcon_sale.activities.MasterLoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SplashScreenActivity;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.License;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Routing, refusals, demo and local accounts, companies and catalogs, licences, device and server settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountAndSettingsTest {

    /**
     * Account id that becomes the default local account once the demo account logs in, whether it
     * is picked from the server's list or typed into the form.
     */
    private static final String DEMO_ACCOUNT_ID = "5d0c7e0a-2f41-4b8e-9c11-6a7f0e3b1a02";

    @Before
    public void setUp() {
        // Called before every test, and called again inside tests wherever the splash or a login
        // screen must be rebuilt from a fresh session.
        Fixture.resetSession();
    }

    @Test
    public void splashOpensTheLoginScreenTheCatalogSettingChooses() throws Exception {
        // Prepares the stored state the splash routes from: the seed account logged in, its first
        // company and catalogs marked visible, and the catalog application licensed.
        login();
        Company company = new CompanyProvider(Fixture.context()).GetAll(Fixture.ACCOUNT_ID).get(0);
        company.set__isVisible(true);
        new CompanyProvider(Fixture.context()).UpdateIsVisible(company);
        new CatalogProvider(Fixture.context()).UpdateIsVisible(Fixture.COMPANY_ID, true);
        Fixture.grantLicence(Fixture.CATALOG_APPLICATION);

        // The splash is built after a reset, and with no catalog setting written yet it opens
        // LoginDefaultActivity.
        Fixture.resetSession();
        assertEquals(LoginDefaultActivity.class.getName(), next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));

        // Stores generalSetting_showDefaultLogin as boolean false for the seed catalog, and after
        // another reset the splash opens LoginActivity instead, so this setting chooses between
        // the two login screens.
        CatalogSettingValue showDefaultLogin = new CatalogSettingValue();
        showDefaultLogin.setCatalogId(Fixture.CATALOG_ID);
        showDefaultLogin.setSettingValueId("generalSetting_showDefaultLogin");
        showDefaultLogin.setSettingValue("false");
        showDefaultLogin.setSettingValueType("boolean");
        new CatalogSettingValueProvider(Fixture.context()).Update(showDefaultLogin);
        Fixture.resetSession();
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
    }

    @Test
    public void accountLoginShowsTheMissingEmailAndTheServersRefusal() throws Exception {
        // The local server must be running so that the wrong-password attempt below can reach it
        // and get its refusal back.
        Fixture.server();
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.accountLoginActivity_txtPassword)).setText(Fixture.PASSWORD);
        // With only the password typed, the tap stops at the missing-email check and shows that
        // message in a dialog.
        Fixture.touch(activity.findViewById(R.id.accountLoginActivity_btnEnter));
        assertEquals(activity.getString(R.string.accountLoginActivity_msg_email), dialogMessage());

        ((TextView) activity.findViewById(R.id.accountLoginActivity_txtEmail)).setText(Fixture.EMAIL);
        ((TextView) activity.findViewById(R.id.accountLoginActivity_txtPassword)).setText("Otra2024");
        Fixture.touch(activity.findViewById(R.id.accountLoginActivity_btnEnter));
        // The refusal arrives asynchronously, so the latest dialog is polled until it shows the
        // server's text. The expected string is the receiver of equals, so a null message is
        // handled.
        Fixture.await(() -> "La clave de la cuenta no es correcta.".equals(dialogMessage()), 20000);
        // A refused login must leave no account stored locally.
        assertTrue(new AccountProvider(Fixture.context()).GetAll().isEmpty());
    }

    @Test
    public void demoAccountListComesFromTheServerAndPickingOneLogsIn() throws Exception {
        Fixture.server();
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // The demo button fetches the demo accounts from the server and shows them in a list
        // dialog once they arrive, so the test waits until that dialog's list view exists.
        Fixture.touch(activity.findViewById(R.id.accountLoginActivity_btnDemo));
        Fixture.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.simpleListWithImageLayout_listview) != null, 20000);
        ListView demos = ShadowDialog.getLatestDialog().findViewById(R.id.simpleListWithImageLayout_listview);
        assertEquals("demo@distribuidora-ejemplo.test", ((Account) demos.getAdapter().getItem(0)).getEmail());

        // Clicking the first row logs that demo account in. The wait covers both the default
        // account switching to it and the next activity being queued, since both finish
        // asynchronously.
        demos.performItemClick(demos.getAdapter().getView(0, null, demos), 0, 0);
        Fixture.await(() -> DEMO_ACCOUNT_ID.equals(new AccountProvider(Fixture.context()).GetDefault().getAccountId())
                && shadowOf(activity).peekNextStartedActivity() != null, 30000);
        assertEquals(AccountFragmentActivity.class.getName(), next(activity));
    }

    @Test
    public void changeAccountMenuMakesThePickedLocalAccountTheDefault() throws Exception {
        // Logs the seed account in first, so that two local accounts exist once the demo account
        // has logged in through the form below.
        login();
        AccountLoginActivity second = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((TextView) second.findViewById(R.id.accountLoginActivity_txtEmail)).setText("demo@distribuidora-ejemplo.test");
        ((TextView) second.findViewById(R.id.accountLoginActivity_txtPassword)).setText("Demo2024");
        Fixture.touch(second.findViewById(R.id.accountLoginActivity_btnEnter));
        Fixture.await(() -> DEMO_ACCOUNT_ID.equals(new AccountProvider(Fixture.context()).GetDefault().getAccountId()), 30000);
        assertEquals(AccountFragmentActivity.class.getName(), next(second));

        // A fresh login screen is built after the reset, and its options menu item with id 2 opens
        // a list dialog of the stored accounts.
        Fixture.resetSession();
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(2));
        shadowOf(activity).clickMenuItem(2);
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.simpleListLayout_listview);
        // Searches the rows from the last one backwards for the seed account's email instead of
        // assuming an order, so the loop expects that email to be in the list.
        int ventas = accounts.getAdapter().getCount() - 1;
        while (!Fixture.EMAIL.equals(((Account) accounts.getAdapter().getItem(ventas)).getEmail())) ventas--;
        accounts.performItemClick(accounts.getAdapter().getView(ventas, null, accounts), ventas, ventas);
        // Idles the paused main looper so the click handler has run before the default account and
        // the email field are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Fixture.ACCOUNT_ID, new AccountProvider(Fixture.context()).GetDefault().getAccountId());
        assertEquals(Fixture.EMAIL, ((TextView) activity.findViewById(R.id.accountLoginActivity_txtEmail)).getText().toString());
    }

    @Test
    public void firstTabSetsTheVisibleCompaniesAndCatalogs() throws Exception {
        // accountScreen waits until the companies list has rows, so getChildAt(0) below exists.
        AccountFragmentActivity activity = accountScreen();
        ListView companies = activity.findViewById(R.id.accountFragmentConfiguration_gridViewCompanies);
        // Tapping the first company's visibility icon makes it visible, after which the providers
        // list the seed company first and its catalog first.
        Fixture.touch(companies.getChildAt(0).findViewById(R.id.companiesTemplate_imgIsVisible));
        assertEquals(Fixture.COMPANY_ID, new CompanyProvider(Fixture.context()).GetAllOrderByDefault(Fixture.ACCOUNT_ID).get(0).getCompanyID());
        assertEquals(Fixture.CATALOG_ID, new CatalogProvider(Fixture.context()).GetAllOrderByDefault(Fixture.COMPANY_ID).get(0).getCatalogID());

        // The catalogs list fills after the company change, so the test waits for a row before
        // tapping that row's icon.
        ListView catalogs = activity.findViewById(R.id.accountConfigurationFragment_gridViewCatalogs);
        Fixture.await(() -> catalogs.getChildCount() > 0, 5000);
        // The catalog is already visible from the company step, so this tap hides it and leaves
        // the company's default-ordered catalog list empty.
        Fixture.touch(catalogs.getChildAt(0).findViewById(R.id.catalogsTemplate_ImgIsVisible));
        assertTrue(new CatalogProvider(Fixture.context()).GetAllOrderByDefault(Fixture.COMPANY_ID).isEmpty());
    }

    @Test
    public void licenceTabShowsTheLicenceServersRefusalAndStoresNoLicence() throws Exception {
        AccountFragmentActivity activity = accountScreen();
        // Opens the licensing tab by clicking the view that shows its title, then waits for the
        // dialog saying the application list could not be fetched from the server.
        clickText(activity.getWindow().getDecorView(), activity.getString(R.string.accountFragmentAdapter_msg_licensing));
        Fixture.await(() -> activity.getString(R.string.apiLicenseProvider_msg_dontGetApplicationListFromServer).equals(dialogMessage()), 20000);

        // With no application selected, the link button only shows a toast and writes no licence
        // row.
        Fixture.touch(activity.findViewById(R.id.accountFragmentLicense_btnLink));
        assertEquals(activity.getString(R.string.accountFragmentLicense_msg_select), ShadowToast.getTextOfLatestToast());
        assertTrue(new LicenseProvider(Fixture.context()).GetAllOrderByDefault(Fixture.ACCOUNT_ID).isEmpty());
    }

    @Test
    public void deviceSettingsAreStoredAndThePrinterTestNeedsAPrinter() throws Exception {
        AccountFragmentActivity account = accountScreen();
        // Menu item 2 on the account screen starts the device settings, and that queued intent is
        // used to build the settings activity.
        assertTrue(shadowOf(account).clickMenuItem(2));
        Intent intent = shadowOf(account).getNextStartedActivity();
        DeviceSettingPreferenceActivity activity = Robolectric.buildActivity(DeviceSettingPreferenceActivity.class, intent).setup().get();

        // Menu item 4 is the printer test, and before any printer address is stored it only shows
        // the printer-not-configured toast.
        shadowOf(activity).clickMenuItem(4);
        assertEquals(activity.getString(R.string.customBluetooth_msg_printerNotConfigurated), ShadowToast.getTextOfLatestToast());

        type(activity, "KEY_DEVICE_NAME", "Tableta 7");
        type(activity, "KEY_DEVICE_DESCRIPTION", "Ruta norte");
        // The address is typed in lower case and read back upper-cased, so 00:11:22:aa:bb:cc comes
        // back as 00:11:22:AA:BB:CC.
        type(activity, "KEY_DEVICE_PRINTER", "00:11:22:aa:bb:cc");
        CustomTelephonyManager device = new CustomTelephonyManager();
        assertEquals("Tableta 7", device.GetDeviceName(activity));
        assertEquals("Ruta norte", device.GetDeviceDescription(activity));
        assertEquals("00:11:22:AA:BB:CC", device.GetDevicePrinter(activity));

        // with a printer set and Bluetooth off, the test print's error (an exception without a message) is logged and shown
        shadowOf(activity).clickMenuItem(4);
        String off = activity.getString(R.string.customBluetooth_msg_theBluetoothIsOff);
        // The toast can appear after the click returns, so it is polled for instead of being read
        // once.
        Fixture.await(() -> off.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void masterOnALoginScreenOpensTheServerSettingsAfterTheMasterLogin() throws Exception {
        Fixture.server();
        AccountLoginActivity account = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // Pressing back on the account login screen leads to LoginDefaultActivity, where the
        // master credentials are typed.
        account.onBackPressed();
        assertEquals(LoginDefaultActivity.class.getName(), next(account));
        Activity login = Robolectric.buildActivity(LoginDefaultActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginActivity_txtUsername)).setText("MASTER");
        ((TextView) login.findViewById(R.id.loginActivity_txtPassword)).setText("MASTER");
        // MASTER as both user name and password routes to MasterLoginActivity instead of a normal
        // login.
        Fixture.touch(login.findViewById(R.id.Login_btnEnter));
        assertEquals(MasterLoginActivity.class.getName(), next(login));

        Activity master = Robolectric.buildActivity(MasterLoginActivity.class).setup().get();
        ((TextView) master.findViewById(R.id.accountLoginActivity_txtEmail)).setText("soporte");
        ((TextView) master.findViewById(R.id.accountLoginActivity_txtPassword)).setText("Maestro2024");
        // A master login accepted by the running server opens the server settings screen.
        Fixture.touch(master.findViewById(R.id.accountLoginActivity_btnEnter));
        assertEquals(ConfigSettingPreferenceActivity.class.getName(), next(master));
    }

    @Test
    public void serverSettingsAreStoredAndUsedByTheConnectionTest() throws Exception {
        // The running server's port is kept as text, to be typed as the reachable host and file
        // port later.
        String standIn = String.valueOf(Fixture.server().getPort());
        ConfigSettingPreferenceActivity settings = Robolectric.buildActivity(ConfigSettingPreferenceActivity.class).setup().get();
        // freePort returns a loopback port with nothing listening on it, so this first connection
        // test cannot connect and shows the cannot-check message.
        type(settings, "KEY_SERVER_IP", "127.0.0.1:" + freePort());
        type(settings, "KEY_SERVER_FILE_PORT", String.valueOf(freePort()));
        shadowOf(settings).clickMenuItem(ConfigSettingPreferenceActivity.MENU_TEST_CONNECTION);
        Fixture.await(() -> settings.getString(R.string.apiAccountProvider_msg_dontCheckConexion).equals(dialogMessage()), 20000);
        // With both ports pointed at the running server, the test gets a reply but is reported as
        // not valid, which is a different message from the unreachable case.
        type(settings, "KEY_SERVER_IP", "127.0.0.1:" + standIn);
        type(settings, "KEY_SERVER_FILE_PORT", standIn);
        shadowOf(settings).clickMenuItem(ConfigSettingPreferenceActivity.MENU_TEST_CONNECTION);
        Fixture.await(() -> settings.getString(R.string.apiAccountProvider_msg_theConextionNotValid).equals(dialogMessage()), 20000);
        assertEquals("http://127.0.0.1:" + standIn, new ConfigSetting(settings).Uri());
        // The path is the string GetExternalStorageCompanyDirectory returns for "testing" and 2
        // with testing.jpg appended directly, and a regular file must exist there after the
        // connection tests.
        assertTrue(new File(new ConfigSetting(settings).GetExternalStorageCompanyDirectory("testing", 2) + "testing.jpg").isFile());
    }

    @Test
    public void testingDeviceNeedsItsNameAndSwitchingItOffUnlinksTheLicences() throws Exception {
        ConfigSettingPreferenceActivity settings = Robolectric.buildActivity(ConfigSettingPreferenceActivity.class).setup().get();
        // A catalog licence is granted first, so that switching testing off later has a linked
        // licence to unlink.
        License licence = Fixture.grantLicence(Fixture.CATALOG_APPLICATION);
        // Turning testing on without a device name is refused with a toast, and the flag stays
        // off.
        click(settings, "KEY_DEVICE_IS_TESTING");
        assertEquals(settings.getString(R.string.configSettingPreferenceActivity_msg_deviceNameRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(new CustomTelephonyManager().GetIsTestingDevice(settings));
        type(settings, "KEY_DEVICE_NAME", "Tableta 7");
        type(settings, "KEY_DEVICE_DESCRIPTION", "Ruta norte");
        // With a name and description set, this tap turns testing on, and the next tap turns it
        // off and unlinks the granted licence.
        click(settings, "KEY_DEVICE_IS_TESTING");
        assertTrue(new CustomTelephonyManager().GetIsTestingDevice(settings));
        click(settings, "KEY_DEVICE_IS_TESTING");
        assertFalse(new LicenseProvider(Fixture.context()).GetByPK(licence.getLicenseId()).isLinked());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs the seed account in and opens the account screen the login started. */
    private static AccountFragmentActivity accountScreen() throws Exception {
        // Builds the account screen from the intent login returns, then waits until the companies
        // list shows a row, since the list fills after setup.
        AccountFragmentActivity activity = Robolectric.buildActivity(AccountFragmentActivity.class, login()).setup().get();
        Fixture.await(() -> ((ListView) activity.findViewById(R.id.accountFragmentConfiguration_gridViewCompanies)).getChildCount() > 0, 10000);
        return activity;
    }

    /** Logs the seed account in; returns the intent of the screen the login opens (started activities queue app-wide). */
    private static Intent login() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a later call to next() does
        // not see this one again.
        return shadowOf(Fixture.accountLogin()).getNextStartedActivity();
    }

    /** The class name of the next activity the given one starts (waits for it). */
    private static String next(Activity activity) throws Exception {
        // Peeking waits without consuming the intent, and the get that follows removes it, so the
        // next call sees the activity started after it.
        Fixture.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The message of the latest dialog: a progress dialog's text or an alert's message view. */
    private static String dialogMessage() {
        // Returns null when no dialog has been shown or when the dialog has no standard message
        // view, so callers compare with the expected text as the receiver.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) return null;
        // A progress dialog keeps its text in its shadow rather than in a message view, and
        // String.valueOf turns a null message into "null".
        if (dialog instanceof ProgressDialog) return String.valueOf(shadowOf((ProgressDialog) dialog).getMessage());
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Depth-first walk of the view tree that clicks every TextView whose text equals the given
     * text, idling the main looper after each click. The search goes on through sibling views
     * after a match.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** A tap on a preference row of the settings list, as the user makes it. */
    @SuppressWarnings("deprecation")
    private static Preference click(PreferenceActivity activity, String key) {
        // Finds the preference's row in the list adapter by identity and clicks it as a user
        // would. If the key has no row, nothing is clicked but the preference is still returned.
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                break;
            }
        }
        // Idles the paused looper so the click's effects, such as an opened dialog or a toast, are
        // in place before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    /** Opens a text setting, types the value and presses OK. */
    private static void type(PreferenceActivity activity, String key, String value) {
        // The click opens the text preference's dialog, and pressing its positive button is what
        // saves the typed value. A key whose preference is not an EditTextPreference fails this
        // cast.
        EditTextPreference preference = (EditTextPreference) click(activity, key);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int freePort() throws Exception {
        // Binding port 0 on loopback lets the system pick a free port. The socket closes on
        // return, so nothing listens on the port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
