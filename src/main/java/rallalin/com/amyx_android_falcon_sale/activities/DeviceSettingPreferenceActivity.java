/*
 * Device settings screen built from a preference resource: on create it stores the device UUID
 * from CustomTelephonyManager in the default shared preferences under KEY_UUID and only then
 * inflates the preferences, so the screen reads the stored value. Its action bar offers a
 * Bluetooth test print, a jump to CatalogSettingManagerActivity that closes this screen, a hidden
 * error viewer entry and a leave action. The public KEY_ constants name the preference entries
 * shared with other screens.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomBluetooth;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class DeviceSettingPreferenceActivity extends AppCompatPreferenceActivity {

    /**
     * Passes the base context through CustomLocaleHelper with the language code "es" before the
     * screen builds anything from it.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    /**
     * Public preference keys used as SharedPreferences entry names, so other code reads the same
     * values through the same strings.
     */
    public static final String KEY_DEVICE_DESCRIPTION = "KEY_DEVICE_DESCRIPTION";
    public static final String KEY_DEVICE_NAME = "KEY_DEVICE_NAME";
    public static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";
    public static final String KEY_PHONE_NUMBER_COUNTRY_CODE = "KEY_PHONE_NUMBER_COUNTRY_CODE";
    public static final String KEY_UUID = "KEY_UUID";
    public static final String KEY_DEVICE_PRINTER = "KEY_DEVICE_PRINTER";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only phones are locked to portrait; other devices keep free rotation.
        if(SessionManager.isPhone(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Created after super.onCreate, so a failure in super is not logged here.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            SessionManager.setActivityTitle(this, getSupportActionBar());

            CustomTelephonyManager cCustomTelephonyManager = new CustomTelephonyManager();

            SharedPreferences catalogSetting = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor customerEditor = catalogSetting.edit();

            // The UUID is written and committed synchronously on every open, before the
            // preferences are inflated, so the preference bound to KEY_UUID shows the current
            // value.
            customerEditor.putString(KEY_UUID, cCustomTelephonyManager.GetUUID(this));
            customerEditor.commit();


            addPreferencesFromResource(R.layout.device_setting_preference_activity);


        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item = null;

        item = menu.add(Menu.NONE, MENU_PRINT_BUTTON_ID, Menu.FIRST, getString(R.string.deviceSettingPreferenceActivity_msg_testPrint));
        item.setIcon(R.drawable.ic_printer_icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, MENU_CONFIG_BUTTON_ID, Menu.FIRST, getString(R.string.deviceSettingPreferenceActivity_msg_importExport));
        item.setIcon(R.drawable.ic_action_import_export);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID, Menu.FIRST, getString(R.string.deviceSettingPreferenceActivity_msg_bugs));
        item.setIcon(R.drawable.ic_action_bug);
        // The error item is added but hidden, so it takes no place in the action bar.
        item.setVisible(false);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, MENU_BACK, Menu.FIRST, getString(R.string.deviceSettingPreferenceActivity_msg_leave));
        item.setIcon(R.drawable.ic_action_back);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {

                case MENU_PRINT_BUTTON_ID:
                    // Runs the Bluetooth test print through CustomBluetooth on the UI thread.
                    new CustomBluetooth(this).PrintBluetoothInvoiceTest();
                    break;
                case MENU_BACK:
                    finish();
                    break;
                // Passes CalledBy with this class name and then finishes, so going back from the
                // catalog settings does not return to this screen.
                case MENU_CONFIG_BUTTON_ID:
                    Intent intent = new Intent(this, CatalogSettingManagerActivity.class);
                    intent.putExtra("CalledBy", "DeviceSettingPreferenceActivity");
                    startActivity(intent);
                    finish();
                    break;

                case MENU_ERROR_BUTTON_ID:
                    Intent intentError = new Intent(this, VisorErrorActivity.class);
                    intentError.putExtra("Source", "E");
                    startActivity(intentError);
                    break;
            }
        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }

        // Returns true for every item, including IDs not handled above.
        return true;
    }

    private CustomError log;
    /**
     * An instance field initialised at construction, before onCreate uses it for the log.
     */
    private String LOG_TAG = "DeviceSettingPreferenceActivity";


    private static final int MENU_CONFIG_BUTTON_ID = 2;
    private static final int MENU_ERROR_BUTTON_ID = 3;
    private static final int MENU_PRINT_BUTTON_ID = 4;
    /**
     * Public, unlike the other menu IDs.
     */
    public static final int MENU_BACK = 1;
}
