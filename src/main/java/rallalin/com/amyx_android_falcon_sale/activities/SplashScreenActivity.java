/*
 * Shows the splash screen and decides which login screen opens next. If the catalog settings allow
 * a splash, it colours the background, optionally shows a logo, and starts a thread. The thread
 * waits the configured number of seconds, then loads the default account, its first company,
 * catalog and license into AccountManager, and creates the session catalog settings if none exist.
 * A complete chain leads to LoginDefaultActivity or LoginActivity, depending on a catalog setting.
 * Any gap leads to AccountLoginActivity. With the splash disabled, it goes straight to
 * LoginActivity, and in every path the splash activity finishes itself.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.License;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {

    public static String LOG_TAG = "SplashScreenActivity";
    public CustomError log;



    //region Methods

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase,"es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (SessionManager.isPhone(getApplicationContext()))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.splash_screen_phone);
            }else{
                setContentView(R.layout.splash_screen);
            }

            log = new CustomError(getApplicationContext(), LOG_TAG);
            getSupportActionBar().hide();

            if(SessionManager.syncActivity != null) {
                // Clears any reference the session still holds to a sync activity.
                SessionManager.syncActivity = null;
            }

            // Built from AccountManager.catalogId as it stands before the thread below updates it.
            // It is used only for the splash options.
            final CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(this, AccountManager.catalogId);

            if (catalogSettingDefault.StartApplicationShowSplash()){
                Thread loginActivity = new Thread() {

                    public void run() {
                        try {
                            // The duration setting is in seconds. For example, a value of 3 sleeps
                            // 3 × 1000 = 3000 ms before navigating.
                            sleep(catalogSettingDefault.StartApplicationSplashDuration().intValue() * 1000);
                            // AccountLoginActivity is the default target. It is replaced only when
                            // the account id is non-null and at least one company, one catalog and
                            // one license are found, in that order. With no license, for example,
                            // the account-login screen opens.
                            Intent nextActivity = new Intent(getBaseContext(), AccountLoginActivity.class);
                            try{
                                Account account  = new AccountProvider(getApplicationContext()).GetDefault();
                                AccountManager.accountId = account.getAccountId();
                                AccountManager.passwordAccount = account.getPassword();
                                AccountManager.SDCardDefaultPath(getApplicationContext());
                                AccountManager.IsSDCardActivated(getApplicationContext());

                                if(AccountManager.accountId != null){
                                    // Each lookup takes the first entry of the list returned by
                                    // GetAllOrderByDefault.
                                    List<Company> companies = new CompanyProvider(getApplicationContext()).GetAllOrderByDefault(AccountManager.accountId);
                                    if (companies.size() > 0) {
                                        AccountManager.companyId = companies.get(0).getCompanyID();
                                        AccountManager.companyName = companies.get(0).getName();
                                        AccountManager.companyLogo = companies.get(0).getLogo();

                                        List<Catalog> catalogs = new CatalogProvider(getApplicationContext()).GetAllOrderByDefault(AccountManager.companyId);
                                        if (catalogs.size() > 0) {
                                            AccountManager.catalogId = catalogs.get(0).getCatalogID();
                                            AccountManager.catalogName = catalogs.get(0).getName();
                                            AccountManager.catalogImage = catalogs.get(0).getImage();
                                            AccountManager.catalogMoneyTypeId = catalogs.get(0).getMoneyTypeId();
                                            List<License> licences = new LicenseProvider(getApplicationContext()).GetAllOrderByDefault(AccountManager.accountId);
                                            if (licences.size() > 0) {

                                                AccountManager.license = licences.get(0);

                                                // Created only when missing, so settings already in
                                                // the session are kept as they are.
                                                if (SessionManager.catalogSettingDefault == null)
                                                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(SplashScreenActivity.this, AccountManager.catalogId);


                                                // This catalog setting chooses between the default
                                                // login screen and the standard one.
                                                if (SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin()) {
                                                    nextActivity = new Intent(getBaseContext(), LoginDefaultActivity.class);
                                                } else {
                                                    nextActivity = new Intent(getBaseContext(), LoginActivity.class);
                                                }
                                            }
                                        }
                                    }

                                }

                            }catch (GeneralException ex){
                                // A GeneralException from the lookups falls back to account login.
                                // Any other exception reaches the outer catch, where it is only
                                // logged.
                                nextActivity = new Intent(getBaseContext(), AccountLoginActivity.class);
                            }

                            startActivity(nextActivity);

                            // Finishing removes the splash from the back stack, so Back from the
                            // next screen does not return to it.
                            finish();
                        } catch (Exception ex) {
                            log.RegError(ex, "onCreate");
                        }
                    }
                };

                // Background colour and logo are set on the UI thread before the waiting thread
                // starts.
                LinearLayout splashScreenLinearLayout = (LinearLayout) findViewById(R.id.splashLinearLayout);
                splashScreenLinearLayout.setBackgroundColor(catalogSettingDefault.StartApplicationColorBackgraundSplash());

                if (catalogSettingDefault.StartApplicationShowCompanySplash()){
                    new ConfigSetting(getApplicationContext());
                    ImageView imageViewCompanySplash = (ImageView) findViewById(R.id.companySplash);
                    imageViewCompanySplash.setImageResource(R.drawable.falcon_logo_splash);
                }

                loginActivity.start();
            }
            else {
                // With the splash disabled, no account or company data is loaded here before
                // LoginActivity opens.
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                finish();
            }

        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

    //endregion

}
