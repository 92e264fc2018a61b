/*
 * Builds the default login screen by loading the default account, its first company, first catalog
 * and first license from the local database into static fields of AccountManager. Those fields
 * then drive the title text, the company and catalog names, and the two logos, which are read from
 * files in external storage or fall back to bundled drawables. Login behaviour, menu selections
 * and activity results are handed to static methods of LoginActivity. Each time the screen resumes
 * with a network available, it starts a license check through APILicenseProvider. The company
 * lookup needs accountId to be set first, and the catalog lookup needs companyId.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.License;
import rallalin.com.amyx_android_falcon_sale.webproviders.APILicenseProvider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class LoginDefaultActivity extends AppCompatActivity
{
    /**
     * Passed to CustomError so logged errors are tagged with this activity.
     */
    private static final String LOG_TAG = "LoginDefaultActivity";
    /**
     * Created in onCreate and used later by the menu handlers, which Android calls only after
     * onCreate.
     */
    private CustomError log;

    /******************************************************************************************/
    //Ancestor base context
    /******************************************************************************************/
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Hands the incoming context to CustomLocaleHelper.onAttach with the language code "es"
        // and attaches the result, so this activity's resources resolve through that context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase,"es"));
    }

    /******************************************************************************************/
    //Cambiar la orientacion a Vertical las pantallas si es telefono
    /******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

            // Phones are locked to portrait and get the phone layout, while other devices keep
            // free rotation with the standard layout; both layouts must contain every view id used
            // below.
            if(SessionManager.isPhone(getApplicationContext()))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.login_default_activity_phone);
            }
            else
            {
                setContentView(R.layout.login_default_activity);
            }

            SessionManager.setActivityTitle(this,this.getSupportActionBar());

            //Log con la base de datos
            log = new CustomError(getApplicationContext(),LOG_TAG);
    // Any exception during setup is logged as "onCreate"; a failure part way leaves the later
    // views unfilled and LoginActivity.initialize not called.
    try
    {
        //Seleccionar catalog y company por default
        CatalogProvider catalogProvider = null;
        // Stay null when no company or catalog is found, and the logo blocks below then show the
        // default drawable.
        CompanyProvider companyProvider = null;
        Catalog catalog = null;
        Company company = null;

        //Se llena los datos de la cuenta default
        try
        {
            //Cargar las variable de sesion de la aplicacion y datos del dispo para otras funciones.
            AccountProvider accountProvider = new AccountProvider(getApplicationContext());
            // A GeneralException from any lookup in this block is logged and skips the lookups
            // after it, so AccountManager keeps whatever values it already held for those fields.
            Account accountDefault = accountProvider.GetDefault();
            AccountManager.accountId = accountDefault.getAccountId();
            AccountManager.passwordAccount = accountDefault.getPassword();
            // Both calls get the application context, and their return values are not kept here.
            AccountManager.SDCardDefaultPath(getApplicationContext());
            AccountManager.IsSDCardActivated(getApplicationContext());

            //Se llena los datos de la compania default
            companyProvider = new CompanyProvider(getApplicationContext());
            // Only the first element of the returned list is used as the current company; with an
            // empty list the company fields are left as they were and company stays null.
            List<Company> companyList = companyProvider.GetAllOrderByDefault(AccountManager.accountId);

            if(companyList.size() > 0)
            {
                AccountManager.companyId = companyList.get(0).getCompanyID();
                AccountManager.companyName = companyList.get(0).getName();
                AccountManager.companyLogo = companyList.get(0).getLogo();
                company = companyList.get(0);

                //Se llena los datos del catalogo por default
                catalogProvider = new CatalogProvider(getApplicationContext());
                // Keyed by the companyId set just above, so this lookup must come after it.
                List<Catalog> catalogList = catalogProvider.GetAllOrderByDefault(AccountManager.companyId);

                if(catalogList.size() > 0)
                {
                    AccountManager.catalogId = catalogList.get(0).getCatalogID();
                    AccountManager.catalogName = catalogList.get(0).getName();
                    AccountManager.catalogImage = catalogList.get(0).getImage();
                    AccountManager.catalogMoneyTypeId = catalogList.get(0).getMoneyTypeId();
                    catalog = catalogList.get(0);
                }
            }

            // A GeneralException from the license lookup is ignored, so a missing license only
            // changes which title is shown.
            try
            {
                LicenseProvider licenseProvider = new LicenseProvider(getApplicationContext());
                List<License> licenseList;
                licenseList = licenseProvider.GetAllOrderByDefault(AccountManager.accountId);

                if(licenseList.size() > 0)
                {
                    // With an empty list, AccountManager.license keeps any earlier value, and the
                    // title choice below reads that value.
                    AccountManager.license = licenseList.get(0);
                }
            }
            catch (GeneralException ex){}
        }
        catch (GeneralException ex){log.RegError(ex, "onCreate");}

        /************************************************************************************************/
        //Se llena los datos de la cuenta
        /************************************************************************************************/
        CustomFindByView customFind = new CustomFindByView(this);

        /************************************************************************************************/
        //Muestra el titulo segun la aplicacion de la licencia
        /************************************************************************************************/
        EnumAndConst enumAndConst = new EnumAndConst();
        // There are three possible titles. A license whose application id equals
        // falconSaleApplication shows the invoices text, any other license shows the catalog text,
        // and no license shows the undefined text.
        if(AccountManager.license != null)
        {
            if(AccountManager.license.getApplicationId().equals(enumAndConst.falconSaleApplication))
            {
                customFind.getTextView_labelBoldLargeTitle(R.id.loginActivity_lbTitle).setText(getString(R.string.loginDefaultActivity_msg_invoices));
            }
            else
            {
                //Se toma el nombre del title del catalogo
                customFind.getTextView_labelBoldLargeTitle(R.id.loginActivity_lbTitle).setText(getString(R.string.loginDefaultActivity_msg_catalog));
            }
        }
        else
        {
            //Se toma el nombre del titulo generico.
            customFind.getTextView_labelBoldLargeTitle(R.id.loginActivity_lbTitle).setText(getString(R.string.loginDefaultActivity_msg_undefine));
        }
        //Se toma el nombre de la compania
        customFind.getTextView_labelMediumTitle(R.id.loginActivity_lbCompanyTitle).setText(AccountManager.companyName);

        /************************************************************************************************/
        //Se llena los datos del logo de la compania
        /************************************************************************************************/
        if(company != null)
        {
            // A local logo is loaded by Picasso from the company image directory plus the file
            // name in companyLogo. Skipping the memory cache makes Picasso read the file again
            // from disk even when the name has not changed, and a transparent placeholder is shown
            // until the image loads.
            if(company.is__isLocalLogo())
            {
                ConfigSetting config = new ConfigSetting(getApplicationContext());
                // The directory string and the file name are joined directly, so the directory
                // must end with a path separator for the result to name a file inside it.
                String imagePath = config.GetExternalStorageCompanyDirectory(AccountManager.companyId,CustomAzureStorageManager.CompanyImages) + AccountManager.companyLogo;

                Picasso.with(getApplicationContext())
                        .load(new File(imagePath))
                        .skipMemoryCache()
                        .placeholder(R.drawable.transparent_image)
                        .into(customFind.getImageView (R.id.loginActivity_imgCompany));
            }
            else
            {
                // A company without a local logo shares the default_company drawable with the case
                // where no company was found.
                customFind.getImageView(R.id.loginActivity_imgCompany).setImageResource(R.drawable.default_company);
            }
        }
        else
        {
            customFind.getImageView(R.id.loginActivity_imgCompany).setImageResource(R.drawable.default_company);
        }

        /************************************************************************************************/
        //Se llena los datos del logo del catalogo
        /************************************************************************************************/
        if(catalog != null)
        {
            // Works like the company logo, but uses the catalog directory, which is keyed by both
            // companyId and catalogId. A non-local image or a missing catalog also falls back to
            // default_company.
            if(catalog.is__isLocalImage())
            {
                ConfigSetting config = new ConfigSetting(getApplicationContext());
                String catalogPath = config.GetExternalStorageCatalogDirectory(AccountManager.companyId,AccountManager.catalogId,CustomAzureStorageManager.CatalogImages) + AccountManager.catalogImage;

                Picasso.with(getApplicationContext())
                        .load(new File(catalogPath))
                        .skipMemoryCache()
                        .placeholder(R.drawable.transparent_image)
                        .into(customFind.getImageView (R.id.loginActivity_imgCatalog));

            }
            else
            {
                customFind.getImageView(R.id.loginActivity_imgCatalog).setImageResource(R.drawable.default_company);
            }
        }
        else
        {
            customFind.getImageView(R.id.loginActivity_imgCatalog).setImageResource(R.drawable.default_company);
        }

        // Reads the static catalogName, so if no catalog was found it shows the value left from an
        // earlier load.
        customFind.getTextView_labelMediumTitle(R.id.loginActivity_lbCatalogTitle).setText(AccountManager.catalogName);
        // The return values of these calls are discarded, so only their side effects on these
        // views matter.
        customFind.getTextView_labelBoldMediumTitle(R.id.loginActivity_TitleAccount);
        customFind.getTextView_labelBoldLargeTitle(R.id.loginActivity_lbTitle);
        customFind.getTextView_labelInfoMedium(R.id.loginActivity_lblUsername);
        customFind.getTextView_textInfoLarge(R.id.loginActivity_txtUsername);
        customFind.getTextView_labelInfoMedium(R.id.loginActivity_lblPassword);
        customFind.getTextView_textInfoLarge(R.id.loginActivity_txtPassword);
        customFind.getTextView_custom(R.id.loginActivity_Version);
        customFind.getTextView_custom(R.id.loginActivity_Author);

        // Called last so that the shared login logic runs after AccountManager is filled and the
        // views are set up.
        LoginActivity.initialize(this, this, log);
    }
    catch (Exception ex){log.RegError(ex, "onCreate");}
    }

    /******************************************************************************************/
    //Revisa el Result de la actividad
    /******************************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Forwards every result to the shared handler without calling the superclass method.
        LoginActivity.CheckOnActivityResult(this, requestCode, resultCode, intent);
    }

    /******************************************************************************************/
    //Verifica si la licencia esta activa en la nube.
    /******************************************************************************************/
    @Override
    public void onResume()
    {
        super.onResume();
        CustomNetwork customNetwork = new CustomNetwork();
        // The license check runs only when a network is available; offline, nothing is checked
        // here.
        if(customNetwork.isNetworkAvailable(getApplicationContext()))
        {
            try
            {
                //Obtiene el UUID del dispositivo
                CustomTelephonyManager telephonyManager = new CustomTelephonyManager();
                // The device UUID from CustomTelephonyManager is passed, together with the
                // activity and true, to the license check; any exception is swallowed so the
                // screen stays usable.
                String UUID = telephonyManager.GetUUID(this);
                (new APILicenseProvider.IsLicenseActive(this, UUID, true)).execute();
            }
            catch (Exception ex){}
        }
    }

    /******************************************************************************************/
    //Ciclos del menu
    /******************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        try
        {
            // The ids are 3 for configuration, 1 for synchronize and 2 for change account, and
            // they are what LoginActivity.optionsItemSelected receives through the item. All three
            // items use order 1.
            int id = 3;
            MenuItem item = menu.add(Menu.NONE, id, 1, getString(R.string.loginActivity_msg_config));
            item.setIcon(R.drawable.ic_action_settings);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            id = 1;
            item = menu.add(Menu.NONE, id, 1, getString(R.string.loginDefaultActivity_msg_syncronize));
            item.setIcon(R.drawable.ic_action_refresh);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            id = 2;
            item = menu.add(Menu.NONE, id, 1, getString(R.string.loginDefaultActivity_msg_changeAccount));
            item.setIcon(R.drawable.ic_action_cloub_check);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        catch (Exception ex){log.RegError(ex, "onCreateOptionsMenu");}

        // Returning true lets the menu be displayed.
        return true;
    }

    /******************************************************************************************/
    //Eventos del Options
    /******************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // All item handling is delegated, and any exception it throws is logged rather than
            // propagated.
            LoginActivity.optionsItemSelected(this, this,item, log);//Carga los opciones comunes en todos los login
        }
        catch (Exception ex)
        {
            log.RegError(ex, "onOptionsItemSelected");
        }

        // True is returned for every item, including unknown ones, so the superclass is never
        // asked to handle them.
        return true;
    }
}
