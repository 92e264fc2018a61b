package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ColorPickerPreference;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomImage;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

/**
 * Settings screen for the current catalog. The CalledBy extra picks which layout and which keys
 * are shown. Each accepted change is written to the catalog's setting rows, and by returning true
 * to the default SharedPreferences that back the widgets.
 */
public class CatalogSettingPreferenceActivity extends AppCompatPreferenceActivity {

    public static final String LOG_TAG = "CatalogSettingPreferenceActivity";
    public static final int MENU_CONFIG_BUTTON_ID = 0;
    public static final int MENU_ERROR_BUTTON_ID = 1;
    public static final int MENU_BACK_BUTTON_ID = 2;
    private CustomError log;
    /**
     * Shared by initPreferences, every listener and checkOptionToBeEnabledDisabled. Each writer
     * commits its own changes.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;//Recibe el xml con los valores guardados
    /**
     * This screen's working copy, loaded for AccountManager.catalogId and updated with each
     * accepted change. It is separate from SessionManager.catalogSettingDefault.
     */
    CatalogSettingDefault catalogSettingDefault;
    /**
     * Holds one of "CatalogMain", "CatalogMainCategory", "CatalogMainDetail", "CompanyFile" or
     * "InvoiceMain"; any other value loads no layout. It is also passed on to the import/export
     * screen.
     */
    String calledBy;
    private boolean isPhone = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the language tag "es" here, before onCreate reads any
        // resource.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPhone = SessionManager.isPhone(this.getApplicationContext());

        // Only phones are locked to portrait. On phones the column-count settings are also removed
        // further on.
        if (isPhone)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        log = new CustomError(this.getApplicationContext(), LOG_TAG);

        try
        {
            //Mantiene prendida la pantalla del android
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            SessionManager.setActivityTitle(this, getSupportActionBar());

            // The shared copy in SessionManager is built only when absent. This screen edits its
            // own copy below, and every accepted change sets the shared copy back to null.
            if (SessionManager.catalogSettingDefault == null)
            {
                SessionManager.catalogSettingDefault = new CatalogSettingDefault(this, AccountManager.catalogId);
            }

            //Obtiene objecto donde se encuentra todos los valores de los objetos
            catalogSettingDefault = new CatalogSettingDefault(this, AccountManager.catalogId);

            //Leo al que se vinculara la actividad
            calledBy = this.getIntent().getExtras().getString("CalledBy");

            //Inicializo valores de los preferences
            initPreferences();
        }
        catch (Exception e) {
            // Reached when the intent carries no extras: getExtras() returns null and the call
            // throws. initPreferences then never runs and the screen stays empty.
            log.RegError(e, "onCreate");
        }
    }

    /**
     * Loads the section named by calledBy in four steps: copy its values from
     * catalogSettingDefault into the default SharedPreferences, inflate the matching layout, apply
     * the checkbox dependencies, then attach one listener per key. The steps must keep this order.
     * Widgets take their state from the XML when the layout is inflated, and findPreference finds
     * nothing before that.
     */
    private void initPreferences()
    {
        try
        {
            //Obtengo el objeto que guarda el xml
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // One editor is kept for the life of the screen. The branch below and every listener
            // write through it.
            editor = sharedPreferences.edit();

            //Ejecuto la configuracion de acuerdo de donde es llamado
            if (calledBy.equals("CatalogMain"))
            {
                //Obtencion de valores mediante SharedPreferences
                editor.putString(catalogMain_numColumnStockItems, String.valueOf(catalogSettingDefault.getCatalogMain_numColumnStockItems()));
                // Numeric settings go in as strings because EditTextPreference and ListPreference
                // keep text. Colors go in as int and flags as boolean, matching the Integer and
                // boolean that the color and checkbox listeners cast newValue to.
                editor.putString(catalogMain_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMain_stockItemsHeight()));
                editor.putString(catalogMain_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMain_stockItemsWidth()));
                editor.putInt(catalogMain_imgSectionBackgroundColor, catalogSettingDefault.getCatalogMain_imgSectionBackgroundColor());
                editor.putBoolean(catalogMain_showOnlyStockItemsWithImage, catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage());
                editor.putString(invoiceMain_typeMoneyId, String.valueOf(catalogSettingDefault.getInvoiceMain_typeMoneyIdValue()));
                editor.putBoolean(invoiceMain_showQuantityStock, catalogSettingDefault.getInvoiceMain_showQuantityStock());
                editor.putBoolean(invoiceMain_showNameInColumn, catalogSettingDefault.getInvoiceMain_showNameInColumn());
                editor.putBoolean(catalogMain_showTxtSection, catalogSettingDefault.getCatalogMain_showTxtSection());
                editor.putInt(catalogMain_txtSectionBackgroundColor, catalogSettingDefault.getCatalogMain_txtSectionBackgroundColor());
                editor.putInt(catalogMain_txtSectionColor, catalogSettingDefault.getCatalogMain_txtSectionColor());
                editor.putString(catalogMain_txtSectionBackgroundHeightSize, String.valueOf(catalogSettingDefault.getCatalogMain_txtSectionBackgroundHeightSize()));
                editor.putString(catalogMain_txtSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMain_txtSectionTextSize()));
                editor.putString(catalogMain_txtSectionIconSize, String.valueOf(catalogSettingDefault.getCatalogMain_txtSectionIconSize()));
                editor.putString(catalogMain_quantitiesPlusMinusImageSize, String.valueOf(catalogSettingDefault.getCatalogMain_quantitiesPlusMinusImageSize()));
                editor.putBoolean(catalogMain_showPriceSection, catalogSettingDefault.getCatalogMain_showPriceSection());
                editor.putInt(catalogMain_priceSectionBackgroundColor, catalogSettingDefault.getCatalogMain_priceSectionBackgroundColor());
                editor.putInt(catalogMain_txtPriceSectionColor, catalogSettingDefault.getCatalogMain_txtPriceSectionColor());
                editor.putString(catalogMain_txtPriceSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMain_txtPriceSectionTextSize()));
                editor.putBoolean(catalogMain_showCodeSection, catalogSettingDefault.getCatalogMain_showCodeSection());
                editor.putInt(catalogMain_codeSectionBackgroundColor, catalogSettingDefault.getCatalogMain_codeSectionBackgroundColor());
                editor.putInt(catalogMain_txtCodeSectionColor, catalogSettingDefault.getCatalogMain_txtCodeSectionColor());
                editor.putString(catalogMain_txtCodeSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMain_txtCodeSectionTextSize()));
                editor.putInt(catalogMain_orderHistoryInfoSectionBackgroundColor, catalogSettingDefault.getCatalogMain_orderHistoryInfoSectionBackgroundColor());
                editor.putInt(catalogMain_txtOrderHistoryInfoSectionColor, catalogSettingDefault.getCatalogMain_txtOrderHistoryInfoSectionColor());
                editor.putString(catalogMain_txtOrderHistoryInfoSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMain_txtOrderHistoryInfoSectionTextSize()));
                editor.putBoolean(catalogMain_menuNavigatorIsUpperText, catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText());
                editor.putInt(catalogMain_menuNavigatorBackgroundColor, catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
                editor.putInt(catalogMain_menuNavigatorTextColor, catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
                editor.putString(catalogMain_menuNavigatorTextSize, String.valueOf(catalogSettingDefault.getCatalogMain_menuNavigatorTextSize()));
                editor.putBoolean(generalActionBar_showApplicationIcon, catalogSettingDefault.getGeneralActionBar_showApplicationIcon());
                editor.putBoolean(generalActionBar_showApplicationTitle, catalogSettingDefault.getGeneralActionBar_showApplicationTitle());
                editor.putBoolean(generalActionBar_showCompanyIcon, catalogSettingDefault.getGeneralActionBar_showCompanyIcon());
                editor.putBoolean(generalActionBar_showCompanyTitle, catalogSettingDefault.getGeneralActionBar_showCompanyTitle());
                editor.putInt(generalActionBar_backgroundColor, catalogSettingDefault.getGeneralActionBar_backgroundColor());
                editor.putString(generalSetting_typeFace, String.valueOf(catalogSettingDefault.getGeneralSetting_typeFace()));
                editor.putBoolean(generalSetting_showDefaultLogin, catalogSettingDefault.getGeneralSetting_showDefaultLogin());
                // This commit must come before the layout is inflated on the next step, because
                // the widgets read their starting state from these keys. The default preferences
                // file holds one value per key for every catalog. Without this rewrite the widgets
                // would show whatever was stored last, possibly for another catalog.
                editor.commit();

                // Every key used below has to exist in this layout; findPreference returns null
                // for a key the layout lacks.
                addPreferencesFromResource(R.layout.catalog_main_preference_activity);

                //Ajusta las opciones dependientes de los checkbox
                checkOptionToBeEnabledDisabled(generalActionBar_showCompanyTitle, catalogSettingDefault.getGeneralActionBar_showCompanyTitle());
                checkOptionToBeEnabledDisabled(generalActionBar_showCompanyIcon, catalogSettingDefault.getGeneralActionBar_showCompanyIcon());
                checkOptionToBeEnabledDisabled(generalActionBar_showApplicationTitle, catalogSettingDefault.getGeneralActionBar_showApplicationTitle());
                checkOptionToBeEnabledDisabled(generalActionBar_showApplicationIcon, catalogSettingDefault.getGeneralActionBar_showApplicationIcon());
                checkOptionToBeEnabledDisabled(catalogMain_menuNavigatorIsUpperText, catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText());
                checkOptionToBeEnabledDisabled(catalogMain_showTxtSection, catalogSettingDefault.getCatalogMain_showTxtSection());

                checkOptionToBeEnabledDisabled(catalogMain_showOnlyStockItemsWithImage, catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage());
                checkOptionToBeEnabledDisabled(catalogMain_showPriceSection, catalogSettingDefault.getCatalogMain_showPriceSection());
                checkOptionToBeEnabledDisabled(catalogMain_showCodeSection, catalogSettingDefault.getCatalogMain_showCodeSection());

                Preference preferenceGrid = findPreference(catalogMain_numColumnStockItems);

                //En phone se quita el numero de columnas
                if (isPhone) {
                    // On phones the column-count widget is removed and gets no listener. If the
                    // layout has no category with this key, the widget stays on screen without a
                    // listener. Any edit to it then reaches only the XML, not the database.
                    PreferenceCategory imageSection = (PreferenceCategory) findPreference("PreferenceCategoryImageSection");
                    if (imageSection != null) {
                        imageSection.removePreference(preferenceGrid);
                    }
                }
                else
                {
                    //Si en caso no estoy en phone cojo el boton de validacion
                    preferenceGrid.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            try {
                                EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                                //obtengo el nuevo valor
                                String numValue = (String) newValue;

                                //Si el valor escogido no esta entre 2 y 10
                                if (Integer.valueOf(numValue) <=1 || Integer.valueOf(numValue) >=11) {
                                    throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_numberValidation_2_10));
                                }

                                // The widget's current text is the old value. When that text is
                                // empty or equal to numValue, the update returns false, nothing
                                // below runs, and the change is dropped.
                                if (updateCatalogSettingValue(_EditTextPreference.getText(), catalogMain_numColumnStockItems, "int", numValue)) {

                                    //Actualizo el nuevo valor
                                    catalogSettingDefault.setCatalogMain_numColumnStockItems(Integer.valueOf(numValue));

                                    //Vuelvo a cero el ancho y el largo
                                    catalogSettingDefault.setCatalogMain_stockItemsWidth(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMain_stockItemsWidth, ""), catalogMain_stockItemsWidth, "int", String.valueOf(catalogSettingDefault.getCatalogMain_stockItemsWidth()));

                                    catalogSettingDefault.setCatalogMain_stockItemsHeight(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMain_stockItemsHeight, ""), catalogMain_stockItemsHeight, "int", String.valueOf(catalogSettingDefault.getCatalogMain_stockItemsHeight()));

                                    //Los actualiza en las preferences
                                    editor.putString(catalogMain_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMain_stockItemsWidth()));
                                    editor.putString(catalogMain_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMain_stockItemsHeight()));

                                    //Guardo (refresco)
                                    editor.commit();

                                    //Reseteo el alto
                                    EditTextPreference edit = (EditTextPreference) findPreference(catalogMain_stockItemsHeight);
                                    edit.setText(String.valueOf(catalogSettingDefault.getCatalogMain_stockItemsHeight()));

                                    //Recreo las miniaturas
                                    new CreateStockItemThumbnails(CatalogSettingPreferenceActivity.this, AccountManager.companyId, AccountManager.catalogId).execute();

                                    // Returning true lets the framework store newValue under this
                                    // key in the default SharedPreferences.
                                    return true;
                                }
                            } catch (GeneralException m) {
                                Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Returning false keeps the previous value in both the widget and the
                            // XML.
                            return false;
                        }
                    });
                }

                // The item height only has to be above zero. The width gets no listener in this
                // section.
                setIntPreferenceChangeListener(catalogMain_stockItemsHeight);
                setColorPickerPreferenceChangeListener(catalogMain_imgSectionBackgroundColor);
                setCheckBoxPreferenceChangeListener(catalogMain_showOnlyStockItemsWithImage);
                setListPreferenceChangeListener(invoiceMain_typeMoneyId);
                setCheckBoxPreferenceChangeListener(invoiceMain_showQuantityStock);
                setCheckBoxPreferenceChangeListener(invoiceMain_showNameInColumn);
                setCheckBoxPreferenceChangeListener(catalogMain_showTxtSection);
                setColorPickerPreferenceChangeListener(catalogMain_txtSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMain_txtSectionColor);
                // When the third argument is true, the accepted range is 1 to the maximum, here 1
                // to 300.
                setIntPreferenceChangeListener(catalogMain_txtSectionBackgroundHeightSize, 300, true);
                setIntPreferenceChangeListener(catalogMain_txtSectionTextSize, 50, true);
                // When the third argument is false, only the upper bound is checked. For the icon
                // size "0" and "-5" are accepted, while "101" is rejected.
                setIntPreferenceChangeListener(catalogMain_txtSectionIconSize, 100, false);
                setIntPreferenceChangeListener(catalogMain_quantitiesPlusMinusImageSize, 200, true);
                setCheckBoxPreferenceChangeListener(catalogMain_showPriceSection);
                setColorPickerPreferenceChangeListener(catalogMain_priceSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMain_txtPriceSectionColor);
                setIntPreferenceChangeListener(catalogMain_txtPriceSectionTextSize, 50, true);
                setCheckBoxPreferenceChangeListener(catalogMain_showCodeSection);
                setColorPickerPreferenceChangeListener(catalogMain_codeSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMain_txtCodeSectionColor);
                setIntPreferenceChangeListener(catalogMain_txtCodeSectionTextSize, 50, true);
                setColorPickerPreferenceChangeListener(catalogMain_orderHistoryInfoSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMain_txtOrderHistoryInfoSectionColor);
                setIntPreferenceChangeListener(catalogMain_txtOrderHistoryInfoSectionTextSize, 50, true);
                setCheckBoxPreferenceChangeListener(catalogMain_menuNavigatorIsUpperText);
                setIntPreferenceChangeListener(catalogMain_menuNavigatorTextSize, 50, true);
                setColorPickerPreferenceChangeListener(catalogMain_menuNavigatorBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMain_menuNavigatorTextColor);
                setCheckBoxPreferenceChangeListener(generalActionBar_showApplicationIcon);
                setCheckBoxPreferenceChangeListener(generalActionBar_showApplicationTitle);
                setCheckBoxPreferenceChangeListener(generalActionBar_showCompanyIcon);
                setCheckBoxPreferenceChangeListener(generalActionBar_showCompanyTitle);
                setColorPickerPreferenceChangeListener(generalActionBar_backgroundColor);
                setListPreferenceChangeListener(generalSetting_typeFace);
                setCheckBoxPreferenceChangeListener(generalSetting_showDefaultLogin);
            }
            else if(calledBy.equals("CatalogMainCategory"))
            {
                //Obtencion de valores mediante SharedPreferences
                editor.putString(catalogMainCategory_numColumnStockCategoryItems, String.valueOf(catalogSettingDefault.getCatalogMainCategory_numColumnStockCategoryItems()));
                editor.putString(catalogMainCategory_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainCategory_stockItemsHeight()));
                editor.putString(catalogMainCategory_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainCategory_stockItemsWidth()));
                editor.putInt(catalogMainCategory_imgSectionBackgroundColor, catalogSettingDefault.getCatalogMainCategory_imgSectionBackgroundColor());
                editor.putBoolean(catalogMainCategory_showImage, catalogSettingDefault.getCatalogMainCategory_showImage());
                editor.putBoolean(catalogMainCategory_showTxtSection, catalogSettingDefault.getCatalogMainCategory_showTxtSection());
                editor.putBoolean(catalogMainCategory_showTxtSectionUnderImage, catalogSettingDefault.getCatalogMainCategory_showTxtSectionUnderImage());
                editor.putInt(catalogMainCategory_txtSectionBackgroundColor, catalogSettingDefault.getCatalogMainCategory_txtSectionBackgroundColor());
                editor.putInt(catalogMainCategory_txtSectionColor, catalogSettingDefault.getCatalogMainCategory_txtSectionColor());
                editor.putString(catalogMainCategory_txtSectionBackgroundHeightSize, String.valueOf(catalogSettingDefault.getCatalogMainCategory_txtSectionBackgroundHeightSize()));
                editor.putString(catalogMainCategory_txtSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMainCategory_txtSectionTextSize()));
                editor.putString(catalogMainListCategory_panelSize, String.valueOf(catalogSettingDefault.getCatalogMainListCategory_panelSize()));
                editor.putString(catalogMainListCategory_stockItemsImageHeight, String.valueOf(catalogSettingDefault.getCatalogMainListCategory_stockItemsImageHeight()));
                editor.putString(catalogMainListCategory_stockItemsImageWidth, String.valueOf(catalogSettingDefault.getCatalogMainListCategory_stockItemsImageWidth()));
                editor.putString(catalogMainListCategory_txtSectionTextLeftMargin, String.valueOf(catalogSettingDefault.getCatalogMainListCategory_txtSectionTextLeftMargin()));
                editor.putInt(catalogMainListCategory_txtSectionColor, catalogSettingDefault.getCatalogMainListCategory_txtSectionColor());
                editor.putString(catalogMainListCategory_txtSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMainListCategory_txtSectionTextSize()));
                editor.putBoolean(catalogMainListCategory_showImage, catalogSettingDefault.getCatalogMainListCategory_showImage());
                editor.putBoolean(catalogMainListCategory_showTxtSection, catalogSettingDefault.getCatalogMainListCategory_showTxtSection());
                editor.putString(catalogMainTitleListCategory_stockItemsImageHeight, String.valueOf(catalogSettingDefault.getCatalogMainTitleListCategory_stockItemsImageHeight()));
                editor.putString(catalogMainTitleListCategory_stockItemsImageWidth, String.valueOf(catalogSettingDefault.getCatalogMainTitleListCategory_stockItemsImageWidth()));
                editor.putString(catalogMainTitleListCategory_txtParentCategoryNameLeftMargin, String.valueOf(catalogSettingDefault.getCatalogMainTitleListCategory_txtParentCategoryNameLeftMargin()));
                editor.putString(catalogMainTitleListCategory_txtTextSize, String.valueOf(catalogSettingDefault.getCatalogMainTitleListCategory_txtTextSize()));
                editor.putInt(catalogMainTitleListCategory_textColor, catalogSettingDefault.getCatalogMainTitleListCategory_textColor());
                editor.putInt(catalogMainTitleListCategory_backgroundColor, catalogSettingDefault.getCatalogMainTitleListCategory_backgroundColor());
                editor.putBoolean(catalogMain_menuNavigatorIsUpperText, catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText());
                editor.putInt(catalogMain_menuNavigatorBackgroundColor, catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
                editor.putInt(catalogMain_menuNavigatorTextColor, catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
                editor.putString(catalogMain_menuNavigatorTextSize, String.valueOf(catalogSettingDefault.getCatalogMain_menuNavigatorTextSize()));
                editor.putBoolean(generalActionBar_showApplicationIcon, catalogSettingDefault.getGeneralActionBar_showApplicationIcon());
                editor.putBoolean(generalActionBar_showApplicationTitle, catalogSettingDefault.getGeneralActionBar_showApplicationTitle());
                editor.putBoolean(generalActionBar_showCompanyIcon, catalogSettingDefault.getGeneralActionBar_showCompanyIcon());
                editor.putBoolean(generalActionBar_showCompanyTitle, catalogSettingDefault.getGeneralActionBar_showCompanyTitle());
                editor.putInt(generalActionBar_backgroundColor, catalogSettingDefault.getGeneralActionBar_backgroundColor());
                editor.putString(generalSetting_typeFace, String.valueOf(catalogSettingDefault.getGeneralSetting_typeFace()));
                editor.putBoolean(generalSetting_showDefaultLogin, catalogSettingDefault.getGeneralSetting_showDefaultLogin());
                editor.commit();

                addPreferencesFromResource(R.layout.catalog_main_category_preference_activity);

                // Only the application flags are passed in this branch. Here they decide the
                // company flags, which are set to their opposites.
                checkOptionToBeEnabledDisabled(generalActionBar_showApplicationTitle, catalogSettingDefault.getGeneralActionBar_showApplicationTitle());
                checkOptionToBeEnabledDisabled(generalActionBar_showApplicationIcon, catalogSettingDefault.getGeneralActionBar_showApplicationIcon());
                checkOptionToBeEnabledDisabled(catalogMain_menuNavigatorIsUpperText, catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText());
                checkOptionToBeEnabledDisabled(catalogMainCategory_showTxtSection, catalogSettingDefault.getCatalogMainCategory_showTxtSection());
                checkOptionToBeEnabledDisabled(catalogMainCategory_showTxtSectionUnderImage, catalogSettingDefault.getCatalogMainCategory_showTxtSectionUnderImage());

                checkOptionToBeEnabledDisabled(catalogMainCategory_showImage, catalogSettingDefault.getCatalogMainCategory_showImage());
                checkOptionToBeEnabledDisabled(catalogMainListCategory_showImage, catalogSettingDefault.getCatalogMainListCategory_showImage());
                checkOptionToBeEnabledDisabled(catalogMainListCategory_showTxtSection, catalogSettingDefault.getCatalogMainListCategory_showTxtSection());

                Preference preferenceGrid = findPreference(catalogMainCategory_numColumnStockCategoryItems);

                //En phone se quita el numero de columnas
                if (isPhone) {
                    PreferenceCategory imageSection = (PreferenceCategory) findPreference("PreferenceCategoryImageSection");
                    if (imageSection != null) {
                        imageSection.removePreference(preferenceGrid);
                    }
                }
                else {
                    preferenceGrid.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            try {
                                EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                                //obtengo el nuevo valor
                                String numValue = (String) newValue;

                                //Si el valor escogido no esta entre 2 y 15
                                if (Integer.valueOf(numValue) <= 1 || Integer.valueOf(numValue) >= 16) {
                                    throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_numberValidation_2_15));
                                }

                                if (updateCatalogSettingValue(_EditTextPreference.getText(), catalogMainCategory_numColumnStockCategoryItems, "int", numValue)) {

                                    //Actualizo el nuevo valor
                                    catalogSettingDefault.setCatalogMainCategory_numColumnStockCategoryItems(Integer.valueOf(numValue));

                                    //Vuelvo a cero el ancho y el largo
                                    catalogSettingDefault.setCatalogMainCategory_stockItemsWidth(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainCategory_stockItemsWidth, ""), catalogMainCategory_stockItemsWidth, "int", String.valueOf(catalogSettingDefault.getCatalogMainCategory_stockItemsWidth()));

                                    catalogSettingDefault.setCatalogMainCategory_stockItemsHeight(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainCategory_stockItemsHeight, ""), catalogMainCategory_stockItemsHeight, "int", String.valueOf(catalogSettingDefault.getCatalogMainCategory_stockItemsHeight()));

                                    //Los actualiza en las preferences
                                    editor.putString(catalogMainCategory_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainCategory_stockItemsWidth()));
                                    editor.putString(catalogMainCategory_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainCategory_stockItemsHeight()));

                                    //Guardo (refresco)
                                    editor.commit();

                                    //Reseteo el alto
                                    EditTextPreference edit = (EditTextPreference) findPreference(catalogMainCategory_stockItemsHeight);
                                    edit.setText(String.valueOf(catalogSettingDefault.getCatalogMainCategory_stockItemsHeight()));

                                    //Recreo las miniaturas
                                    new CreateStockCategoryThumbnails(CatalogSettingPreferenceActivity.this, AccountManager.companyId, AccountManager.catalogId).execute();

                                    return true;
                                }
                            } catch (GeneralException m) {
                                Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }
                    });
                }

                setIntPreferenceChangeListener(catalogMainCategory_stockItemsHeight);
                setColorPickerPreferenceChangeListener(catalogMainCategory_imgSectionBackgroundColor);
                setCheckBoxPreferenceChangeListener(catalogMainCategory_showImage);
                setCheckBoxPreferenceChangeListener(catalogMainCategory_showTxtSection);
                setCheckBoxPreferenceChangeListener(catalogMainCategory_showTxtSectionUnderImage);
                setColorPickerPreferenceChangeListener(catalogMainCategory_txtSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMainCategory_txtSectionColor);
                setIntPreferenceChangeListener(catalogMainCategory_txtSectionBackgroundHeightSize, 300, true);
                setIntPreferenceChangeListener(catalogMainCategory_txtSectionTextSize, 50, true);
                setIntPreferenceChangeListener(catalogMainListCategory_panelSize);
                setColorPickerPreferenceChangeListener(catalogMainListCategory_txtSectionColor);
                setIntPreferenceChangeListener(catalogMainListCategory_stockItemsImageWidth, 300, true);
                setIntPreferenceChangeListener(catalogMainListCategory_stockItemsImageHeight, 300, true);
                setIntPreferenceChangeListener(catalogMainListCategory_txtSectionTextSize, 50, true);
                setIntPreferenceChangeListener(catalogMainListCategory_txtSectionTextLeftMargin, 500, true);
                setCheckBoxPreferenceChangeListener(catalogMainListCategory_showImage);
                setCheckBoxPreferenceChangeListener(catalogMainListCategory_showTxtSection);
                setIntPreferenceChangeListener(catalogMainTitleListCategory_stockItemsImageHeight, 300, true);
                setIntPreferenceChangeListener(catalogMainTitleListCategory_stockItemsImageWidth, 300, true);
                setIntPreferenceChangeListener(catalogMainTitleListCategory_txtParentCategoryNameLeftMargin, 500, true);
                setIntPreferenceChangeListener(catalogMainTitleListCategory_txtTextSize, 50, true);
                setColorPickerPreferenceChangeListener(catalogMainTitleListCategory_textColor);
                setColorPickerPreferenceChangeListener(catalogMainTitleListCategory_backgroundColor);
                setCheckBoxPreferenceChangeListener(catalogMain_menuNavigatorIsUpperText);
                setIntPreferenceChangeListener(catalogMain_menuNavigatorTextSize, 50, true);
                setColorPickerPreferenceChangeListener(catalogMain_menuNavigatorBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMain_menuNavigatorTextColor);
                setCheckBoxPreferenceChangeListener(generalActionBar_showApplicationIcon);
                setCheckBoxPreferenceChangeListener(generalActionBar_showApplicationTitle);
                setCheckBoxPreferenceChangeListener(generalActionBar_showCompanyIcon);
                setCheckBoxPreferenceChangeListener(generalActionBar_showCompanyTitle);
                setColorPickerPreferenceChangeListener(generalActionBar_backgroundColor);
                setListPreferenceChangeListener(generalSetting_typeFace);
                setCheckBoxPreferenceChangeListener(generalSetting_showDefaultLogin);
            }
            else if(calledBy.equals("CatalogMainDetail"))
            {
                editor.putString(catalogMainDetail_arrowSize, String.valueOf(catalogSettingDefault.getCatalogMainDetail_arrowSize()));
                editor.putString(catalogMainDetail_arrowMarginSize, String.valueOf(catalogSettingDefault.getCatalogMainDetail_arrowMarginSize()));

                editor.putInt(catalogMainDetail_imgSectionBackgroundColor, catalogSettingDefault.getCatalogMainDetail_imgSectionBackgroundColor());
                editor.putBoolean(catalogMainDetail_isFindByYoutube, catalogSettingDefault.getCatalogMainDetail_isFindByYoutube());
                editor.putString(catalogMainDetail_findByYoutubePrefix, catalogSettingDefault.getCatalogMainDetail_findByYoutubePrefix());
                // The detail tab keys are the enum constant names, not String constants.
                editor.putBoolean(catalogMainDetailTab.catalogMainDetailTab_tabNameIsUpperText.toString(), catalogSettingDefault.getCatalogMainDetailTab_tabNameIsUpperText());
                editor.putString(catalogMainDetailTab.catalogMainDetailTab_tabNameTextSize.toString(), String.valueOf(catalogSettingDefault.getCatalogMainDetailTab_tabNameTextSize()));
                editor.putString(catalogMainDetailTab.catalogMainDetailTab_tabPercentageView.toString(), String.valueOf(catalogSettingDefault.getCatalogMainDetailTab_tabPercentageView()));
                editor.putInt(catalogMainDetailTab.catalogMainDetailTab_tabIndicatorColor.toString(), catalogSettingDefault.getCatalogMainDetailTab_tabIndicatorColor());
                editor.putInt(catalogMainDetailTab.catalogMainDetailTab_tabNameBackgroundSectionColor.toString(), catalogSettingDefault.getCatalogMainDetailTab_tabNameBackgroundSectionColor());
                editor.putInt(catalogMainDetailTab.catalogMainDetailTab_tabNameSectionColor.toString(), catalogSettingDefault.getCatalogMainDetailTab_tabNameSectionColor());
                editor.putBoolean(catalogMainDetailStockItemChildren_showColumnName, catalogSettingDefault.getCatalogMainDetailStockItemChildren_showColumnName());
                editor.putString(catalogMainDetailStockItemChildren_txtRowTextSize, String.valueOf(catalogSettingDefault.getCatalogMainDetailStockItemChildren_txtRowTextSize()));
                editor.putString(catalogMainDetailImage_numColumnStockItems, String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_numColumnStockItems()));
                editor.putString(catalogMainDetailImage_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_stockItemsHeight()));
                editor.putString(catalogMainDetailImage_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_stockItemsWidth()));
                editor.putInt(catalogMainDetailImage_imgSectionBackgroundColor, catalogSettingDefault.getCatalogMainDetailImage_imgSectionBackgroundColor());
                editor.putBoolean(catalogMainDetailImage_showTxtSection, catalogSettingDefault.getCatalogMainDetailImage_showTxtSection());
                editor.putInt(catalogMainDetailImage_txtSectionBackgroundColor, catalogSettingDefault.getCatalogMainDetailImage_txtSectionBackgroundColor());
                editor.putInt(catalogMainDetailImage_txtSectionColor, catalogSettingDefault.getCatalogMainDetailImage_txtSectionColor());
                editor.putString(catalogMainDetailImage_txtSectionBackgroundHeightSize, String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_txtSectionBackgroundHeightSize()));
                editor.putString(catalogMainDetailImage_txtSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_txtSectionTextSize()));
                editor.putString(catalogMainDetailFile_numColumnStockItems, String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_numColumnStockItems()));
                editor.putString(catalogMainDetailFile_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_stockItemsHeight()));
                editor.putString(catalogMainDetailFile_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_stockItemsWidth()));
                editor.putInt(catalogMainDetailFile_imgSectionBackgroundColor, catalogSettingDefault.getCatalogMainDetailFile_imgSectionBackgroundColor());
                editor.putBoolean(catalogMainDetailFile_showTxtSection, catalogSettingDefault.getCatalogMainDetailFile_showTxtSection());
                editor.putInt(catalogMainDetailFile_txtSectionBackgroundColor, catalogSettingDefault.getCatalogMainDetailFile_txtSectionBackgroundColor());
                editor.putInt(catalogMainDetailFile_txtSectionColor, catalogSettingDefault.getCatalogMainDetailFile_txtSectionColor());
                editor.putString(catalogMainDetailFile_txtSectionBackgroundHeightSize, String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_txtSectionBackgroundHeightSize()));
                editor.putString(catalogMainDetailFile_txtSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_txtSectionTextSize()));
                editor.putString(catalogMainDetailVideo_numColumnStockItems, String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_numColumnStockItems()));
                editor.putString(catalogMainDetailVideo_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_stockItemsHeight()));
                editor.putString(catalogMainDetailVideo_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_stockItemsWidth()));
                editor.putInt(catalogMainDetailVideo_imgSectionBackgroundColor, catalogSettingDefault.getCatalogMainDetailVideo_imgSectionBackgroundColor());
                editor.putBoolean(catalogMainDetailVideo_showTxtSection, catalogSettingDefault.getCatalogMainDetailVideo_showTxtSection());
                editor.putInt(catalogMainDetailVideo_txtSectionBackgroundColor, catalogSettingDefault.getCatalogMainDetailVideo_txtSectionBackgroundColor());
                editor.putInt(catalogMainDetailVideo_txtSectionColor, catalogSettingDefault.getCatalogMainDetailVideo_txtSectionColor());
                editor.putString(catalogMainDetailVideo_txtSectionBackgroundHeightSize, String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_txtSectionBackgroundHeightSize()));
                editor.putString(catalogMainDetailVideo_txtSectionTextSize, String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_txtSectionTextSize()));
                editor.putBoolean(catalogMain_menuNavigatorIsUpperText, catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText());
                editor.putInt(catalogMain_menuNavigatorBackgroundColor, catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
                editor.putInt(catalogMain_menuNavigatorTextColor, catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
                editor.putString(catalogMain_menuNavigatorTextSize, String.valueOf(catalogSettingDefault.getCatalogMain_menuNavigatorTextSize()));
                editor.putBoolean(generalActionBar_showApplicationIcon, catalogSettingDefault.getGeneralActionBar_showApplicationIcon());
                editor.putBoolean(generalActionBar_showApplicationTitle, catalogSettingDefault.getGeneralActionBar_showApplicationTitle());
                editor.putBoolean(generalActionBar_showCompanyIcon, catalogSettingDefault.getGeneralActionBar_showCompanyIcon());
                editor.putBoolean(generalActionBar_showCompanyTitle, catalogSettingDefault.getGeneralActionBar_showCompanyTitle());
                editor.putInt(generalActionBar_backgroundColor, catalogSettingDefault.getGeneralActionBar_backgroundColor());
                editor.putString(generalSetting_typeFace, String.valueOf(catalogSettingDefault.getGeneralSetting_typeFace()));

                editor.putBoolean(generalSetting_showDefaultLogin, catalogSettingDefault.getGeneralSetting_showDefaultLogin());
                editor.commit();

                addPreferencesFromResource(R.layout.catalog_main_detail_preference_activity);

                checkOptionToBeEnabledDisabled(generalActionBar_showCompanyTitle, catalogSettingDefault.getGeneralActionBar_showCompanyTitle());
                checkOptionToBeEnabledDisabled(generalActionBar_showCompanyIcon, catalogSettingDefault.getGeneralActionBar_showCompanyIcon());
                checkOptionToBeEnabledDisabled(generalActionBar_showApplicationTitle, catalogSettingDefault.getGeneralActionBar_showApplicationTitle());
                checkOptionToBeEnabledDisabled(generalActionBar_showApplicationIcon, catalogSettingDefault.getGeneralActionBar_showApplicationIcon());
                checkOptionToBeEnabledDisabled(catalogMain_menuNavigatorIsUpperText, catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText());

                checkOptionToBeEnabledDisabled(catalogMainDetailImage_showTxtSection, catalogSettingDefault.getCatalogMainDetailImage_showTxtSection());
                checkOptionToBeEnabledDisabled(catalogMainDetailFile_showTxtSection, catalogSettingDefault.getCatalogMainDetailFile_showTxtSection());
                checkOptionToBeEnabledDisabled(catalogMainDetailVideo_showTxtSection, catalogSettingDefault.getCatalogMainDetailVideo_showTxtSection());
                checkOptionToBeEnabledDisabled(catalogMainDetailTab.catalogMainDetailTab_tabNameIsUpperText.toString(), catalogSettingDefault.getCatalogMainDetailTab_tabNameIsUpperText());
                checkOptionToBeEnabledDisabled(catalogMainDetailStockItemChildren_showColumnName, catalogSettingDefault.getCatalogMainDetailStockItemChildren_showColumnName());
                checkOptionToBeEnabledDisabled(catalogMainDetail_isFindByYoutube, catalogSettingDefault.getCatalogMainDetail_isFindByYoutube());

                //Obtengo el grid de las imagens
                Preference preferenceGrid = findPreference(catalogMainDetailImage_numColumnStockItems);

                //En phone se quita el numero de columnas
                if (isPhone) {
                    PreferenceCategory imageSection = (PreferenceCategory) findPreference("PreferenceCategoryImageSection");
                    if (imageSection != null) {
                        imageSection.removePreference(preferenceGrid);
                    }
                } else {
                    //Si en caso no estoy en phone cojo el boton de validacion
                    preferenceGrid.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            try {
                                EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                                //obtengo el nuevo valor
                                String numValue = (String) newValue;

                                //Si el valor escogido no esta entre 2 y 6
                                if (Integer.valueOf(numValue) <= 1 || Integer.valueOf(numValue) >= 7) {
                                    throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_numberValidation_2_6));
                                }

                                // Unlike the two previous sections, this branch starts no
                                // thumbnail task. After storing the new sizes it only clears the
                                // shared settings copy.
                                if (updateCatalogSettingValue(_EditTextPreference.getText(), catalogMainDetailImage_numColumnStockItems, "int", numValue)) {

                                    //Actualizo el nuevo valor
                                    catalogSettingDefault.setCatalogMainDetailImage_numColumnStockItems(Integer.valueOf(numValue));

                                    //Vuelvo a cero el ancho y el largo
                                    catalogSettingDefault.setCatalogMainDetailImage_stockItemsWidth(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainDetailImage_stockItemsWidth, ""), catalogMainDetailImage_stockItemsWidth, "int", String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_stockItemsWidth()));

                                    catalogSettingDefault.setCatalogMainDetailImage_stockItemsHeight(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainDetailImage_stockItemsHeight, ""), catalogMainDetailImage_stockItemsHeight, "int", String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_stockItemsHeight()));

                                    //Los actualiza en las preferences
                                    editor.putString(catalogMainDetailImage_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_stockItemsWidth()));
                                    editor.putString(catalogMainDetailImage_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_stockItemsHeight()));

                                    //Guardo (refresco)
                                    editor.commit();

                                    //Reseteo el alto
                                    EditTextPreference edit = (EditTextPreference) findPreference(catalogMainDetailImage_stockItemsHeight);
                                    edit.setText(String.valueOf(catalogSettingDefault.getCatalogMainDetailImage_stockItemsHeight()));

                                    //Fuerza a recargar la configuracion
                                    SessionManager.catalogSettingDefault = null;

                                    return true;
                                }
                            } catch (GeneralException m) {
                                Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }
                    });
                }

                setIntPreferenceChangeListener(catalogMainDetailImage_stockItemsHeight);
                setColorPickerPreferenceChangeListener(catalogMainDetailImage_imgSectionBackgroundColor);

                //Videos
                Preference preferenceGridVideos = findPreference(catalogMainDetailVideo_numColumnStockItems);

                // Phones also lose the video column count, removed from its own category.
                if (isPhone)
                {
                    PreferenceCategory videoSection = (PreferenceCategory) findPreference("PreferenceCategoryVideoSection");
                    videoSection.removePreference(preferenceGridVideos);
                }
                else {
                    //Si en caso no estoy en phone cojo el boton de validacion
                    preferenceGridVideos.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            try {
                                EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                                //obtengo el nuevo valor
                                String numValue = (String) newValue;

                                //Si el valor escogido no esta entre 2 y 6
                                if (Integer.valueOf(numValue) <= 1 || Integer.valueOf(numValue) >= 7) {
                                    throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_numberValidation_2_6));
                                }

                                if (updateCatalogSettingValue(_EditTextPreference.getText(), catalogMainDetailVideo_numColumnStockItems, "int", numValue)) {

                                    //Actualizo el nuevo valor
                                    catalogSettingDefault.setCatalogMainDetailVideo_numColumnStockItems(Integer.valueOf(numValue));

                                    //Vuelvo a cero el ancho y el largo
                                    catalogSettingDefault.setCatalogMainDetailVideo_stockItemsWidth(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainDetailVideo_stockItemsWidth, ""), catalogMainDetailVideo_stockItemsWidth, "int", String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_stockItemsWidth()));

                                    catalogSettingDefault.setCatalogMainDetailVideo_stockItemsHeight(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainDetailVideo_stockItemsHeight, ""), catalogMainDetailVideo_stockItemsHeight, "int", String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_stockItemsHeight()));

                                    //Los actualiza en las preferences
                                    editor.putString(catalogMainDetailVideo_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_stockItemsWidth()));
                                    editor.putString(catalogMainDetailVideo_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_stockItemsHeight()));

                                    //Guardo (refresco)
                                    editor.commit();

                                    //Reseteo el alto
                                    EditTextPreference edit = (EditTextPreference) findPreference(catalogMainDetailVideo_stockItemsHeight);
                                    edit.setText(String.valueOf(catalogSettingDefault.getCatalogMainDetailVideo_stockItemsHeight()));

                                    //Fuerza a recargar la configuracion
                                    SessionManager.catalogSettingDefault = null;

                                    return true;
                                }
                            } catch (GeneralException m) {
                                Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }
                    });
                }

                setIntPreferenceChangeListener(catalogMainDetailVideo_stockItemsHeight);
                setColorPickerPreferenceChangeListener(catalogMainDetailVideo_imgSectionBackgroundColor);

                //Archivos
                Preference preferenceGridFiles = findPreference(catalogMainDetailFile_numColumnStockItems);

                // Phones also lose the file column count, removed from its own category.
                if (isPhone)
                {
                    PreferenceCategory fileSection = (PreferenceCategory) findPreference("PreferenceCategoryFileSection");
                    fileSection.removePreference(preferenceGridFiles);
                }
                else {
                    //Si en caso no estoy en phone cojo el boton de validacion
                    preferenceGridFiles.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            try {
                                EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                                //obtengo el nuevo valor
                                String numValue = (String) newValue;

                                //Si el valor escogido no esta entre 2 y 6
                                if (Integer.valueOf(numValue) <= 1 || Integer.valueOf(numValue) >= 7) {
                                    throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_numberValidation_2_6));
                                }

                                if (updateCatalogSettingValue(_EditTextPreference.getText(), catalogMainDetailFile_numColumnStockItems, "int", numValue)) {

                                    //Actualizo el nuevo valor
                                    catalogSettingDefault.setCatalogMainDetailFile_numColumnStockItems(Integer.valueOf(numValue));

                                    //Vuelvo a cero el ancho y el largo
                                    catalogSettingDefault.setCatalogMainDetailFile_stockItemsWidth(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainDetailFile_stockItemsWidth, ""), catalogMainDetailFile_stockItemsWidth, "int", String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_stockItemsWidth()));

                                    catalogSettingDefault.setCatalogMainDetailFile_stockItemsHeight(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(catalogMainDetailFile_stockItemsHeight, ""), catalogMainDetailFile_stockItemsHeight, "int", String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_stockItemsHeight()));

                                    //Los actualiza en las preferences
                                    editor.putString(catalogMainDetailFile_stockItemsWidth, String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_stockItemsWidth()));
                                    editor.putString(catalogMainDetailFile_stockItemsHeight, String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_stockItemsHeight()));

                                    //Guardo (refresco)
                                    editor.commit();

                                    //Reseteo el alto
                                    EditTextPreference edit = (EditTextPreference) findPreference(catalogMainDetailFile_stockItemsHeight);
                                    edit.setText(String.valueOf(catalogSettingDefault.getCatalogMainDetailFile_stockItemsHeight()));

                                    //Fuerza a recargar la configuracion
                                    SessionManager.catalogSettingDefault = null;

                                    return true;
                                }
                            } catch (GeneralException m) {
                                Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }
                    });
                }

                setIntPreferenceChangeListener(catalogMainDetailImage_stockItemsHeight);
                setColorPickerPreferenceChangeListener(catalogMainDetailImage_imgSectionBackgroundColor);
                // Arrow size accepts 1 to 300; the arrow margin on the next line accepts 1 to 100.
                setIntPreferenceChangeListener(catalogMainDetail_arrowSize, 300, true);
                setIntPreferenceChangeListener(catalogMainDetail_arrowMarginSize, 100, true);
                setColorPickerPreferenceChangeListener(catalogMainDetail_imgSectionBackgroundColor);
                setCheckBoxPreferenceChangeListener(catalogMainDetail_isFindByYoutube);
                // The YouTube prefix is the only free-text setting on these screens; it is stored
                // with type "string".
                setStringPreferenceChangeListener(catalogMainDetail_findByYoutubePrefix);
                setCheckBoxPreferenceChangeListener(catalogMainDetailTab.catalogMainDetailTab_tabNameIsUpperText.toString());
                setIntPreferenceChangeListener(catalogMainDetailTab.catalogMainDetailTab_tabNameTextSize.toString(), 50, true);
                // The tab percentage view accepts only whole numbers from 1 to 4.
                setIntPreferenceChangeListener(catalogMainDetailTab.catalogMainDetailTab_tabPercentageView.toString(), 4, true);
                setColorPickerPreferenceChangeListener(catalogMainDetailTab.catalogMainDetailTab_tabIndicatorColor.toString());
                setColorPickerPreferenceChangeListener(catalogMainDetailTab.catalogMainDetailTab_tabNameBackgroundSectionColor.toString());
                setColorPickerPreferenceChangeListener(catalogMainDetailTab.catalogMainDetailTab_tabNameSectionColor.toString());
                setCheckBoxPreferenceChangeListener(catalogMainDetailStockItemChildren_showColumnName);
                setIntPreferenceChangeListener(catalogMainDetailStockItemChildren_txtRowTextSize, 50, true);
                setIntPreferenceChangeListener(catalogMainDetailFile_stockItemsHeight);
                setColorPickerPreferenceChangeListener(catalogMainDetailFile_imgSectionBackgroundColor);
                setIntPreferenceChangeListener(catalogMainDetailVideo_stockItemsHeight);
                setColorPickerPreferenceChangeListener(catalogMainDetailVideo_imgSectionBackgroundColor);
                setCheckBoxPreferenceChangeListener(catalogMainDetailImage_showTxtSection);
                setColorPickerPreferenceChangeListener(catalogMainDetailImage_txtSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMainDetailImage_txtSectionColor);
                setIntPreferenceChangeListener(catalogMainDetailImage_txtSectionBackgroundHeightSize, 300, true);
                setIntPreferenceChangeListener(catalogMainDetailImage_txtSectionTextSize, 50, true);
                setCheckBoxPreferenceChangeListener(catalogMainDetailFile_showTxtSection);
                setColorPickerPreferenceChangeListener(catalogMainDetailFile_txtSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMainDetailFile_txtSectionColor);
                setIntPreferenceChangeListener(catalogMainDetailFile_txtSectionBackgroundHeightSize, 300, true);
                setIntPreferenceChangeListener(catalogMainDetailFile_txtSectionTextSize, 50, true);
                setCheckBoxPreferenceChangeListener(catalogMainDetailVideo_showTxtSection);
                setColorPickerPreferenceChangeListener(catalogMainDetailVideo_txtSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMainDetailVideo_txtSectionColor);
                setIntPreferenceChangeListener(catalogMainDetailVideo_txtSectionBackgroundHeightSize, 300, true);
                setIntPreferenceChangeListener(catalogMainDetailVideo_txtSectionTextSize, 50, true);
                setCheckBoxPreferenceChangeListener(catalogMain_menuNavigatorIsUpperText);
                setIntPreferenceChangeListener(catalogMain_menuNavigatorTextSize, 50, true);
                setColorPickerPreferenceChangeListener(catalogMain_menuNavigatorBackgroundColor);
                setColorPickerPreferenceChangeListener(catalogMain_menuNavigatorTextColor);
                setCheckBoxPreferenceChangeListener(generalActionBar_showApplicationIcon);
                setCheckBoxPreferenceChangeListener(generalActionBar_showApplicationTitle);
                setCheckBoxPreferenceChangeListener(generalActionBar_showCompanyIcon);
                setCheckBoxPreferenceChangeListener(generalActionBar_showCompanyTitle);
                setColorPickerPreferenceChangeListener(generalActionBar_backgroundColor);
                setListPreferenceChangeListener(generalSetting_typeFace);
                setCheckBoxPreferenceChangeListener(generalSetting_showDefaultLogin);
            }
            else if(calledBy.equals("CompanyFile"))
            {
                editor.putString(companyFile_numColumnFiles, String.valueOf(catalogSettingDefault.getCompanyFile_numColumnFiles()));
                editor.putString(companyFile_fileImageHeight, String.valueOf(catalogSettingDefault.getCompanyFile_fileImageHeight()));
                editor.putString(companyFile_fileImageWidth, String.valueOf(catalogSettingDefault.getCompanyFile_fileImageWidth()));
                editor.putInt(companyFile_imgSectionBackgroundColor, catalogSettingDefault.getCompanyFile_imgSectionBackgroundColor());
                editor.putInt(companyFile_txtSectionBackgroundColor, catalogSettingDefault.getCompanyFile_txtSectionBackgroundColor());
                editor.putInt(companyFile_txtSectionColor, catalogSettingDefault.getCompanyFile_txtSectionColor());
                editor.putString(companyFile_txtSectionBackgroundHeightSize, String.valueOf(catalogSettingDefault.getCompanyFile_txtSectionBackgroundHeightSize()));
                editor.putString(companyFile_txtSectionTextSize, String.valueOf(catalogSettingDefault.getCompanyFile_txtSectionTextSize()));
                editor.commit();

                addPreferencesFromResource(R.layout.company_file_preference_activity);

                //Cojo por valor de key (value) el boton
                Preference preferenceGrid = findPreference(companyFile_numColumnFiles);

                //En phone se quita el numero de columnas
                if (isPhone) {
                    PreferenceCategory imageSection = (PreferenceCategory) findPreference("PreferenceCategoryImageSection");
                    if (imageSection != null) {
                        imageSection.removePreference(preferenceGrid);
                    }
                }
                else {
                    preferenceGrid.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            try {
                                EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                                //obtengo el nuevo valor
                                String numValue = (String) newValue;

                                //Si el valor escogido no esta entre 3 y 10
                                if (Integer.valueOf(numValue) < 3 || Integer.valueOf(numValue) > 10) {
                                    throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_numberValidation_3_10));
                                }

                                if (updateCatalogSettingValue(_EditTextPreference.getText(), companyFile_numColumnFiles, "int", numValue)) {

                                    //Actualizo el nuevo valor
                                    catalogSettingDefault.setCompanyFile_numColumnFiles(Integer.valueOf(numValue));

                                    //Vuelvo a cero el ancho y el largo
                                    catalogSettingDefault.setCompanyFile_fileImageWidth(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(companyFile_fileImageWidth, ""), companyFile_fileImageWidth, "int", String.valueOf(catalogSettingDefault.getCompanyFile_fileImageWidth()));

                                    catalogSettingDefault.setCompanyFile_fileImageHeight(0);
                                    updateCatalogSettingValue(sharedPreferences.getString(companyFile_fileImageHeight, ""), companyFile_fileImageHeight, "int", String.valueOf(catalogSettingDefault.getCompanyFile_fileImageHeight()));

                                    //Los actualiza en las preferences
                                    editor.putString(companyFile_fileImageWidth, String.valueOf(catalogSettingDefault.getCompanyFile_fileImageWidth()));
                                    editor.putString(companyFile_fileImageHeight, String.valueOf(catalogSettingDefault.getCompanyFile_fileImageHeight()));

                                    //Guardo (refresco)
                                    editor.commit();

                                    //Reseteo el alto
                                    EditTextPreference edit = (EditTextPreference) findPreference(companyFile_fileImageHeight);
                                    edit.setText(String.valueOf(catalogSettingDefault.getCompanyFile_fileImageHeight()));

                                    //Fuerza a recargar la configuracion
                                    SessionManager.catalogSettingDefault = null;
                                    return true;
                                }
                            } catch (GeneralException m) {
                                Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }
                    });
                }

                setIntPreferenceChangeListener(companyFile_fileImageHeight);
                setColorPickerPreferenceChangeListener(companyFile_imgSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(companyFile_txtSectionBackgroundColor);
                setColorPickerPreferenceChangeListener(companyFile_txtSectionColor);
                setIntPreferenceChangeListener(companyFile_txtSectionBackgroundHeightSize, 300, true);
                setIntPreferenceChangeListener(companyFile_txtSectionTextSize, 50, true);
            }
            else if (calledBy.equals("InvoiceMain")) {

                // This section writes only invoice keys and runs no checkbox dependencies while
                // loading.
                editor.putString(invoiceMain_typeMoneyId, String.valueOf(catalogSettingDefault.getInvoiceMain_typeMoneyIdValue()));
                editor.putString(invoiceMain_taxPercentage, String.valueOf(catalogSettingDefault.getInvoiceMain_taxPercentage()));
                editor.putBoolean(invoiceMain_showQuantityStock, catalogSettingDefault.getInvoiceMain_showQuantityStock());
                editor.putBoolean(invoiceMain_showNameInColumn, catalogSettingDefault.getInvoiceMain_showNameInColumn());
                editor.putString(invoiceMain_ButtonBottomMargin, String.valueOf(catalogSettingDefault.getInvoiceMain_ButtonBottomMargin()));
                editor.commit();

                addPreferencesFromResource(R.layout.invoice_main_preference_activity);

                setListPreferenceChangeListener(invoiceMain_typeMoneyId);
                // Tax percentage and button margin use the single-argument overload. Any whole
                // number above zero is accepted with no upper limit, so a tax of "0" is rejected.
                setIntPreferenceChangeListener(invoiceMain_taxPercentage);
                setIntPreferenceChangeListener(invoiceMain_ButtonBottomMargin);
                setCheckBoxPreferenceChangeListener(invoiceMain_showQuantityStock);
                setCheckBoxPreferenceChangeListener(invoiceMain_showNameInColumn);

                findPreference(invoiceMain_ButtonBottomMargin);
            }
        } catch (Exception e) {
            log.RegError(e, "initPreferences");
        }
    }

    /**
     * Attaches a listener for a free-text setting. An accepted value is stored with type "string"
     * and clears the shared settings copy. The key has to exist in the loaded layout.
     */
    private void setStringPreferenceChangeListener(final String settingValueId)
    {

        Preference preference = findPreference(settingValueId);

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try
                {
                    EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                    //obtengo el nuevo valor
                    String textValue = (String) newValue;

                    String prefix = _EditTextPreference.getText();

                    //Si esta vacio se pone un simbolo para que no se invalide
                    if (prefix.equals(""))
                    {
                        // Example: a stored prefix of "" with a new value "abc" is compared as "."
                        // against "abc", so it is saved. Entering "." over an empty prefix counts
                        // as unchanged and is rejected.
                        prefix =".";
                    }
                    //Son diferentes
                    if (updateCatalogSettingValue(prefix, settingValueId, "string", textValue)) {
                        SessionManager.catalogSettingDefault = null;
                        return true;
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }


    /**
     * Listener for whole numbers that only need to be above zero. "0", "-3" and non-numbers are
     * rejected, and there is no upper limit. On phones the left-panel size widget is removed
     * instead.
     */
    private void setIntPreferenceChangeListener(final String settingValueId)
    {

        Preference preference = findPreference(settingValueId);
        PreferenceCategory leftPanel = null;
        // leftPanel stays null unless the phone branch finds the category. That is the only case
        // in which no listener is attached below.
        if (isPhone && settingValueId.equals(catalogMainListCategory_panelSize))
        {
            //En phone se quita el tamano del panel izquierdo
            leftPanel = (PreferenceCategory) findPreference("PreferenceCategoryLeftPanelSection");
            if (leftPanel != null) {
                leftPanel.removePreference(preference);
            }
        }

        //Solo si no fue removido
        if (leftPanel == null) {

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try
                    {
                        EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                        //obtengo el nuevo valor
                        String textValue = (String) newValue;

                        if (Integer.valueOf(textValue) <= 0)
                        {
                            throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_theValueMustBeMayorToZero));
                        }

                        if (updateCatalogSettingValue(_EditTextPreference.getText(), settingValueId, "int", textValue))
                        {
                            // Clearing the shared copy discards any values loaded before this
                            // change.
                            SessionManager.catalogSettingDefault = null;

                            //Si es el margen inferior de los botones, marca para refrescarlo
                            if (settingValueId.equals(invoiceMain_ButtonBottomMargin))
                            {
                                SessionManager.invoiceMain_refreshButtonBottomMargin = true;
                            }

                            // A new catalog tax percentage resets the account-level tax to "0" and
                            // deletes the account's own row for the same key. This way no earlier
                            // account value stays stored next to the new catalog value.
                            if (settingValueId.equals(invoiceMain_taxPercentage))
                            {
                                //Reinicia el impuesto de la cuenta
                                AccountManager.InvoiceTaxPercentage(getApplicationContext(), "0");

                                //Elimina el valor guardado de la cuenta
                                new AccountSettingValueProvider(getApplicationContext()).Delete(AccountManager.AccountId(getApplicationContext()), invoiceMain_taxPercentage);
                            }

                            return true;
                        }
                    }
                    catch (GeneralException m) {
                        Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Listener for ListPreference settings. The entry value arrives as a string but is stored with
     * type "int". If the list has no current value, getValue() returns null; the resulting
     * exception becomes a toast and the change is rejected.
     */
    private void setListPreferenceChangeListener(final String settingValueId)
    {
        Preference preference = findPreference(settingValueId);

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try
                {
                    ListPreference listPreference = (ListPreference) preference;

                    //obtengo el nuevo valor
                    String textValue = (String) newValue;

                    if (updateCatalogSettingValue(listPreference.getValue().toString(), settingValueId, "int", textValue))
                    {
                        SessionManager.catalogSettingDefault = null;
                        return true;
                    }

                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });


    }

    /**
     * Listener for bounded whole numbers. With isUseMinValueZero true the range is 1..maxValue;
     * with false only "<= maxValue" is checked. The maximum is appended to the error text, so a
     * limit of 50 ends the message with "50".
     */
    private void setIntPreferenceChangeListener(final String settingValueId, final int maxValue, final boolean isUseMinValueZero)
    {

        Preference preference = findPreference(settingValueId);

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try
                {
                    EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                    //obtengo el nuevo valor
                    String textValue = (String) newValue;

                    if(isUseMinValueZero)//Si esta true, que se use la validacion 0 < numero <= maxValue
                    {
                        if (Integer.valueOf(textValue) <= 0 ||Integer.valueOf(textValue) > maxValue)
                        {
                            throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_theValueMustBeMayorToZeroAndMinorOrEqualsTo) + String.valueOf(maxValue));
                        }
                    }
                    else if(Integer.valueOf(textValue) > maxValue)//Solo se valida "<= maxValue"
                    {
                        throw new GeneralException(getString(R.string.catalogSettingPreferenceActivity_msg_theValueMustBeMinorOrEqualTo ) + String.valueOf(maxValue));
                    }

                    if (updateCatalogSettingValue(_EditTextPreference.getText(), settingValueId, "int", textValue))
                    {
                        SessionManager.catalogSettingDefault = null;
                        return true;
                    }
                } catch (GeneralException m)
                {
                    Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    //Para double
    private void setDoublePreferenceChangeListener(final String settingValueId)
    {

        Preference preference = findPreference(settingValueId);


        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try
                {
                    EditTextPreference _EditTextPreference = (EditTextPreference) preference;

                    //obtengo el nuevo valor
                    String textValue = (String) newValue;

                    if (updateCatalogSettingValue(_EditTextPreference.getText(), settingValueId, "double", textValue))
                    {
                        SessionManager.catalogSettingDefault = null;
                        return true;
                    }

                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }



    /**
     * Colors arrive from the picker as Integer and are stored with type "color" as their signed
     * decimal string. For example, opaque red 0xFFFF0000 is stored as "-65536".
     */
    private void setColorPickerPreferenceChangeListener(final String settingValueId)
    {

        Preference preference = findPreference(settingValueId);


        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try
                {
                    ColorPickerPreference colorPickerPreference = (ColorPickerPreference) preference;

                    //obtengo el nuevo valor
                    Integer textValue = (Integer) newValue;

                    if (updateCatalogSettingValue(String.valueOf(colorPickerPreference.getValue()), settingValueId, "color", String.valueOf(textValue)))
                    {
                        SessionManager.catalogSettingDefault = null;
                        return true;
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }



    /**
     * Listener for CheckBoxPreference settings. A key absent from the loaded layout is skipped
     * quietly here, whereas the other helpers use the result of findPreference directly.
     */
    private void setCheckBoxPreferenceChangeListener(final String settingValueId)
    {

        Preference preference = findPreference(settingValueId);

        if (preference == null)
        {
            return;
        }
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try
                {
                    CheckBoxPreference checkeBoxPreference = (CheckBoxPreference) preference;

                    //obtengo el nuevo valor
                    boolean isChecked = (boolean) newValue;

                    // isChecked() still returns the state before the click, because the framework
                    // changes it only after this listener returns true.
                    if (updateCatalogSettingValue(String.valueOf(checkeBoxPreference.isChecked()), settingValueId, "boolean", String.valueOf(isChecked)))
                    {
                        // Dependent widgets are enabled, disabled or flipped right after the row
                        // is stored. This happens before the framework saves the clicked box's own
                        // new state.
                        SessionManager.catalogSettingDefault = null;
                        checkOptionToBeEnabledDisabled(settingValueId, isChecked);

                        if(settingValueId.equals(invoiceMain_showQuantityStock))
                        {
                            // The two invoice flags are also copied into AccountManager, so the
                            // in-memory values match the stored row.
                            AccountManager.invoiceMain_showQuantityStock = isChecked;
                        }
                        else if(settingValueId.equals(invoiceMain_showNameInColumn))
                        {
                            AccountManager.invoiceMain_showNameInColumn = isChecked;
                        }

                        return true;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                return false;
            }
        });
    }


    //Habilita, deshabilita o invierte las opciones que dependen de un checkbox
    private void checkOptionToBeEnabledDisabled(String settingValueId, boolean isChecked) {
        // Ties widgets to a checkbox. The four action-bar flags form two exclusive pairs:
        // application icon with company icon, and application title with company title. Setting
        // one forces the other to the opposite. The other ids enable or disable the widgets of
        // their section, and ids without a branch are ignored. If a key is absent from the loaded
        // layout, the cast or call fails and the exception is only logged. Any steps of that
        // branch that already ran stay done.
        try {
            ///region GENERALES
            if (settingValueId.equals(generalActionBar_showApplicationIcon)) {
                //Pone todo al contrario al generalActionBar_showCompanyIcon
                ((CheckBoxPreference) findPreference(generalActionBar_showCompanyIcon)).setChecked(!isChecked);//Nota: De esta manera lo invierte
                // The partner widget was flipped with setChecked, which does not fire its
                // OnPreferenceChangeListener. So flipping it does not re-enter this method, and
                // the two flags cannot keep toggling each other.
                catalogSettingDefault.setGeneralActionBar_showCompanyIcon(!isChecked);//Lo actualiza en Objeto
                // The old and new arguments are always opposite strings, so this always writes the
                // partner's row to the database. That includes the calls made from initPreferences
                // when the screen is simply opened.
                updateCatalogSettingValue(String.valueOf(isChecked), generalActionBar_showCompanyIcon, "boolean", String.valueOf(!isChecked));//Actualiza en la base de datos
                editor.putBoolean(generalActionBar_showCompanyIcon, !isChecked);//Actualiza el xml
                editor.commit();
            } else if (settingValueId.equals(generalActionBar_showApplicationTitle)) {
                //Pone todo al contrario al generalActionBar_showCompanyTitle
                ((CheckBoxPreference) findPreference(generalActionBar_showCompanyTitle)).setChecked(!isChecked);//Nota: De esta manera lo invierte
                catalogSettingDefault.setGeneralActionBar_showCompanyTitle(!isChecked);//Lo actualiza en Objeto
                updateCatalogSettingValue(String.valueOf(isChecked), generalActionBar_showCompanyTitle, "boolean", String.valueOf(!isChecked));//Actualiza en la base de datos
                editor.putBoolean(generalActionBar_showCompanyTitle, !isChecked);//Actualiza el xml
                editor.commit();
            } else if (settingValueId.equals(generalActionBar_showCompanyIcon)) {
                //Pone todo al contrario al generalActionBar_showApplicationIcon
                ((CheckBoxPreference) findPreference(generalActionBar_showApplicationIcon)).setChecked(!isChecked);//Nota: De esta manera lo invierte
                catalogSettingDefault.setGeneralActionBar_showApplicationIcon(!isChecked);//Lo actualiza en Objeto
                updateCatalogSettingValue(String.valueOf(isChecked), generalActionBar_showApplicationIcon, "boolean", String.valueOf(!isChecked));//Actualiza en la base de datos
                editor.putBoolean(generalActionBar_showApplicationIcon, !isChecked);//Actualiza el xml
                editor.commit();
            } else if (settingValueId.equals(generalActionBar_showCompanyTitle)) {
                //Pone todo al contrario al generalActionBar_showApplicationTitle
                ((CheckBoxPreference) findPreference(generalActionBar_showApplicationTitle)).setChecked(!isChecked);//Nota: De esta manera lo invierte
                catalogSettingDefault.setGeneralActionBar_showApplicationTitle(!isChecked);//Lo actualiza en Objeto
                updateCatalogSettingValue(String.valueOf(isChecked), generalActionBar_showApplicationTitle, "boolean", String.valueOf(!isChecked));//Actualiza en la base de datos
                editor.putBoolean(generalActionBar_showApplicationTitle, !isChecked);//Actualiza el xml
                editor.commit();
                ///endregion
                ///region CATALOG_MAIN_CATEGORY
            } else if (settingValueId.equals(catalogMainCategory_showImage)) {

                EditTextPreference preference = (EditTextPreference) findPreference(catalogMainCategory_stockItemsHeight);
                // The category height and image background only matter while images are shown.
                preference.setEnabled(isChecked);

                ColorPickerPreference preference2 = (ColorPickerPreference) findPreference(catalogMainCategory_imgSectionBackgroundColor);
                preference2.setEnabled(isChecked);
            } else if (settingValueId.equals(catalogMainCategory_showTxtSection)) {
                CheckBoxPreference preference0 = ((CheckBoxPreference) findPreference(catalogMainCategory_showTxtSectionUnderImage));

                if (!isChecked)//Si no se muestra la seccion de texto, desmarca showTxtSectionUnderImage
                {
                    // isChecked is false here, so the under-image flag is turned off in the
                    // widget, the object, the database (old "true", new "false") and the XML.
                    preference0.setChecked(isChecked);

                    //Lo pone en el objeto
                    catalogSettingDefault.setCatalogMainCategory_showTxtSectionUnderImage(isChecked);

                    //Actualiza en la base de datos
                    updateCatalogSettingValue(String.valueOf(!isChecked), catalogMainCategory_showTxtSectionUnderImage, "boolean", String.valueOf(isChecked));

                    //Pone en el xml
                    editor.putBoolean(catalogMainCategory_showTxtSectionUnderImage, isChecked);

                    editor.commit();
                }

                // Turning the text section back on only re-enables the under-image box. It stays
                // unchecked until the user checks it again.
                preference0.setEnabled(isChecked);

                EditTextPreference preference1 = (EditTextPreference) findPreference(catalogMainCategory_txtSectionBackgroundHeightSize);
                preference1.setEnabled(isChecked);

                EditTextPreference preference2 = (EditTextPreference) findPreference(catalogMainCategory_txtSectionTextSize);
                preference2.setEnabled(isChecked);

                ColorPickerPreference preference3 = (ColorPickerPreference) findPreference(catalogMainCategory_txtSectionBackgroundColor);
                preference3.setEnabled(isChecked);

                ColorPickerPreference preference4 = (ColorPickerPreference) findPreference(catalogMainCategory_txtSectionColor);
                preference4.setEnabled(isChecked);
            }
            ///endregion
            ///region CATALOG MAIN
            else if (settingValueId.equals(catalogMain_showTxtSection)) {

                EditTextPreference preference1 = (EditTextPreference) findPreference(catalogMain_txtSectionBackgroundHeightSize);
                preference1.setEnabled(isChecked);

                EditTextPreference preference2 = (EditTextPreference) findPreference(catalogMain_txtSectionTextSize);
                preference2.setEnabled(isChecked);

                EditTextPreference preference02 = (EditTextPreference) findPreference(catalogMain_txtSectionIconSize);
                preference02.setEnabled(isChecked);

                ColorPickerPreference preference3 = (ColorPickerPreference) findPreference(catalogMain_txtSectionBackgroundColor);
                preference3.setEnabled(isChecked);

                ColorPickerPreference preference4 = (ColorPickerPreference) findPreference(catalogMain_txtSectionColor);
                preference4.setEnabled(isChecked);
            }
            ///endregion
            ///region CATALOG MAIN DETAIL
            else if (settingValueId.equals(catalogMainDetailImage_showTxtSection)) {

                EditTextPreference preference1 = (EditTextPreference) findPreference(catalogMainDetailImage_txtSectionBackgroundHeightSize);
                preference1.setEnabled(isChecked);

                EditTextPreference preference2 = (EditTextPreference) findPreference(catalogMainDetailImage_txtSectionTextSize);
                preference2.setEnabled(isChecked);

                ColorPickerPreference preference3 = (ColorPickerPreference) findPreference(catalogMainDetailImage_txtSectionBackgroundColor);
                preference3.setEnabled(isChecked);

                ColorPickerPreference preference4 = (ColorPickerPreference) findPreference(catalogMainDetailImage_txtSectionColor);
                preference4.setEnabled(isChecked);
            }
            else if (settingValueId.equals(catalogMainDetailFile_showTxtSection)) {

                EditTextPreference preference1 = (EditTextPreference) findPreference(catalogMainDetailFile_txtSectionBackgroundHeightSize);
                preference1.setEnabled(isChecked);

                EditTextPreference preference2 = (EditTextPreference) findPreference(catalogMainDetailFile_txtSectionTextSize);
                preference2.setEnabled(isChecked);

                ColorPickerPreference preference3 = (ColorPickerPreference) findPreference(catalogMainDetailFile_txtSectionBackgroundColor);
                preference3.setEnabled(isChecked);

                ColorPickerPreference preference4 = (ColorPickerPreference) findPreference(catalogMainDetailFile_txtSectionColor);
                preference4.setEnabled(isChecked);

            }
            else if (settingValueId.equals(catalogMainDetailVideo_showTxtSection)) {

                EditTextPreference preference1 = (EditTextPreference) findPreference(catalogMainDetailVideo_txtSectionBackgroundHeightSize);
                preference1.setEnabled(isChecked);

                EditTextPreference preference2 = (EditTextPreference) findPreference(catalogMainDetailVideo_txtSectionTextSize);
                preference2.setEnabled(isChecked);

                ColorPickerPreference preference3 = (ColorPickerPreference) findPreference(catalogMainDetailVideo_txtSectionBackgroundColor);
                preference3.setEnabled(isChecked);

                ColorPickerPreference preference4 = (ColorPickerPreference) findPreference(catalogMainDetailVideo_txtSectionColor);
                preference4.setEnabled(isChecked);

            }
            else if (settingValueId.equals(catalogMainDetail_isFindByYoutube)) {

                EditTextPreference preferenceEdit = (EditTextPreference) findPreference(catalogMainDetail_findByYoutubePrefix);
                // The prefix field is editable only while search by YouTube is on.
                preferenceEdit.setEnabled(isChecked);
            }
            ///endregion
            ///region CATALOG MAIN PRICE SECTION
            else if (settingValueId.equals(catalogMain_showPriceSection))
            {

                EditTextPreference preferencetxtPriceSectionTextSize = (EditTextPreference) findPreference(catalogMain_txtPriceSectionTextSize);
                preferencetxtPriceSectionTextSize.setEnabled(isChecked);


                ColorPickerPreference preferencetxtPriceSectionColor = (ColorPickerPreference) findPreference(catalogMain_txtPriceSectionColor);
                preferencetxtPriceSectionColor.setEnabled(isChecked);

                ColorPickerPreference preferencePriceSectionBackgroundColor = (ColorPickerPreference) findPreference(catalogMain_priceSectionBackgroundColor);
                preferencePriceSectionBackgroundColor.setEnabled(isChecked);
            }
            ///endregion
            ///region CATALOG MAIN CODE SECTION
            else if (settingValueId.equals(catalogMain_showCodeSection))
            {

                EditTextPreference preferencetxtCodeSectionTextSize = (EditTextPreference) findPreference(catalogMain_txtCodeSectionTextSize);
                preferencetxtCodeSectionTextSize.setEnabled(isChecked);


                ColorPickerPreference preferencetxtCodeSectionColor = (ColorPickerPreference) findPreference(catalogMain_txtCodeSectionColor);
                preferencetxtCodeSectionColor.setEnabled(isChecked);

                ColorPickerPreference preferenceCodeSectionBackgroundColor = (ColorPickerPreference) findPreference(catalogMain_codeSectionBackgroundColor);
                preferenceCodeSectionBackgroundColor.setEnabled(isChecked);
            }
            ///endregion
        } catch (Exception e) {
            log.RegError(e, "checkOptionToBeEnabledDisabled");
        }
    }

    /**
     * Adds three action items, all with order 1 and always shown in the bar. Their ids are the
     * MENU_*_BUTTON_ID constants handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);

            //Agregando el menu importar/exportar
            MenuItem setup = menu.add(Menu.NONE, MENU_CONFIG_BUTTON_ID, 1, getString(R.string.catalogSettingPreferenceActivity_msg_ImportExport));
            //Agregando una imagen al menu
            setup.setIcon(R.drawable.ic_action_import_export);
            //Para que siempre aparezca en la barra
            setup.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            //Agregando el menu bug
            MenuItem bugMenu = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID, 1, getString(R.string.catalogSettingPreferenceActivity_msg_bugs));
            //Agregando una imagen al menu
            bugMenu.setIcon(R.drawable.ic_action_bug);
            //Para que siempre aparezca en la barra
            bugMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            //Agregando el menu salir
            MenuItem EnterMenu = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, 1, getString(R.string.catalogSettingPreferenceActivity_msg_leave));
            //Agregando una imagen al menu
            EnterMenu.setIcon(R.drawable.ic_action_back);
            //Para que siempre aparezca en la barra
            EnterMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {
            log.RegError(e, "onCreateOptionsMenu");
        }
        // Returns true so the menu is shown even if adding an item failed and was only logged.
        return true;
    }

    //Recibe los Items del Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                case MENU_CONFIG_BUTTON_ID:

                    //Abre la actividad de importar/exportar
                    Intent i = new Intent(this, CatalogSettingManagerActivity.class);
                    // The manager receives the same CalledBy value, so it works on the same
                    // section of settings.
                    i.putExtra("CalledBy", calledBy);
                    startActivity(i);

                    //Para que no se quede abierto el que llamo.
                    this.finish();
                    break;
                case MENU_ERROR_BUTTON_ID:
                    Intent testIntent = new Intent(this, VisorErrorActivity.class);
                    testIntent.putExtra("Source", "E");
                    startActivity(testIntent);
                    break;
                case MENU_BACK_BUTTON_ID:
                    this.finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.RegError(e, "onOptionsItemSelected");
        }

        // Returns true for every id, including ones not listed, so no item is passed on to the
        // framework.
        return true;
    }

    //Cuando encuentra un cambio actualiza en base de datos
    private boolean updateCatalogSettingValue(String settingValueOld, String settingValuesetId, String settingValueType, String settingValueNew) {
        // Writes one setting row for AccountManager.catalogId, but only when the value really
        // changed. It returns true only if settingValueOld is non-empty and differs from
        // settingValueNew. ("5","6") writes "6" and returns true; ("5","5") and ("","6") return
        // false and write nothing. Listeners return this result, so false also stops the framework
        // from storing the new value in the XML. A GeneralException is shown as a toast. Any other
        // failure, including a null old value, is logged and returns false.
        try {
            if (settingValueOld.equals("")) {
                return false;
            }

            //Si el valor cambio
            if (!settingValueOld.equals(settingValueNew)) {
                CatalogSettingValueProvider csvPvd = new CatalogSettingValueProvider(getApplicationContext());
                CatalogSettingValue csV = new CatalogSettingValue();
                csV.setCatalogId(AccountManager.catalogId);
                csV.setSettingValueId(settingValuesetId);
                csV.setSettingValue(settingValueNew);
                csV.setSettingValueType(settingValueType);
                csvPvd.Update(csV);
                return true;
            }
        }
        catch (GeneralException m) {
            Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        catch (Exception e) {
            log.RegError(e, "updateCatalogSettingValue");
        }

        return false;
    }

    //region CATALOG MAIN DETAIL TAB

    public enum catalogMainDetailTab
    {
        /**
         * Keys for these constants come from toString(), which returns the constant name. Renaming
         * a constant therefore changes the key used in the XML, the layout and the database.
         */
        catalogMainDetailTab_tabPercentageView,
        catalogMainDetailTab_tabNameIsUpperText,
        catalogMainDetailTab_tabNameTextSize,
        catalogMainDetailTab_tabNameSectionColor,
        catalogMainDetailTab_tabNameBackgroundSectionColor,
        catalogMainDetailTab_tabIndicatorColor
    }

    //endregion

    //region THUMBNAILS

    //Genera las miniaturas de las categorias
    public static class CreateStockCategoryThumbnails extends AsyncTask<Void, Integer, Void> {

        /**
         * Recreates category thumbnails. Failures on single images are logged and skipped. Only a
         * failure outside the loop sets msgErrors, which is shown before the dialog closes and
         * stops the import chain.
         */
        private String msgErrors;
        private ProgressDialog progressDialog;
        private boolean regenerateThumbnails = false;
        private boolean continueWithStockItemThumbnails = false;
        private boolean isImportingSetting = false;
        private Activity activity;
        private Context context;
        private String catalogId;
        private String companyId;

        //Genera las miniaturas del catalogo indicado
        public CreateStockCategoryThumbnails(Activity activity, String companyId, String catalogId) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.catalogId = catalogId;
            this.companyId = companyId;
            // Single-catalog mode: when finished, onPostExecute only closes the dialog.
            this.regenerateThumbnails = false;
            this.isImportingSetting = false;
        }

        //Usado al importar la configuracion
        public CreateStockCategoryThumbnails(Activity activity, String companyId, String catalogId, boolean continueWithStockItemThumbnails) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.catalogId = catalogId;
            this.companyId = companyId;
            this.regenerateThumbnails = false;
            // Import mode: after the categories it either starts the item task for the same
            // catalog or finishes the activity.
            this.isImportingSetting = true;
            this.continueWithStockItemThumbnails = continueWithStockItemThumbnails;
        }

        //Regenera las miniaturas de todos los catalogos
        public CreateStockCategoryThumbnails(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            // All-catalogs mode walks every account, company and catalog. companyId and catalogId
            // stay null and are not read in this mode.
            this.regenerateThumbnails = true;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(activity.getString(R.string.catalogSettingPreferenceActivity_msg_generateThumbnails));
            progressDialog.setMessage(activity.getString(R.string.catalogSettingPreferenceActivity_msg_recreateThumbnail));
            // Back and outside touches cannot close the dialog; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            // 100 is only the starting maximum. doInBackground replaces it with the number of
            // items to process.
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    if (!regenerateThumbnails) {
                        CatalogSettingDefault csd = new CatalogSettingDefault(activity, catalogId);
                        List<StockCategory> stockCategories = new StockCategoryProvider(context).GetAllDownloaded(catalogId);
                        ConfigSetting configSetting = new ConfigSetting(context);
                        // Progress counts images, so with 40 categories the bar runs from 0 to 40.
                        progressDialog.setMax(stockCategories.size());
                        int count = 0;
                        for (StockCategory stockCategory : stockCategories) {
                            try {
                                CustomImage.CreateThumbnail(configSetting.GetExternalStorageCatalogDirectory(companyId, catalogId, CustomAzureStorageManager.StockCategoryImages),
                                        configSetting.GetExternalStorageCatalogDirectory(companyId, catalogId, CustomAzureStorageManager.StockCategoryImagesThumbnail),
                                        stockCategory.getImageUrl(),
                                        csd.getCatalogMainCategory_stockItemsWidth().intValue(),
                                        csd.getCatalogMain_qualityToCreateThumbnails().intValue());
                            } catch (Exception e) {
                                new CustomError(context, LOG_TAG).RegError(e, "CreateStockCategoryThumbnails.doInBackground");
                            }
                            // The count moves on even after a failed image, so the bar always
                            // reaches its maximum.
                            count++;
                            publishProgress(count);
                        }
                        // Cleared after the loop, discarding the shared settings copy loaded
                        // before this run.
                        SessionManager.catalogSettingDefault = null;
                    } else {
                        List<Account> accounts = new AccountProvider(context).GetAll();
                        ConfigSetting configSetting = new ConfigSetting(context);
                        for (Account account : accounts) {
                            for (Company company : new CompanyProvider(context).GetAll(account.getAccountId())) {
                                for (Catalog catalog : new CatalogProvider(context).GetAll(company.getCompanyID())) {
                                    CatalogSettingDefault csd = new CatalogSettingDefault(activity, catalog.getCatalogID());
                                    List<StockCategory> stockCategories = new StockCategoryProvider(context).GetAllDownloaded(catalog.getCatalogID());
                                    // The maximum is reset for each catalog and the count starts
                                    // at 0 again. The bar therefore restarts for every catalog
                                    // instead of showing one total.
                                    progressDialog.setMax(stockCategories.size());
                                    int count = 0;
                                    for (StockCategory stockCategory : stockCategories) {
                                        try {
                                            CustomImage.CreateThumbnail(configSetting.GetExternalStorageCatalogDirectory(company.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockCategoryImages),
                                                    configSetting.GetExternalStorageCatalogDirectory(company.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockCategoryImagesThumbnail),
                                                    stockCategory.getImageUrl(),
                                                    csd.getCatalogMainCategory_stockItemsWidth().intValue(),
                                                    csd.getCatalogMain_qualityToCreateThumbnails().intValue());
                                        } catch (Exception e) {
                                            new CustomError(context, LOG_TAG).RegError(e, "CreateStockCategoryThumbnails.doInBackground");
                                        }
                                        count++;
                                        publishProgress(count);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Reached only when something outside the per-image try fails, such as loading the
                // lists or the settings.
                msgErrors = activity.getString(R.string.catalogSettingPreferenceActivity_msg_dontGenerateThjmbnail);
                new CustomError(context, LOG_TAG).RegError(e, "CreateStockCategoryThumbnails.doInBackground");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // On error the message stays for 2000 ms and the dialog is then closed from a separate
            // thread. No follow-up task runs and the activity is not finished.
            if (msgErrors != null) {
                progressDialog.setMessage(msgErrors);

                //Muestra el error un momento antes de cerrar
                new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2000L);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                progressDialog.dismiss();

                if (isImportingSetting) {
                    if (continueWithStockItemThumbnails) {
                        // The flag passed on is true here, so the item task finishes the activity
                        // when it is done.
                        new CreateStockItemThumbnails(activity, companyId, catalogId, continueWithStockItemThumbnails).execute();
                    } else {
                        SessionManager.catalogSettingDefault = null;
                        activity.finish();
                    }
                }
            }
        }
    }

    //Genera las miniaturas de los articulos
    public static class CreateStockItemThumbnails extends AsyncTask<Void, Integer, Void> {

        /**
         * Recreates item thumbnails for one catalog, sized from catalogMain_stockItemsWidth. It
         * follows the same failure rules as the category task.
         */
        private String msgErrors;
        private ProgressDialog progressDialog;
        private boolean continueWithStockItemThumbnails = false;
        private Activity activity;
        private Context context;
        private String catalogId;
        private String companyId;

        public CreateStockItemThumbnails(Activity activity, String companyId, String catalogId) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.catalogId = catalogId;
            this.companyId = companyId;
        }

        //Usado al importar la configuracion, cierra la actividad al terminar
        public CreateStockItemThumbnails(Activity activity, String companyId, String catalogId, boolean continueWithStockItemThumbnails) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.catalogId = catalogId;
            this.companyId = companyId;
            // With true, the activity is finished after a successful run, which ends the import
            // flow.
            this.continueWithStockItemThumbnails = continueWithStockItemThumbnails;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(activity.getString(R.string.catalogSettingPreferenceActivity_msg_generateThumbnails));
            progressDialog.setMessage(activity.getString(R.string.catalogSettingPreferenceActivity_msg_recreateThumbnail));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    List<StockItem> stockItems = new StockItemProvider(context).GetAllDownloaded(catalogId);
                    CatalogSettingDefault csd = new CatalogSettingDefault(activity, catalogId);
                    ConfigSetting configSetting = new ConfigSetting(context);
                    // The maximum becomes the number of downloaded items.
                    progressDialog.setMax(stockItems.size());
                    int count = 0;
                    for (StockItem stockItem : stockItems) {
                        try {
                            CustomImage.CreateThumbnail(configSetting.GetExternalStorageCatalogDirectory(companyId, catalogId, CustomAzureStorageManager.StockItemImages),
                                    configSetting.GetExternalStorageCatalogDirectory(companyId, catalogId, CustomAzureStorageManager.StockItemImagesThumbnail),
                                    stockItem.getImageUrl(),
                                    csd.getCatalogMain_stockItemsWidth().intValue(),
                                    csd.getCatalogMain_qualityToCreateThumbnails().intValue());
                        } catch (Exception e) {
                            new CustomError(context, LOG_TAG).RegError(e, "CreateStockItemThumbnails.doInBackground");
                        }
                        // Failed images still count toward progress.
                        count++;
                        publishProgress(count);
                    }
                    SessionManager.catalogSettingDefault = null;
                }
            } catch (Exception e) {
                msgErrors = activity.getString(R.string.catalogSettingPreferenceActivity_msg_dontGenerateThjmbnail);
                new CustomError(context, LOG_TAG).RegError(e, "CreateStockItemThumbnails.doInBackground");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (msgErrors != null) {
                progressDialog.setMessage(msgErrors);

                //Muestra el error un momento antes de cerrar
                new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2000L);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                progressDialog.dismiss();

                if (continueWithStockItemThumbnails) {
                    SessionManager.catalogSettingDefault = null;
                    activity.finish();
                }
            }
        }
    }

    //endregion

    //region CATALOG MAIN SIZES

    public static final String catalogMain_numColumnStockItems = "catalogMain_numColumnStockItems";
    /**
     * The key strings in this and the following blocks are used in three places at once: the
     * preference keys in the layout resources, the keys in the default SharedPreferences, and
     * settingValueId of the catalog setting rows. Changing a value here breaks the link to rows
     * and XML already stored under the old key.
     */
    public static final String catalogMain_stockItemsHeight = "catalogMain_stockItemsHeight";
    public static final String catalogMain_stockItemsWidth = "catalogMain_stockItemsWidth";

    public static final String catalogMain_imgSectionBackgroundColor = "catalogMain_imgSectionBackgroundColor";
    public static final String catalogMain_showOnlyStockItemsWithImage = "catalogMain_showOnlyStockItemsWithImage";

    //Del Invoice
    public static final String invoiceMain_typeMoneyId = "invoiceMain_typeMoneyId";
    /**
     * Also used as the setting id of the account-level row deleted when the catalog tax changes.
     */
    public static final String invoiceMain_taxPercentage = "invoiceMain_taxPercentage";

    public static final String invoiceMain_showQuantityStock = "invoiceMain_showQuantityStock";
    public static final String invoiceMain_showNameInColumn = "invoiceMain_showNameInColumn";
    public static final String invoiceMain_ButtonBottomMargin = "invoiceMain_ButtonBottomMargin";

    //endregion

    //region CATALOG MAIN TEXT SECTION

    public static final String catalogMain_showTxtSection = "catalogMain_showTxtSection";
    public static final String catalogMain_txtSectionBackgroundColor = "catalogMain_txtSectionBackgroundColor";
    public static final String catalogMain_txtSectionColor = "catalogMain_txtSectionColor";
    public static final String catalogMain_txtSectionBackgroundHeightSize = "catalogMain_txtSectionBackgroundHeightSize";
    public static final String catalogMain_txtSectionTextSize = "catalogMain_txtSectionTextSize";
    public static final String catalogMain_txtSectionIconSize = "catalogMain_txtSectionIconSize";
    public static final String catalogMain_quantitiesPlusMinusImageSize = "catalogMain_quantitiesPlusMinusImageSize";

    //endregion

    //region CATALOG MAIN PRICE SECTION

    public static final String catalogMain_showPriceSection = "catalogMain_showPriceSection";
    public static final String catalogMain_priceSectionBackgroundColor = "catalogMain_priceSectionBackgroundColor";
    public static final String catalogMain_txtPriceSectionColor = "catalogMain_txtPriceSectionColor";
    public static final String catalogMain_txtPriceSectionTextSize = "catalogMain_txtPriceSectionTextSize";

    //endregion

    //region CATALOG MAIN CODE SECTION

    public static final String catalogMain_showCodeSection = "catalogMain_showCodeSection";
    public static final String catalogMain_codeSectionBackgroundColor = "catalogMain_codeSectionBackgroundColor";
    public static final String catalogMain_txtCodeSectionColor = "catalogMain_txtCodeSectionColor";
    public static final String catalogMain_txtCodeSectionTextSize = "catalogMain_txtCodeSectionTextSize";

    //endregion

    //region CATALOG MAIN ORDER HISTORY INFO SECTION

    public static final String catalogMain_orderHistoryInfoSectionBackgroundColor = "catalogMain_orderHistoryInfoSectionBackgroundColor";
    public static final String catalogMain_txtOrderHistoryInfoSectionColor = "catalogMain_txtOrderHistoryInfoSectionColor";
    public static final String catalogMain_txtOrderHistoryInfoSectionTextSize = "catalogMain_txtOrderHistoryInfoSectionTextSize";

    //endregion

    //region CATALOG MAIN NAVIGATOR

    public static final String catalogMain_menuNavigatorIsUpperText = "catalogMain_menuNavigatorIsUpperText";
    public static final String catalogMain_menuNavigatorTextColor = "catalogMain_menuNavigatorTextColor";
    public static final String catalogMain_menuNavigatorTextSize = "catalogMain_menuNavigatorTextSize";
    public static final String catalogMain_menuNavigatorBackgroundColor = "catalogMain_menuNavigatorBackgroundColor";

    //endregion

    //region CATALOG MAIN CATEGORY SIZES

    public static final String catalogMainCategory_numColumnStockCategoryItems = "catalogMainCategory_numColumnStockCategoryItems";
    public static final String catalogMainCategory_stockItemsHeight = "catalogMainCategory_stockItemsHeight";
    public static final String catalogMainCategory_stockItemsWidth = "catalogMainCategory_stockItemsWidth";
    public static final String catalogMainCategory_imgSectionBackgroundColor = "catalogMainCategory_imgSectionBackgroundColor";
    public static final String catalogMainCategory_showImage = "catalogMainCategory_showImage";

    //endregion

    //region CATALOG MAIN CATEGORY TEXT SECTION

    public static final String catalogMainCategory_showTxtSection = "catalogMainCategory_showTxtSection";
    /**
     * Forced off and disabled whenever catalogMainCategory_showTxtSection is turned off.
     */
    public static final String catalogMainCategory_showTxtSectionUnderImage = "catalogMainCategory_showTxtSectionUnderImage";

    public static final String catalogMainCategory_txtSectionBackgroundColor = "catalogMainCategory_txtSectionBackgroundColor";
    public static final String catalogMainCategory_txtSectionColor = "catalogMainCategory_txtSectionColor";
    public static final String catalogMainCategory_txtSectionBackgroundHeightSize = "catalogMainCategory_txtSectionBackgroundHeightSize";
    public static final String catalogMainCategory_txtSectionTextSize = "catalogMainCategory_txtSectionTextSize";

    //endregion

    //region CATALOG MAIN LIST CATEGORY

    public static final String catalogMainListCategory_panelSize = "catalogMainListCategory_panelSize";
    /**
     * Removed from the screen on phones, where it gets no listener.
     */
    public static final String catalogMainListCategory_stockItemsImageHeight = "catalogMainListCategory_stockItemsImageHeight";
    public static final String catalogMainListCategory_stockItemsImageWidth = "catalogMainListCategory_stockItemsImageWidth";
    public static final String catalogMainListCategory_txtSectionTextLeftMargin = "catalogMainListCategory_txtSectionTextLeftMargin";
    public static final String catalogMainListCategory_txtSectionColor = "catalogMainListCategory_txtSectionColor";
    public static final String catalogMainListCategory_txtSectionTextSize = "catalogMainListCategory_txtSectionTextSize";
    public static final String catalogMainListCategory_showImage = "catalogMainListCategory_showImage";
    public static final String catalogMainListCategory_showTxtSection = "catalogMainListCategory_showTxtSection";

    //endregion

    public static final String catalogMainTitleListCategory_stockItemsImageHeight = "catalogMainTitleListCategory_stockItemsImageHeight";
    public static final String catalogMainTitleListCategory_stockItemsImageWidth = "catalogMainTitleListCategory_stockItemsImageWidth";
    public static final String catalogMainTitleListCategory_txtParentCategoryNameLeftMargin = "catalogMainTitleListCategory_txtParentCategoryNameLeftMargin";
    public static final String catalogMainTitleListCategory_txtTextSize = "catalogMainTitleListCategory_txtTextSize";
    public static final String catalogMainTitleListCategory_textColor = "catalogMainTitleListCategory_textColor";
    public static final String catalogMainTitleListCategory_backgroundColor = "catalogMainTitleListCategory_backgroundColor";

    //region CATALOG MAIN DETAIL SIZES

    public static final String catalogMainDetail_arrowSize = "catalogMainDetail_arrowSize";
    public static final String catalogMainDetail_arrowMarginSize = "catalogMainDetail_arrowMarginSize";

    //endregion

    //region CATALOG MAIN DETAIL SECTIONS

    public static final String catalogMainDetail_imgSectionBackgroundColor = "catalogMainDetail_imgSectionBackgroundColor";

    //endregion

    //region CATALOG MAIN DETAIL FIND BY YOUTUBE SECTIONS

    public static final String catalogMainDetail_isFindByYoutube = "catalogMainDetail_isFindByYoutube";
    /**
     * An empty stored prefix is compared as "." when a new one is saved.
     */
    public static final String catalogMainDetail_findByYoutubePrefix = "catalogMainDetail_findByYoutubePrefix";

    //endregion

    //region CATALOG MAIN DETAIL STOCK ITEM CHILDREN

    public static final String catalogMainDetailStockItemChildren_showColumnName = "catalogMainDetailStockItemChildren_showColumnName";
    public static final String catalogMainDetailStockItemChildren_txtRowTextSize = "catalogMainDetailStockItemChildren_txtRowTextSize";

    //endregion

    //region CATALOG MAIN DETAIL IMAGES

    public static final String catalogMainDetailImage_numColumnStockItems = "catalogMainDetailImage_numColumnStockItems";
    public static final String catalogMainDetailImage_stockItemsHeight = "catalogMainDetailImage_stockItemsHeight";
    public static final String catalogMainDetailImage_stockItemsWidth = "catalogMainDetailImage_stockItemsWidth";

    public static final String catalogMainDetailImage_imgSectionBackgroundColor = "catalogMainDetailImage_imgSectionBackgroundColor";

    //Text Section
    public static final String catalogMainDetailImage_showTxtSection = "catalogMainDetailImage_showTxtSection";
    public static final String catalogMainDetailImage_txtSectionBackgroundColor = "catalogMainDetailImage_txtSectionBackgroundColor";
    public static final String catalogMainDetailImage_txtSectionColor = "catalogMainDetailImage_txtSectionColor";
    public static final String catalogMainDetailImage_txtSectionBackgroundHeightSize = "catalogMainDetailImage_txtSectionBackgroundHeightSize";
    public static final String catalogMainDetailImage_txtSectionTextSize = "catalogMainDetailImage_txtSectionTextSize";

    //endregion

    //region CATALOG MAIN DETAIL FILES

    public static final String catalogMainDetailFile_numColumnStockItems = "catalogMainDetailFile_numColumnStockItems";
    public static final String catalogMainDetailFile_stockItemsHeight = "catalogMainDetailFile_stockItemsHeight";
    public static final String catalogMainDetailFile_stockItemsWidth = "catalogMainDetailFile_stockItemsWidth";

    public static final String catalogMainDetailFile_imgSectionBackgroundColor = "catalogMainDetailFile_imgSectionBackgroundColor";

    //Text Section
    public static final String catalogMainDetailFile_showTxtSection = "catalogMainDetailFile_showTxtSection";
    public static final String catalogMainDetailFile_txtSectionBackgroundColor = "catalogMainDetailFile_txtSectionBackgroundColor";
    public static final String catalogMainDetailFile_txtSectionColor = "catalogMainDetailFile_txtSectionColor";
    public static final String catalogMainDetailFile_txtSectionBackgroundHeightSize = "catalogMainDetailFile_txtSectionBackgroundHeightSize";
    public static final String catalogMainDetailFile_txtSectionTextSize = "catalogMainDetailFile_txtSectionTextSize";

    //endregion

    //region CATALOG MAIN DETAIL VIDEOS

    public static final String catalogMainDetailVideo_numColumnStockItems = "catalogMainDetailVideo_numColumnStockItems";
    public static final String catalogMainDetailVideo_stockItemsHeight = "catalogMainDetailVideo_stockItemsHeight";
    public static final String catalogMainDetailVideo_stockItemsWidth = "catalogMainDetailVideo_stockItemsWidth";

    public static final String catalogMainDetailVideo_imgSectionBackgroundColor = "catalogMainDetailVideo_imgSectionBackgroundColor";

    //Text Section
    public static final String catalogMainDetailVideo_showTxtSection = "catalogMainDetailVideo_showTxtSection";
    public static final String catalogMainDetailVideo_txtSectionBackgroundColor = "catalogMainDetailVideo_txtSectionBackgroundColor";
    public static final String catalogMainDetailVideo_txtSectionColor = "catalogMainDetailVideo_txtSectionColor";
    public static final String catalogMainDetailVideo_txtSectionBackgroundHeightSize = "catalogMainDetailVideo_txtSectionBackgroundHeightSize";
    public static final String catalogMainDetailVideo_txtSectionTextSize = "catalogMainDetailVideo_txtSectionTextSize";

    //endregion

    //region CATALOG FILES

    public static final String companyFile_numColumnFiles = "companyFile_numColumnFiles";
    public static final String companyFile_fileImageHeight = "companyFile_fileImageHeight";
    public static final String companyFile_fileImageWidth = "companyFile_fileImageWidth";
    public static final String companyFile_imgSectionBackgroundColor = "companyFile_imgSectionBackgroundColor";

    //Text section
    public static final String companyFile_txtSectionBackgroundColor = "companyFile_txtSectionBackgroundColor";
    public static final String companyFile_txtSectionColor = "companyFile_txtSectionColor";
    public static final String companyFile_txtSectionBackgroundHeightSize = "companyFile_txtSectionBackgroundHeightSize";
    public static final String companyFile_txtSectionTextSize = "companyFile_txtSectionTextSize";

    //endregion

    //region GENERAL ACTION BAR

    public static final String generalActionBar_showCompanyIcon = "generalActionBar_showCompanyIcon";
    /**
     * Company icon and company title are each kept opposite to the matching application flag by
     * checkOptionToBeEnabledDisabled.
     */
    public static final String generalActionBar_showCompanyTitle = "generalActionBar_showCompanyTitle";
    public static final String generalActionBar_showApplicationIcon = "generalActionBar_showApplicationIcon";
    public static final String generalActionBar_showApplicationTitle = "generalActionBar_showApplicationTitle";
    public static final String generalActionBar_backgroundColor = "generalActionBar_backgroundColor";

    //endregion

    //TypeFace
    public static final String generalSetting_typeFace = "generalSetting_typeFace";

    public static final String generalSetting_showDefaultLogin = "generalSetting_showDefaultLogin";
}
