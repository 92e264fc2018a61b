/*
 * Shows the catalog settings for the current catalog and lets the user add a new one. onCreate
 * picks a phone or tablet layout and reads the "CalledBy" extra. It titles the screen with
 * AccountManager.catalogName and starts an APICatalogSettingProvider.GetCatalogSettings task using
 * the account id and password held in AccountManager's static fields. The action bar has add and
 * back items, plus a bug item that is created hidden. Add opens a dialog whose Save button starts
 * an InsertCatalogSettingValues task with the typed name. Back opens the screen chosen from
 * calledBy, so onCreate must have set calledBy before any back navigation.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.webproviders.APICatalogSettingProvider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CatalogSettingManagerActivity extends AppCompatActivity {
    /**
     * These ids tie each item created in onCreateOptionsMenu to its branch in
     * onOptionsItemSelected, so they must stay distinct.
     */
    private static final int MENU_BACK_BUTTON_ID = 1;
    private static final int MENU_STOCK_SETTING_BUTTON_ID = 2;
    private static final int MENU_ERROR_BUTTON_ID = 3;
    private static final String LOG_TAG = "CatalogSettingManagerActivity";
    /**
     * Holds the name of the screen that opened this one. Only the exact text
     * "DeviceSettingPreferenceActivity" sends back navigation there; the initial "" or any other
     * value leads to CatalogSettingPreferenceActivity.
     */
    String calledBy = "";
    /**
     * Kept as a field so the Save and Cancel listeners can dismiss the dialog. Each call to
     * addStockSetting replaces it with a new dialog.
     */
    AlertDialog alertDialog;
    CustomError log;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the "es" locale before the activity resolves any resources,
        // so every getString on this screen uses that locale.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CustomFindByView customFindByView;
        super.onCreate(savedInstanceState);
        // Created before the try so the catch block below always has a logger.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            //asignarle la propiedad para que no se bloquee esta pantalla
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            customFindByView = new CustomFindByView(this);
            // Phones are locked to portrait and use the phone layout. Other devices get the grid
            // layout, whose column header labels are passed through CustomFindByView.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.catalog_setting_manager_activity_phone);
            } else {
                setContentView(R.layout.catalog_setting_manager_activity);

                customFindByView.getTextView_labelGridSmall(R.id.catalogSettingManagerActivity_lbName);
                customFindByView.getTextView_labelGridSmall(R.id.catalogSettingManagerActivity_lbEdit);
                customFindByView.getTextView_labelGridSmall(R.id.catalogSettingManagerActivity_lbImportValues);
                customFindByView.getTextView_labelGridSmall(R.id.catalogSettingManagerActivity_lbExportValues);
                customFindByView.getTextView_labelGridSmall(R.id.catalogSettingManagerActivity_lbDelete);
            }

            SessionManager.setActivityTitle(this, getSupportActionBar());
            Bundle extras = getIntent().getExtras();
            // If the intent carries no extras, getExtras() returns null and this line throws. The
            // catch below then logs the error, and the title and loading steps are skipped.
            calledBy = extras.getString("CalledBy");

            // The localized prefix and the catalog name are joined with no separator between them.
            customFindByView.getTextView_labelBoldMediumTitle(R.id.catalogSettingManagerActivity_lbTitle).setText(getString(R.string.catalogSettingManagerActivity_msg_configurationList) + AccountManager.catalogName);


            // The settings are loaded by the provider's task, which is given this activity plus
            // the account id and password from AccountManager. onCreate runs it once per creation.
            APICatalogSettingProvider.GetCatalogSettings loadCatalogSettings = new APICatalogSettingProvider.GetCatalogSettings(this, AccountManager.accountId, AccountManager.passwordAccount);
            loadCatalogSettings.execute();

        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The bug item is created invisible, so it does not appear in the bar. Its
        // VisorErrorActivity branch in onOptionsItemSelected is still wired up.
        MenuItem menuAdd = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID, 1, getString(R.string.catalogSettingManagerActivity_msg_bugs));
        menuAdd.setIcon(R.drawable.ic_action_bug);
        menuAdd.setVisible(false);
        menuAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem menuSettingPreference = menu.add(Menu.NONE, MENU_STOCK_SETTING_BUTTON_ID, 1, getString(R.string.catalogSettingManagerActivity_msg_addConfiguration));
        menuSettingPreference.setIcon(R.drawable.ic_action_theme);
        menuSettingPreference.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem menuBack = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, 1, getString(R.string.catalogSettingManagerActivity_msg_back));
        menuBack.setIcon(R.drawable.ic_action_back);
        menuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Ids that match no case fall through, and the method still reports the event as handled
        // by returning true.
        switch (item.getItemId()) {
            case MENU_BACK_BUTTON_ID:
                // The menu item goes through onBackPressed so that it follows the same routing as
                // the system back button.
                this.onBackPressed();
                break;
            case MENU_ERROR_BUTTON_ID:
                intent = new Intent(this, VisorErrorActivity.class);
                intent.putExtra("Source", "E");
                startActivity(intent);
                break;
            case MENU_STOCK_SETTING_BUTTON_ID:
                addStockSetting();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        if (calledBy.equals("DeviceSettingPreferenceActivity")) {
            intent = new Intent(this, DeviceSettingPreferenceActivity.class);
        } else {
            intent = new Intent(this, CatalogSettingPreferenceActivity.class);
            // Passes the original caller on so the preference screen can make its own back
            // decision.
            intent.putExtra("CalledBy", calledBy);
        }
        // The target is started as a new activity first, and then super.onBackPressed finishes
        // this one.
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Builds and shows a modal dialog for naming a new setting. Nothing is sent until Save is
     * pressed with a non-empty name.
     */
    public void addStockSetting() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog hosts the view. A fresh view is made on each
        // call, so earlier input is not kept.
        final View inflatedView = layoutInflater.inflate(R.layout.catalog_setting_manager_add_activity, null);

        CustomFindByView customFindByView = new CustomFindByView(inflatedView, this);
        Button btnSave = customFindByView.getButtonSmall(R.id.ExportImportStockSettingAdd_btnSave);
        Button btnCancel = customFindByView.getButtonSmall(R.id.ExportImportStockSettingAdd_btnCancel);
        customFindByView.getTextView_labelInfoSmall(R.id.ExportImportStockSettingAdd_lbName);
        customFindByView.getTextView_textInfoSmall(R.id.ExportImportStockSettingAdd_txtName);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.catalogSettingManagerActivity_msg_configuration));
        alertDialogBuilder.setView(inflatedView);
        // Not cancelable, so back presses and taps outside do nothing. Only Cancel, or Save with a
        // valid name, closes the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                APICatalogSettingProvider.InsertCatalogSettingValues insertCatalogSettingValues;
                try {
                    TextView txtName = inflatedView.findViewById(R.id.ExportImportStockSettingAdd_txtName);

                    // An empty name shows a toast and leaves the dialog open. A name of only
                    // spaces has a non-zero length and is accepted.
                    if (txtName.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.catalogSettingManagerActivity_msg_configurationNameRequired), Toast.LENGTH_SHORT).show();
                    } else {

                        // The insert is given the admin username, account id, password, the typed
                        // name and the current catalog id.
                        insertCatalogSettingValues = new APICatalogSettingProvider.InsertCatalogSettingValues(CatalogSettingManagerActivity.this, AccountManager.adminUsername, AccountManager.accountId, AccountManager.passwordAccount, txtName.getText().toString(), AccountManager.catalogId);
                        insertCatalogSettingValues.execute();

                        // The dialog closes as soon as the task starts, without waiting for its
                        // outcome.
                        alertDialog.dismiss();
                    }

                } catch (Exception e) {
                    // On an exception the dialog stays open and the exception message is shown in
                    // a long toast.
                    log.RegError(e, "alertDialogBuilder.OnClick");
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
