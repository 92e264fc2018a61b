/*
 * Lets the user sign in to an account or request demo accounts. On create it reads the device UUID
 * once, fills the email from the default local account and styles the views. The enter button
 * checks network and input, upper-cases and hashes the password, checks permission and the device
 * clock, then starts an asynchronous Authenticate call with email, hash, UUID and the phone flag.
 * The demo button makes the permission and clock checks and starts GetDemoAccounts with the same
 * UUID. The menu can switch the default local account through a popup list, open the error viewer
 * or go back to a login screen.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.AccountSimpleListAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomPermission;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomSha256;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.webproviders.APIAccountProvider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class AccountLoginActivity extends AppCompatActivity {

    private static final String LOG_TAG = "AccountLoginActivity";
    private static final int MENU_ERROR_ID = 0;
    private static final int MENU_BACK_ID = 1;
    private static final int MENU_CHANGE_ACCOUNT_ID = 2;
    private CustomError log;
    /**
     * Kept as a field so the list's item click and the leave button can both dismiss the same
     * dialog.
     */
    private Dialog accountSectionDialog;
    /**
     * Read once in onCreate and shared by the authenticate and demo requests.
     */
    private String uuid;
    /**
     * Chooses the phone or tablet layouts and is passed to both web requests.
     */
    private boolean isPhone = false;

    /*region General*/
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    public void onBackPressed() {
        Intent I;
        // Picks the login screen from the catalog setting, starts it, then lets
        // super.onBackPressed finish this activity.
        if (SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin()) {
            I = new Intent(AccountLoginActivity.this, LoginDefaultActivity.class);
        } else {
            I = new Intent(AccountLoginActivity.this, LoginActivity.class);
        }
        startActivity(I);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before setContentView because it selects the layout.
        isPhone = SessionManager.isPhone(getApplicationContext());
        if (isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.account_login_activity_phone);
        } else {
            setContentView(R.layout.account_login_activity);
        }
        log = new CustomError(getApplicationContext(), LOG_TAG);
        SessionManager.setActivityTitle(this, this.getSupportActionBar());

        try {

            CustomTelephonyManager telephonyManager = new CustomTelephonyManager();
            // Set before any button can be pressed, so every request from this screen carries the
            // same value.
            uuid = telephonyManager.GetUUID(AccountLoginActivity.this);//establece el valor para todas las transacciones
            try {
                // Keeps the screen on while this activity's window is showing.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                LinearLayout dc = (LinearLayout) findViewById(R.id.accountLoginActivity_LinearLayout);
                // Tapping the background hides the soft keyboard; the email field only supplies a
                // window token, so any view in this window would work.
                dc.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TextView txtEmail = (TextView) findViewById(R.id.accountLoginActivity_txtEmail);

                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
                                }
                            }
                        }
                );
            } catch (Exception e) {
            }

            CustomFindByView cfbv = new CustomFindByView(this);
            cfbv.getTextView_labelBoldLargeTitle(R.id.accountLoginActivity_lbAccountTitle);
            cfbv.getTextView_labelInfoMedium(R.id.accountLoginActivity_lblPassword);
            cfbv.getTextView_labelInfoMedium(R.id.accountLoginActivity_lblEmail);
            final TextView txtPassword = cfbv.getTextView_textInfoMedium(R.id.accountLoginActivity_txtPassword);
            final TextView txtEmail = cfbv.getTextView_textInfoMedium(R.id.accountLoginActivity_txtEmail);

            // When GetDefault throws GeneralException, the email stays empty and focus is not
            // moved. Otherwise the saved email is shown and focus goes to the password field.
            try {
                AccountProvider ap = new AccountProvider(this.getApplicationContext());
                Account defaultAccount = ap.GetDefault();
                txtEmail.setText(defaultAccount.getEmail());
                txtPassword.requestFocus();
            } catch (GeneralException e) {

            }

            cfbv.getTextView_labelBoldLargeTitle(R.id.accountLoginActivity_lbAccountTitle);

            //boton Entrar
            Button b = cfbv.getButtonLarge(R.id.accountLoginActivity_btnEnter);
            // Captured because inside the listeners `this` is the listener, not the activity.
            final AppCompatActivity currentActivity = this;
            b.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View viewAt, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            viewAt.setBackgroundResource(R.color.gray);
                            viewAt.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL: //hand slide off the button but dont cancel the touching
                            viewAt.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            viewAt.invalidate();
                            break;
                        // Work happens only on release. The checks run in order: network, then
                        // email, then password. The first failure throws GeneralException, which
                        // is shown as a dialog instead of a toast.
                        case MotionEvent.ACTION_UP:
                            try {
                                if (!CustomNetwork.isNetworkAvailable(getApplicationContext())) {
                                    throw new GeneralException(getString(R.string.accountLoginActivity_msg_conexion));
                                }
                                // Text is read at release time, so edits made after onCreate are
                                // included.
                                String email = ((TextView) findViewById(R.id.accountLoginActivity_txtEmail)).getText().toString();
                                String password = ((TextView) findViewById(R.id.accountLoginActivity_txtPassword)).getText().toString();
                                // The literal text "null" is rejected like an empty field, e.g.
                                // typing null as the email shows the email message.
                                if (email.equals("null") || email.equals(""))
                                    throw new GeneralException(getString(R.string.accountLoginActivity_msg_email));
                                if (password.equals("null") || password.equals(""))
                                    throw new GeneralException(getString(R.string.accountLoginActivity_msg_password));

                                //VERIFICO SI ES UN DISPOSITIVO DE PRUEBA
                                CustomTelephonyManager custELT = new CustomTelephonyManager();
                                // Both branches upper-case the password before hashing, so case in
                                // what the user typed does not change the hash. On a testing
                                // device, one fixed entry also gets a constant prefix.
                                if (custELT.GetIsTestingDevice(getApplicationContext()) && password.toUpperCase().equals("00FALCON00@")) {
                                    password = "FALCONSALE" + password.toUpperCase();
                                } else {
                                    password = password.toUpperCase();
                                }

                                // When isGranted returns false, nothing else happens here: no hash
                                // is computed and no request is sent.
                                if (CustomPermission.isGranted(currentActivity)) {
                                    // The clock check runs before the request; any
                                    // GeneralException it throws reaches the dialog catch below.
                                    LoginActivity.VerifiedIfAppDateTimeIsCorrect(currentActivity);//verificar fecha y hora
                                    CustomSha256 custSha = new CustomSha256(currentActivity.getApplicationContext());
                                    // The request receives the CustomSha256 result, not the typed
                                    // password.
                                    password = custSha.Encript(password);
                                    APIAccountProvider.Authenticate con = new APIAccountProvider.Authenticate(currentActivity, email, password, uuid, isPhone);
                                    con.execute();
                                }
                            } catch (GeneralException e) {
                                CustomMsg.showMsg(currentActivity, getString(R.string.falcon_msg_configuration), e.getMessage());
                            } catch (Exception e) {
                                log.RegError(e, "btnEnter.setOnClickListener");
                                Toast.makeText(getApplicationContext(), getString(R.string.accountLoginActivity_msg_dontAutentication), Toast.LENGTH_LONG).show();
                            }
                            // Reached after success and after either catch, so the button always
                            // gets its normal background back.
                            viewAt.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            viewAt.invalidate();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

            //boton demo
            Button bDemo = cfbv.getButtonLarge(R.id.accountLoginActivity_btnDemo);
            bDemo.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View viewAt, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            viewAt.setBackgroundResource(R.color.gray);
                            viewAt.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL: //hand slide off the button but dont cancel the touching
                            viewAt.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            viewAt.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            try {
                                // Same gate as the enter button: without permission no demo
                                // request is made, and clock errors go to the dialog.
                                if (CustomPermission.isGranted(currentActivity)) {
                                    LoginActivity.VerifiedIfAppDateTimeIsCorrect(currentActivity);//verificar fecha y hora
                                    APIAccountProvider.GetDemoAccounts con = new APIAccountProvider.GetDemoAccounts(currentActivity, isPhone, uuid);
                                    con.execute();
                                }
                            } catch (GeneralException e) {
                                CustomMsg.showMsg(currentActivity, getString(R.string.falcon_msg_configuration), e.getMessage());
                            } catch (Exception e) {
                                log.RegError(e, "btnDemo.setOnClickListener");
                                Toast.makeText(getApplicationContext(), getString(R.string.accountLoginActivity_msg_dontGetDemos), Toast.LENGTH_LONG).show();
                            }
                            viewAt.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            viewAt.invalidate();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            AccountProvider accountProvider = new AccountProvider(getApplicationContext());
            List<Account> accountList = accountProvider.GetAll();
            // The change-account item appears only with two or more local accounts; with one, only
            // errors and back are added.
            if (accountList.size() > 1) {
                MenuItem subMenuItem = menu.add(0, MENU_CHANGE_ACCOUNT_ID, 1, this.getString(R.string.accountLoginActivity_msg_changeDefaultAccount));
                subMenuItem.setIcon(R.drawable.ic_action_test_conexion);
                subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            MenuItem subMenuItem2 = menu.add(0, MENU_ERROR_ID, 1, this.getString(R.string.accountLoginActivity_msg_bugs));
            subMenuItem2.setIcon(R.drawable.ic_action_bug);
            subMenuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem subMenuItem3 = menu.add(0, MENU_BACK_ID, 1, this.getString(R.string.accountLoginActivity_msg_back));
            subMenuItem3.setIcon(R.drawable.ic_action_back);
            subMenuItem3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } catch (Exception e) {
            log.RegError(e, "onCreateOptionsMenu");
        }
        // Returns true even after an exception, so whatever items were already added are still
        // shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent I;
        try {
            switch (item.getItemId()) {
                case MENU_CHANGE_ACCOUNT_ID:
                    // Opens the account picker; exceptions here are logged and reported with a
                    // toast.
                    popUpLocalAccounts();
                    break;
                case MENU_ERROR_ID:
                    I = new Intent(AccountLoginActivity.this, VisorErrorActivity.class);
                    startActivity(I);
                    break;
                case MENU_BACK_ID:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.RegError(e, "onOptionsItemSelected");
            Toast.makeText(getApplicationContext(), getString(R.string.accountLoginActivity_msg_dontGetApplications), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Builds a new dialog on every call and replaces the previous one in the field.
     */
    private void popUpLocalAccounts() {
        try {
            /*Config*/
            accountSectionDialog = new Dialog(AccountLoginActivity.this);
            accountSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            accountSectionDialog.getWindow().setGravity(Gravity.CENTER);
            if (isPhone) {
                accountSectionDialog.setContentView(R.layout.simple_list_layout_phone);
            } else {
                accountSectionDialog.setContentView(R.layout.simple_list_layout);
            }
            ListView lvAccounts = (ListView) accountSectionDialog.findViewById(R.id.simpleListLayout_listview);
            lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View e, int position, long id) {
                    try {
                        Account item = (Account) av.getItemAtPosition(position);

                        AccountProvider ap = new AccountProvider(getApplicationContext());
                        // The tapped account becomes the stored default, and its email is copied
                        // into the login field; the password field is left unchanged.
                        ap.UpdateIsDefault(item.getAccountId());

                        TextView txtEmail = (TextView) findViewById(R.id.accountLoginActivity_txtEmail);
                        txtEmail.setText(item.getEmail());
                        accountSectionDialog.dismiss();
                    } catch (Exception ex) {
                        log.RegError(ex, "lvAccounts.onItemClick");
                    }
                }
            });

            AccountProvider accountProvider = new AccountProvider(getApplicationContext());
            // The list is read when the popup opens, so it shows the current local accounts.
            List<Account> accountList = accountProvider.GetAll();
            CustomListAnimation.setAdapter(lvAccounts, new AccountSimpleListAdapter(this, accountList));

            TextView lbTitle = (TextView) accountSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
            // Title and leave button take the typeface from the catalog settings, so those
            // settings must already be loaded.
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbTitle.setText(getString(R.string.accountLoginActivity_msg_accounts));

            Button btnLeave = (Button) accountSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountSectionDialog.dismiss();
                }
            });

            accountSectionDialog.show();
        } catch (Exception ex) {
            log.RegError(ex, "popUpLocalAccounts");
        }
    }


    //endregion
}
