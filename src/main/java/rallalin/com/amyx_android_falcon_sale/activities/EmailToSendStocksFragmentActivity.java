/*
 * Builds an email request that pairs the stock items, company files and clients currently marked
 * for sending, and stores it for a later sync. The screen is a three-tab pager with stock items,
 * files and clients. The send menu item runs nameClientRegisterAndEmail, which may first ask for a
 * client name and then confirmEmail asks for an address; both prompts write static fields.
 * CreateSequenceEmail then reads those fields on a background thread, validates the data and
 * inserts one EmailToSendStock row. On success the user chooses either to clear all send marks
 * with ClearAllAfterGenerateSequenceEmail, which refreshes the tabs and syncs, or to sync straight
 * away and keep the marks.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.CompanyFileViewerAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.EmailToSendStockFragmentAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.EmailToSendStocksFragmentClientAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.EmailToSendStockProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFile;
import rallalin.com.amyx_android_falcon_sale.entities.EmailToSendStock;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The two AsyncTasks below are inner, non-static classes, so their bare getString and
 * getApplicationContext calls go to this activity, not to the activity they receive as a
 * parameter.
 */
public class EmailToSendStocksFragmentActivity extends AppCompatActivity {

    //region V A R I A B L E S
    private final static String LOG_TAG = "EmailToSendStocksFragmentActivity";
    /**
     * Created at the top of onCreate, outside the try, so every later catch block in the activity
     * can log; it stays null before onCreate runs.
     */
    private CustomError log;

    private ViewPager mPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    /**
     * These are used as menu item ids in onCreateOptionsMenu and matched in onOptionsItemSelected,
     * so they must stay distinct from each other.
     */
    private final static int BACK_BUTTON_ID=1,
            CLIENT_BUTTON_ID=2,
            SEND_EMAIL_BUTTON_ID =3;

    /**
     * Static, so every instance of the activity and the background task share it.
     * nameClientRegisterAndEmail sets it to true only when the company has generic clients and
     * exactly one client is returned. CreateSequenceEmail reads it to decide whether the typed
     * name and email overwrite the clients.
     */
    private static boolean clientIsGeneric;
    /**
     * Filled only by the client-name dialog in the generic flow. In every other flow it keeps the
     * empty value set by the reset in nameClientRegisterAndEmail.
     */
    private static String clientNameToCapture="";
    /**
     * Set from the email dialog's text just before that dialog starts CreateSequenceEmail. If the
     * task runs without that dialog, it keeps the empty value from the reset.
     */
    private static String clientEmailToCapture="";

    //endregion

    //region O V E R R I D E S
    @Override
    protected void attachBaseContext(Context newBase){
        // The base context is replaced by the one CustomLocaleHelper.onAttach returns for "es"
        // before it is attached. This way the resources the activity loads later come from that
        // wrapped context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This comes before super.onCreate so that a failure in any setup step below, including
        // the super call, is logged.
        log = new CustomError(getApplicationContext(), LOG_TAG);

        try {
            super.onCreate(savedInstanceState);

            // Only devices that SessionManager reports as phones are fixed to portrait; other
            // devices keep the default orientation handling.
            if(SessionManager.isPhone(getApplicationContext()))
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.email_to_send_stocks_fragment_activity);
            SessionManager.setActivityTitle(this, getSupportActionBar());

            // The three titles label the tabs in the order stock items, files, clients.
            EmailToSendStockFragmentAdapter adapter = new EmailToSendStockFragmentAdapter(getSupportFragmentManager());
            adapter.setTitles(new String [] {getString(R.string.emailToSendStocksFragmentActivity_msg_stockItems),
                    getString(R.string.emailToSendStocksFragmentActivity_msg_files),
                    getString(R.string.emailToSendStocksFragmentActivity_msg_clients)});
            adapter.setActivity(this);

            mPager = findViewById(R.id.emailToSendStocksFragmentActivity_viewPager);
            mPager.setAdapter(adapter);

            // The strip is bound only after the pager has its adapter, because
            // PagerSlidingTabStrip builds its tabs from the pager's adapter when setViewPager is
            // called.
            pagerSlidingTabStrip = new CustomFindByView(this).GetTabIndicator(R.id.emailToSendStocksFragmentActivity_pagerSlidingTabs);
            pagerSlidingTabStrip.setViewPager(mPager);

        } catch (Exception ex) {
            // A setup failure is only logged, so the activity stays open with whatever parts were
            // built before the exception.
            log.RegError(ex, "onCreate");
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        try {

            // The flag is cleared before the reload, so later resumes do not reload again.
            // findViewById returns null when the clients tab's view is not currently attached; in
            // that case nothing is reloaded, and the tab builds its list when it is created.
            if(SessionManager.isReturnFromClientManagerActivity){
                //region .....................>>> ACTIVIDAD CALL: CLIENT MANAGER ACTIVITY
                SessionManager.isReturnFromClientManagerActivity=false;
                ListView lvClients = this.findViewById(R.id.emailToSendStocksFragmentClients_lvClients);
                if(lvClients!=null) {
                    List<Client> clients = new ClientProvider(getApplicationContext()).GetAllToSendEmail(AccountManager.companyId);
                    EmailToSendStocksFragmentClientAdapter adapter =new EmailToSendStocksFragmentClientAdapter(this, clients);
                    CustomListAnimation.setAdapter(lvClients, adapter);
                }
                //endregion
            }

        } catch (Exception ex) {
            log.RegError(ex, "onResume");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All three items share order value 1, so they appear in the order they are added.
        // SHOW_AS_ACTION_ALWAYS keeps each one in the action bar instead of the overflow.
        // Returning true makes the menu show even if adding an item failed.
        super.onCreateOptionsMenu(menu);

        try {

            MenuItem item = menu.add(Menu.NONE, SEND_EMAIL_BUTTON_ID, 1, getString(R.string.emailToSendStocksFragmentActivity_msg_createEmailCode));
            item.setIcon(R.drawable.ic_action_mail_plus);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(Menu.NONE, CLIENT_BUTTON_ID, 1, getString(R.string.emailToSendStocksFragmentActivity_msg_clientRegister));
            item.setIcon(R.drawable.ic_action_user_group);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(Menu.NONE, BACK_BUTTON_ID, 1, getString(R.string.emailToSendStocksFragmentActivity_msg_back));
            item.setIcon(R.drawable.ic_action_back);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemid = item.getItemId();

            switch (itemid) {
                case BACK_BUTTON_ID:
                    //region .................>>> BACK BUTTON
                    onBackPressed();
                    //endregion
                    break;

                case CLIENT_BUTTON_ID:
                    //region .................>>> CLIENT BUTTON
                    Intent intent = new Intent(this, ClientManagerActivity.class);
                    startActivity(intent);
                    break;
                    //endregion

                case SEND_EMAIL_BUTTON_ID:
                    //region .................>>> SEND EMAIL BUTTON
                    nameClientRegisterAndEmail(this);
                    break;
                    //endregion

            }

        } catch (GeneralException ex) {
            // A GeneralException is only shown to the user, while any other exception is shown and
            // also logged. The method always returns true, so the item counts as handled even
            // after a failure.
            CustomMsg.showMsg(this,
                    getString(R.string.emailToSendStocksFragmentActivity_msg_emailSolicitud),
                    ex.getMessage());
        } catch (Exception ex) {
            CustomMsg.showMsg(this,
                    getString(R.string.emailToSendStocksFragmentActivity_msg_emailSolicitud),
                    ex.getMessage());
            log.RegError(ex, "onOptionsItemSelected");
        }
        return true;
    }

    //endregion

    //region M E N U   M E T H O D S

    public void nameClientRegisterAndEmail(final Activity activity)throws Exception {

        // The reset stops a name or email typed for an earlier request from reaching this one
        // through the shared static fields.
        try{
            clientIsGeneric= false;
            clientNameToCapture= "";
            clientEmailToCapture="";

            // A null result from HasGenericClients is taken to mean the company has no generic
            // clients. In that case one client goes to the email confirmation. Zero or several
            // clients go straight to the task, which reports a missing client, or checks that each
            // of several clients has an email.
            if(new ClientProvider(getApplicationContext()).HasGenericClients(AccountManager.companyId)==null) {
                //region ..................................>>> >>>CLIENTS NO GENERICOS
                final List<Client> clients= new ClientProvider(getApplicationContext()).GetAllToSendEmail(AccountManager.companyId);
                if(clients.size()==1){
                    confirmEmail(activity, clients.get(0));
                }
                else{
                    new CreateSequenceEmail(activity, AccountManager.companyId, AccountManager.catalogId, AccountManager.username).execute();
                }
                //endregion

            }
            else {
                //region ..................................>>> >>>CLIENTS GENERICOS
                final List<Client> clients= new ClientProvider(getApplicationContext()).GetAllToSendEmail(AccountManager.companyId);
                // With generic clients, more than one client is refused with an exception, and
                // none goes to the task, which then reports that a client is required. Exactly one
                // client sets clientIsGeneric and goes on to ask for the client's name.
                if(clients.size()>1){
                    throw new Exception(getString(R.string.emailToSendStocksFragmentActivity_msg_moreThanOneGenericClient));
                }
                else if(clients.isEmpty()){
                    new CreateSequenceEmail(activity, AccountManager.companyId, AccountManager.catalogId, AccountManager.username).execute();
                    return;
                }
                else{
                    clientIsGeneric=true;
                }

                //region .................. >> CLIENT NAME STEP 1
                final EditText inputName = new EditText(this);
                inputName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                inputName.setInputType(InputType.TYPE_CLASS_TEXT);

                new AlertDialog.Builder(this)
                        .setTitle(activity
                                .getString(R.string.invoiceMainActivity_msg_clientNameTitle))
                        .setMessage(activity
                                .getString(R.string.invoiceMainActivity_msg_clientNameRequired))
                        .setView(inputName)
                        .setPositiveButton(activity
                                .getString(R.string.invoiceMainActivity_msg_acceptBtn)
                                , new DialogInterface.OnClickListener() {
                                    // An AlertDialog button set through setPositiveButton closes
                                    // the dialog after its listener runs. So an empty name shows
                                    // the toast and closes the prompt, and the user has to start
                                    // again from the menu.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                             if (inputName != null) {
                                                if (inputName.getText() != null) {
                                                    String clientName = inputName.getText().toString();
                                                    if (clientName == null || clientName.equals(""))
                                                        Toast.makeText(getApplicationContext(),
                                                                activity
                                                                        .getString(R.string.invoiceMainActivity_msg_clientRequired),
                                                                Toast.LENGTH_LONG).show();
                                                    else {
                                                        // The name is stored before the email step, so it is
                                                        // already set when confirmEmail's accept button
                                                        // starts CreateSequenceEmail.
                                                        clientNameToCapture=clientName;
                                                        confirmEmail(activity, clients.get(0));
                                                    }
                                                }
                                             }
                                        } catch (Exception ex) {
                                            log.RegError(ex, "nameClientRegisterAndEmail.Step1.setOnClickListener");
                                        }
                                    }
                                })
                        .setNegativeButton(activity
                                .getString(R.string.invoiceMainActivity_msg_cancelBtn)
                                , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //does nothing
                                    }
                                }).show();
                //endregion
                //endregion

            }

        }
        catch (GeneralException ex){
            // A GeneralException is passed on without logging; any other exception is logged here
            // and then thrown again to onOptionsItemSelected.
            throw ex;
        }
        catch (Exception ex){
            log.RegError(ex, "nameClientRegisterAndEmail");
            throw ex;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Pre-fills the field with the client's captured email if it has one, otherwise with the first
     * address from GetEmails. Any failure during that lookup leaves the field blank and the dialog
     * still opens.
     */
    public void confirmEmail(final Activity activity, final Client client) {
        final EditText inputEmail = new EditText(this);
        inputEmail.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        inputEmail.setInputType(InputType.TYPE_CLASS_TEXT);

        try{

            if(client.getClientEmailCaptured().length()>0){
                //region ........................>>> CLIENT CON EMAIL CAPTURADO
                inputEmail.setText(client.getClientEmailCaptured());
                //endregion
            }
            else{
                //region ........................>>> CLIENT SIN EMAIL CAPTURADO
                List<ClientsByEmail> clientsByEmails = new ClientProvider(getApplicationContext()).GetEmails(client.getClientId());
                if(clientsByEmails.size()>0){
                    inputEmail.setText(clientsByEmails.get(0).getEmail());
                }
                //endregion
            }

        }catch (Exception ex){}

        // The buttons get null listeners here and real ones in onShow. A button wired that way
        // does not close the dialog by itself, so a failed check can leave the dialog open for
        // correction. setCancelable(false) also keeps back presses and outside taps from closing
        // it.
        final android.app.AlertDialog alertDialog  = new android.app.AlertDialog.Builder(this)
                .setTitle(activity.getString(R.string.invoiceMainActivity_msg_emailTitle))
                .setMessage(activity.getString(R.string.invoiceMainActivity_msg_emailConfirm))
                .setView(inputEmail)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // AlertDialog.getButton returns the buttons only once the dialog has been shown,
                // which is why the listeners are attached inside OnShowListener.
                Button sendingEmailButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                sendingEmailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (inputEmail != null) {
                                if (inputEmail.getText() != null) {
                                    clientEmailToCapture = inputEmail.getText().toString();
                                }
                            }

                            // The checks run in a fixed order: empty, then longer than 100
                            // characters, then format. For example, a 120-character address stops
                            // at the length check and never reaches CustomEmail.isEmailValid. Each
                            // failed check shows a toast and returns with the dialog still open.
                            if (clientEmailToCapture.length() == 0) {
                                Toast.makeText(activity.getApplicationContext(),
                                        activity.getString(R.string.invoiceMainActivity_msg_theAccountRequired),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (clientEmailToCapture.length() > 100) {
                                Toast.makeText(activity.getApplicationContext(),
                                        activity.getString(R.string.invoiceMainActivity_msg_theAccount100Validation),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (!CustomEmail.isEmailValid(clientEmailToCapture)) {
                                Toast.makeText(activity.getApplicationContext(),
                                        activity.getString(R.string.clientByEmailManagerActivity_msg_emailValid),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The task is started before the dialog is dismissed. It reads
                            // clientEmailToCapture from the static field rather than from this
                            // dialog.
                            new CreateSequenceEmail(activity, AccountManager.companyId, AccountManager.catalogId, AccountManager.username).execute();
                            alertDialog.dismiss();

                        } catch (Exception ex) {
                            log.RegError(ex, "nameClientRegisterAndEmail.Step2.setOnClickListener");
                        }
                    }
                });

                // Closing the dialog leaves the static name and email in place, but the next
                // request resets them before using them.
                Button cancelButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    //endregion

    //region C L A S S E S

    public class CreateSequenceEmail extends AsyncTask<Void, Integer, Void> {

        /**
         * Shown non-cancelable in onPreExecute and dismissed in both branches of onPostExecute.
         */
        private ProgressDialog progressDialog;
        /**
         * Stays null on success. Any non-null value makes onPostExecute show it as a message
         * instead of asking about clearing the marks.
         */
        String errorMsg;
        Activity activity;
        Context context;
        CustomError log;
        /**
         * Captured when the task is built. The user check and the username check in doInBackground
         * read AccountManager directly instead.
         */
        String companyId, catalogId, username;

        public CreateSequenceEmail(Activity activity, String companyId, String catalogId, String username) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.log = new CustomError(context, LOG_TAG);

            this.companyId=companyId;
            this.catalogId=catalogId;
            this.username=username;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.emailToSendStocksFragmentActivity_msg_creatingEmailClientCode), false, false);
        }

        @Override
        protected Void doInBackground(Void... nada) {
            try {
                // The lock is on this task instance, so it only excludes other code that
                // synchronizes on the same object.
                synchronized (this) {

                    try {
                        // A GeneralException from the user lookup is taken to mean the connected
                        // user is not valid, and the task stops early with that message.
                        new UserProvider(context).GetByPK(AccountManager.companyId, AccountManager.username);
                    }
                    catch (GeneralException ex){
                        errorMsg=getString(R.string.emailToSendStocksFragmentActivity_msg_theUserConectedIsNotValid);
                        return null;
                    }

                    ClientProvider clientProvider = new ClientProvider(context);
                    List<Client> clients = clientProvider.GetAllToSendEmail(companyId);
                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                    List<StockItem> stockItems = stockItemProvider.GetAllToSendEmail(catalogId);
                    CompanyFileProvider companyFileProvider = new CompanyFileProvider(context);
                    // These three lists are what the insert below pairs into one request. The
                    // files list may be empty; only empty client or stock lists stop the task.
                    List<CompanyFile> companyFiles = companyFileProvider.GetAllFilesToSendEmail(companyId, username);

                    // The checks run in a fixed order: missing clients are reported before missing
                    // stock items, so only one message is shown.
                    if (clients.size() == 0)
                        errorMsg = getString(R.string.emailToSendStocksFragmentActivity_msg_emailClientRequired);
                    else if (stockItems.size() == 0) {
                        errorMsg = getString(R.string.emailToSendStocksFragmentActivity_msg_stockItemRequired);
                    } else {

                        // In the generic or single-client case, every client's captured name and
                        // email are replaced by the typed values. A single client that is not
                        // generic therefore gets the typed email and an empty name, because the
                        // name prompt only runs in the generic flow.
                        if (clientIsGeneric||clients.size()==1) {
                            //region .................>>> CLIENT GENERIC OR ONLY ONE
                            for (Client client : clients) {
                                client.setClientNameCaptured(clientNameToCapture);
                                client.setClientEmailCaptured(clientEmailToCapture);
                            }
                            //endregion
                        }
                        else {
                            //region .................>>> ANOTHERS TYPES OF CLIENTS
                            for (Client client : clients)
                                if (client.getClientEmailCaptured().length() == 0) {
                                    List<ClientsByEmail> clientsByEmails = clientProvider.GetEmails(client.getClientId());
                                    if (clientsByEmails.size() == 0) {
                                        errorMsg = getString(R.string.emailToSendStocksFragmentActivity_msg_theCustomer)
                                                + " " + client.getName() + " "
                                                + getString(R.string.emailToSendStocksFragmentActivity_msg_dontHaveEmailAsociate);
                                        break;
                                    }
                                }
                            //endregion
                        }


                        // Nothing is built unless every earlier check passed, and a missing
                        // AccountManager.username gives a separate message.
                        if (errorMsg == null) {
                            if (AccountManager.username == null)
                                errorMsg = getString(R.string.emailToSendStocksFragmentActivity_msg_MustBeConectedByUser);
                            else {
                                EmailToSendStock emailToSend = new EmailToSendStock();
                                // The id is a random UUID. The transaction uuid comes from
                                // CustomTelephonyManager.GetUUID for this device, and the same
                                // call is used again when the sync is started.
                                emailToSend.setEmailToSendStockId(UUID.randomUUID().toString());
                                emailToSend.setCompanyId(companyId);
                                emailToSend.setUsername(username);
                                emailToSend.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
                                emailToSend.set__isSendInvoice(true);

                                AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                                // The line-order-date flag is copied from the account's default
                                // settings at the time the request is created.
                                emailToSend.setLineOrderDateActivated(accountSettingDefault.getInvoiceMain_isLineOrderDateActivated());

                                //region ..................>>> INSERTO EN LA TABLA
                                new EmailToSendStockProvider(context).Insert(emailToSend, clients, companyFiles, stockItems);
                                //endregion

                            }
                        }
                    }
                }
            } catch (ParseException ex) {
                // ParseException and any other exception are handled the same way: the user gets
                // the not-created message and the error is logged.
                errorMsg = getString(R.string.emailToSendStocksFragmentActivity_msg_dontBeCreatedEmailCode);
                log.RegError(ex, "CreateSequenceEmail.doInBackground");
            } catch (Exception ex) {
                errorMsg = getString(R.string.emailToSendStocksFragmentActivity_msg_dontBeCreatedEmailCode);
                log.RegError(ex, "CreateSequenceEmail.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On error only the message is shown; no sync is started from this branch.
            if (errorMsg != null) {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity,
                        activity.getString(R.string.emailToSendStocksFragmentActivity_msg_emailSolicitud),
                        errorMsg);
            } else {

                // The prompt cannot be cancelled, so the user must choose between clearing the
                // send marks and keeping them.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(this.activity.getString(R.string.emailToSendStocksFragmentActivity_msg_emailSolicitud));
                builder.setMessage(this.activity.getString(R.string.emailToSendStocksFragmentActivity_msg_doYouWantCleaner));
                builder.setCancelable(false);

                builder.setPositiveButton(this.activity.getString(R.string.emailToSendStocksFragmentActivity_msg_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Choosing yes starts the clearing task, which starts the sync
                                    // itself once it finishes.
                                    new ClearAllAfterGenerateSequenceEmail(activity, username, companyId, catalogId).execute();
                                } catch (Exception ex) {
                                    log.RegError(ex, "GenerateSequenceEmail.onClick");
                                }
                            }
                        });

                builder.setNegativeButton(this.activity.getString(R.string.emailToSendStocksFragmentActivity_msg_no),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Choosing no starts the sync at once, and all send marks stay as they
                            // are.
                            SyncActivity.syncAllAfterCreateEmailToSendStocks(activity, new CustomTelephonyManager().GetUUID(activity), false, false );
                            dialog.dismiss();
                        }catch (Exception ex){
                            log.RegError(ex, "CreateSequenceEmail.onClick");
                            CustomMsg.showMsg(activity,
                                    activity.getString(R.string.emailToSendStocksFragmentActivity_msg_emailSolicitud),
                                    ex.getMessage());
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Clears the send marks on stock items, clients and company files, then reloads each list and
     * rebuilds whichever of the three tabs currently has a view. In every outcome where no
     * exception escapes, it ends by starting the same sync as the no branch of
     * CreateSequenceEmail.
     */
    public class ClearAllAfterGenerateSequenceEmail extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        /**
         * msgErrors stays null on success and decides which branch onPostExecute takes.
         */
        private String msgErrors, catalogId, username, companyId;
        /**
         * Filled on the background thread and read in onPostExecute, which runs on the main
         * thread, to rebuild the clients and files tabs.
         */
        List<Client> clients;
        List<CompanyFile> companyFiles;

        public ClearAllAfterGenerateSequenceEmail(Activity activity, String username, String companyId, String catalogId) {
            this.activity=activity;
            this.context = activity.getApplicationContext();
            this.catalogId=catalogId;
            this.username=username;
            this.companyId=companyId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null,
                    getString(R.string.emailToSendStocksFragmentActivity_msg_cleanerStockItems), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    try {
                        // The marks are cleared first and the lists reloaded afterwards, so the
                        // tabs show what the providers return after the clearing.
                        new StockItemProvider(getApplicationContext()).ClearAllIsToSendEmail(catalogId);
                        new ClientProvider(getApplicationContext()).ClearAllIsToSendEmail(companyId);
                        new CompanyFileProvider(getApplicationContext()).ClearAllIsToSendEmail(companyId);
                        SessionManager.catalogStockItems = new ArrayList<>();
                        SessionManager.catalogStockItems= new StockItemProvider(activity.getApplicationContext()).GetAllToSendEmail(catalogId);
                        CompanyFileProvider companyFileProvider = new CompanyFileProvider(context);
                        // Files are loaded only when a user is connected. Otherwise an empty list
                        // is used, so the files adapter still gets a list.
                        if (AccountManager.username != null)
                            companyFiles= companyFileProvider.GetAllFilesToSendEmail(companyId, username);
                        else
                            companyFiles= new ArrayList<>();
                        clients= new ClientProvider(activity.getApplicationContext()).GetAllToSendEmail(AccountManager.companyId);
                    } catch (Exception ex) {
                        // If any step fails, the steps after it are skipped, msgErrors is set and
                        // onPostExecute takes the error branch.
                        msgErrors = getString(R.string.emailToSendStocksFragmentActivity_msg_dontCleanStockItems);
                        log.RegError(ex, "ClearAllAfterGenerateSequenceEmail.doInBackground");
                    }
                    return null;
                }
            }
            catch (Throwable ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // The error branch returns before any tab is rebuilt, so the grids and list keep
                // showing what they showed before.
                if(msgErrors!=null){
                    progressDialog.dismiss();
                    CustomMsg.showMsg(activity,
                            activity.getString(R.string.emailToSendStocksFragmentActivity_msg_emailSolicitud),
                            msgErrors);
                    // The request is stored, so it is still sent, as when the user keeps the marks.
                    SyncActivity.syncAllAfterCreateEmailToSendStocks(activity, new CustomTelephonyManager().GetUUID(activity), false, false );
                    return;
                }
                // Each view lookup returns null when that tab's view is not attached. Only the
                // tabs that exist now are rebuilt; the others build from fresh data when they are
                // created.
                ExpandableHeightGridView gridView = this.activity.findViewById(R.id.emailToSendStocksFragmentStocks_gridView);
                if(gridView!=null){
                    gridView.setExpanded(false);
                    CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
                    // The column count comes from the catalog's default settings, looked up with
                    // AccountManager.catalogId.
                    gridView.setNumColumns(catalogSettingDefault.getCatalogMain_numColumnStockItems());
                    // The adapter is built from SessionManager.catalogStockItems, which
                    // doInBackground has just reloaded.
                    StockGroupItemAdapter stockGroupItemAdapter = new StockGroupItemAdapter(activity, activity.getApplicationContext(), SessionManager.catalogStockItems, CustomTypes.StockGroupItemAdapter.BySendEmail);
                    CustomGridAnimation.setAdapter(gridView, stockGroupItemAdapter);
                }

                ExpandableHeightGridView filesGridView = this.activity.findViewById(R.id.emailToSendStocksActivity_gvCompanyFiles);
                if(filesGridView!=null){
                    filesGridView.setExpanded(false);

                    CompanyFileViewerAdapter companyFileAdapter = new CompanyFileViewerAdapter(activity, companyFiles);
                    CustomGridAnimation.setAdapter(filesGridView, companyFileAdapter);
                }

                ListView listView = this.activity.findViewById(R.id.emailToSendStocksFragmentClients_lvClients);
                if(listView!=null){
                    EmailToSendStocksFragmentClientAdapter adapter =new EmailToSendStocksFragmentClientAdapter(activity, clients);
                    CustomListAnimation.setAdapter(listView, adapter);
                }

                // Set because the stock items' send marks have changed; other code that checks
                // this flag can then reload its stock.
                SessionManager.isRefreshStockOnCatalogMainBaseResume=true;
                SyncActivity.syncAllAfterCreateEmailToSendStocks(activity, new CustomTelephonyManager().GetUUID(activity), false, false );
                // The progress dialog is dismissed last, after the tabs are rebuilt and the sync
                // is started. The catch block dismisses it too, so it closes even when a refresh
                // step throws.
                progressDialog.dismiss();
            }
            catch (Exception ex){
                log.RegError(ex, "ClearAllAfterGenerateSequenceEmail.onPostExecute");
                progressDialog.dismiss();
            }

        }
    }

    //endregion

}
