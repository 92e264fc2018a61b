/*
 * Builds the login screen of the sales app, shows pagers for choosing the default company, catalog
 * and license, and decides where a successful login leads. Most logic sits in public static
 * methods that take the activity as an argument and keep their state in static fields of
 * AccountManager, SessionManager and this class, so the chosen company, catalog, license,
 * remembered password and button shapes carry across calls. A login runs input checks, the
 * device-clock check, company, catalog and license lookups, settings-driven GPS and work-start
 * checks, then authentication, and opens CatalogMainActivity, InvoiceMainActivity or
 * MasterLoginActivity. Separate buttons record start and end-of-work marks with GPS and an
 * optional odometer photo; the photo's result comes back through onActivityResult into a mileage
 * dialog. The configuration popup starts AsyncTasks that move files to the SD card, delete images
 * or clear the database.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.CatalogViewPagerAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.CompanyViewPagerAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.LicenseViewPagerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomImageUtil;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomPermission;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AdministratorProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.License;
import rallalin.com.amyx_android_falcon_sale.entities.User;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;
import rallalin.com.amyx_android_falcon_sale.webproviders.APILicenseProvider;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.kyleduo.switchbutton.SwitchButton;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class LoginActivity extends AppCompatActivity {
    /**
     * Key in the default SharedPreferences that holds the chosen UI language code; the language
     * links write "en" or "es" under it and initialize reads it back to set the locale.
     */
    public static final String LANGUAGE_KEY = "LANGUAGE";

    private static final String LOG_TAG = "LoginActivity";
    /**
     * Options menu item IDs. onCreateOptionsMenu adds all of them except MENU_ADMIN_ID, and
     * optionsItemSelected switches on all five.
     */
    public static final int MENU_ERROR_ID = 0;
    public static final int MENU_SYNC_ID = 1;
    public static final int MENU_ADMIN_ID = 2;
    public static final int MENU_CONFIGURATION_ID = 3;
    public static final int MENU_ACCOUNT_ID = 20;

    /**
     * Request code for the camera intent that takes the odometer photo; CheckOnActivityResult acts
     * only on results that carry this code.
     */
    public static final int TAKE_PICTURE = 21;

    /**
     * Company pager and its indicator. companies is the list behind the adapter, so onPageSelected
     * can turn a page position back into a Company.
     */
    ViewPager companiesViewPager;
    CirclePageIndicator companiesViewPagerIndicator;
    List<Company> companies = new ArrayList<>();

    /**
     * Catalog pager and indicator; catalogs is replaced on every loadCatalogs call, so page
     * positions always refer to the current company's catalogs.
     */
    ViewPager catalogsViewPager;
    CirclePageIndicator catalogsViewPagerIndicator;
    List<Catalog> catalogs = new ArrayList<>();

    /**
     * License pager and indicator; licenses backs the adapter and maps a selected page to the
     * License stored in AccountManager.
     */
    ViewPager licensesViewPager;
    CirclePageIndicator licensesViewPagerIndicator;
    List<License> licenses = new ArrayList<>();

    /**
     * Stored password of the remembered default user. initialize sets it when a default user is
     * found, while the password box gets only a placeholder text. It is handed to
     * UserProvider.Authenticate along with isUserDefaultChecked, and AutenticarApp sets it back to
     * null just before opening a main screen.
     */
    public static String passwordEncrypted;
    /**
     * Mirrors the remember-login switch. initialize sets it from whether a default user was found,
     * and the switch's listener updates it afterwards; it is passed to every Authenticate call in
     * this class.
     */
    public static boolean isUserDefaultChecked;

    /**
     * Logger tagged with LOG_TAG. It is created in onCreate before any step that can log, and the
     * static helpers receive it as a parameter.
     */
    CustomError log;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through CustomLocaleHelper.onAttach with "es" as the language
        // argument. attachBaseContext runs before onCreate, so the resources loaded later come
        // from the returned context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    /**
     * Picks the layout, loads account data into the three pagers, styles the labels and then runs
     * the shared initialize. Every exception here is logged, except a GeneralException from the
     * account block, which is swallowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get a fixed portrait orientation and their own layout. All code that follows
        // looks up the same view IDs in whichever layout was inflated.
        if (SessionManager.isPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.login_activity_phone);
        } else {
            setContentView(R.layout.login_activity);
        }

        //-----” Dando Titulo a la Pantalla
        SessionManager.setActivityTitle(LoginActivity.this, getSupportActionBar());

        log = new CustomError(getApplicationContext(), LOG_TAG);

        try {
            // Loads the default account into AccountManager and fills the pagers. A
            // GeneralException from this block is swallowed, so the labels, listeners and
            // initialize still run when the lookup fails.
            try {
                Account account = new AccountProvider(getApplicationContext()).GetDefault();
                AccountManager.accountId = account.getAccountId();
                AccountManager.passwordAccount = account.getPassword();

                AccountManager.SDCardDefaultPath(getApplicationContext());
                AccountManager.IsSDCardActivated(getApplicationContext());
                loadCompanies(AccountManager.accountId);

                //Default Catalog
                if (companies.size() > 0) {
                    loadCatalogs(companies.get(0).getCompanyID());
                }
                // Licenses are loaded per account, independently of which company page is
                // selected.
                loadLicenses(AccountManager.accountId);
            } catch (GeneralException ge) {
            }

            //-----” Text Views for format
            CustomFindByView customFindByView = new CustomFindByView(this);
            // Applies the app's text styles to the labels by ID; the views returned are not kept.
            customFindByView.getTextView_labelBoldMediumTitle(R.id.loginActivity_TitleAccount);
            customFindByView.getTextView_labelBoldLargeTitle(R.id.loginActivity_lbTitle);
            customFindByView.getTextView_labelBoldMediumTitle(R.id.loginActivity_lbRememberLogin);

            customFindByView.getTextView_labelMediumTitle(R.id.loginActivity_lbCompanyTitle);
            customFindByView.getTextView_labelMediumTitle(R.id.loginActivity_lbCatalogTitle);
            customFindByView.getTextView_labelMediumTitle(R.id.loginActivity_lbLicenseTitle);

            customFindByView.getTextView_labelInfoMedium(R.id.loginActivity_lblUsername);
            customFindByView.getTextView_textInfoLarge(R.id.loginActivity_txtUsername);

            customFindByView.getTextView_labelInfoMedium(R.id.loginActivity_lblPassword);
            customFindByView.getTextView_textInfoLarge(R.id.loginActivity_txtPassword);

            customFindByView.getTextView_custom(R.id.loginActivity_Version);
            customFindByView.getTextView_custom(R.id.loginActivity_Author);

            // The activity is passed twice because initialize needs it as an AppCompatActivity for
            // the permission check and as an Activity for view lookups and strings.
            initialize(this, this, log);
        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    /**
     * Wires the login layout of the given activity: locale from preferences, version text,
     * keyboard hiding, language links, the enter button, the remembered user, the remember switch,
     * the optional start and end work buttons, and a Play update check. Every view ID it uses must
     * exist in that activity's layout. Errors are logged rather than thrown, and the finally block
     * runs a pending data migration whether or not the setup succeeded.
     */
    public static void initialize(AppCompatActivity appCompatActivity, Activity activity, CustomError log) {
        try {
            //------- Obteniendo la variable de sesion e inicializando la version del sistema
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // When no language has been saved, the "DEFAULT" marker comes back and the next line
            // maps it to "es".
            String lang = prefs.getString(LANGUAGE_KEY, "DEFAULT");
            CustomLocaleHelper.setLocale(activity, lang == "DEFAULT" ? "es" : lang);


            //-----” Additional info
            TextView lbApplicationVersion = activity.findViewById(R.id.loginActivity_Version);

            // The version label is optional. When it exists it receives the version name, then the
            // device maker and model with the Android release and SDK level, then the device id
            // from CustomTelephonyManager, each appended to the text already there. A failure
            // while adding device details is ignored, and the text set so far stays.
            if (lbApplicationVersion != null) {
                lbApplicationVersion.setText(activity.getString(R.string.app_version_label));
                lbApplicationVersion.setText(lbApplicationVersion.getText().toString() + " " + activity.getString(R.string.app_version_name));

                try {
                    String manufacturer = Build.MANUFACTURER;
                    if (manufacturer == null) {
                        manufacturer = "";
                    }
                    String model = Build.MODEL;
                    // Maker and model are appended only when a model string exists. A null maker
                    // is first replaced by an empty string, so the label never shows the word
                    // "null".
                    if (model != null && !model.equals("")) {
                        lbApplicationVersion.setText(lbApplicationVersion.getText().toString() + "     " + activity.getString(R.string.loginActivity_msg_model) + " " + manufacturer + " " + model + " [Android " + Build.VERSION.RELEASE + " - SDK " + Build.VERSION.SDK_INT + "]");
                    }

                    lbApplicationVersion.setText(lbApplicationVersion.getText().toString() + "     " + activity.getString(R.string.loginActivity_msg_id) + " " + new CustomTelephonyManager().GetUUID(activity));
                } catch (Exception e) {
                }
            }

            // Tapping the page background hides the soft keyboard. The username field supplies the
            // window token, so that field must exist in the layout.
            LinearLayout linearLayout = activity.findViewById(R.id.loginActivityLinearLayout);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView txtUsername = activity.findViewById(R.id.loginActivity_txtUsername);
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);
                }
            });

            CustomFindByView customFindByView = new CustomFindByView(activity);

            //language selection
            customFindByView.getTextView_custom(R.id.loginActivity_languageEN).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                    editor.putString(LANGUAGE_KEY, "en");
                    editor.commit();

                    CustomLocaleHelper.setLocale(activity.getApplicationContext(), "en");

                    activity.recreate();
                }
            });
            customFindByView.getTextView_custom(R.id.loginActivity_languageES).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                    editor.putString(LANGUAGE_KEY, "es");
                    editor.commit();

                    CustomLocaleHelper.setLocale(activity.getApplicationContext(), "es");

                    activity.recreate();
                }
            });

            //-----” Button Authentication
            Button btnAutenticar = customFindByView.getButtonLarge(R.id.Login_btnEnter);
            // Works with raw touch events instead of a click so the button can turn gray while
            // pressed. ACTION_UP has no break, so after the login attempt it falls through to the
            // ACTION_CANCEL branch and gets its normal background back. Returning true consumes
            // every event.
            btnAutenticar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //-----” Set pressed color
                            Button btn = (Button) v;
                            btn.setBackgroundResource(R.color.gray);
                            btn.invalidate();

                            break;
                        case MotionEvent.ACTION_UP:
                            try {
                                // Login runs only when CustomPermission.isGranted returns true. A
                                // GeneralException carries a message meant for the user and is
                                // shown in a dialog; any other exception is logged and only a
                                // generic toast appears.
                                if (CustomPermission.isGranted(appCompatActivity)) {
                                    AutenticarApp(activity, true);
                                }
                            } catch (GeneralException ge) {
                                CustomMsg.showMsg(activity, activity.getString(R.string.falcon_msg_configuration), ge.getMessage());
                            } catch (Exception e) {
                                log.RegError(e, "btnEnter.setOnClickListener");
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.loginActivity_msg_errorAutenticated), Toast.LENGTH_LONG).show();
                            }
                        case MotionEvent.ACTION_CANCEL:
                            //-----” Set back color
                            Button btn1 = (Button) v;
                            btn1.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            btn1.invalidate();
                    }
                    return true;
                }
            });


            //-----” Getting variables to loggin
            TextView txtPassword = (TextView) activity.findViewById(R.id.loginActivity_txtPassword);
            // Tries to prefill the remembered default user of the current company. When one is
            // found, the password box gets a fixed placeholder, the stored password goes into
            // passwordEncrypted and the switch is turned on. When the lookup throws
            // GeneralException, fields and flags are cleared instead.
            TextView txtUsername = (TextView) activity.findViewById(R.id.loginActivity_txtUsername);
            SwitchButton switchButtonRemenberLogin = activity.findViewById(R.id.loginActivity_switchRememberLogin);
            try {
                User user = new UserProvider(activity.getApplicationContext()).GetDefault(AccountManager.companyId);

                txtUsername.setText(user.getUsername());
                txtPassword.setText("***");
                LoginActivity.passwordEncrypted = user.getPassword();
                switchButtonRemenberLogin.setChecked(true);
                LoginActivity.isUserDefaultChecked = true;

                //---” When load the component the objetc txtUsername is available for get focus or clear focus
                new Thread() {
                    public void run() {
                        try {
                            TextView txtUsername = (TextView) activity.findViewById(R.id.loginActivity_txtUsername);
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } catch (GeneralException ge) {
                txtUsername.setText("");
                txtPassword.setText("");
                LoginActivity.passwordEncrypted = null;
                switchButtonRemenberLogin.setChecked(false);
                LoginActivity.isUserDefaultChecked = false;

                // For a demo account with no remembered user, fixed demo credentials are filled
                // in. Any failure in this lookup is ignored and leaves both fields empty.
                try {
                    if (new AccountProvider(activity.getApplicationContext()).GetByPK(AccountManager.accountId).isDemo()) {
                        txtUsername.setText("Demo");
                        txtPassword.setText("123");
                    }
                } catch (Exception e) {
                }
            }

            // The listener is attached inside a Runnable posted to the switch, so it runs only
            // after the setChecked calls above. From then on each toggle copies the new state into
            // isUserDefaultChecked, which the next Authenticate call receives.
            switchButtonRemenberLogin.post(new Runnable() {
                @Override
                public void run() {
                    switchButtonRemenberLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                LoginActivity.isUserDefaultChecked = isChecked;
                            } catch (Exception e) {
                                log.RegError(e, "switchButton.onCheckedChanged");
                            }
                        }
                    });
                }
            });

            //ADD GPS INGRESS AND EGRESS ONLY IF IS OPTION IS CONFIGURED
            if (new AccountSettingDefault(activity, AccountManager.AccountId(activity.getApplicationContext())).getFalcon_employeeRegisterMarkActivated()) {
                UserTrackByClientProvider userTrackByClientProvider = new UserTrackByClientProvider(activity.getApplicationContext());

                SessionManager.shapeButtonStar = R.drawable.shape_round_coner_bluesky_middle_red;
                SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle_red;
                try {
                    // The username is lower-cased for this lookup. The field was filled just
                    // above, so only the remembered user or the demo name can match here.
                    userTrackByClientProvider.GetByUserAndCurrentDate(txtUsername.getText().toString().toLowerCase(), "ING");

                    SessionManager.shapeButtonStar = R.drawable.shape_round_coner_bluesky_middle;
                } catch (GeneralException e) {
                }
                try {
                    userTrackByClientProvider.GetByUserAndCurrentDate(txtUsername.getText().toString().toLowerCase(), "SAL");

                    SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle;
                } catch (GeneralException e) {
                }

                //Button
                Button btnStarPosition = customFindByView.getButtonCustom(R.id.loginActivity_btnStartPosition);
                btnStarPosition.setVisibility(View.VISIBLE);
                btnStarPosition.setBackgroundResource(SessionManager.shapeButtonStar);

                Button btnEndPosition = customFindByView.getButtonCustom(R.id.loginActivity_btnEndPosition);
                btnEndPosition.setVisibility(View.VISIBLE);
                btnEndPosition.setBackgroundResource(SessionManager.shapeButtonEnd);

                //--- registre starting work
                btnStarPosition.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //-----” Set pressed color
                                Button btn = (Button) v;
                                btn.setBackgroundResource(R.color.gray);
                                btn.invalidate();

                                break;
                            case MotionEvent.ACTION_UP:
                                try {
                                    InsertEmployeeRegisterMark(activity, "ING", btnStarPosition);
                                } catch (Exception e) {
                                    log.RegError(e, "btnStarPosition.setOnClickListener");
                                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.loginActivity_msg_startWorkDontRegister), Toast.LENGTH_LONG).show();
                                }
                            case MotionEvent.ACTION_CANCEL:
                                //-----” Set back color
                                Button btn1 = (Button) v;
                                btn1.setBackgroundResource(SessionManager.shapeButtonStar);
                                btn1.invalidate();
                        }
                        return true;
                    }
                });

                //--- registre ending work
                btnEndPosition.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //-----” Set pressed color
                                Button btn = (Button) v;
                                btn.setBackgroundResource(R.color.gray);
                                btn.invalidate();

                                break;
                            case MotionEvent.ACTION_UP:
                                try {
                                    // An end mark needs today's ING mark. The lookup is repeated
                                    // here, and if it throws GeneralException the end button stays
                                    // red, its stored shape is set to red and a message asks for
                                    // the start mark; SAL is not recorded.
                                    try {
                                        new UserTrackByClientProvider(activity.getApplicationContext()).GetByUserAndCurrentDate(((TextView) activity.findViewById(R.id.loginActivity_txtUsername)).getText().toString().toLowerCase(), "ING");

                                        InsertEmployeeRegisterMark(activity, "SAL", btnEndPosition);
                                    } catch (GeneralException ge) {
                                        activity.findViewById(R.id.loginActivity_btnEndPosition).setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle_red);
                                        SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle_red;
                                        CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_markRegister), activity.getString(R.string.loginActivity_msg_registerMarkRequired));
                                    }
                                } catch (Exception e) {
                                    log.RegError(e, "btnEndPosition.setOnClickListener");
                                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.loginActivity_msg_dontRegisterEndWork), Toast.LENGTH_LONG).show();
                                }
                            case MotionEvent.ACTION_CANCEL:
                                //-----” Set back color
                                Button btn1 = (Button) v;
                                btn1.setBackgroundResource(SessionManager.shapeButtonEnd);
                                btn1.invalidate();
                        }
                        return true;
                    }
                });
            }

            // Asks Google Play for update info. When an update is available and the immediate type
            // is allowed, a message is shown; nothing here starts the update flow. Any failure on
            // either side is ignored.
            try {
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());

                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    try {
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_updatedRequired), activity.getString(R.string.loginActivity_msg_updateFromGooglePlay));
                            }
                        }
                    } catch (Exception ex) {
                    }
                });
            } catch (Exception e) {
            }
        } catch (Exception e) {
            log.RegError(e, "initialize");
        } finally {
            // The finally block runs even when the setup above failed. A SessionManager.dbVersion
            // of 6 queues thumbnail creation for stock categories, and 68 runs
            // DownloadManagerProvider.UpdateFixCompanies. Either way dbVersion is then set to -1,
            // so the step runs at most once while that static value lasts.
            try {
                //---” Migration data
                if (SessionManager.dbVersion == 6) {
                    new CatalogSettingPreferenceActivity.CreateStockCategoryThumbnails(activity).execute();
                    SessionManager.dbVersion = -1;
                } else if (SessionManager.dbVersion == 68) {
                    new DownloadManagerProvider(activity.getApplicationContext()).UpdateFixCompanies();
                    SessionManager.dbVersion = -1;
                }
            } catch (Exception e) {
                log.RegError(e, "initialize");
            }
        }
    }

    /*
     * Método para comprobar el ingreso a la aplicación
     */
    public static void AutenticarApp(Activity activity, boolean verifiedApplicationStart) throws Exception {
        String currentUsername = ((TextView) activity.findViewById(R.id.loginActivity_txtUsername)).getText().toString();
        String currentPassword = ((TextView) activity.findViewById(R.id.loginActivity_txtPassword)).getText().toString();

        //---” Verificando usuario
        if (currentUsername.equals("null") || currentUsername.equals("")) {
            throw new GeneralException(activity.getString(R.string.loginActivity_msg_userRequired));
        }

        //---” Verificando password
        if (currentPassword.equals("null") || currentPassword.equals("")) {
            throw new GeneralException(activity.getString(R.string.loginActivity_msg_passwordRequired));
        }

        //---” Verificando la fecha y hora del dispositivo
        VerifiedIfAppDateTimeIsCorrect(activity);

        // Any pair other than the fixed master username and password goes through the full
        // sequence. The comparison trims both and ignores case, and the master pair skips every
        // check below and opens MasterLoginActivity.
        if (!currentUsername.trim().equalsIgnoreCase("MASTER") || !currentPassword.trim().equalsIgnoreCase("MASTER")) {
            //-----” Verificando que exiten empresas
            List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.accountId);
            if (companies.size() <= 0) {
                throw new GeneralException(activity.getString(R.string.loginActivity_msg_companyRequired));
            }
            AccountManager.companyId = companies.get(0).getCompanyID();
            AccountManager.companyName = companies.get(0).getName();
            AccountManager.companyLogo = companies.get(0).getLogo();

            //-----” Verificando que exiten catálogos
            List<Catalog> catalogs = new CatalogProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.companyId);
            if (catalogs.size() <= 0) {
                throw new GeneralException(activity.getString(R.string.loginActivity_msg_catalogRequired));
            }
            AccountManager.catalogId = catalogs.get(0).getCatalogID();
            AccountManager.catalogName = catalogs.get(0).getName();
            AccountManager.catalogImage = catalogs.get(0).getImage();
            AccountManager.catalogMoneyTypeId = catalogs.get(0).getMoneyTypeId();

            //-----” Verificando que exiten Licencia
            List<License> licenses = new LicenseProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.accountId);
            if (licenses.size() > 0) {
                AccountManager.license = licenses.get(0);
            } else {
                AccountManager.license = null;
            }
            if (AccountManager.license == null) {
                throw new GeneralException(activity.getString(R.string.loginActivity_msg_applicationNotFound));
            }
            if (!AccountManager.license.isActive()) {
                throw new GeneralException(activity.getString(R.string.loginActivity_msg_licenseInactive));
            }
            if (!AccountManager.license.isLinked()) {
                throw new GeneralException(activity.getString(R.string.loginActivity_msg_licenseNotFound));
            }

            // Invoice display options and the tax percentage are copied from account settings into
            // AccountManager before authentication, so they are already set even when
            // authentication then fails.
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
            AccountManager.invoiceMain_showNameInColumn = accountSettingDefault.getInvoiceMain_showNameInColumn();
            AccountManager.invoiceMain_showQuantityStock = accountSettingDefault.getInvoiceMain_showQuantityStock();
            AccountManager.InvoiceTaxPercentage(activity.getApplicationContext(), String.valueOf(accountSettingDefault.getInvoiceMain_taxPercentage()));

            //-----” Verificando si el GPS si el GPS si esta Activado
            if (accountSettingDefault.getInvoiceMain_isGPSActivatedToLoginAndDoInvoice()) {
                if (!(new CustomGPSTracker(activity.getApplicationContext()).canGetLocation())) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_gpsInactive));
                }
            }

            //-----” Autenticando al usuario
            User user = new UserProvider(activity.getApplicationContext()).Authenticate(activity.getApplicationContext(), AccountManager.CompanyId(activity.getApplicationContext()), currentUsername, currentPassword, LoginActivity.passwordEncrypted, LoginActivity.isUserDefaultChecked);

            //Roles de usuarios
            EnumAndConst enumAndConst = new EnumAndConst();
            AccountManager.userRoleIsReviewPrices = false;
            for (String userRole : user.getRole().split("-")) {
                if (userRole.toUpperCase().equals(new EnumAndConst().userRoleReviewPrices)) {
                    AccountManager.userRoleIsReviewPrices = true;
                }
            }

            //-----” Verificando el inicio de labores
            if (accountSettingDefault.getFalcon_employeeRegisterMileageTypeActivated()) {
                try {
                    new UserTrackByClientProvider(activity.getApplicationContext()).GetByUserAndCurrentDate(currentUsername.toLowerCase(), "ING");
                } catch (Exception ge) {
                    if (ParameterManager.Value(ParameterManager.Enum.PasswordUsername, activity.getApplicationContext()).toUpperCase().equals("00FALCON00@")) {
                    } else {
                        throw new GeneralException(activity.getString(R.string.loginActivity_msg_beginWorkIsRequired));
                    }
                }
            }

            //-----” Seteando el usuario como válido (memoría estática)
            if (verifiedApplicationStart) {
                // Catalog application: saves the username and user type. When the setting is on
                // and the user has an email, it looks up an administrator username by that email;
                // a GeneralException leaves it null. It then applies the client-selection rules
                // before opening CatalogMainActivity. If the application id matches neither
                // constant, the method returns without opening anything.
                if (AccountManager.license.getApplicationId().equals(enumAndConst.catalogApplication)) {
                    AccountManager.Username(activity.getApplicationContext(), currentUsername.trim());
                    AccountManager.UserType(activity.getApplicationContext(), user.getUserType().toUpperCase().trim());
                    AccountManager.adminUsername = null;
                    if (accountSettingDefault.getFalcon_isAdministratorByUserActivated()) {
                        try {
                            if (user.getEmail() != null) {
                                AccountManager.adminUsername = new AdministratorProvider(activity.getApplicationContext()).GetByEmail(activity.getApplicationContext(), AccountManager.accountId, user.getEmail()).getAdminUsername();
                            }
                        } catch (GeneralException ge) {
                        }
                    }

                    // With automatic closing on, login can lead to CatalogMainActivity's
                    // more-options popup instead of the main screen. Clearing the client selection
                    // is followed at once by an empty GeneralException, which lands in the catch
                    // and shows the popup. Any other exception, such as no selected client, does
                    // the same. With the GPS client-selection setting on, a selected client
                    // without a UserTrackByClientId also gets the popup.
                    if (accountSettingDefault.getInvoiceMain_isClosedAutomaticActivated()) {
                        //-----” Verificando que exita un cliente (si es agente de selección de cliente esto no será necesario porque la pantalla de cliente externo es la misma del catalogo)
                        try {
                            if (accountSettingDefault.getFalcon_clearClientSelectionWhenStarLoginActivated()) {
                                new ClientProvider(activity.getApplicationContext()).ClearAllIsToBuy(AccountManager.CompanyId(activity.getApplicationContext()));
                                throw new GeneralException("");
                            } else {
                                //----” Veriicamos que se haya seleccionado a un cliente para vender
                                Client client = new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                //---“ Verificando si esta activado que sea forzoso que se tenga que seleccionar a un cliente para empezar a tomar pedido
                                if (accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice()) {
                                    //-----” Verificamos si el cliente no ha sido vizitado
                                    if (client.getUserTrackByClientId() == null) {
                                        CatalogMainActivity.popUpMoreOptionsSection(activity, true);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            CatalogMainActivity.popUpMoreOptionsSection(activity, true);
                            return;
                        }
                    }

                    // The stored password is dropped before leaving.
                    // SessionManager.catalogSettingDefault is built for the chosen catalog here;
                    // showAuthenticateDialog reads it later.
                    LoginActivity.passwordEncrypted = null;
                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
                    activity.startActivity(new Intent(activity.getApplicationContext(), CatalogMainActivity.class));
                    activity.finish();
                } else if (AccountManager.license.getApplicationId().equals(enumAndConst.falconSaleApplication)) {
                    AccountManager.Username(activity.getApplicationContext(), currentUsername.trim());
                    AccountManager.adminUsername = null;
                    if (accountSettingDefault.getFalcon_isAdministratorByUserActivated()) {
                        try {
                            AccountManager.adminUsername = new AdministratorProvider(activity.getApplicationContext()).GetByEmail(activity.getApplicationContext(), AccountManager.accountId, user.getEmail()).getAdminUsername();
                        } catch (GeneralException ge) {
                        }
                    }


                    if (accountSettingDefault.getInvoiceMain_isClosedAutomaticActivated()) {
                        //-----” Verificando que exita un cliente (si es agente de selección de cliente esto no será necesario porque la pantalla de cliente externo es la misma del catalogo)
                        try {
                            if (accountSettingDefault.getFalcon_clearClientSelectionWhenStarLoginActivated()) {
                                new ClientProvider(activity.getApplicationContext()).ClearAllIsToBuy(AccountManager.CompanyId(activity.getApplicationContext()));
                                throw new GeneralException("");
                            } else {
                                //----” Veriicamos que se haya seleccionado a un cliente para vender
                                Client client = new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                //---“ Verificando si esta activado que sea forzoso que se tenga que seleccionar a un cliente para empezar a tomar pedido
                                if (accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice()) {
                                    //-----” Verificamos si el cliente no ha sido vizitado
                                    if (client.getUserTrackByClientId() == null) {
                                        CatalogMainActivity.popUpMoreOptionsSection(activity, true);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            CatalogMainActivity.popUpMoreOptionsSection(activity, true);
                            return;
                        }
                    }

                    LoginActivity.passwordEncrypted = null;
                    activity.startActivity(new Intent(activity.getApplicationContext(), InvoiceMainActivity.class));
                    activity.finish();
                }
            }
        } else {
            // The master pair skips all company, license and user checks and leaves for
            // MasterLoginActivity, whatever verifiedApplicationStart is.
            activity.startActivity(new Intent(activity.getApplicationContext(), MasterLoginActivity.class));
            activity.finish();

        }
    }

    /*
     * Validar la fecha actual con la fecha máxima del último registro con logeo
     */
    public static void VerifiedIfAppDateTimeIsCorrect(Activity activity) throws Exception {
        try {
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

            if (accountSettingDefault.getFalcon_verifiedIfAppDateTimeIsCorrectActivated()) {
                User user = new UserProvider(activity.getApplicationContext()).GetByMaxCounter(AccountManager.CompanyId(activity.getApplicationContext()));

                Date currentDate = new Date();
                if (user != null && user.getLogInDate() != null) {
                    if (currentDate.before(user.getLogInDate())) {
                        throw new GeneralException("La fecha actual " + CustomDate.ConvertDateToString(currentDate, CustomDate.DateType.DatetimeAMPM) + " es menor al último ingreso en el Dispositivo " + CustomDate.ConvertDateToString(user.getLogInDate(), CustomDate.DateType.DatetimeAMPM) + ", favor revisar la configuración del dispositivo");
                    }
                }
            }
        } catch (GeneralException e) {
            // The method recognizes its own exception by the start of the message text, so
            // changing that text means changing this test as well.
            if (e.getMessage().contains("La fecha actual")) {
                throw e;
            }
        } catch (Exception e) {
        }
    }

    /*
     * Registrar la marca de inicio o fin de labores del empleado
     */
    public static void InsertEmployeeRegisterMark(Activity activity, String currentUserTrackDataTypeId, Button currentButton) {
        try {
            //--- validating the datetime
            VerifiedIfAppDateTimeIsCorrect(activity);

            //--- Validating the GPS info
            CustomGPSTracker gps = new CustomGPSTracker(activity);
            // Without a usable location nothing is validated or recorded. The tracker's settings
            // alert is shown instead, or a plain message if that alert throws.
            if (gps.canGetLocation()) {
                String currentUsername = ((TextView) activity.findViewById(R.id.loginActivity_txtUsername)).getText().toString();
                String currentPassword = ((TextView) activity.findViewById(R.id.loginActivity_txtPassword)).getText().toString();

                //---” Verificando usuario
                if (currentUsername.equals("null") || currentUsername.equals("")) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_userRequired));
                }

                //---” Verificando password
                if (currentPassword.equals("null") || currentPassword.equals("")) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_passwordRequired));
                }

                //-----” Verificando que exiten empresas
                List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.accountId);
                if (companies.size() <= 0) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_companyRequired));
                }
                // These AccountManager values are written even though this path opens no other
                // screen, so the session company and catalog follow the first default entries
                // afterwards.
                AccountManager.companyId = companies.get(0).getCompanyID();
                AccountManager.companyName = companies.get(0).getName();
                AccountManager.companyLogo = companies.get(0).getLogo();

                //-----” Verificando que exiten catálogos
                List<Catalog> catalogs = new CatalogProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.companyId);
                if (catalogs.size() <= 0) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_catalogRequired));
                }
                AccountManager.catalogId = catalogs.get(0).getCatalogID();
                AccountManager.catalogName = catalogs.get(0).getName();
                AccountManager.catalogImage = catalogs.get(0).getImage();
                AccountManager.catalogMoneyTypeId = catalogs.get(0).getMoneyTypeId();

                //-----” Verificando que exiten Licencia
                List<License> licenses = new LicenseProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.accountId);
                if (licenses.size() > 0) {
                    AccountManager.license = licenses.get(0);
                } else {
                    AccountManager.license = null;
                }
                if (AccountManager.license == null) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_applicationNotFound));
                }
                if (!AccountManager.license.isActive()) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_licenseInactive));
                }
                if (!AccountManager.license.isLinked()) {
                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_licenseNotFound));
                }

                //User validated
                new UserProvider(activity.getApplicationContext()).Authenticate(activity.getApplicationContext(), AccountManager.companyId, currentUsername, currentPassword, LoginActivity.passwordEncrypted, LoginActivity.isUserDefaultChecked).getUsername();

                //Userdata inserted
                UserTrackByClientProvider userTrackByClientProvider = new UserTrackByClientProvider(activity.getApplicationContext());
                // When the lookup returns, a mark of this type already exists today, so nothing is
                // inserted and the button just gets the normal shape. An exception is read as "no
                // mark yet" and leads to recording one.
                try {
                    userTrackByClientProvider.GetByUserAndCurrentDate(currentUsername.toLowerCase(), currentUserTrackDataTypeId);

                    currentButton.setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle);
                    switch (currentUserTrackDataTypeId) {
                        case "ING":
                            SessionManager.shapeButtonStar = R.drawable.shape_round_coner_bluesky_middle;
                            break;
                        case "SAL":
                            SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle;
                            break;
                    }
                } catch (Exception ex) {
                    if (new AccountSettingDefault(activity.getApplicationContext(), AccountManager.AccountId(activity.getApplicationContext())).getFalcon_employeeRegisterMileageTypeActivated()) {
                        // The captured-image parameter is emptied before the dialog opens, so an
                        // earlier file name cannot be taken for this photo. Choosing No leaves it
                        // empty and records nothing.
                        ParameterManager.SetValue(ParameterManager.Enum.GuidImageCaptured, activity.getApplicationContext(), "");
                        new AlertDialog.Builder(activity)
                                .setTitle("Adjuntar Comprobante de Odómetro")
                                .setMessage("¿Para el registro del inicio/fin de labores, debe tomar una foto al odómetro ¿Desea continuar?")
                                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            // The random file name and the mark type are saved as
                                            // parameters because the camera result arrives later,
                                            // in CheckOnActivityResult and popUpMileageType, which
                                            // read them back.
                                            ParameterManager.SetValue(ParameterManager.Enum.GuidImageCaptured, activity.getApplicationContext(), UUID.randomUUID().toString() + ".png");
                                            ParameterManager.SetValue(ParameterManager.Enum.UserTrackDataTypeId, activity.getApplicationContext(), currentUserTrackDataTypeId);

                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The photo goes into the company's ClientFileByUser
                                            // directory under the random name.
                                            // CheckOnActivityResult rebuilds the same directory
                                            // and name to check that the file exists.
                                            File file = new File(new ConfigSetting(activity.getApplicationContext()).GetExternalStorageCompanyDirectory(AccountManager.CompanyId(activity.getApplicationContext()), CustomAzureStorageManager.ClientFileByUser) + ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, activity.getApplicationContext()));
                                            Uri outputFileUri;
                                            // From Android 11 (VERSION_CODES.R) the camera gets a
                                            // FileProvider content URI under the package's
                                            // ".provider" authority. On older versions the
                                            // StrictMode VM policy is replaced by one built from
                                            // an empty builder, and a plain file URI is passed.
                                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                outputFileUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", file);
                                            } else {
                                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                                StrictMode.setVmPolicy(builder.build());
                                                outputFileUri = Uri.fromFile(file);
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                            activity.startActivityForResult(intent, LoginActivity.TAKE_PICTURE);
                                        } catch (Exception ex) {
                                            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "InsertEmployeeRegisterMark.OnClickListener.onClick");
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        // Without the mileage setting the mark is inserted at once, with no unit,
                        // quantity or photo.
                        RegisterUserTrackData(activity, currentUserTrackDataTypeId, gps, currentButton, currentUsername, userTrackByClientProvider, null, 0, null);
                    }
                }
            } else {
                try {
                    gps.showSettingsAlert();
                } catch (Exception e) {
                    CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                }
            }
        } catch (GeneralException ge) {
            activity.findViewById(R.id.loginActivity_btnStartPosition).setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle_red);
            activity.findViewById(R.id.loginActivity_btnEndPosition).setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle_red);
            SessionManager.shapeButtonStar = R.drawable.shape_round_coner_bluesky_middle_red;
            SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle_red;
            CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_registerMark), ge.getMessage());
        } catch (Exception e) {
            activity.findViewById(R.id.loginActivity_btnStartPosition).setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle_red);
            activity.findViewById(R.id.loginActivity_btnEndPosition).setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle_red);
            SessionManager.shapeButtonStar = R.drawable.shape_round_coner_bluesky_middle_red;
            SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle_red;
            CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_registerMark), e.getMessage());
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "InsertEmployeeRegisterMark");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates to the static CheckOnActivityResult, which needs only the Activity and the
        // result values.
        CheckOnActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Completes an odometer photo. For TAKE_PICTURE with RESULT_OK, it checks that a file name was
     * saved and that the file exists in the company's ClientFileByUser directory, then opens
     * popUpMileageType. A cancelled camera only shows a toast, and no mark is recorded in any
     * failure case.
     */
    public static void CheckOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == LoginActivity.TAKE_PICTURE) {
            try {
                // Make sure the request was successful
                if (resultCode == RESULT_OK) {
                    if (ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, activity.getApplicationContext()).equals("")) {
                        CustomMsg.showMsg(activity, "Captura de imagen", "Guid no obtenido");
                    } else {
                        if (CustomImageUtil.ExistImage(new ConfigSetting(activity.getApplicationContext()).GetExternalStorageCompanyDirectory(AccountManager.CompanyId(activity.getApplicationContext()), CustomAzureStorageManager.ClientFileByUser), ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, activity.getApplicationContext()))) {
                            popUpMileageType(activity);
                        } else {
                            CustomMsg.showMsg(activity, "Captura de imagen", "Imagen no capturada, proceso cancelado.");
                        }
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Imagen no capturada ya que el agente así lo decidió", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Anonymous Object subclasses supply the enclosing class name and, through
                // getEnclosingMethod, this method's name for the error log.
                new CustomError(activity.getApplicationContext(), new Object() {
                }.getClass().getName()).RegError(e, Objects.requireNonNull(new Object() {
                }.getClass().getEnclosingMethod()).getName());
            }
        }
    }

    @Override
    public void onResume() {
        // On every resume with network available, the license is checked online for this device
        // id. Failures to start that check are ignored.
        super.onResume();

        CustomNetwork customNetwork = new CustomNetwork();
        if (customNetwork.isNetworkAvailable(this.getApplicationContext())) {
            try {
                new APILicenseProvider.IsLicenseActive(this, new CustomTelephonyManager().GetUUID(this), true).execute();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All four items use order 1 and are always shown as actions in the bar.
        super.onCreateOptionsMenu(menu);
        // Creando Items del menu
        MenuItem mnuItemConfiguracion = menu.add(Menu.NONE, MENU_CONFIGURATION_ID, 1, getString(R.string.loginActivity_msg_config));
        mnuItemConfiguracion.setIcon(R.drawable.ic_action_settings);
        mnuItemConfiguracion.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem mnuItemSincronizar = menu.add(Menu.NONE, MENU_SYNC_ID, 1, getString(R.string.loginActivity_msg_sync));
        mnuItemSincronizar.setIcon(R.drawable.ic_action_refresh);
        mnuItemSincronizar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem mnuItemVisorErrores = menu.add(Menu.NONE, MENU_ERROR_ID, 1, getString(R.string.loginActivity_msg_bugs));
        mnuItemVisorErrores.setIcon(R.drawable.ic_action_bug);
        mnuItemVisorErrores.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem mnuItemAccount = menu.add(Menu.NONE, MENU_ACCOUNT_ID, 1, getString(R.string.loginActivity_msg_registerAccount));
        mnuItemAccount.setIcon(R.drawable.ic_action_link);
        mnuItemAccount.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return (true);
    }

    /*
     * Permite detectar el ítem oprimido en el Menù
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            optionsItemSelected(this, this, item, log);
        } catch (Exception e) {
            log.RegError(e, "onOptionsItemSelected");
        }
        return (true);
    }

    /**
     * Fills the company pager for the account id passed in from onCreate. When the list isn't
     * empty, the first company becomes the session company and its catalogs are loaded. Swiping to
     * another page switches AccountManager to that company, stores it as default and reloads the
     * catalog pager, so the catalog choice always follows the company.
     */
    private void loadCompanies(String username) {
        try {
            //Company
            companies = new CompanyProvider(getApplicationContext()).GetAllOrderByDefault(username);
            if (companies.size() > 0) {
                AccountManager.companyId = companies.get(0).getCompanyID();
                AccountManager.companyName = companies.get(0).getName();
                AccountManager.companyLogo = companies.get(0).getLogo();

                loadCatalogs(AccountManager.companyId);
            }
            // The adapter is built even for an empty list, so the pager and indicator are set up
            // in every case.
            CompanyViewPagerAdapter companyViewPagerAdapter = new CompanyViewPagerAdapter(this, companies);

            companiesViewPager = (ViewPager) findViewById(R.id.loginActivity_companyViewPager);
            companiesViewPager.setAdapter(companyViewPagerAdapter);

            //Set circle indicator
            companiesViewPagerIndicator = (CirclePageIndicator) findViewById(R.id.loginActivity_companyViewPagerIndicator);
            companiesViewPagerIndicator.setViewPager(companiesViewPager);

            companiesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the circle indicator in step with the page the user swiped to.
                    companiesViewPagerIndicator.setCurrentItem(position);

                    try {
                        Company company = companies.get(position);

                        AccountManager.companyId = company.getCompanyID();
                        AccountManager.companyName = company.getName();
                        AccountManager.companyLogo = company.getLogo();

                        new CompanyProvider(getApplicationContext()).UpdateIsDefault(company.getCompanyID());

                        loadCatalogs(companies.get(position).getCompanyID());
                    } catch (Exception e) {
                        log.RegError(e, "companiesViewPager.onPageSelected");
                    }
                }
            });
        } catch (Exception e) {
            log.RegError(e, "loadCompanies");
        }
    }

    /**
     * Replaces catalogs with those of the given company and rebuilds the catalog pager; the first
     * catalog becomes the session catalog. notifyDataSetChanged lets the indicator redraw its
     * circles for the new count when a company swipe calls this again.
     */
    private void loadCatalogs(String companyId) {
        try {
            //Catalog
            catalogs = new CatalogProvider(getApplicationContext()).GetAllOrderByDefault(companyId);
            if (catalogs.size() > 0) {
                AccountManager.catalogId = catalogs.get(0).getCatalogID();
                AccountManager.catalogName = catalogs.get(0).getName();
                AccountManager.catalogImage = catalogs.get(0).getImage();
                AccountManager.catalogMoneyTypeId = catalogs.get(0).getMoneyTypeId();
            }
            CatalogViewPagerAdapter catalogViewPagerAdapter = new CatalogViewPagerAdapter(this, catalogs);

            catalogsViewPager = (ViewPager) findViewById(R.id.loginActivity_catalogViewPager);
            catalogsViewPager.setAdapter(catalogViewPagerAdapter);

            //Set circle indicator
            catalogsViewPagerIndicator = (CirclePageIndicator) findViewById(R.id.loginActivity_catalogViewPagerIndicator);
            catalogsViewPagerIndicator.setViewPager(catalogsViewPager);
            catalogsViewPagerIndicator.notifyDataSetChanged();

            catalogsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    catalogsViewPagerIndicator.setCurrentItem(position);

                    try {
                        // The chained assignment sets AccountManager.catalogId and keeps the same
                        // id for UpdateIsDefault.
                        String catalogId = AccountManager.catalogId = catalogs.get(position).getCatalogID();
                        AccountManager.catalogName = catalogs.get(position).getName();
                        AccountManager.catalogImage = catalogs.get(position).getImage();
                        AccountManager.catalogMoneyTypeId = catalogs.get(position).getMoneyTypeId();

                        new CatalogProvider(getApplicationContext()).UpdateIsDefault(catalogId);
                    } catch (Exception e) {
                        log.RegError(e, "catalogsViewPager.onPageSelected");
                    }
                }
            });
        } catch (Exception e) {
            log.RegError(e, "loadCatalogs");
        }
    }

    /**
     * Fills the license pager for the account and makes the first license the session license.
     * Unlike loadCatalogs' session fields, an empty list leaves AccountManager.license as it was.
     */
    private void loadLicenses(String accountId) {
        try {
            //License
            licenses = new LicenseProvider(getApplicationContext()).GetAllOrderByDefault(accountId);
            if (licenses.size() > 0) {
                AccountManager.license = licenses.get(0);
            }
            LicenseViewPagerAdapter licenseViewPagerAdapter = new LicenseViewPagerAdapter(this, licenses);

            licensesViewPager = (ViewPager) findViewById(R.id.loginActivity_licenseViewPager);
            licensesViewPager.setAdapter(licenseViewPagerAdapter);

            //Set circle indicator
            licensesViewPagerIndicator = (CirclePageIndicator) findViewById(R.id.loginActivity_licenseViewPagerIndicator);
            licensesViewPagerIndicator.setViewPager(licensesViewPager);
            licensesViewPagerIndicator.notifyDataSetChanged();

            licensesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    licensesViewPagerIndicator.setCurrentItem(position);

                    try {
                        // The selected license object itself goes into AccountManager, and its id
                        // is stored as the default.
                        License license = licenses.get(position);
                        String id = license.getLicenseId();

                        AccountManager.license = license;

                        new LicenseProvider(getApplicationContext()).UpdateIsDefault(id);
                    } catch (Exception e) {
                        log.RegError(e, "licensesViewPager.onPageSelected");
                    }
                }
            });
        } catch (Exception e) {
            log.RegError(e, "loadLicenses");
        }
    }

    /**
     * Dispatches a menu item for any activity that shows this login layout. An id not listed in
     * the switch does nothing. GeneralException messages are shown in a dialog; other exceptions
     * are logged and a toast is shown.
     */
    public static void optionsItemSelected(AppCompatActivity appCompatActivity, Activity activity, final MenuItem item, CustomError log) {
        try {
            switch (item.getItemId()) {
                case MENU_ERROR_ID:
                    //Se Ejecuta el elemento del MenÃº cuando es Visualizar Error
                    Intent intentVisorError = new Intent(activity, VisorErrorActivity.class);
                    activity.startActivity(intentVisorError);
                    break;
                // Opens a fresh login screen and finishes the current one.
                case MENU_ADMIN_ID:
                    //Se reinicia la pantalla de ingreso
                    Intent intentLogin = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intentLogin);
                    activity.finish();
                    break;
                case MENU_CONFIGURATION_ID:
                    // Configuration needs an account, a company and a catalog id. It then runs
                    // AutenticarApp with false purely as a credential check, so a wrong password
                    // or any setup problem shows a message instead of the popup.
                    if (AccountManager.AccountId(activity.getApplicationContext()) != null
                            && AccountManager.CompanyId(activity.getApplicationContext()) != null
                            && AccountManager.CatalogId(activity.getApplicationContext()) != null) {
                        try {
                            AutenticarApp(activity, false);
                            popUpConfiguration(activity);
                        } catch (GeneralException ge) {
                            CustomMsg.showMsg(activity, activity.getString(R.string.falcon_msg_configuration), ge.getMessage());
                        }
                    } else {
                        CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_contigurationTitle), activity.getString(R.string.loginActivity_msg_thereIsNotAccountSelected));
                    }
                    break;
                // Opens the account login screen and finishes this one.
                case MENU_ACCOUNT_ID:
                    //Se Ejecuta el elemento del MenÃº cuando es Cuentas
                    Intent intentAccount = new Intent(activity, AccountLoginActivity.class);
                    activity.startActivity(intentAccount);
                    activity.finish();
                    break;
                case MENU_SYNC_ID:
                    // Sync needs granted permissions, a network connection and a license that is
                    // present, active and linked. Company and catalog are then resolved the same
                    // way as in AutenticarApp.
                    if (CustomPermission.isGranted(appCompatActivity)) {
                        CustomNetwork customNetwork = new CustomNetwork();
                        if (!customNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.loginActivity_msg_internetConextionNotFound), Toast.LENGTH_LONG).show();
                        } else if (AccountManager.license != null && AccountManager.license.isActive() && AccountManager.license.isLinked()) {
                            //-----” Verificando que exiten empresas
                            List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.accountId);
                            if (companies.size() <= 0) {
                                throw new GeneralException(activity.getString(R.string.loginActivity_msg_companyRequired));
                            }
                            AccountManager.companyId = companies.get(0).getCompanyID();
                            AccountManager.companyName = companies.get(0).getName();
                            AccountManager.companyLogo = companies.get(0).getLogo();

                            //-----” Verificando que exiten catálogos
                            List<Catalog> catalogs = new CatalogProvider(activity.getApplicationContext()).GetAllOrderByDefault(AccountManager.companyId);
                            if (catalogs.size() <= 0) {
                                throw new GeneralException(activity.getString(R.string.loginActivity_msg_catalogRequired));
                            }
                            AccountManager.catalogId = catalogs.get(0).getCatalogID();
                            AccountManager.catalogName = catalogs.get(0).getName();
                            AccountManager.catalogImage = catalogs.get(0).getImage();
                            AccountManager.catalogMoneyTypeId = catalogs.get(0).getMoneyTypeId();

                            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                            // When tables sync per user and not by files, the typed user must
                            // exist locally and is saved as the session username. If not, a dialog
                            // offers to sync users instead, and the method returns without
                            // starting the sync.
                            if (accountSettingDefault.getFalcon_isSyncTablesByUsername() && !accountSettingDefault.getFalcon_isSyncByFiles()) {
                                String currentUsername = ((TextView) activity.findViewById(R.id.loginActivity_txtUsername)).getText().toString();

                                if (currentUsername.equals("null") || currentUsername.equals("")) {
                                    throw new GeneralException(activity.getString(R.string.loginActivity_msg_userRequired));
                                }

                                try {
                                    //-----” Verificando si el usuario existe en la base de datos
                                    User user = new UserProvider(activity.getApplicationContext()).GetByPK(AccountManager.companyId, currentUsername);

                                    AccountManager.Username(activity.getApplicationContext(), user.getUsername().toLowerCase());
                                } catch (GeneralException e) {
                                    // The buttons get null listeners at build time and their real
                                    // ones in onShow. That way a tap runs the handler without the
                                    // dialog closing on its own first, and both handlers dismiss
                                    // it themselves.
                                    final AlertDialog alertDialogValidUser = new AlertDialog.Builder(activity)
                                            .setTitle(activity.getString(R.string.loginActivity_msg_userDontExists))
                                            .setMessage(activity.getString(R.string.loginActivity_msg_checkUser))
                                            .setCancelable(false)
                                            .setPositiveButton(activity.getString(R.string.loginActivity_msg_sync), null)
                                            .setNegativeButton(activity.getString(R.string.loginActivity_msg_close), null)
                                            .create();

                                    alertDialogValidUser.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            Button buttonOk = alertDialogValidUser.getButton(AlertDialog.BUTTON_POSITIVE);
                                            buttonOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        alertDialogValidUser.dismiss();

                                                        SyncActivity.syncUsersFromLogin(activity, new CustomTelephonyManager().GetUUID(activity));
                                                    } catch (Exception e) {
                                                        log.RegError(e, "Pull.onPostExecute.setOnClickListener");
                                                    }
                                                }
                                            });

                                            Button buttonCancel = alertDialogValidUser.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialogValidUser.dismiss();
                                                }
                                            });
                                        }
                                    });
                                    alertDialogValidUser.show();

                                    return;
                                }
                            }

                            // The clock check runs before sync starts; its GeneralException
                            // reaches the dialog handler at the end of this method.
                            VerifiedIfAppDateTimeIsCorrect(activity);

                            //Ejecutamos la clase de sincronización
                            if (SessionManager.syncActivity == null) {
                                Intent intentSyncCatalog = new Intent(activity, SyncActivity.class);
                                intentSyncCatalog.putExtra("callBy", "LoginDefaultActivity");
                                activity.startActivity(intentSyncCatalog);
                            } else {
                                SessionManager.syncActivity.getIntent().putExtra("callBy", "LoginDefaultActivity");
                            }
                            activity.finish();
                        } else if (!AccountManager.license.isActive()) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.loginActivity_msg_licenseIsInactive), Toast.LENGTH_LONG).show();

                            customNetwork = new CustomNetwork();
                            if (customNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                new APILicenseProvider.IsLicenseActive(activity, new CustomTelephonyManager().GetUUID(activity), false).execute();
                            }
                        } else if (!AccountManager.license.isLinked()) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.loginActivity_msg_licenseDontLinked), Toast.LENGTH_LONG).show();

                        }
                    }
                    break;
            }
        } catch (GeneralException ge) {
            CustomMsg.showMsg(activity, activity.getString(R.string.falcon_msg_configuration), ge.getMessage());
        } catch (Exception e) {
            log.RegError(e, "optionsItemSelected");
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.loginActivity_msg_dontGetApplication), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the configuration dialog. Its buttons start the maintenance tasks below and a history
     * download for the stored username. Deleting all files and clearing the database ask for
     * confirmation first; moving files and deleting unused ones start at once.
     */
    private static void popUpConfiguration(Activity activity) {
        try {
            final Dialog loginConfigurationDialog = new Dialog(activity);

            // Indicamos que no queremos mostrar el título.
            loginConfigurationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Indicamos la ubicación y el layout del popup.
            loginConfigurationDialog.getWindow().setGravity(Gravity.CENTER);

            // The requestWindowFeature call above has to come before setContentView, as Android
            // requires.
            if (SessionManager.isPhone(activity.getApplicationContext())) {
                loginConfigurationDialog.setContentView(R.layout.login_configuration_layout_phone);
            } else {
                loginConfigurationDialog.setContentView(R.layout.login_configuracion_layout);
            }

            CustomFindByView customFindByView = new CustomFindByView(loginConfigurationDialog, activity);

            Button btnMoveToSD = customFindByView.getButtonCustom(R.id.loginConfigurationLayout_btnMoveToSD);
            btnMoveToSD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MoveFilesToSD(activity).execute();
                }
            });

            // btnLeave is reused for several buttons; each reassignment only fetches the next
            // button so its listener can be attached.
            Button btnLeave = customFindByView.getButtonCustom(R.id.loginConfigurationLayout_btnDeleteFilesMissed);
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DeleteAllFilesUseless(activity).execute();
                }
            });

            //-----” DELETING ALL FILES
            btnLeave = customFindByView.getButtonCustom(R.id.loginConfigurationLayout_btnDeleteAllFiles);
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog dialogClearConfirmation = new AlertDialog.Builder(activity)
                            .setTitle(R.string.loginActivity_msg_deleteAllFilesTitles)
                            .setMessage(R.string.loginActivity_msg_deleteAllFilesQuestion)
                            .setPositiveButton(R.string.loginActivity_msg_deleteAllFilesYes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        new DeleteAllFiles(activity).execute();
                                    } catch (Exception e) {
                                        new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "onOptionsItemSelected.onClick");
                                    }
                                }
                            })
                            .setNegativeButton(R.string.loginActivity_msg_deleteAllFilesNo, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });

            //-----” CLEAR DATABASE
            btnLeave = customFindByView.getButtonCustom(R.id.loginConfigurationLayout_btnClearDataBase);
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog dialogClearConfirmation = new AlertDialog.Builder(activity)
                            .setTitle(R.string.loginActivity_msg_clearDataBaseQuestionTitles)
                            .setMessage(R.string.loginActivity_msg_clearDataBaseQuestion)
                            .setPositiveButton(R.string.loginActivity_msg_clearDataBaseYes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        new ClearDataBase(activity).execute();
                                    } catch (Exception e) {
                                        new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "onOptionsItemSelected.onClick");
                                    }
                                }
                            })
                            .setNegativeButton(R.string.loginActivity_msg_clearDataBaseNo, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });

            //-----” Button// It's used for get history from database for insight
            btnLeave = customFindByView.getButtonCustom(R.id.loginConfigurationLayout_btnGetHistory);
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The history download uses the username stored in AccountManager, not the
                    // text in the login field.
                    String username = AccountManager.Username(activity.getApplicationContext());

                    new APISyncProvider.GetHistoryFromWeb(activity, username).execute();
                }
            });

            //-----” Button
            btnLeave = customFindByView.getButtonCustom(R.id.loginConfigurationLayout_btnLeave);
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginConfigurationDialog.dismiss();
                }
            });

            //-----” Mostramos el popup
            loginConfigurationDialog.show();
        } catch (Exception e) {
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "popUpConfiguration");
        }
    }

    /**
     * Asks for the unit and odometer reading once the photo exists, then records the mark type
     * saved in the UserTrackDataTypeId parameter. For a start mark both units are offered, with
     * the last saved unit checked. For an end mark the other unit is hidden when KM or MI was
     * saved, so start and end use the same unit. On OK the unit is saved per company and user, and
     * RegisterUserTrackData inserts the mark with the photo name.
     */
    private static void popUpMileageType(Activity activity) {
        try {
            String currentUserTrackDataTypeId = ParameterManager.Value(ParameterManager.Enum.UserTrackDataTypeId, activity.getApplicationContext());
            CustomGPSTracker gps = new CustomGPSTracker(activity.getApplicationContext());

            // The username comes from AccountManager here, not from the login field as in
            // InsertEmployeeRegisterMark's direct insert.
            String username = AccountManager.Username(activity.getApplicationContext());
            UserTrackByClientProvider userTrackByClientProvider = new UserTrackByClientProvider(activity.getApplicationContext());

            // Declaramos el popup.
            final Dialog mileageTypeDialog = new Dialog(activity);

            // Indicamos que no queremos mostrar el título.
            mileageTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Indicamos la ubicación y el layout del popup.
            mileageTypeDialog.getWindow().setGravity(Gravity.CENTER);

            if (SessionManager.isPhone(activity.getApplicationContext())) {
                mileageTypeDialog.setContentView(R.layout.mileage_type_layout_phone);
            } else {
                mileageTypeDialog.setContentView(R.layout.mileage_type_layout);
            }

            CustomFindByView customFindByView = new CustomFindByView(mileageTypeDialog, activity);

            final RadioButton rbtKm = customFindByView.getRadioButton(R.id.mileageTypeLayout_rbtKm);
            final RadioButton rbtMi = customFindByView.getRadioButton(R.id.mileageTypeLayout_rbtMi);
            final EditText txtQuantity = customFindByView.getEditText(R.id.mileageTypeLayout_txtQuantity);

            String mileageType = ParameterManager.ValueByCompanyByUsername(ParameterManager.Enum.MileageType, activity.getApplicationContext());

            if (currentUserTrackDataTypeId.equals("ING")) {
                rbtKm.setEnabled(true);
                rbtMi.setEnabled(true);
                // A saved value other than KM or MI leaves both radio buttons unchecked, and OK
                // then asks for a unit.
                switch (mileageType) {
                    case "KM":
                        rbtKm.setChecked(true);
                        break;
                    case "MI":
                        rbtMi.setChecked(true);
                        break;
                }

                final TextView textViewTitle = customFindByView.getTextView_labelBoldMediumTitle(R.id.mileageLayout_lbTitle);
                textViewTitle.setText(activity.getString(R.string.loginActivity_layout_btnStartPosition));
            } else if (currentUserTrackDataTypeId.equals("SAL")) {
                switch (mileageType) {
                    case "KM":
                        rbtKm.setChecked(true);

                        rbtMi.setVisibility(View.GONE);
                        break;
                    case "MI":
                        rbtMi.setChecked(true);

                        rbtKm.setVisibility(View.GONE);
                        break;
                }

                final TextView textViewTitle = customFindByView.getTextView_labelBoldMediumTitle(R.id.mileageLayout_lbTitle);
                textViewTitle.setText(activity.getString(R.string.loginActivity_layout_btnEndPosition));
            }

            //Button of PopUp
            Button btnOk = customFindByView.getButtonCustom(R.id.mileageTypeLayout_btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String currentValue = null;
                        if (rbtKm != null && rbtKm.isChecked()) {
                            currentValue = "KM";
                        } else if (rbtMi != null && rbtMi.isChecked()) {
                            currentValue = "MI";
                        }

                        // An empty box counts as 0 and is rejected with a message. Text that is
                        // not a number makes parseInt throw; the error is logged and the dialog
                        // stays open. For example "1250" gives 1250 and passes.
                        int currentQuantity = 0;
                        if (txtQuantity != null && txtQuantity.getText().length() > 0) {
                            currentQuantity = Integer.parseInt(txtQuantity.getText().toString());
                        }

                        if (currentValue == null) {
                            CustomMsg.showMsg(activity, "Registro", "Debe indicar el tipo de Kilometraje");
                            return;
                        } else if (currentQuantity == 0) {
                            CustomMsg.showMsg(activity, "Registro", "La cantidad del tipo de Kilometraje debe ser mayor a cero");
                            return;
                        }

                        //SAVING THE OPTION SELECTED BY USER
                        ParameterManager.SetValueByCompanyByUsername(ParameterManager.Enum.MileageType, activity.getApplicationContext(), currentValue);

                        // The button to recolor is chosen by mark type: the start button for ING,
                        // the end button for any other type.
                        if (currentUserTrackDataTypeId.equals("ING")) {
                            LoginActivity.RegisterUserTrackData(activity, currentUserTrackDataTypeId, gps, (Button) activity.findViewById(R.id.loginActivity_btnStartPosition), username, userTrackByClientProvider, currentValue, currentQuantity, ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, activity.getApplicationContext()));
                        } else {
                            LoginActivity.RegisterUserTrackData(activity, currentUserTrackDataTypeId, gps, (Button) activity.findViewById(R.id.loginActivity_btnEndPosition), username, userTrackByClientProvider, currentValue, currentQuantity, ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, activity.getApplicationContext()));
                        }

                        // The dialog closes only when registration didn't throw; after an
                        // exception it stays open for another try.
                        mileageTypeDialog.dismiss();
                    } catch (Exception e) {
                        new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "popUpMileageType");
                    }
                }
            });

            //Button of PopUp
            btnOk = customFindByView.getButtonCustom(R.id.mileageTypeLayout_btnLeave);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mileageTypeDialog.dismiss();
                }
            });

            //-----” Mostramos el popup
            mileageTypeDialog.show();
        } catch (Exception e) {
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "popUpMileageType");
        }
    }

    /**
     * Inserts one UserTrackByClient mark at the current GPS position, then starts syncing marks
     * through CatalogMainBaseActivity. The button and its SessionManager shape are set to red
     * first and become normal only after Insert succeeds, so any failure leaves them red. Unit,
     * quantity and photo are stored only when a unit is given and the quantity is above zero.
     */
    public static void RegisterUserTrackData(Activity activity, String currentUserTrackDataTypeId, CustomGPSTracker gps, Button currentButton, String username, UserTrackByClientProvider userTrackByClientProvider, String mileageType, int mileageQuantity, String mileageFileId) throws Exception {
        //Inserting userTrackByClient
        currentButton.setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle_red);
        switch (currentUserTrackDataTypeId) {
            case "ING":
                SessionManager.shapeButtonStar = R.drawable.shape_round_coner_bluesky_middle_red;
                break;
            case "SAL":
                SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle_red;
                break;
        }

        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            // A zero latitude or longitude is treated as no fix. For example, (0.0, 12.5) shows a
            // message and then throws, so the caller stops and nothing is inserted.
            if (latitude == 0d || longitude == 0d) {
                CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), activity.getString(R.string.customGpsTracker_msg_gpsActiveWithoutPosition));

                throw new Exception(activity.getString(R.string.customGpsTracker_msg_gpsActiveWithoutPosition));
            }

            UserTrackByClient userTrackByClient = new UserTrackByClient();
            userTrackByClient.setUsername(username);
            // The transaction UUID field gets the device id, while the record id is a new random
            // UUID.
            userTrackByClient.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
            userTrackByClient.setUserTrackByClientId(java.util.UUID.randomUUID().toString());
            userTrackByClient.setCompanyId(AccountManager.companyId);
            userTrackByClient.setDateTime(new Date());
            // Going through String narrows the double to the nearest float, which keeps about
            // seven significant digits of the coordinate.
            userTrackByClient.setLatitude(Float.parseFloat(String.valueOf(latitude)));
            userTrackByClient.setLongitude(Float.parseFloat(String.valueOf(longitude)));
            userTrackByClient.setUserTrackDataTypeId(currentUserTrackDataTypeId);

            if (mileageType != null && mileageQuantity > 0) {
                userTrackByClient.setMileageType(mileageType);
                userTrackByClient.setMileageQuantity(mileageQuantity);
                userTrackByClient.setMileageFileId(mileageFileId);
            }

            userTrackByClientProvider.Insert(userTrackByClient);

            currentButton.setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle);
            switch (currentUserTrackDataTypeId) {
                case "ING":
                    SessionManager.shapeButtonStar = R.drawable.shape_round_coner_bluesky_middle;
                    break;
                case "SAL":
                    SessionManager.shapeButtonEnd = R.drawable.shape_round_coner_bluesky_middle;
                    break;
            }

            // Sync starts only after a successful insert.
            CatalogMainBaseActivity.syncUserTrackByClients(activity, false, currentUserTrackDataTypeId);
        } else {
            try {
                gps.showSettingsAlert();
            } catch (Exception e) {
                CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
            }
        }
    }

    /**
     * Prepares and shows a login dialog that has already been inflated. Both fields use the
     * catalog's edit-text size and typeface, so SessionManager.catalogSettingDefault must be set
     * first, as AutenticarApp does on the catalog path. In admin mode a known administrator
     * username is filled in and locked; otherwise the current username is. Only the cancel button
     * gets a listener here; btnLogin is only styled, and the caller supplies its action.
     */
    public static void showAuthenticateDialog(Dialog login, final Button btnLogin, boolean showInputAdminUsername) {
        Typeface generalSetting_typeFaceFormat = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();

        login.setTitle(R.string.loginActivity_msg_restrictedAccess);

        EditText editText_Username = login.findViewById(R.id.LoginDialog_txtUsername);
        editText_Username.setTextSize(SessionManager.catalogSettingDefault.GeneralEditTextSize().intValue());
        editText_Username.setTypeface(generalSetting_typeFaceFormat);

        EditText editText_Password = login.findViewById(R.id.LoginDialog_txtPassword);
        editText_Password.setTextSize(SessionManager.catalogSettingDefault.GeneralEditTextSize().intValue());
        editText_Password.setTypeface(generalSetting_typeFaceFormat);

        if (showInputAdminUsername) {
            editText_Username.setHint(R.string.loginActivity_msg_amdinistrator);

            if (AccountManager.adminUsername != null && AccountManager.adminUsername.length() > 0) {
                editText_Username.setText(AccountManager.adminUsername);
                editText_Username.setEnabled(false);
                editText_Password.requestFocus();
            } else {
                editText_Username.requestFocus();
            }
        } else {
            editText_Username.setHint(R.string.loginActivity_msg_user);
            editText_Username.setText(AccountManager.username);
            editText_Username.setEnabled(false);
            editText_Password.requestFocus();
        }

        btnLogin.setTypeface(generalSetting_typeFaceFormat);

        Button btnCancel = (Button) login.findViewById(R.id.LoginDialog_btnCancel);
        btnCancel.setTypeface(generalSetting_typeFaceFormat);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login.dismiss();
            }
        });

        login.show();
    }

    //Move all files from /storage/emulated/0/FalconSale to SDCard
    public static class MoveFilesToSD extends AsyncTask<Void, Integer, Void> {
        /**
         * Moves every file under the local FalconSale folder to the same relative path under
         * FalconSale on the first SD card path. isActive is cleared when the dialog is cancelled
         * and stops the loop between files. msgErrors is set on failure and shown by
         * onPostExecute.
         */
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private boolean isActive = true;
        private String msgErrors;

        /**
         * Filled by recursiveFunction before any copying starts, so the total is known for the
         * progress bar.
         */
        protected List<File> filesToMove = new ArrayList<File>();
        CustomError log;

        protected MoveFilesToSD(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();

            log = new CustomError(this.context, LOG_TAG);
        }

        /**
         * The dialog can't be cancelled while files are being counted; doInBackground makes it
         * cancellable once the total is known.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setTitle(activity.getString(R.string.loginActivity_msg_moveFiles));
            progressDialog.setMessage(activity.getString(R.string.loginActivity_msg_movingFilesPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isActive = false;
                }
            });
            progressDialog.show();
        }

        /**
         * Runs on a background thread: finds the source and destination roots, collects the files,
         * then copies each one and deletes the original. IOException, GeneralException and any
         * other failure each map to a message for onPostExecute; IOException and other failures
         * are logged as well.
         */
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    File fileFalconsale;

                    // On Android 11 and later the source is FalconSale inside the app's external
                    // files directory; before that it is FalconSale at the external storage root.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        fileFalconsale = new File(context.getExternalFilesDir(null), "/FalconSale");
                    } else {
                        fileFalconsale = new File(Environment.getExternalStorageDirectory(), "/FalconSale");
                    }

                    //Construyendo el path de la tarjeta SD
                    File fileFalconsaleSDCARD = null;
                    List<String> listPathSdCard = ConfigSetting.getSdCardPaths(context);
                    // Only the first SD card path is used, joined with the account's SD default
                    // path and "/FalconSale".
                    if (listPathSdCard != null && listPathSdCard.size() > 0) {
                        fileFalconsaleSDCARD = new File(listPathSdCard.get(0) + AccountManager.SDCardDefaultPath(context) + "/FalconSale");
                    }
                    if (fileFalconsaleSDCARD == null) {
                        throw new GeneralException(activity.getString(R.string.loginActivity_msg_thereIsNotConfigurationCard));
                    }

                    //Obtenemos los archivos
                    filesToMove.clear();
                    recursiveFunction(fileFalconsale);

                    // The file count becomes the dialog's maximum. For example, 10 files give a
                    // maximum of 10, and each copied file moves the bar one step.
                    final int max = filesToMove.size();

                    //Validando que haya archivos
                    if (max == 0) {
                        throw new GeneralException(activity.getString(R.string.loginActivity_msg_thereIsNotFiles));
                    }

                    progressDialog.setMax(max);
                    progressDialog.setCancelable(true);

                    int i = 0;
                    for (File file : filesToMove) {
                        if (!isActive) {
                            break;
                        }

                        //Validando la ruta donde copiaremos el archivo y lo creamos si es necesario
                        String path = file.getAbsolutePath();
                        String falconSalePathLocal = fileFalconsale.getAbsolutePath().toString();
                        // The local root is cut out of the file's path and the rest is appended to
                        // the card root. For example, root/FalconSale/img/a.png becomes
                        // cardroot/FalconSale/img/a.png.
                        String fileDestinationPath = fileFalconsaleSDCARD.getAbsolutePath() + path.replace(falconSalePathLocal, "");
                        File fileDestination = new File(fileDestinationPath);
                        boolean isSucceed;

                        File fileDir = new File(fileDestination.getParent());
                        isSucceed = true;
                        if (!fileDir.exists()) {
                            isSucceed = fileDir.mkdirs();
                            if (!isSucceed) {
                                throw new GeneralException(activity.getString(R.string.loginActivity_msg_dontCreateDirectories));
                            }
                        }

                        //Copiamos el archivo a la tarjeta SD si el archivo no existente
                        if (!fileDestination.exists()) {
                            CustomFile.Copy(file, fileDestination);

                            //Borramos archivo
                            file.delete();

                            publishProgress(++i);
                        } else {
                            file.delete();
                        }
                    }

                    // The SD card is marked as active once the loop ends, which also happens after
                    // a cancel.
                    AccountManager.IsSDCardActivated(context, String.valueOf(true));
                }
            } catch (IOException e) {
                log.RegError(e, "doInBackground");
                msgErrors = activity.getString(R.string.loginActivity_msg_dontMoveFiles);
            } catch (GeneralException ge) {
                msgErrors = ge.getMessage();
            } catch (Exception e) {
                msgErrors = activity.getString(R.string.loginActivity_msg_dontMoveInfo);
                log.RegError(e, "doInBackground");
            }
            return null;
        }

        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        /**
         * Runs on the UI thread after the work: it closes the dialog and shows msgErrors if one
         * was set. A successful move shows no message.
         */
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();

                if (msgErrors != null) {
                    CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_moveFiles), msgErrors);
                }
            } catch (Exception e) {
                log.RegError(e, "MoveFilesToSD.onPostExecute");

                progressDialog.setMessage(e.getMessage());
                // If closing the dialog fails, the error text is put on the dialog and a thread
                // closes it after three seconds.
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            }
        }

        /**
         * Walks f depth-first and adds every regular file to filesToMove, raising the dialog's
         * maximum as it goes; anything that is not a regular file is walked into. It stops adding
         * once isActive is false.
         */
        private void recursiveFunction(File f) {
            if (isActive) {
                //Construimos la matriz de archivos y subdirectorios
                File[] fileAndSubfiles = f.listFiles();
                for (int i = 0; i < fileAndSubfiles.length; i++) {
                    if (fileAndSubfiles[i].isFile()) {
                        filesToMove.add(fileAndSubfiles[i].getAbsoluteFile());
                        progressDialog.setMax(filesToMove.size());
                    } else {
                        recursiveFunction(fileAndSubfiles[i].getAbsoluteFile());
                    }
                }
            }
        }
    }

    //Delete the images of the current catalog that are not used anymore
    public static class DeleteAllFilesUseless extends AsyncTask<Void, Integer, Void> {
        /**
         * Deletes the stock item and stock category images of the session catalog whose names no
         * record uses any more, together with the thumbnails of the same name, and reports how
         * many were removed. Cancelling the dialog stops it before the next file.
         */
        Activity activity;
        Context context;
        ProgressDialog progressDialog;
        String errorMsg;
        boolean isActive = true;
        CustomError log;
        int deletedFiles = 0;

        public DeleteAllFilesUseless(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();

            log = new CustomError(this.context, LOG_TAG);
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(activity.getString(R.string.loginActivity_msg_updatingInfoTitle));
            progressDialog.setMessage(activity.getString(R.string.loginActivity_msg_pleaseWaitWithPoints));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isActive = false;
                }
            });
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        /**
         * Both folders are listed first so the total for the progress bar is known; a missing
         * folder counts as zero files.
         */
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    SqlProvider sqlProvider = new SqlProvider(context);
                    try {
                        ConfigSetting configSetting = new ConfigSetting(context);

                        //-----” Stock Item (6: images, 7: thumbnails) and Stock Category (4: images, 5: thumbnails)
                        File fileStockItemFiles[] = new File(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemImages)).listFiles();
                        File fileStockCategoryFiles[] = new File(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockCategoryImages)).listFiles();
                        int fileStockItemFilesQuantity = fileStockItemFiles != null ? fileStockItemFiles.length : 0;
                        int fileStockCategoryFilesQuantity = fileStockCategoryFiles != null ? fileStockCategoryFiles.length : 0;
                        // i keeps counting from the item folder into the category folder. For
                        // example, 40 item files and 10 category files give a total of 50, and the
                        // 25th file reports (25 / 50) * 100 = 50.
                        double quantity = fileStockItemFilesQuantity + fileStockCategoryFilesQuantity;
                        StockItemProvider stockItemProvider = new StockItemProvider(context);
                        int i = 1;
                        if (fileStockItemFiles != null) {
                            for (File image : fileStockItemFiles) {
                                if (!isActive) {
                                    return null;
                                }
                                publishProgress((int) ((i / quantity) * 100));

                                // The SqlProvider opened above serves every usage check and is
                                // closed in finally.
                                if (!stockItemProvider.IsImageUrlUsingByOthers(sqlProvider, AccountManager.catalogId, image.getName())) {
                                    deletedFiles++;

                                    //Deleting the image and its thumbnail
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemImages), image.getName());
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemImagesThumbnail), image.getName());
                                }

                                i++;
                            }
                        }

                        //-----” StockCategory
                        StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(context);
                        if (fileStockCategoryFiles != null) {
                            for (File image : fileStockCategoryFiles) {
                                if (!isActive) {
                                    return null;
                                }
                                publishProgress((int) ((i / quantity) * 100));

                                if (!stockCategoryProvider.IsImageUrlUsingByOthers(sqlProvider, AccountManager.catalogId, image.getName())) {
                                    deletedFiles++;

                                    //Deleting the image and its thumbnail
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockCategoryImages), image.getName());
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockCategoryImagesThumbnail), image.getName());
                                }

                                i++;
                            }
                        }
                    } catch (Exception e) {
                        errorMsg = e.getMessage();
                    } finally {
                        // finally closes the connection in every case, including the early return
                        // when cancelled.
                        sqlProvider.Close();
                    }
                }
            } catch (Exception e) {
                errorMsg = activity.getString(R.string.loginActivity_msg_dontUpdateInfo);
                log.RegError(e, "deleteAllFilesUseless.doInBackground");
            }
            return null;
        }

        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        /**
         * An error message from the work takes priority; otherwise the count of deleted files is
         * shown.
         */
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();

                if (errorMsg != null) {
                    CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_updatingInfoTitle), errorMsg);
                } else {
                    CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_processFinished), activity.getString(R.string.loginActivity_msg_filesDeleted) + " " + deletedFiles);
                }
            } catch (Exception e) {
                log.RegError(e, "deleteAllFilesUseless.onPostExecute");
                CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_updatingInfoTitle), (activity.getString(R.string.loginActivity_msg_dontUpdateInfo) + " " + deletedFiles));
            }
        }
    }

    //Delete all downloaded images of every catalog
    public static class DeleteAllFiles extends AsyncTask<Void, Integer, Void> {
        /**
         * Deletes every stock item, item-feature and category image and its thumbnail for every
         * catalog in the database, then clears the downloaded-image flags. msgSync holds the text
         * shown with each progress update.
         */
        Activity activity;
        Context context;
        ProgressDialog progressDialog;
        String errorMsg;
        boolean isActive = true;
        CustomError log;
        String msgSync = "";
        int filesDeleted = 0;

        public DeleteAllFiles(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();

            log = new CustomError(this.context, LOG_TAG);
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(activity.getString(R.string.loginActivity_msg_updatingInfoTitle));
            progressDialog.setMessage(activity.getString(R.string.loginActivity_msg_pleaseWaitWithPoints));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isActive = false;
                }
            });
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    SqlProvider sqlProvider = new SqlProvider(context);
                    try {
                        ConfigSetting configSetting = new ConfigSetting(context);

                        CatalogProvider catalogProvider = new CatalogProvider(context);
                        // GetAll returns catalogs of every company, and each catalog's own company
                        // and catalog ids build its folder paths.
                        List<Catalog> catalogs = catalogProvider.GetAll();
                        double quantity = 0;
                        for (Catalog catalog : catalogs) {
                            msgSync = "Verificando archivos [" + catalog.getName() + "]";
                            publishProgress(0);

                            //-----” Stock Item (6: images, 7: thumbnails)
                            File fileStockItemFiles[] = new File(configSetting.GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockItemImages)).listFiles();
                            if (fileStockItemFiles != null && fileStockItemFiles.length > 0) {
                                quantity = fileStockItemFiles.length;
                                msgSync = "Eliminando archivos [" + catalog.getName() + "]";
                                publishProgress((int) ((1 / quantity) * 100));

                                int i = 1;
                                for (File image : fileStockItemFiles) {
                                    if (!isActive) {
                                        return null;
                                    }
                                    //Deleting the image and its thumbnail
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockItemImages), image.getName());
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockItemImagesThumbnail), image.getName());

                                    filesDeleted++;

                                    publishProgress((int) ((i / quantity) * 100));
                                    i++;
                                }
                                new StockItemProvider(context).ClearAllImagesDownloaded(AccountManager.catalogId);
                            }

                            //-----” Stock Item Feature (8: images, 9: thumbnails)
                            File fileStockItemFeatures[] = new File(configSetting.GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockItemFeatureImages)).listFiles();
                            if (fileStockItemFeatures != null && fileStockItemFeatures.length > 0) {
                                // quantity adds up over a catalog's folders while i starts again
                                // at 1 for each folder. For example, 10 item files then 5 feature
                                // files: items report 10 to 100, and features report 6 to 33
                                // against the total of 15.
                                quantity += fileStockItemFeatures.length;
                                msgSync = "Eliminando archivos [" + catalog.getName() + "]";
                                publishProgress((int) ((1 / quantity) * 100));

                                int i = 1;
                                for (File image : fileStockItemFeatures) {
                                    if (!isActive) {
                                        return null;
                                    }
                                    //Deleting the image and its thumbnail
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockItemFeatureImages), image.getName());
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockItemFeatureImagesThumbnail), image.getName());

                                    filesDeleted++;

                                    publishProgress((int) ((i / quantity) * 100));
                                    i++;
                                }
                                new StockItemFeatureProvider(context).ClearAllImagesDownloaded(AccountManager.catalogId);
                            }

                            //-----” Stock Category (4: images, 5: thumbnails)
                            File fileStockCategories[] = new File(configSetting.GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockCategoryImages)).listFiles();
                            if (fileStockCategories != null && fileStockCategories.length > 0) {
                                quantity += fileStockCategories.length;
                                msgSync = "Eliminando archivos [" + catalog.getName() + "]";
                                publishProgress((int) ((1 / quantity) * 100));

                                int i = 1;
                                for (File image : fileStockCategories) {
                                    if (!isActive) {
                                        return null;
                                    }
                                    //Deleting the image and its thumbnail
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockCategoryImages), image.getName());
                                    CustomFile.Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.StockCategoryImagesThumbnail), image.getName());

                                    filesDeleted++;

                                    publishProgress((int) ((i / quantity) * 100));
                                    i++;
                                }
                                new StockCategoryProvider(context).ClearAllImagesDownloaded(AccountManager.catalogId);
                            }
                        }
                    } catch (Exception e) {
                        errorMsg = e.getMessage();
                    } finally {
                        sqlProvider.Close();
                    }
                }
            } catch (Exception e) {
                errorMsg = activity.getString(R.string.loginActivity_msg_dontUpdateInfo);
                log.RegError(e, "DeleteAllFiles.doInBackground");
            }
            return null;
        }

        /**
         * Both values come from the background work. The message shown is whatever msgSync holds
         * when the update is handled on the UI thread.
         */
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            progressDialog.setMessage(msgSync);
        }

        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();

                if (errorMsg != null) {
                    CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_updatingInfoTitle), errorMsg);
                } else {
                    CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_processFinished), activity.getString(R.string.loginActivity_msg_filesDeleted) + " " + filesDeleted);
                }
            } catch (Exception e) {
                log.RegError(e, "DeleteAllFiles.onPostExecute");
                CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_updatingInfoTitle), (activity.getString(R.string.loginActivity_msg_dontUpdateInfo) + " " + filesDeleted));
            }
        }
    }

    //Clear the database and restart the application
    public static class ClearDataBase extends AsyncTask<Void, Integer, Void> {
        /**
         * Clears the database through SqlProvider. On success it sets the session's account,
         * company and catalog ids to null and relaunches the app's launch activity. No progress is
         * published, so the horizontal dialog stays at zero until it closes.
         */
        Activity activity;
        Context context;
        ProgressDialog progressDialog;
        String errorMsg;
        CustomError log;

        public ClearDataBase(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();

            log = new CustomError(this.context, LOG_TAG);
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(activity.getString(R.string.loginActivity_msg_clearDataBaseTitle));
            progressDialog.setMessage(activity.getString(R.string.loginActivity_msg_pleaseWaitWithPoints));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        /**
         * A failure in ClearDataBase puts its message in errorMsg; onPostExecute then shows that
         * message instead of relaunching.
         */
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    try {
                        new SqlProvider(context).ClearDataBase();
                    } catch (Exception e) {
                        errorMsg = e.getMessage();
                    }
                }
            } catch (Exception e) {
                errorMsg = activity.getString(R.string.loginActivity_msg_dontUpdateInfo);
                log.RegError(e, "ClearDataBase.doInBackground");
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();

                if (errorMsg != null) {
                    CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_clearDataBaseTitle), errorMsg);
                } else {
                    // The session ids are set to null before the relaunch, and CLEAR_TOP on the
                    // launch intent removes activities above it in the task.
                    AccountManager.accountId = null;
                    AccountManager.companyId = null;
                    AccountManager.catalogId = null;

                    Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(mStartActivity);
                }
            } catch (Exception e) {
                log.RegError(e, "ClearDataBase.onPostExecute");
                // If anything here fails, the error is logged and the dialog still reports the
                // process as finished.
                CustomMsg.showMsg(activity, activity.getString(R.string.loginActivity_msg_clearDataBaseTitle), (activity.getString(R.string.loginActivity_msg_processFinished)));
            }
        }
    }
}
