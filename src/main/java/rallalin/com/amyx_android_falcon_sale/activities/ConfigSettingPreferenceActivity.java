/*
 * Preference screen for device and server connection settings, built from a preference resource,
 * with KEY_ constants naming the preference keys. onCreate stores the device UUID in the default
 * SharedPreferences before loading the screen, and guards the testing switch. Turning testing on
 * requires a device name and description from CustomTelephonyManager, and turning it off unlinks
 * all licenses through LicenseProvider. The options menu opens the error viewer, copies the SQLite
 * database to external storage, runs APIAccountProvider.Testing as a connection test, or leaves.
 * Leaving starts LoginDefaultActivity or LoginActivity, depending on the catalog setting, and then
 * finishes this screen.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SQLiteManagerDB;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.webproviders.APIAccountProvider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

public class ConfigSettingPreferenceActivity extends AppCompatPreferenceActivity {
    private CustomError log;
    private String LOG_TAG = "ConfigSettingPreferenceActivity";

    /**
     * KEY_UUID is written in onCreate; KEY_DEVICE_IS_TESTING is looked up with findPreference, so
     * it must match a key in the preference resource.
     */
    public static final String KEY_UUID = "KEY_UUID";
    public static final String KEY_DEVICE_NAME = "KEY_DEVICE_NAME";
    public static final String KEY_DEVICE_DESCRIPTION = "KEY_DEVICE_DESCRIPTION";

    public static final String KEY_PHONE_NUMBER_COUNTRY_CODE = "KEY_PHONE_NUMBER_COUNTRY_CODE";
    public static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";

    public static final String KEY_SERVER_IP = "KEY_SERVER_IP";
    public static final String KEY_SERVER_PORT = "KEY_SERVER_PORT";
    public static final String KEY_SERVER_PROTOCOL = "KEY_SERVER_PROTOCOL";
    public static final String KEY_SERVER_VIRTUAL_PATH = "KEY_SERVER_VIRTUAL_PATH";

    public static final String KEY_SERVER_FILE_IP = "KEY_SERVER_FILE_IP";
    public static final String KEY_SERVER_FILE_PORT = "KEY_SERVER_FILE_PORT";
    public static final String KEY_SERVER_FILE_PROTOCOL = "KEY_SERVER_FILE_PROTOCOL";
    public static final String KEY_SERVER_FILE_VIRTUAL_PATH = "KEY_SERVER_FILE_VIRTUAL_PATH";

    public static final String KEY_DEVICE_IS_TESTING = "KEY_DEVICE_IS_TESTING";

    /**
     * Ids for the items added in onCreateOptionsMenu; onOptionsItemSelected switches on them, so
     * each must stay distinct.
     */
    public static final int MENU_ERROR_ID = 0;
    public static final int MENU_BACK = 1;
    public static final int MENU_TEST_CONNECTION = 2;
    public static final int MENU_BACKUP_SQL=10;

    @Override
    protected void attachBaseContext(Context newBase) {
        // As in the other activities, the superclass is attached to the context CustomLocaleHelper
        // returns for "es".
        String language = "es";
        Context context = CustomLocaleHelper.onAttach(newBase,language);
        super.attachBaseContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log = new CustomError(getApplicationContext(), LOG_TAG);

        try{
            SessionManager.setActivityTitle(this,getSupportActionBar());

            if(SessionManager.isPhone(getApplicationContext())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            //region Save UUID in Shared Preferences
            CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // commit writes synchronously, so the UUID is stored before addPreferencesFromResource
            // below builds the screen.
            editor.putString( KEY_UUID, customTelephonyManager.GetUUID(this));
            editor.commit();
            //endregion

            addPreferencesFromResource(R.layout.config_setting_preference_activity);

            //----------------------------------------------------
            Preference preferenceDeviceIsTesting = findPreference(KEY_DEVICE_IS_TESTING);

            // If no preference has this key, findPreference returns null and this call throws; the
            // outer catch logs it and the listener is never set.
            preferenceDeviceIsTesting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value)
                {
                    try {
                        // Returning false from this listener rejects the change, so the switch
                        // keeps its previous state.
                        boolean isChecked = (boolean)value;
                        if(isChecked){
                            CustomTelephonyManager customTelephonyManager =  new CustomTelephonyManager();

                            String deviceName = customTelephonyManager.GetDeviceName(getApplicationContext());
                            // Turning testing on is refused while the device name is empty; the
                            // description check below works the same way.
                            if(deviceName.equals("")){
                                Toast.makeText(getApplicationContext(),getString(R.string.configSettingPreferenceActivity_msg_deviceNameRequired), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            String deviceDescription = customTelephonyManager.GetDeviceDescription(getApplicationContext());
                            if(deviceDescription.equals("")){
                                Toast.makeText(getApplicationContext(),getString(R.string.configSettingPreferenceActivity_msg_deviceDescriptionRequired), Toast.LENGTH_LONG).show();
                                return false;
                            }

                        }else{
                            LicenseProvider licenseProvider = new LicenseProvider(getApplicationContext());
                            // Turning testing off marks every license as unlinked before the
                            // change is accepted.
                            licenseProvider.UpdateIsUnlinkedAll();
                        }
                    } catch (Exception e) {
                        // Any exception shows its message and rejects the change.
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    return true;
                }
            });
            //----------------------------------------------------
        }
        catch (Exception ex){
            log.RegError(ex,"onCreate");
        }
    }

    private void doBackupSql(){
        try{
            SQLiteManagerDB sqLiteManagerDB = new SQLiteManagerDB(this);

            // The live database file is located from the manager's database directory plus the
            // database name.
            String currentDBPath = sqLiteManagerDB.GetDataBasePath() + "/" + sqLiteManagerDB.getDatabaseName();
            File currentDB = new File(currentDBPath);
            // The copy goes to the root of external storage under the same file name.
            String backupPath = Environment.getExternalStorageDirectory() + "/" + sqLiteManagerDB.getDatabaseName();
            CustomFile.Copy(currentDB, new File(backupPath));
            // The toast ends with the full backup path, so the user can see where the copy was
            // written.
            Toast.makeText(this,  this.getString(R.string.configSettingPreferenceActivity_msg_backup) + backupPath, Toast.LENGTH_LONG).show();
        }
        catch (Exception ex){
            log.RegError(ex, "doBackupSql");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Unlike the other handlers this method has no try, so an exception while adding items is
        // not logged here.
        super.onCreateOptionsMenu(menu);

        MenuItem menuItem = menu.add(Menu.NONE, MENU_ERROR_ID,1, this.getString(R.string.configSettingPreferenceActivity_msg_bugs));
        menuItem.setIcon(R.drawable.ic_action_bug);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuItem = menu.add(Menu.NONE, MENU_BACKUP_SQL,1,this.getString(R.string.configSettingPreferenceActivity_msg_backupDB));
        menuItem.setIcon(R.drawable.ic_action_backup_db);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuItem = menu.add(Menu.NONE, MENU_TEST_CONNECTION,1,this.getString(R.string.configSettingPreferenceActivity_msg_checkConexion));
        menuItem.setIcon(R.drawable.ic_action_test_conexion);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuItem = menu.add(Menu.NONE, MENU_BACK,1,this.getString(R.string.configSettingPreferenceActivity_msg_leave));
        menuItem.setIcon(R.drawable.ic_action_back);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch(item.getItemId())
            {

                case MENU_ERROR_ID:
                    Intent intent = new Intent(this, VisorErrorActivity.class);
                    intent.putExtra("Source","E");
                    startActivity(intent);
                    break;
                case MENU_BACK:
                    onBackPressed();
                    break;
                case MENU_BACKUP_SQL:
                    doBackupSql();
                    break;
                case MENU_TEST_CONNECTION:
                    // A new Testing task is created on each tap, since an AsyncTask instance can
                    // run only once.
                    APIAccountProvider.Testing task = new APIAccountProvider.Testing(this);
                    task.execute();
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            log.RegError(ex,"onOptionsItemSelected");
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        Intent intent;
        // For example, a null catalogSettingDefault, or showDefaultLogin false, starts
        // LoginActivity.
        if(SessionManager.catalogSettingDefault != null && SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin()){
            intent = new Intent(this, LoginDefaultActivity.class);
        }else{
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);

        // The superclass call finishes this activity after the login screen has been started.
        super.onBackPressed();
    }
}
