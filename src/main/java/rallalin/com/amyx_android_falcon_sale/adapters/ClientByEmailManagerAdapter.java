/*
 * Backs a list of a client's e-mail addresses: each row shows a name and an address with edit and
 * delete icons, in a phone or non-phone layout chosen by SessionManager.isPhone. getView binds a
 * new or recycled row through a ViewHolder and calls imageAction, whose touch listeners send a
 * release to deleteLocal or editClientByEmail. Both actions write through ClientProvider and then
 * call FillClientsByEmailList, which reloads the client's e-mails and puts a new adapter on the
 * activity's list view, so this instance's list is replaced, not edited. Errors at each step are
 * logged through CustomError and swallowed.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ClientByEmailManagerAdapter extends BaseAdapter {
    private static String LOG_TAG = "ClientByEmailManagerAdapter";
    private CustomError log;
    Context context;
    Activity activity;
    List<ClientsByEmail> clientsByEmails;
    /**
     * Static, so it is shared by every instance and overwritten by each constructor from the
     * Context's layout inflater service.
     */
    private static LayoutInflater inflater = null;
    /**
     * Fixed at construction; it picks the row layout in getView and decides whether the label
     * views are looked up.
     */
    private boolean isPhone = false;

    /**
     * Action codes passed to imageAction to choose what a touch release does; inside getView the
     * bare names mean these codes, while holder.imgDelete and holder.imgEdit are the views.
     */
    private static final int imgDelete = 1, imgEdit = 2;

    public ClientByEmailManagerAdapter(Activity ActivityData, Context context, List<ClientsByEmail> clientsByEmails) {
        this.context = context;
        isPhone = SessionManager.isPhone(context);
        activity = ActivityData;
        this.clientsByEmails = clientsByEmails;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        log = new CustomError(context, LOG_TAG);
    }

    @Override
    public int getCount() {
        // Counts by copying the list to an array, which gives the same number as size().
        return clientsByEmails.toArray().length;
    }

    @Override
    public ClientsByEmail getItem(int position) {
        return clientsByEmails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place in the list and not the
        // stored e-mail record.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the lookups; lbName and
     * lbEmail stay null outside the phone layout.
     */
    public class ViewHolder {
        ImageView imgEdit, imgDelete;
        TextView txtName, txtEmail, lbName, lbEmail;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A null view means there is no row to recycle, so the layout that matches isPhone is
            // inflated and a new holder is built for it.
            if (view == null) {

                if (isPhone) {
                    view = inflater.inflate(R.layout.client_by_email_manager_template_phone, null);
                } else {
                    view = inflater.inflate(R.layout.client_by_email_manager_template, null);
                }

                holder = new ViewHolder();

                CustomFindByView cfbv = new CustomFindByView(view, activity);
                if (isPhone) {
                    // Label views are looked up only for the phone layout.
                    holder.lbName = (TextView) cfbv.getTextView_labelGridSmall(R.id.clientByEmailManagerTemplate_lbName);
                    holder.lbEmail = (TextView) cfbv.getTextView_labelGridSmall(R.id.clientByEmailManagerTemplate_lbEmail);
                }

                holder.txtName = (TextView) cfbv.getTextView_textGridSmall(R.id.clientByEmailManagerTemplate_txtName);
                holder.txtEmail = (TextView) cfbv.getTextView_textGridSmall(R.id.clientByEmailManagerTemplate_txtEmail);
                holder.imgEdit = (ImageView) cfbv.getImageView(R.id.clientByEmailManagerTemplate_imgEdit);
                holder.imgDelete = (ImageView) cfbv.getImageView(R.id.clientByEmailManagerTemplateimgDelete);
                view.setTag(holder);


            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Listeners are bound again on every call so that a recycled row acts on the item now
            // at this position, not on the one it showed before.
            imageAction(holder.imgDelete, imgDelete, getItem(position));
            imageAction(holder.imgEdit, imgEdit, getItem(position));
            holder.txtName.setText(getItem(position).getName());
            holder.txtEmail.setText(getItem(position).getEmail());
        } catch (Exception e) {
            // Any failure is logged and the view is still returned, perhaps only partly bound.
            log.RegError(e, "getView");
        }
        return view;
    }


    /**
     * A touch listener, not a click listener, lets the icon be tinted while it is pressed; because
     * the listener always returns true, it consumes the whole gesture.
     */
    void imageAction(ImageView imageview, final int imageAction, final ClientsByEmail clientsByEmail) {
        try {
            imageview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            // A press puts the fixed color filter on the icon's drawable in
                            // SRC_ATOP mode and redraws it.
                            case MotionEvent.ACTION_DOWN: {
                                ImageView view = (ImageView) v;
                                view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            }
                            // A release runs the action for this row's item; with no break,
                            // control then falls into the ACTION_CANCEL case and the tint is
                            // cleared as well.
                            case MotionEvent.ACTION_UP:
                                switch (imageAction) {
                                    case imgDelete:
                                        deleteLocal(clientsByEmail);
                                        break;
                                    case imgEdit:
                                        editClientByEmail(clientsByEmail);
                                        break;
                                }
                            // A cancel, or a release falling through, removes the filter so the
                            // icon is drawn plainly again.
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView view = (ImageView) v;
                                view.getDrawable().clearColorFilter();
                                view.invalidate();
                                break;
                            }

                        }
                    } catch (Exception e) {
                        log.RegError(e, "setOnTouchListener");
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            log.RegError(e, "imageAction");
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be closed with back or by an outside touch;
     * only Yes deletes.
     */
    private void deleteLocal(final ClientsByEmail clientsByEmail) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.clientByEmailManagerAdapter_msg_emailClientTitle));
            builder.setMessage(activity.getString(R.string.clientByEmailManagerAdapter_msg_deleteEmailClientQuestion));
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.clientByEmailManagerAdapter_msg_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Deletes by the row's e-mail id and then reloads the list for the
                                // item's client id; if the delete throws, its message is shown and
                                // the list is left as it was.
                                new ClientProvider(context).DeleteEmail(clientsByEmail.getEmailId());
                                Toast.makeText(context, context.getString(R.string.clientByEmailManagerAdapter_msg_emailClientDeleted), Toast.LENGTH_LONG).show();
                                FillClientsByEmailList(clientsByEmail);
                            } catch (Exception e) {
                                log.RegError(e, "setPositiveButton");
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            builder.setNegativeButton(activity.getString(R.string.clientByEmailManagerAdapter_msg_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            log.RegError(e, "deleteLocal");
        }
    }

    /**
     * Opens an edit dialog filled with the item's name and address; Save checks the input and
     * updates the stored record, and Cancel only closes. The dialog stays open while a check
     * fails, so the input can be corrected.
     */
    public void editClientByEmail(final ClientsByEmail clientsByEmail) {
        try {
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = li.inflate(R.layout.client_by_email_manager_edit_activity, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(activity);
            alertDialogBuilderUserInput.setTitle(activity.getString(R.string.clientByEmailManagerAdapter_msg_emailClientTitle));
            alertDialogBuilderUserInput.setView(promptsView);
            alertDialogBuilderUserInput.setCancelable(true);

            final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            final CustomFindByView customFindByView = new CustomFindByView(promptsView, activity);
            // The values these label lookups return are not kept.
            customFindByView.getTextView_labelInfoSmall(R.id.clientByEmailManagerEdit_lbEmailDescription);
            final TextView txtDescriptionEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtDescriptionEmail);

            customFindByView.getTextView_labelInfoSmall(R.id.clientByEmailManagerEdit_lbEmail);
            final TextView txtEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtEmail);
            Button oButtonCancel = customFindByView.getButtonSmall(R.id.clientByEmailManagerEdit_btnCancel);
            Button btnSave = customFindByView.getButtonSmall(R.id.clientByEmailManagerEdit_btnSave);

            txtDescriptionEmail.setText(clientsByEmail.getName());
            txtEmail.setText(clientsByEmail.getEmail());

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Save looks the two fields up again in the same dialog view, so they are
                        // the same views as the finals above.
                        TextView txtDescriptionEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtDescriptionEmail);
                        TextView txtEmail = customFindByView.getTextView_textInfoSmall(R.id.clientByEmailManagerEdit_txtEmail);
                        // Only the e-mail is trimmed; the description is checked and saved as
                        // typed, so a name of two spaces has length 2 and passes the empty check.
                        String sEmail = "";
                        if (txtEmail.getText() != null)
                            sEmail = txtEmail.getText().toString().trim();
                        // Checking stops at the first failure and shows one toast: an empty
                        // description, then an empty e-mail, then an address that
                        // CustomEmail.isEmailValid rejects. For example, a name of Office with an
                        // e-mail of two spaces trims to length 0 and shows the e-mail-required
                        // message; bEmailValid stays false, so nothing is saved.
                        boolean bEmailValid = false;
                        if (txtDescriptionEmail.getText().toString().length() == 0) {
                            Toast.makeText(context, context.getString(R.string.clientByEmailManagerAdapter_msg_descriptionEmailRequired), Toast.LENGTH_SHORT).show();
                        } else {
                            if (sEmail.length() == 0) {
                                Toast.makeText(context, context.getString(R.string.clientByEmailManagerAdapter_msg_emailClientRequired), Toast.LENGTH_SHORT).show();
                            } else {
                                bEmailValid = CustomEmail.isEmailValid(sEmail);
                                if (!bEmailValid) {
                                    Toast.makeText(context, context.getString(R.string.clientByEmailManagerAdapter_msg_emailClientValid), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        if (bEmailValid) {
                            ClientProvider clientProvider = new ClientProvider(context);
                            // The item object itself is changed before Update, so its new name and
                            // address are written with a fresh transaction UUID from
                            // CustomTelephonyManager and the current AccountManager.companyId.
                            clientsByEmail.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
                            clientsByEmail.setName(txtDescriptionEmail.getText().toString());
                            clientsByEmail.setEmail(sEmail);
                            clientProvider.Update(clientsByEmail, false, AccountManager.companyId);
                            Toast.makeText(context, context.getString(R.string.clientByEmailManagerAdapter_msg_emailClientUpdated), Toast.LENGTH_SHORT).show();
                            // The list is reloaded before the dialog closes;
                            // FillClientsByEmailList catches its own errors, so the dialog is
                            // dismissed even if the reload fails.
                            FillClientsByEmailList(clientsByEmail);
                            alertDialog.dismiss();
                        }

                    } catch (Exception e) {
                        log.RegError(e, "btnSave.onClick");
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        // Any error while saving is logged, shown in a toast, and closes the
                        // dialog through cancel.
                        alertDialog.cancel();
                    }
                }
            });

            oButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            log.RegError(e, "editClientByEmail");
        }

    }

    /**
     * Reads the list again from storage for the given item's client id and sets a new adapter on
     * the activity's list view through CustomListAnimation.setAdapter. The activity must contain
     * that ListView; a failure shows a toast and is not logged.
     */
    private void FillClientsByEmailList(ClientsByEmail clientsByEmail) {
        try {
            List<ClientsByEmail> list = new ClientProvider(context).GetEmails(clientsByEmail.getClientId());
            CustomListAnimation.setAdapter((ListView) activity.findViewById(R.id.clientByEmailManagerActivity_ListEmailClientsManager),
                    new ClientByEmailManagerAdapter(activity, context, list));
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.clientByEmailManagerAdapter_msg_dontGetClientList), Toast.LENGTH_SHORT).show();
        }
    }

}
