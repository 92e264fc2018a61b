/*
 * Lists the signed-in company's clients, filters them by name or by code, and adds new clients
 * through a dialog. onCreate picks the phone or tablet layout, hides some column headers based on
 * account settings, and wires the search controls. It then starts ShowClients, which loads the
 * full list in the background and binds it to the list view. The search button and the cancel icon
 * call loadClients, which queries on the UI thread and replaces the adapter. The radio buttons
 * write clientTypeSearch, which searches read, and the add-client menu item writes
 * latitude/longitude, which seed the dialog's position field.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientManagerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByUser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ClientManagerActivity extends AppCompatActivity {
    /**
     * Set only by the add-client menu item when the GPS tracker can get a location. They are never
     * reset, so a later open without location reuses the last values, or 0 if none was ever read.
     * addClient writes them into the dialog as "[lat,lng]".
     */
    private double latitude=0,longitude=0;
    /**
     * Menu item ids assigned in onCreateOptionsMenu and matched in onOptionsItemSelected, so they
     * must stay distinct.
     */
    private static final int BACKBUTTONID=1,CLIENTBUTTONID=2,SEARCHVIEWMAINID=3;
    /**
     * Error logger tagged with LOG_TAG. It is created partway through onCreate, and the catch
     * blocks throughout the class use it.
     */
    private CustomError log;
    /**
     * Dialog from the latest addClient call; the Save and Cancel listeners dismiss it through this
     * field rather than a local, so each new call replaces the reference.
     */
    AlertDialog alertDialog;
    private static final String LOG_TAG= "ClientManagerActivity";
    /**
     * Search mode shared by the radio button listeners (writers) and the search button (reader).
     */
    EnumAndConst.ClientTypeSearch clientTypeSearch;
    /**
     * Comes from the launching intent; when true, the send-email header and the adapter's
     * send-email icon are hidden.
     */
    public boolean isCallingByOrderFragmentActivity=false;
    /**
     * Wraps the base context with a Spanish locale before anything else runs, so strings and
     * layouts resolve in "es" for this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase,"es"));
    }
    /**
     * Builds the screen and starts the first client load; any exception is logged and the screen
     * stays as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            // Starts every creation in ByName mode until a radio button changes it.
            clientTypeSearch=EnumAndConst.ClientTypeSearch.ByName;
            CustomFindByView customFindByView = new  CustomFindByView(this);
            // Read before the layout branch because the tablet branch uses this flag to hide the
            // send-email header.
            if(getIntent().hasExtra("isCallingByOrderFragmentActivity")){
                this.isCallingByOrderFragmentActivity=this.getIntent().getBooleanExtra("isCallingByOrderFragmentActivity",false);
            }
            // Phones are locked to portrait and use a layout without the header labels; tablets
            // style the header row and hide labels the account may not act on.
            if(SessionManager.isPhone(this.getApplicationContext())){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.client_manager_activity_phone);
            }else{
                setContentView(R.layout.client_manager_activity);
                customFindByView.getTextView_labelGridSmall(R.id.clientManagerActivity_lbClientCode);
                customFindByView.getTextView_labelGridSmall(R.id.clientManagerActivity_lbName);
                customFindByView.getTextView_labelGridSmall(R.id.clientManagerActivity_lbPhones);
                TextView lbDelete= customFindByView.getTextView_labelGridSmall(R.id.clientManagerActivity_lbDelete);
                AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);
                if(!accountSettingDefault.getClientManager_isValidToDelete()){
                    // INVISIBLE keeps the label's space, so the other headers do not shift.
                    lbDelete.setVisibility(View.INVISIBLE);
                }
                TextView lbEdit= customFindByView.getTextView_labelGridSmall(R.id.clientManagerActivity_lbEdit);
                // Both the edit and the email headers depend on the create permission, not on
                // separate settings.
                if(!accountSettingDefault.getClientManager_isValidToCreate()){
                    lbEdit.setVisibility(View.INVISIBLE);
                }
                TextView lbEmail = customFindByView.getTextView_labelGridSmall(R.id.clientManagerActivity_lbEmail);
                if(!accountSettingDefault.getClientManager_isValidToCreate()){
                    lbEmail.setVisibility(View.INVISIBLE);
                }
                TextView lbSendEmail = customFindByView.getTextView_labelGridSmall(R.id.clientManagerActivity_lbSendEmail);
                if(isCallingByOrderFragmentActivity){
                    lbSendEmail.setVisibility(View.INVISIBLE);
                }
            }

            //Se genera la instancia del log para captura de errores
            this.log=new CustomError(getApplicationContext(), this.LOG_TAG);
            // Runs after setContentView so the action bar and title views exist.
            SessionManager.setActivityTitle(this, getSupportActionBar());
            customFindByView.getTextView_labelBoldMediumTitle(R.id.clientManagerActivitylbTitle);
            final TextView txtSearchClient = customFindByView.getTextView_custom(R.id.clientManagerActivity_txtSearchClient);
            final Activity activity = this;
            Button btnSearchClient = customFindByView.getButtonCustom(R.id.clientManagerActivity_btnSearch);
            btnSearchClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is trimmed and lowercased with the default locale, so "  ACME " is
                    // searched as "acme"; an empty result shows a hint toast and runs no query.
                    String description = txtSearchClient.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if(description.length()>0) {
                        // Hides the keyboard before the list reloads so the results are not
                        // covered.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearchClient.getWindowToken(), 0);
                        // Runs the query synchronously on the UI thread, unlike the initial load
                        // in ShowClients.
                        loadClients(description, clientTypeSearch);
                    }else{
                        Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.clientManagerActivity_msg_infoToSearch),Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Each radio listener only sets the mode when its button ends up checked; changing
            // mode does not rerun the search and takes effect on the next search button press.
            RadioButton rbtnByName = (RadioButton) findViewById(R.id.clientManagerActivity_rbtnByName);
            rbtnByName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked =((RadioButton)view).isChecked();
                    if (checked){
                        clientTypeSearch=EnumAndConst.ClientTypeSearch.ByName;
                    }
                }
            });
            RadioButton rbtnByCode = (RadioButton) findViewById(R.id.clientManagerActivity_rbtnByCode);
            rbtnByCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked=((RadioButton)view).isChecked();
                    if(checked){
                        clientTypeSearch=EnumAndConst.ClientTypeSearch.ByCode;
                    }
                }
            });
            // Closing the search hides the keyboard, clears the text, collapses the search bar and
            // reloads with an empty description in the current mode.
            ImageView imgSearchCancel=customFindByView.getImageView(R.id.clientManagerActivity_imgSearchCancel);
            imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Oculta la barra de busqueda
                    InputMethodManager imm = (InputMethodManager)((Activity) activity).getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearchClient.getWindowToken(), 0);
                    txtSearchClient.setText("");
                    LinearLayout llSearchSection=(LinearLayout) findViewById(R.id.clientManagerActivity_llSearchSection);
                    llSearchSection.setVisibility(View.GONE);
                    loadClients("",clientTypeSearch);
                }
            });
            // Started last, after every listener is wired, so the list is filled in the background
            // once the screen is built.
            new ShowClients(this).execute();
        }catch (Exception e){
            log.RegError(e,"onCreate");
        }
    }

    /**
     * Replaces the list contents with the provider's matches for the description, company and
     * mode. A null result leaves the current list untouched; an empty result still installs an
     * empty adapter and then shows a not-found toast. Errors are only shown as a toast, not
     * logged.
     */
    private void loadClients(String description,  EnumAndConst.ClientTypeSearch clientTypeSearch){
        try {
            ClientProvider clientProvider = new ClientProvider(getApplicationContext());
            List<Client> clients = clientProvider.GetAllSearch(description, AccountManager.companyId, clientTypeSearch);
            if(clients!=null){
                ListView listClients = (ListView) findViewById(R.id.clientManagerActivity_listClientsManager);
                // Passes the search text to the adapter, unlike ShowClients, which uses the
                // two-argument constructor.
                ClientManagerAdapter clientManagerAdapter = new   ClientManagerAdapter(this,clients,description);
                if(isCallingByOrderFragmentActivity){
                    clientManagerAdapter.sendEmailIconVisible=false;
                }
                listClients.setAdapter(clientManagerAdapter);
                if(clients.size()==0){
                    String msgClientNotFound=getString(R.string.clientManagerActivity_msg_clientNotFound);
                    Toast.makeText(getApplicationContext(),msgClientNotFound,Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            // The exception message is shown directly to the user.
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds up to three always-visible items, all with order 1: search, add client (only when the
     * account may create clients) and back. Returns true even after an error, so whatever items
     * were added are still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            super.onCreateOptionsMenu(menu);
            //Ese boton se utiliza para activar la busqueda
            MenuItem itemSearch = menu.add(Menu.NONE, SEARCHVIEWMAINID, 1, this.getString(R.string.clientManagerActivity_msg_search));
            itemSearch.setIcon(R.drawable.ic_action_search);
            itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            //Cuando esta activo el parametro solo entonces puede crear clientes
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this,AccountManager.accountId);
            // Hiding the add item here is what keeps users without create permission from reaching
            // addClient through the menu.
            if(accountSettingDefault.getClientManager_isValidToCreate()) {
                MenuItem itemApp = menu.add(Menu.NONE, CLIENTBUTTONID, 1, this.getString(R.string.clientManagerActivity_msg_addClient));
                itemApp.setIcon(R.drawable.ic_action_user_plus);

                itemApp.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            MenuItem itemBack = menu.add(Menu.NONE, BACKBUTTONID, 1, this.getString(R.string.clientManagerActivity_msg_back));
            itemBack.setIcon(R.drawable.ic_action_back);
            itemBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }catch (Exception e){
            log.RegError(e,"onCreateOptionsMenu");
        }
        return true;
    }
    /**
     * Sets the static return flag before finishing so the screen that resumes can tell it came
     * back from here; the back menu item also comes through this method.
     */
    @Override
    public void onBackPressed() {
        SessionManager.isReturnFromClientManagerActivity=true;
        super.onBackPressed();
    }
    /**
     * Returns true for every item, including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch (item.getItemId()){
                case BACKBUTTONID: {
                    onBackPressed();
                    break;
                }
                // Both branches open the dialog; the location only refreshes the
                // latitude/longitude fields when the tracker can provide it, otherwise the
                // previous values are kept.
                case CLIENTBUTTONID:
                    CustomGPSTracker customGPSTracker = new CustomGPSTracker(this);
                    if(customGPSTracker.canGetLocation()){
                        latitude=customGPSTracker.getLatitude();
                        longitude=customGPSTracker.getLongitude();
                        addClient();
                    }else{
                        addClient();
                    }
                    break;
                // Reveals the search bar, focuses its field and forces the soft keyboard open so
                // the user can type at once.
                case SEARCHVIEWMAINID: {
                    LinearLayout llSearchSection=(LinearLayout) findViewById(R.id.clientManagerActivity_llSearchSection);
                    llSearchSection.setVisibility(View.VISIBLE);
                    EditText txtSearch=(EditText) findViewById(R.id.clientManagerActivity_txtSearchClient);
                    //Levanta la pantalla virtual
                    txtSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtSearch, InputMethodManager.SHOW_FORCED);
                    break;
                }
            }
        }catch (Exception e){
            log.RegError(e, "onOptionsItemSelected");
        }
        return true;
    }

    /**
     * Inflates a fresh add-client form and builds a new dialog each call. The Save listener
     * validates the input, inserts the client (plus optional email and user links) through
     * ClientProvider, reloads the list and closes the dialog. The accountSettingDefault instance
     * is captured by the Save listener, so the same instance is used when Save is pressed.
     */
    public void addClient(){
        try {
            final AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this,AccountManager.accountId);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the view is handed to the dialog builder below.
            View addClientlayout = layoutInflater.inflate(R.layout.client_manager_add_activity, null);
            final CustomFindByView customFindByView = new CustomFindByView(addClientlayout,this);

            TextView lbCode=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_lbCode);
            TextView lbName=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_lbName);
            TextView lbPhone=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_lbPhone1);
            TextView lbDescriptionEmail=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_lbEmailDescription);
            TextView lbEmail=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_lbEmail);
            TextView lbPosition=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_lbPosition);
            TextView lbAddress=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_lbAddress);

            final TextView txtCode=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtCode);
            final TextView txtName=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtName);
            final TextView txtDescriptionEmail=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtDescriptionEmail);
            final TextView txtEmail=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtEmail);
            final TextView txtPhone=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtPhone1);
            final TextView txtAddress=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtAddress);
            final TextView txtPosition=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtPosition);

            final TextView lbClientByUser=customFindByView.getTextView_labelInfoSmall(R.id.clientManagerAdd_txtAddress);

            // The code label and field are only made visible when code entry is enabled; otherwise
            // they keep the layout's own visibility.
            if(accountSettingDefault.getClientManager_isValidToIncludeCode()){
                lbCode.setVisibility(View.VISIBLE);
                txtCode.setVisibility(View.VISIBLE);
            }

            Button clientManagerAdd_btnSave=customFindByView.getButtonSmall(R.id.clientManagerAdd_btnSave);
            Button clientManagerAdd_btnCancel=customFindByView.getButtonSmall(R.id.clientManagerAdd_btnCancel);
            // Only applies the small-button style here; its click listener is attached further
            // down via findViewById.
            customFindByView.getButtonSmall(R.id.clientManagerAdd_btnPositionGps);

            AlertDialog.Builder alertDialogBuilder= new  AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.clientManagerActivity_msg_client));
            alertDialogBuilder.setView(addClientlayout);
            // Not cancelable, so back and outside touches do not close it; only Save (on success)
            // or Cancel dismiss it.
            alertDialogBuilder.setCancelable(false);

            // Created before the listeners so they can dismiss it through the alertDialog field.
            alertDialog=alertDialogBuilder.create();
            final TextView txtPosition2= customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtPosition);
            // Seeds the position text from the activity fields, e.g. "[0.0,0.0]" when no location
            // was read; the Save listener parses this exact bracketed, comma-separated format
            // back.
            txtPosition2.setText("["+String.valueOf(latitude)+","+String.valueOf(longitude)+"]");
            final Activity activity=this;
            Button btnActualPosition=(Button)addClientlayout.findViewById(R.id.clientManagerAdd_btnPositionGps);
            // Refreshes the position on demand; it uses local latitude/longitude, so only the text
            // changes and the activity fields keep their values.
            btnActualPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        CustomGPSTracker customGPSTracker = new CustomGPSTracker(ClientManagerActivity.this);
                        if (customGPSTracker.canGetLocation()) {
                            double latitude = customGPSTracker.getLatitude();
                            double longitude = customGPSTracker.getLongitude();
                            // A zero in either coordinate is treated as no valid fix: the text is
                            // left as it was and a toast is shown.
                            if(latitude!=0 && longitude!=0) {
                                txtPosition2.setText("[" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "]");
                            }else{
                                Toast.makeText(getApplicationContext(),getString(R.string.clientManagerActivity_msg_dontGetValidGpsPosition),Toast.LENGTH_LONG).show();
                            }
                        } else{
                             // When location is unavailable the tracker's settings prompt is
                             // shown; if that throws, a plain message asks the user to enable GPS
                             // manually.
                             try {
                                 customGPSTracker.showSettingsAlert();
                             }catch (Exception e){
                                 CustomMsg.showMsg((Activity)activity,
                                         ((Activity)activity).getString(R.string.customGpsTracker_msg_gps),
                                         ((Activity)activity).getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                             }
                        }
                    }catch (Exception e){
                        log.RegError(e,"btnPositionGps.onClick");
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Validates in a fixed order and stops at the first failing field with a toast,
            // leaving the dialog open for correction: code (only when enabled, 1–50 chars), name
            // (1–200), phone (1–50), the email pair, then address (up to 500). Lengths are
            // measured on the raw text; only the email is trimmed.
            clientManagerAdd_btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Looks the fields up again through customFindByView instead of using the
                        // final TextViews captured above.
                        TextView codeTx=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtCode);
                        TextView nameTx=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtName);
                        TextView phone1Tx=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtPhone1);
                        TextView addressTx=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtAddress);
                        TextView descriptionEmailTx=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtDescriptionEmail);
                        TextView emailTx=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtEmail);
                        TextView positionTx=customFindByView.getTextView_textInfoSmall(R.id.clientManagerAdd_txtPosition);
                        // Starts empty so the checks below work even when the field's text is
                        // null.
                        String email="";
                        if(emailTx.getText()!=null){
                            email=emailTx.getText().toString().trim();
                        }
                        if(accountSettingDefault.getClientManager_isValidToIncludeCode()) {
                            if(codeTx.getText().length() == 0){
                                Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientCodeRequired), Toast.LENGTH_SHORT).show();
                                return; // Se no va validar otros campos si regresa
                            }else if(codeTx.getText().length()>50){
                                Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientCode50Character), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if(nameTx.getText().length()==0){
                            Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientNameRequired), Toast.LENGTH_SHORT).show();
                            return;// Se no va validar otros campos si regresa
                        }else if(nameTx.getText().length()>200){
                            Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientName200Characters), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(phone1Tx.getText().length()==0){
                            String msg= getString(R.string.clientManagerActivity_msg_clientPhoneRequired);
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            return;// Se no va validar otros campos si regresa
                        }else if(phone1Tx.getText().length()>50){
                            String msg= getString(R.string.clientManagerActivity_msg_clientPhone50Characteres);
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The email block is optional but all-or-nothing: filling either the email
                        // or its description makes the description required (1–50 chars) and the
                        // email must pass CustomEmail.isEmailValid.
                        if((email.length()>0) || (descriptionEmailTx.getText().length()>0) ){
                            if(descriptionEmailTx.getText().length()==0){
                                Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientDescriptionRequired), Toast.LENGTH_SHORT).show();
                                return;
                            }else if(descriptionEmailTx.getText().length()>50){
                                Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientEmail50Characters), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(!CustomEmail.isEmailValid(email)){
                                Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientEmailValid), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        //Obtiene la posicion
                        String telTemp=positionTx.getText().toString();
                        // Zero means no position. Stripping the brackets and splitting on the
                        // comma turns "[-12.05,-77.04]" into -12.05f and -77.04f; any parse
                        // failure is swallowed and leaves both at 0.
                        float latTemp=0,lngTemp=0;
                        try {
                            telTemp = telTemp.replace("[", "");
                            telTemp = telTemp.replace("]", "");
                            String[] arrayPosition = telTemp.split(",");
                            latTemp = Float.parseFloat(arrayPosition[0]);
                            lngTemp = Float.parseFloat(arrayPosition[1]);
                        }catch (Exception e){
                            //No se hara nada
                        }
                        // Checked after parsing the position but before anything is built, so an
                        // over-long address inserts nothing.
                        if(addressTx.getText().length()>500){
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.clientManagerActivity_msg_emailDescriptionClient500Characters),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each client gets a random UUID id and the signed-in company; name, phone
                        // and address are stored untrimmed.
                        Client client= new Client();
                        client.setClientId(UUID.randomUUID().toString());
                        client.setCompanyId(AccountManager.companyId);
                        client.setName(nameTx.getText().toString());
                        client.setPhone(phone1Tx.getText().toString());
                        client.setAddress(addressTx.getText().toString());
                        // Tags the record with the device id from CustomTelephonyManager.
                        client.set__uuidTransaction(new CustomTelephonyManager().GetUUID(ClientManagerActivity.this));
                        // The creating username is only recorded when client-by-user is on; the
                        // ClientsByUser row below reads it back from the client.
                        if(accountSettingDefault.getClientManager_isClientByUserActivated()) {
                            client.set__createdByUsername(AccountManager.username);
                        }
                        if(accountSettingDefault.getClientManager_isValidToIncludeCode()){
                            client.setClientCode(codeTx.getText().toString());
                        }
                        // The position is stored only if both coordinates are non-zero, so a
                        // position with either value exactly 0 is dropped entirely.
                        if(latTemp!=0 && lngTemp!=0) {
                            client.setLatitude(latTemp);
                            client.setLongitude(lngTemp);
                        }
                        // Built only when both the description and the email are present, and tied
                        // to the new client through its clientId.
                        ClientsByEmail clientsByEmail=null;
                        if(descriptionEmailTx.getText().length()>0 && email.length()>0) {
                            clientsByEmail = new ClientsByEmail();
                            clientsByEmail.setEmailId(UUID.randomUUID().toString());
                            clientsByEmail.setClientId(client.getClientId());
                            clientsByEmail.setName(descriptionEmailTx.getText().toString());
                            clientsByEmail.setEmail(email);
                            clientsByEmail.set__uuidTransaction(new CustomTelephonyManager().GetUUID(ClientManagerActivity.this));
                        }
                        ClientProvider clientProviderTemp= new ClientProvider(getApplicationContext());
                        // Every insert from this dialog passes isOnLineMode as false.
                        boolean isOnLineMode=false;
                        if(clientsByEmail!=null){
                            clientProviderTemp.Insert(client,clientsByEmail, isOnLineMode);
                        }else{
                            clientProviderTemp.Insert(client,isOnLineMode);
                        }
                        // Links the new client to the current user after the client insert, using
                        // the same company and the recorded username.
                        if(accountSettingDefault.getClientManager_isClientByUserActivated()){
                            ClientsByUser clientsByUser=new ClientsByUser();
                            clientsByUser.setClientId(client.getClientId());
                            clientsByUser.setCompanyId(client.getCompanyId());
                            clientsByUser.setUsername(client.get__createdByUsername());
                            clientProviderTemp.Insert(clientsByUser);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.clientManagerActivity_msg_clientRegisted), Toast.LENGTH_LONG).show();
                        // Refrescar la lista de clientes
                        new ShowClients((Activity) activity).execute();
                        // Dismissed only after the inserts and the reload start; if an insert
                        // throws, the catch below shows a toast and the dialog stays open. The
                        // reload is a full ShowClients run, so any active search filter is
                        // replaced by the complete list.
                        alertDialog.dismiss();
                    }catch (GeneralException ge){
                        // GeneralException messages are shown without logging; any other exception
                        // is logged and then shown.
                        Toast.makeText(getApplicationContext(),ge.getMessage(),Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        log.RegError(e,"alertDialogBuilder.OnClick");
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Cancel closes the dialog without saving; the position and field values are lost
            // because the next addClient inflates a new form.
            clientManagerAdd_btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            // Shown only after every listener is attached.
            alertDialog.show();

        }catch (Exception e){
            log.RegError(e, "addClient");
        }
    }

    /**
     * Loads all clients of the company in the background and binds them to the list. onPreExecute
     * shows a non-cancelable progress dialog, doInBackground calls ClientProvider.GetAll with an
     * empty filter, and onPostExecute (UI thread) shows a toast or fills the list, then closes the
     * dialog. As an inner class it uses the activity's findViewById, getString, log and
     * isCallingByOrderFragmentActivity.
     */
    public class ShowClients extends AsyncTask<Void, Integer, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if GetAll throws.
         */
        List<Client> clientLocalEntities;
        private ProgressDialog progressDialog;
        private Context context;
        private Activity activity;
        /**
         * Non-null only when the load returned no clients; onPostExecute checks it first.
         */
        private String msgErrors;
        /**
         * Keeps the activity to own the progress dialog and the application context for toasts.
         */
        public ShowClients(Activity _activity){
            this.activity=_activity;
            this.context=this.activity.getApplicationContext();
        }
        @Override
        protected void onPreExecute() {
            // The last two arguments make the progress dialog determinate and not cancelable, so
            // the user waits for the load to finish.
            progressDialog=ProgressDialog.show(activity
                    , null, getString(R.string.clientManagerActivity_msg_getClients), false, false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; nothing here touches views.
            ClientProvider clientProvider = new ClientProvider(getApplicationContext());
            try{
                synchronized (this){
                    clientLocalEntities = clientProvider.GetAll(AccountManager.companyId,"");
                    // An empty list sets the not-found message. A null result would make size()
                    // throw, which the catch logs, leaving the message unset.
                    if(clientLocalEntities.size()==0){
                        this.msgErrors=this.activity.getString(R.string.clientManagerActivity_msg_clientNotFound);
                    }
                }
            }catch (Exception e){
                log.RegError(e,"ShowClients.doInBackground");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The empty-list message takes priority: the toast is shown and the list keeps its
            // previous adapter.
            if(msgErrors!=null){
                Toast.makeText(this.context,msgErrors,Toast.LENGTH_SHORT).show();
            }else if(clientLocalEntities!=null) {
                ListView listClients = (ListView) findViewById(R.id.clientManagerActivity_listClientsManager);
                // Uses the adapter constructor without a search description, since this loads the
                // unfiltered list.
                ClientManagerAdapter clientManagerAdapter = new ClientManagerAdapter(ClientManagerActivity.this, clientLocalEntities);
                if(isCallingByOrderFragmentActivity){
                    clientManagerAdapter.sendEmailIconVisible=false;
                }
                // Binds through CustomListAnimation instead of setting the adapter directly as
                // loadClients does.
                CustomListAnimation.setAdapter(listClients,clientManagerAdapter);
            }
            // Runs after either branch, so the progress dialog is closed whether or not clients
            // were found.
            try {
                progressDialog.dismiss();
            }catch (IllegalArgumentException e){
                // The activity that owned the dialog is already gone.
            }
        }
    }
}
