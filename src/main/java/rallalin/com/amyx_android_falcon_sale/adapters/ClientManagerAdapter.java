/*
 * Backs a list of clients with one row per client, showing code, name and phone, delete, edit and
 * email icons, and a checkbox for the send-email flag. getView inflates a phone or tablet row
 * layout and caches its views in a ViewHolder the first time. On every call it rebinds the icons
 * and the checkbox to the current position. Each icon gets a touch listener that tints on press
 * and, on release, runs deleteLocal, editClient or emailManager for that row's client. Those open
 * dialogs that write through ClientProvider; delete and edit also change the backing list and call
 * notifyDataSetChanged so the rows redraw.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.ClientByEmailManagerActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

public class ClientManagerAdapter extends BaseAdapter
{
    //region Variables
    private static final String LOG_TAG = "ClientManagerAdapter";
    /**
     * Application context, used for providers, toasts and the inflater service, so none of these
     * hold on to the activity.
     */
    Context _context;
    /**
     * The hosting activity; dialogs, string lookups and startActivity go through it, since an
     * AlertDialog needs an activity rather than the application context.
     */
    Activity _activity;
    /**
     * Backing list, held by reference: rows are read from it by position, and deleteLocal removes
     * entries from it in place.
     */
    List<Client> _clients;
    /**
     * Static, so all adapter instances share one inflater; each constructor overwrites it with one
     * obtained from its own application context.
     */
    private static LayoutInflater inflater = null;
    /**
     * Action codes passed to imageAction and matched in its switch; the three values must stay
     * distinct or a tap would run the wrong dialog.
     */
    private final static int imgEdit = 3;
    private final static int imgEmail = 2;
    private final static int imgDelete = 1;
    private CustomError log;
    /**
     * Set once in the constructor and used in getView to pick the phone row layout and to look up
     * the extra label views that only that layout binds.
     */
    private boolean isPhone = false;
    private String search = "";
    /**
     * Per-account permissions read in getView to hide the delete, edit and email icons; editClient
     * loads its own copy instead of using this one.
     */
    private AccountSettingDefault accountSettingDefault;
    /**
     * Checked on every getView, so a change here shows up on the next redraw: false hides the
     * send-email checkbox and attaches no listener to it.
     */
    public boolean sendEmailIconVisible = true;
    //endregion

    public ClientManagerAdapter(Activity activity, List<Client> clients) {
        // The activity is kept before its application context is read, because every later field
        // depends on it.
        _activity = activity;
        _context = _activity.getApplicationContext();
        isPhone = SessionManager.isPhone(_context);
        _clients = clients;
        // Overwrites the shared static inflater; any other live instance then inflates through
        // this one.
        inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Settings are tied to the account id held in AccountManager when the adapter is built, so
        // a later account change is not seen by this instance.
        accountSettingDefault = new AccountSettingDefault(_activity, AccountManager.accountId);
        log = new CustomError(_context, "ClientManagerAdapter");
    }

    /**
     * Same setup as the two-argument constructor, but it also keeps the search text passed in.
     */
    public ClientManagerAdapter(Activity activity, List<Client> clients, String search) {
        _activity = activity;
        _context = _activity.getApplicationContext();
        isPhone = SessionManager.isPhone(_context);
        _clients = clients;
        inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        log = new CustomError(_context, "ClientManagerAdapter");
        this.search = search;
        accountSettingDefault = new AccountSettingDefault(_activity, AccountManager.accountId);
    }

    @Override
    public int getCount() {
        // Row count follows the backing list directly, so removing from _clients and calling
        // notifyDataSetChanged shrinks the list view.
        return _clients.size();
    }

    @Override
    public Client getItem(int position) {
        return _clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across deletes: removing row 2
        // makes the old row 3 report id 2.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            // A null convertView means the list has no recycled row, so a new one is inflated and
            // its views are found once and cached in the tag. Recycled rows keep the icon
            // visibility that was set when they were inflated.
            if (convertView == null)
            {
                if (isPhone) {
                    convertView = inflater.inflate(R.layout.client_manager_template_phone, null);
                }
                else {
                    convertView = inflater.inflate(R.layout.client_manager_template, null);
                }

                holder = new ViewHolder();
                CustomFindByView customFindByView = new CustomFindByView(convertView, _activity);

                // Only the phone layout's label views are looked up; on the tablet layout the
                // holder's label fields stay null.
                if (isPhone) {
                    holder.lbClientCode = customFindByView.getTextView_labelGridSmall(R.id.clientManagerTemplate_lbClientCode);
                    holder.lbName = customFindByView.getTextView_labelGridSmall(R.id.clientManagerTemplate_lbName);
                    holder.lbPhones = customFindByView.getTextView_labelGridSmall(R.id.clientManagerTemplate_lbPhones);
                }

                holder.txtClientCode = customFindByView.getTextView_textGridSmall(R.id.clientManagerTemplate_txtClientCode);
                holder.txtName = customFindByView.getTextView_textGridSmall(R.id.clientManagerTemplate_txtName);
                holder.txtPhones = customFindByView.getTextView_textGridSmall(R.id.clientManagerTemplate_Phones);
                holder.ckbToSendEmail = customFindByView.getCheckBox(R.id.clientManagerTemplateIs_ckbToSendEmail);

                holder.imgDelete = customFindByView.getImageView(R.id.clientManagerTemplate_imgDelete);
                // The settings are read only while a new row is built, and the whole container
                // around the icon is hidden. INVISIBLE keeps its space, so the other columns don't
                // shift.
                if(!accountSettingDefault.getClientManager_isValidToDelete())
                {
                    customFindByView.getLinearLayout(R.id.clientManagerTemplate_llImgDelete).setVisibility(View.INVISIBLE);
                }

                holder.imgEdit   = customFindByView.getImageView(R.id.clientManagerTemplate_imgEdit);
                holder.imgEmail  = customFindByView.getImageView(R.id.clientManagerTemplate_imgEmail);

                // One setting controls both the edit and the email icons; with create not allowed,
                // both containers are hidden.
                if(!accountSettingDefault.getClientManager_isValidToCreate()) {
                    customFindByView.getLinearLayout(R.id.clientManagerTemplate_llImgEdit).setVisibility(View.INVISIBLE);
                    customFindByView.getLinearLayout(R.id.clientManagerTemplate_llImgEmail).setVisibility(View.INVISIBLE);
                }

                // The holder is stored in the tag so the else branch can get it back without
                // calling findViewById again on recycled rows.
                convertView.setTag(holder);
            }
            else
            {
                // The row is recycled, so the cached views are reused, and everything below
                // rebinds them to the new position. Without that, a recycled row would keep the
                // listeners of the client it showed before.
                holder = (ViewHolder) convertView.getTag();
            }

            //region Icons
            //Delete
            imageAction(holder.imgDelete, imgDelete, getItem(position), position);
            //Edit
            imageAction(holder.imgEdit, imgEdit, getItem(position), position);
            //Email
            imageAction(holder.imgEmail, imgEmail, getItem(position), position);
            //endregion

            if(sendEmailIconVisible) {
                // Visibility is set on every bind, in both branches, because a recycled row may
                // have been hidden when it was last bound.
                holder.ckbToSendEmail.setVisibility(View.VISIBLE);
                //Is Send Email
                // The old listener is detached before the checked state is set from the stored
                // flag, so binding never writes to the database.
                holder.ckbToSendEmail.setOnCheckedChangeListener(null);
                holder.ckbToSendEmail.setChecked(getItem(position).is__isToSendEmail());
                if(getItem(position).is__isToSendEmail()){
                    // The icon is set from the same flag before the new listener is attached.
                    // setButtonDrawable does not fire onCheckedChanged.
                    holder.ckbToSendEmail.setButtonDrawable(R.drawable.ic_action_mail_green);
                }
                else{
                    holder.ckbToSendEmail.setButtonDrawable(R.drawable.ic_action_mail);
                }

                // Attached only after the checked state and icon are set, so only the user's
                // toggles reach it. It writes to the database first and updates the icon and the
                // in-memory flag only after that call returns.
                holder.ckbToSendEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        try {
                            ClientProvider clientProvider = new ClientProvider(_context);

                            //Update data base
                            clientProvider.UpdateIsToSendEmail(getItem(position).getClientId(), isChecked);

                            if (isChecked) {
                                buttonView.setButtonDrawable(R.drawable.ic_action_mail_green);
                                // Keeps the list entry in step with the database, so the next bind
                                // of this row (detach, setChecked, pick icon) shows the same
                                // state.
                                getItem(position).set__isToSendEmail(true);
                            } else {
                                buttonView.setButtonDrawable(R.drawable.ic_action_mail);
                                getItem(position).set__isToSendEmail(false);
                            }
                        } catch (Exception ex) {
                            // A failed database update is logged and shown as a toast with the
                            // exception's message; the checkbox is left as the user toggled it.
                            log.RegError(ex, "onCheckedChanged");
                            Toast.makeText(_context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                holder.ckbToSendEmail.setVisibility(View.INVISIBLE);
            }

            // The client code goes through String.valueOf, so a non-text code is shown as text
            // here.
            holder.txtClientCode.setText(String.valueOf(getItem(position).getClientCode()));
            holder.txtName.setText(getItem(position).getName());
            holder.txtPhones.setText(getItem(position).getPhone());
        }
        catch (Exception ex)
        {
            // Any failure while building or binding the row is logged, and the convertView so far
            // is still returned, which may be null if inflation itself failed.
            log.RegError(ex, "getView");
        }

        return convertView;
    }

    /**
     * Replaces the icon's touch listener on every bind, capturing this row's client and position
     * so the action always targets the row being shown.
     */
    void imageAction(ImageView imgButton, final int imageAction, final Client client, final int position)
    {
        try {
            // here you are binding your custom filter
            imgButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The tint is applied to the icon's drawable on press and cleared on release
                    // or cancel, giving press feedback without a selector drawable.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ImageView view = (ImageView) v;
                            // A fixed tint drawn over the icon's pixels with SRC_ATOP, so only the
                            // opaque parts of the icon are coloured.
                            view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        // UP and CANCEL share this block so the tint is always cleared, whether
                        // the touch ended on the icon or the list took it over for a scroll.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            // Only a completed touch runs the action; a cancelled one just clears the filter
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // The matched action code decides the dialog; a code with no case
                                // does nothing but still clears the tint.
                                switch (imageAction) {
                                    case imgDelete:
                                        deleteLocal(client, position);
                                        break;
                                    case imgEmail:
                                        emailManager(client);
                                        break;
                                    case imgEdit:
                                        editClient(client, position);
                                        break;
                                }
                            }

                            // v is cast again because the local from the ACTION_DOWN case is not
                            // assigned on this path.
                            view = (ImageView) v;
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                        }
                        break;
                    }
                    // Returning true consumes every event, which is what lets ACTION_UP arrive
                    // here; the same consumption keeps the touch from reaching the row itself.
                    return true;
                }
            });
        }
        catch (Exception e) {
            log.RegError(e,"imageAction");
        }
    }


    /**
     * Asks for confirmation in a dialog that cannot be cancelled, so the user must pick yes or no;
     * only yes deletes.
     */
    private void deleteLocal(final Client client, final int position)
    {
        try {
            LayoutInflater factory = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(_activity.getString(R.string.clientManagerAdapter_msg_clientTitle));

            builder.setMessage(_activity.getString(R.string.clientManagerAdapter_msg_clientDeleteQuestion));
            builder.setCancelable(false);
            builder.setPositiveButton(_activity.getString(R.string.clientManagerAdapter_msg_yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ClientProvider clientProvider = new ClientProvider(_context);
                        // The row is deleted from the database before the list is touched, so if
                        // Delete throws, the list still shows the client and the error is shown as
                        // a toast.
                        clientProvider.Delete(client.getClientId());

                        Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_clientDeleted), Toast.LENGTH_LONG).show();

                        // Removes by the position captured when the icon was bound, then notifies
                        // so getCount and the rows are read again.
                        _clients.remove(position);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        log.RegError(e, "setPositiveButton.onClick");
                        Toast.makeText(_context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            builder.setNegativeButton(_activity.getString(R.string.clientManagerAdapter_msg_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
        catch (Exception e)
        {
            log.RegError(e,"deleteLocal");
        }
    }


    /**
     * Opens a three-way choice for the client's email addresses: one button closes, one opens an
     * inline form to add an address, and one opens the activity that manages existing addresses.
     */
    private void emailManager(final Client client)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(_activity.getString(R.string.clientManagerAdapter_msg_emailClientTitle));

            builder.setMessage(_activity.getString(R.string.clientManagerAdapter_msg_question));
            builder.setCancelable(false);
            // The positive slot holds the cancel label and just closes the dialog; adding an
            // address is on the negative slot.
            builder.setPositiveButton(_activity.getString(R.string.clientManagerAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Builds a second dialog from the edit layout; its own Save and Cancel buttons close
            // it by hand through alertDialog, since the layout's buttons are not dialog buttons.
            builder.setNegativeButton(_activity.getString(R.string.clientManagerAdapter_msg_newEmail), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    LayoutInflater factory = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View view = factory.inflate(R.layout.client_by_email_manager_edit_activity, null);

                    // Lookups go through CustomFindByView; the label views are obtained but not
                    // used further.
                    final CustomFindByView customFindByView = new CustomFindByView(view, _activity);
                    //region customControls
                    TextView lbEmailDescription = customFindByView.getTextView_labelInfoSmall(R.id.clientByEmailManagerEdit_lbEmailDescription);
                    TextView txtDescriptionEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtDescriptionEmail);

                    TextView lbEmail = customFindByView.getTextView_labelInfoSmall(R.id.clientByEmailManagerEdit_lbEmail);
                    TextView txtEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtEmail);

                    Button btnSave = customFindByView.getButtonSmall(R.id.clientByEmailManagerEdit_btnSave);
                    Button btnCancel = customFindByView.getButtonSmall(R.id.clientByEmailManagerEdit_btnCancel);
                    //endregion

                    final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                    builder.setTitle(_activity.getString(R.string.clientManagerAdapter_msg_emailClientTitle));
                    builder.setView(view);
                    builder.setCancelable(true);
                    // The dialog is created before the listeners are set because Save and Cancel
                    // both need its reference to dismiss it.
                    final AlertDialog alertDialog = builder.create();

                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                //region Get Data
                                TextView txtDescriptionEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtDescriptionEmail);
                                TextView txtEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtEmail);

                                String email = "";
                                if (txtEmail.getText() != null) {
                                    email = txtEmail.getText().toString().trim();
                                }

                                //endregion

                                //region Validations
                                if (txtDescriptionEmail.getText().length() == 0) {
                                    Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_emailDescriptionClientRequired), Toast.LENGTH_SHORT).show();
                                } else if (email.length() == 0) {
                                    Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_emailClientRequired), Toast.LENGTH_SHORT).show();
                                } else {
                                    //region verify if is a valid email
                                    boolean isValidEmail = CustomEmail.isEmailValid(email);
                                    if (!isValidEmail) {
                                        Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_emailClientValid), Toast.LENGTH_SHORT).show();
                                    }
                                    //endregion
                                //endregion

                                    if (isValidEmail) {
                                        ClientProvider clientProvider = new ClientProvider(_context);
                                        ClientsByEmail clientsByEmail = new ClientsByEmail();
                                        // Each new address gets a fresh random id, so saving the
                                        // same email twice creates two separate records.
                                        clientsByEmail.setEmailId(UUID.randomUUID().toString());
                                        clientsByEmail.setClientId(client.getClientId());
                                        clientsByEmail.setName(String.valueOf(txtDescriptionEmail.getText()));
                                        clientsByEmail.setEmail(email);

                                        //Generate transactionUUID
                                        CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                                        // A transaction id from CustomTelephonyManager is attached
                                        // to the record as well as the record's own id.
                                        String transactionUUID = customTelephonyManager.GetUUID(_activity).toString();
                                        clientsByEmail.set__uuidTransaction(transactionUUID);

                                        // The record is tied to the client and to the company id
                                        // held in AccountManager at the moment of saving.
                                        clientProvider.Insert(clientsByEmail, false, AccountManager.companyId);

                                        Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_emailClientRegisted), Toast.LENGTH_LONG).show();
                                        alertDialog.dismiss();
                                    }
                                }
                            }
                            catch (Exception ex) {
                                log.RegError(ex, "btnSave.onClick");
                                Toast.makeText(_context, ex.getMessage(), Toast.LENGTH_LONG).show();
                                // On any error the message is shown and the dialog is closed, so
                                // the typed input is lost.
                                alertDialog.dismiss();
                            }
                        }
                    });
                    //Cancel Event
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });

            // Opens the full address manager for this client; the client id goes in the ClientId
            // extra for that activity to read.
            builder.setNeutralButton(_activity.getString(R.string.clientManagerAdapter_msg_clientEmailUpdateBtn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(_context, ClientByEmailManagerActivity.class);
                    intent.putExtra("ClientId", client.getClientId());
                    _activity.startActivity(intent);
                }
            });

            builder.create().show();
        }
        catch (Exception e)
        {
            log.RegError(e,"emailManager");
        }
    }

    /**
     * Opens an edit form filled with the client's current values; Save validates, writes the new
     * values to the client and to the list entry at position, stores them through ClientProvider
     * and refreshes the list.
     */
    public void editClient(Client client, final int position) {

        try {
            // A new settings object is built here instead of using the field, so the code rule is
            // read again from the current account id each time the form opens.
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(_activity, AccountManager.accountId);
            LayoutInflater factory = (LayoutInflater) _activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View view = factory.inflate(R.layout.client_manager_edit_activity, null);

            final CustomFindByView customFindByView = new CustomFindByView(view, _activity);
            //region customControls
            TextView lbCode = customFindByView.getTextView_labelInfoSmall(R.id.clientManagerEdit_lbCode);
            TextView lbName = customFindByView.getTextView_labelInfoSmall(R.id.clientManagerEdit_lbName);
            TextView lbPhones = customFindByView.getTextView_labelInfoSmall(R.id.clientManagerEdit_lbPhone1);
            TextView lbAddress = customFindByView.getTextView_labelInfoSmall(R.id.clientManagerEdit_lbAddress);
            TextView lbPosition = customFindByView.getTextView_labelInfoSmall(R.id.clientManagerEdit_lbPosition);

            TextView txtCode = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtCode);
            TextView txtName = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtName);
            TextView txtPhone = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtPhone1);
            TextView txtAddress = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtAddress);
            TextView txtPosition = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtPosition);

            Button btnPositionGps = customFindByView.getButtonSmall(R.id.clientManagerEdit_btnPositionGps);
            Button btnSave = customFindByView.getButtonSmall(R.id.clientManagerEdit_btnSave);
            Button btnCancel = customFindByView.getButtonSmall(R.id.clientManagerEdit_btnCancel);
            //endregion

            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(_activity.getString(R.string.clientManagerAdapter_msg_clientTitle));
            builder.setView(view);
            builder.setCancelable(true);
            // Created before the button listeners so Save, Cancel and the error path can close it.
            AlertDialog alertDialog = builder.create();
            //manual code
            if (accountSettingDefault.getClientManager_isValidToIncludeCode())
            {
                lbCode.setVisibility(View.VISIBLE);
                txtCode.setVisibility(View.VISIBLE);
                txtCode.setText(client.getClientCode());
            }

            txtName.setText(client.getName());
            txtPhone.setText(client.getPhone());
            // Position is shown as "[lat,lon]"; Save parses this exact format back, so the two
            // must stay in step. For example, 10.5 and -66.9 become "[10.5,-66.9]".
            txtPosition.setText("[" + String.valueOf(client.getLatitude()) + "," + String.valueOf(client.getLongitude()) + "]");
            txtAddress.setText(client.getAddress());

            btnPositionGps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CustomGPSTracker gps = new CustomGPSTracker(_activity);

                        // check if GPS enabled
                        if (gps.canGetLocation()) {
                            double latitude = gps.getLatitude();
                            double longitude = gps.getLongitude();

                            // A zero in either coordinate is taken as no fix yet, so the field is
                            // left unchanged and the user is asked to retry. This also rejects
                            // real positions on the equator or prime meridian.
                            if (latitude != 0 && longitude != 0) {
                                        txtPosition.setText("[" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "]");
                            } else {
                                Toast.makeText(_activity.getApplicationContext(), "El GPS no obtuvo una posición válida, espera un momento y vuelva a intentarlo.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            try {
                                // can't get location
                                // GPS or Network is not enabled
                                // Ask user to enable GPS/network/wifi in settings
                                gps.showSettingsAlert();
                            } catch (Exception ex) {
                                CustomMsg.showMsg(_activity, _activity.getString(R.string.customGpsTracker_msg_gps), _activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                            }
                        }
                    } catch (Exception e) {
                        log.RegError(e, "btnPositionGps.onClick");
                        Toast.makeText(_activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        //region Get Data
                        TextView txtCode = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtCode);
                        TextView txtName = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtName);
                        TextView txtPhone = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtPhone1);
                        TextView txtPosition = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtPosition);
                        TextView txtAddress = customFindByView.getTextView_textInfoSmall(R.id.clientManagerEdit_txtAddress);
                        //endregion

                        //region Validations
                        if (accountSettingDefault.getClientManager_isValidToIncludeCode()) {
                            if (txtCode.getText().length() == 0) {
                                Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_clientCodeRequired), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            else if (txtCode.getText().length() > 50) {
                                Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_clientCode50Validation), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (txtName.getText().length() == 0) {
                            Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_clientNameRequired), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (txtName.getText().length() > 200) {
                            Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_clientName200Validation), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (txtPhone.getText().length() == 0) {
                            Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_phoneClientRequired), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (txtPhone.getText().length() > 50) {
                            Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_clientPhone50Validation), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The address limit uses a string resource named for the email
                        // description.
                        if (txtAddress.getText().length() > 500) {
                            Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_emailDescription500Validation), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //endregion

                        //region Get Data
                        float  latitude = 0;
                        float longitude = 0;
                        try {
                            // Strips the brackets and splits on the comma: "[10.5,-66.9]" gives
                            // "10.5,-66.9", then 10.5 and -66.9. The values are parsed as float,
                            // so precision beyond float is lost.
                            latitude = Float.parseFloat(txtPosition.getText().toString().replace("[", "").replace("]", "").split(",")[0]);
                            longitude = Float.parseFloat(txtPosition.getText().toString().replace("[", "").replace("]", "").split(",")[1]);
                        }
                        catch (Exception ex) {
                            // Parsing stops at the first error, so only coordinates already parsed
                            // could be set; resetting latitude here makes any failure store 0 for
                            // both.
                            latitude = 0;
                        }
                        //endregion

                        //region Update Client
                        ClientProvider clientProvider = new ClientProvider(_context);
                        client.setName(txtName.getText().toString());
                        client.setPhone(txtPhone.getText().toString());
                        client.setAddress(txtAddress.getText().toString());
                        client.setLatitude(latitude);
                        client.setLongitude(longitude);

                        //Generate transactionUUID
                        CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                        // Each save gets a new transaction id from CustomTelephonyManager.
                        client.set__uuidTransaction(customTelephonyManager.GetUUID(_activity));

                        // The code is written only under the same setting that showed and checked
                        // the field, so a hidden field never overwrites the stored code.
                        if (accountSettingDefault.getClientManager_isValidToIncludeCode())
                        {
                            client.setClientCode(txtCode.getText().toString());
                        }

                        // The edited fields are also copied onto the list entry at position, so
                        // the row shows them after notifyDataSetChanged; the client code is not
                        // copied here.
                        getItem(position).setName(client.getName());
                        getItem(position).setPhone(client.getPhone());
                        getItem(position).setAddress(client.getAddress());
                        getItem(position).setLatitude(client.getLatitude());
                        getItem(position).setLongitude(client.getLongitude());

                        // The database write comes after the in-memory copy, so if Update throws,
                        // the list entry already has the new values while the dialog is cancelled.
                        clientProvider.Update(client, false);
                        notifyDataSetChanged();

                        Toast.makeText(_context, _context.getString(R.string.clientManagerAdapter_msg_clientUpdated), Toast.LENGTH_SHORT).show();
                        alertDialog.dismiss();
                        //endregion
                    } catch (Exception ex) {
                        log.RegError(ex,"btnSave.onClick");
                        Toast.makeText(_context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        // On error the dialog is cancelled after the message is shown, so the
                        // edits in the form are discarded.
                        alertDialog.cancel();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception ex) {
            // Errors while building the form are logged under the name showDetail.
            log.RegError(ex,"showDetail");
        }
    }

    /**
     * Holds one row's views so a recycled row can be rebound without new lookups. The three label
     * fields are set only for the phone layout and stay null otherwise.
     */
    public class ViewHolder{
        TextView lbClientCode;
        TextView lbName;
        TextView lbPhones;

        TextView txtClientCode;
        TextView txtName;
        TextView txtPhones;

        CheckBox ckbToSendEmail;

        ImageView imgEmail;
        ImageView imgEdit;
        ImageView imgDelete;
    }

}
