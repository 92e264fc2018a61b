/*
 * Lists the e-mail addresses stored locally for one client and lets the user add more. onCreate
 * picks a layout, stores the "ClientId" extra in clientId and calls FillClientsByEmailList. That
 * method reads the addresses through ClientProvider.GetEmails and binds them to the list with
 * ClientByEmailManagerAdapter. The add menu item opens an edit dialog, and its Save handler
 * validates the input and inserts a ClientsByEmail row. It then refills the list for the same
 * clientId and closes the dialog. clientId is the state shared by onCreate, the list refresh and
 * the save handler.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientByEmailManagerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.UUID;

public class ClientByEmailManagerActivity extends AppCompatActivity {
    /**
     * These ids link the menu items created in onCreateOptionsMenu to the cases in
     * onOptionsItemSelected.
     */
    private static final int BACKBUTTONID = 1;
    private static final int EMAILCLIENTBUTTONID = 2;
    private static final String LOG_TAG = "ClientByEmailManagerActivity";
    /**
     * Set once from the "ClientId" extra. It selects which addresses are listed and is the owner
     * of every address saved from the dialog.
     */
    String clientId;
    CustomError log;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CustomFindByView customFindByView;
        try {
            super.onCreate(savedInstanceState);
            customFindByView = new CustomFindByView(this);

            // Phones get a portrait lock and the phone layout. Other devices get the grid layout
            // with its column header labels run through CustomFindByView.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.client_by_email_manager_activity_phone);
            } else {
                setContentView(R.layout.client_by_email_manager_activity);
                customFindByView.getTextView_labelGridSmall(R.id.clientByEmailManagerActivity_lbDescriptionEmail);
                customFindByView.getTextView_labelGridSmall(R.id.clientByEmailManagerActivity_lbEmail);
                customFindByView.getTextView_labelGridSmall(R.id.clientByEmailManagerActivity_lbEdit);
                customFindByView.getTextView_labelGridSmall(R.id.clientByEmailManagerActivity_lbDelete);
            }

            log = new CustomError(getApplicationContext(), LOG_TAG);

            SessionManager.setActivityTitle(ClientByEmailManagerActivity.this, getSupportActionBar());
            customFindByView.getTextView_labelBoldMediumTitle(R.id.clientByEmailManagerActivity_lbTitle);

            Intent myIntent = getIntent();
            // getStringExtra returns null when the extra is absent, and that value is passed on as
            // it is.
            clientId = myIntent.getStringExtra("ClientId");

            FillClientsByEmailList(clientId);
        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    /**
     * Each call queries the local database again and attaches a new adapter. That is how a newly
     * saved address appears. If anything fails, the error is logged, a toast is shown and the
     * current list is left as it was.
     */
    private void FillClientsByEmailList(String intent_clientId) {
        try {
            ClientProvider clientProvider = new ClientProvider(getApplicationContext());
            // The addresses are filtered by the client id passed in, which in this class is always
            // the clientId field.
            List<ClientsByEmail> clientsByEmails = clientProvider.GetEmails(intent_clientId);
            ClientByEmailManagerAdapter clientByEmailManagerAdapter = new ClientByEmailManagerAdapter(this, getApplicationContext(), clientsByEmails);
            ListView lvClientsByEmailManager = findViewById(R.id.clientByEmailManagerActivity_ListEmailClientsManager);
            // The adapter is attached through CustomListAnimation rather than directly on the
            // ListView.
            CustomListAnimation.setAdapter(lvClientsByEmailManager, clientByEmailManagerAdapter);
        } catch (Exception e) {
            log.RegError(e, "FillClientsByEmailList");
            Toast.makeText(getApplicationContext(), getString(R.string.clientByEmailManagerActivity_msg_dontGetListEmailFromClients), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            //Boton Agregar
            MenuItem menuAdd = menu.add(Menu.NONE, EMAILCLIENTBUTTONID, 1, getString(R.string.clientByEmailManagerActivity_msg_addEmail));
            menuAdd.setIcon(R.drawable.ic_action_mail_plus);
            menuAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem menuBack = menu.add(Menu.NONE, BACKBUTTONID, 1, getString(R.string.clientByEmailManagerActivity_msg_back));
            menuBack.setIcon(R.drawable.ic_action_back);
            menuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {
            log.RegError(e, "onCreateOptionsMenu");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            switch (id) {
                case BACKBUTTONID:
                    // Back simply finishes this activity, returning to whatever screen lies
                    // beneath it on the task stack.
                    finish();
                    break;
                case EMAILCLIENTBUTTONID:
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // A new view is inflated on every tap, so the dialog always opens with empty
                    // fields.
                    final View view = layoutInflater.inflate(R.layout.client_by_email_manager_edit_activity, null);

                    CustomFindByView customFindByView = new CustomFindByView(view, this);
                    customFindByView.getTextView_labelInfoSmall(R.id.clientByEmailManagerEdit_lbEmailDescription);
                    customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtDescriptionEmail);
                    customFindByView.getTextView_labelInfoSmall(R.id.clientByEmailManagerEdit_lbEmail);
                    customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtEmail);
                    final Button btnCancel = customFindByView.getButtonSmall(R.id.clientByEmailManagerEdit_btnCancel);
                    Button btnSave = customFindByView.getButtonSmall(R.id.clientByEmailManagerEdit_btnSave);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Email Cliente");
                    alertDialogBuilder.setView(view);
                    // Cancelable, so a back press or a tap outside closes the dialog without
                    // saving.
                    alertDialogBuilder.setCancelable(true);
                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    // Captured because inside the listener "this" refers to the listener, while
                    // GetUUID needs the activity.
                    final Activity activity = this;
                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isEmailValid;
                            try {
                                ClientProvider clientProvider;
                                ClientsByEmail clientsByEmail;
                                String emailClient = "";
                                // Both fields are looked up again through the same
                                // CustomFindByView, which wraps the inflated dialog view.
                                TextView txtDescriptionEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtDescriptionEmail);
                                TextView txtEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtEmail);
                                if (txtEmail.getText() != null)
                                    emailClient = txtEmail.getText().toString().trim();
                                // The checks run in order: description present, then address
                                // present, then address format. The first one that fails shows its
                                // toast and leaves the dialog open for correction.
                                if (txtDescriptionEmail.getText().length() == 0) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.clientByEmailManagerActivity_msg_descriptionEmailClientRequired), Toast.LENGTH_SHORT).show();
                                } else if (emailClient.length() == 0) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.clientByEmailManagerActivity_msg_emailClientRequired), Toast.LENGTH_SHORT).show();
                                } else {
                                    isEmailValid = CustomEmail.isEmailValid(emailClient);
                                    // An invalid format only shows a toast; the dialog stays open
                                    // and nothing is written.
                                    if (!isEmailValid)
                                        Toast.makeText(getApplicationContext(), getString(R.string.clientByEmailManagerActivity_msg_emailValid), Toast.LENGTH_SHORT).show();
                                    if (isEmailValid) {
                                        clientProvider = new ClientProvider(getApplicationContext());
                                        clientsByEmail = new ClientsByEmail();
                                        // Every save gets a new random UUID, so saving the same
                                        // address twice produces two separate rows.
                                        clientsByEmail.setEmailId(UUID.randomUUID().toString());
                                        clientsByEmail.setClientId(clientId);
                                        clientsByEmail.setName(txtDescriptionEmail.getText().toString());
                                        clientsByEmail.setEmail(emailClient);
                                        // Tags the row with the transaction id that
                                        // CustomTelephonyManager returns for this activity.
                                        clientsByEmail.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity).toString());
                                        // The row is written with the current company id from
                                        // AccountManager.
                                        clientProvider.Insert(clientsByEmail, false, AccountManager.companyId);
                                        Toast.makeText(getApplicationContext(), getString(R.string.clientByEmailManagerActivity_msg_emailClientRegisted), Toast.LENGTH_SHORT).show();
                                        // The list is refreshed before the dialog closes, so the
                                        // new address is already visible when the dialog
                                        // disappears.
                                        FillClientsByEmailList(clientId);
                                        alertDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                log.RegError(e, "btnSave.onClick");
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                // Unlike a validation failure, an exception closes the dialog, and
                                // the typed input is lost after the message is shown.
                                alertDialog.dismiss();
                            }
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    break;
            }
        } catch (Exception e) {
            log.RegError(e, "onOptionsItemSelected");
        }
        return true;
    }

}
