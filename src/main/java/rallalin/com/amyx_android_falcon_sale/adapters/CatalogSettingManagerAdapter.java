/*
 * Backs a list of catalog settings, where each row shows a setting's description beside four
 * tappable images for delete, edit, import and export. getView inflates a phone or tablet row
 * layout, caches the row's controls in a ViewHolder, and wires each image through imageAction.
 * Releasing a touch on an image runs the matching method. Delete, export and import first ask for
 * confirmation and then run an APICatalogSettingProvider request with the static AccountManager
 * credentials. Edit opens a form dialog that changes the item and its row text in place before
 * sending the update. The constructor must run before getView because it sets the static inflater,
 * and the customFindByView field is reused by both getView and editCatalogSetting.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSetting;
import rallalin.com.amyx_android_falcon_sale.webproviders.APICatalogSettingProvider;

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
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class CatalogSettingManagerAdapter extends BaseAdapter {

    /**
     * Tag passed to CustomError so logged errors name this adapter.
     */
    private String LOG_TAG = "CatalogSettingManagerAdapter";

    Activity activity;
    Context context;
    CustomError log;
    /**
     * Rebuilt for every new row in getView and for every edit dialog, so it only refers to the
     * view most recently wrapped.
     */
    CustomFindByView customFindByView;

    /**
     * Static, so every instance shares one inflater, and each new adapter replaces the one set by
     * the last.
     */
    private static LayoutInflater inflater = null;
    /**
     * The list is held by reference, not copied, so edits through getItem change the caller's
     * objects.
     */
    List<CatalogSetting> catalogSettings;

    /**
     * Read once in the constructor, and chooses which row layout getView inflates.
     */
    private boolean isPhone = false;

    /**
     * Codes passed to imageAction that pick which handler runs when a touch on that image is
     * released; the values only need to be distinct.
     */
    private static final int ImageDelete = 1;
    private static final int ImageEdit = 2;
    private static final int ImageImport = 3;
    private static final int ImageExport = 4;

    public CatalogSettingManagerAdapter(Activity a, List<CatalogSetting> items) {
        context = a.getApplicationContext();                                // Application window's context.
        log = new CustomError(context, LOG_TAG);                            // Custom object for reporting errors.

        activity = a;                                                       // Activity that is currently running.
        catalogSettings = items;                                            // Holds catalog setting in a list.

        // Taken from the application context rather than the activity, and shared with every other
        // instance through the static field.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isPhone = SessionManager.isPhone(context);                     // Knows whether the device is a phone or not.
    }

    @Override
    public int getCount() {
        // Copies the list into an array only to read its length, which equals the list size.
        return catalogSettings.toArray().length;
    }

    @Override
    public CatalogSetting getItem(int position) {
        return catalogSettings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes if items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stays null until a new row's holder is built or a recycled row's tag is read.
        ViewHolder holder = null;
        View view;

        try {
            // A null convertView means the list has no row to recycle, so a layout is inflated and
            // its controls are looked up once.
            if(convertView == null) {
                if (isPhone) {
                    convertView = inflater.inflate(R.layout.catalog_setting_manager_template_phone, null);
                }
                else {
                    convertView = inflater.inflate(R.layout.catalog_setting_manager_template, null);
                }

                holder = new ViewHolder();
                customFindByView = new CustomFindByView(convertView, activity);
                holder.description = customFindByView.getTextView_textGridSmall (R.id.catalogSettingManagerTemplate_txtDescription);
                holder.editImage = customFindByView.getImageView (R.id.catalogSettingManagerTemplate_imgEdit);
                holder.deleteImage = customFindByView.getImageView (R.id.catalogSettingManagerTemplate_imgDelete);
                holder.exportImage = customFindByView.getImageView (R.id.catalogSettingManagerTemplate_imgExport);
                holder.importImage = customFindByView.getImageView (R.id.catalogSettingManagerTemplate_imgImport);

                // Storing the holder as the tag lets recycled rows skip the view lookups on later
                // calls.
                convertView.setTag(holder);
            }
            else {
                holder=(ViewHolder)convertView.getTag();
            }

            // Assign actions for images
            imageAction(holder.deleteImage, ImageDelete, getItem(position), position, holder);
            // The listeners are set again on every call, including for recycled rows. Each call
            // replaces the old listener, so the captured item and position match the row's current
            // position, not the one it showed before.
            imageAction(holder.editImage, ImageEdit, getItem(position), position, holder);
            imageAction(holder.importImage, ImageImport, getItem(position), position, holder);
            imageAction(holder.exportImage, ImageExport, getItem(position), position, holder);

            // Add data
            holder.description.setText(getItem(position).getDescription());

            view = convertView;
        }
        catch (Exception ex) {
            // On failure the error is logged and whatever convertView holds at that point is
            // returned, so a half-bound row can still be shown.
            view = convertView;
            log.RegError(ex, "getView");
        }

        return view;
    }

    // Assign actions for the images that the user can interact.
    void imageAction(final ImageView imageView, final int imageAction, final CatalogSetting catalogSetting, final int position, final ViewHolder holder){
        try{
            // Change color while touching and run the image's action when released.
            imageView.setOnTouchListener(new View.OnTouchListener() {

                // Returns true for every event. Consuming ACTION_DOWN is what makes the view
                // receive the later ACTION_UP, and it also stops any click listener on the image
                // from firing.
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    try {

                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Tints the drawable while the finger is down and calls invalidate
                                // so the tint is redrawn at once.
                                ImageView imageViewLocal = (ImageView) view;
                                imageViewLocal.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageViewLocal.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                // An unknown code runs no action but still falls through to clear
                                // the tint.
                                switch (imageAction){
                                    case ImageDelete:
                                        deleteCatalogSetting(catalogSetting);
                                        break;
                                    case ImageEdit:
                                        editCatalogSetting(catalogSetting, position, holder);
                                        break;
                                    case ImageExport:
                                        ExportCatalogSetting(catalogSetting);
                                        break;
                                    case ImageImport:
                                        ImportStockSetting(catalogSetting);
                                        break;
                                }
                                // fall through to restore the image color
                            case MotionEvent.ACTION_CANCEL:
                                // The variable is declared in the ACTION_DOWN case, but it is not
                                // assigned on this path, so it must be assigned again before use.
                                imageViewLocal = (ImageView) view;
                                imageViewLocal.getDrawable().clearColorFilter();
                                imageViewLocal.invalidate();
                                break;
                        }
                    }
                    catch (Exception ex) {
                        log.RegError(ex, "imageView.setOnTouchListener");
                    }


                    return true;
                }
            });
        }
        catch (Exception ex){
            log.RegError(ex, "imageAction");
        }
    }

    // Ask and delete the catalog configuration from the server.
    private void deleteCatalogSetting(final CatalogSetting catalogSetting){
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Show question
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.catalogSettingManagerAdapter_msg_configuration));
        alertDialog.setMessage(activity.getString(R.string.catalogSettingManagerAdapter_msg_deleteConfigurationQuestion));
        // Not cancelable, so the back key cannot close the question; the user has to answer Yes or
        // No.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getString(R.string.catalogSettingManagerAdapter_msg_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Delete configuration from the server
                    APICatalogSettingProvider.DeleteCatalogSetting deleteCatalogSetting = new APICatalogSettingProvider.DeleteCatalogSetting(activity, AccountManager.adminUsername, AccountManager.accountId, AccountManager.passwordAccount, catalogSetting);
                    // Starts the delete request with the admin username, account id and password.
                    // The shown code does not remove the item from this adapter's list.
                    deleteCatalogSetting.execute();
                } catch (Exception ex) {
                    // A failure while building or starting the request is shown as a long toast
                    // with the exception message, not logged through CustomError.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.catalogSettingManagerAdapter_msg_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel the dialog box
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    // Export catalog data to each tablet.
    private void ExportCatalogSetting(final CatalogSetting catalogSetting){
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Show question
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.catalogSettingManagerAdapter_msg_configuration));
        alertDialog.setMessage(activity.getString(R.string.catalogSettingManagerAdapter_msg_updateConfigurationQuestion));
        // As with delete, only Yes or No closes the question.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getString(R.string.catalogSettingManagerAdapter_msg_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Unlike delete, this request also sends the current catalog id from
                    // AccountManager.
                    APICatalogSettingProvider.ExportCatalogSettingValues exportCatalogSettingValues = new APICatalogSettingProvider.ExportCatalogSettingValues(activity, AccountManager.adminUsername, AccountManager.accountId, AccountManager.passwordAccount, catalogSetting, AccountManager. catalogId);
                    exportCatalogSettingValues.execute();
                } catch (Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.catalogSettingManagerAdapter_msg_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel the dialog box
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    // Update new catalog configuration for a specific tablet.
    private void ImportStockSetting(final CatalogSetting catalogSetting){
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Show question
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.catalogSettingManagerAdapter_msg_configuration));
        alertDialog.setMessage(activity.getString(R.string.catalogSettingManagerAdapter_msg_updateConfigurationTabletQuestion));
        alertDialog.setCancelable(false);
        // Only the Yes button starts the import, which sends the account id, password, catalog id
        // and setting, but no admin username.
        alertDialog.setPositiveButton(activity.getString(R.string.catalogSettingManagerAdapter_msg_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    APICatalogSettingProvider.ImportValues importValues = new APICatalogSettingProvider.ImportValues(activity, AccountManager.accountId, AccountManager.passwordAccount, AccountManager.catalogId, catalogSetting);
                    importValues.execute();

                } catch (Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.catalogSettingManagerAdapter_msg_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel the dialog box
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Shows an edit form in a dialog, prefilled with the setting's description. Save checks that
     * the text is not empty, writes it into the setting, the list item and the row text, starts
     * the server update and closes the dialog. Cancel only closes the dialog. Changes stay local
     * until Save is pressed.
     */
    public void editCatalogSetting(final CatalogSetting catalogSetting, final int position, final ViewHolder holder){

        try {

            // Get LayoutInflater
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Load layout
            final View inflatedView = li.inflate(R.layout.catalog_setting_manager_edit_activity, null);
            // Replaces the shared customFindByView so the lookups below read from the dialog's
            // view, not from a list row.
            customFindByView = new CustomFindByView(inflatedView, activity);

            //--------------------------------- Default data ---------------------------------

            // Get edit text controls
            final TextView labelDescription = customFindByView.getTextView_labelInfoSmall(R.id.catalogSettingMangerEdit_lbDescription);
            final TextView txtDescription = customFindByView.getTextView_textInfoSmall(R.id.catalogSettingManagerEdit_txtDescription);

            // Get buttons
            final Button btnNew = customFindByView.getButtonSmall(R.id.catalogSettingManagerEdit_btnSave);
            final Button btnCancel = customFindByView.getButtonSmall(R.id.catalogSettingManagerEdit_btnCancel);

            //--------------------------------- Hook up button press ---------------------------------
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.catalogSettingManagerAdapter_msg_configuration));
            builder.setView(inflatedView);
            // Cancelable, unlike the yes/no questions, so back or an outside tap closes the form
            // without saving.
            builder.setCancelable(true);
            // The dialog is created before the button listeners are set so that the Save and
            // Cancel handlers can capture it and close it.
            final AlertDialog alertDialog = builder.create();

            //--------------------------------- Show data ---------------------------------

            txtDescription.setText(catalogSetting.getDescription());

            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //--------------------------------- Validate required data ---------------------------------
                        final TextView txtDescription = (TextView) inflatedView.findViewById(R.id.catalogSettingManagerEdit_txtDescription);

                        // Empty input only shows a short toast, and the dialog stays open so the
                        // user can correct it.
                        if (txtDescription.getText().length() == 0) {
                            Toast.makeText(context, context.getString(R.string.catalogSettingManagerAdapter_msg_descriptionConfigurationRequired), Toast.LENGTH_SHORT).show();
                        } else {
                            //--------------------------------- Edit data ---------------
                            catalogSetting.setDescription(txtDescription.getText().toString());

                            // Update list view.
                            getItem(position).setDescription(txtDescription.getText().toString());

                            // Writes straight into the row's cached TextView, so the list shows
                            // the new text without a full refresh.
                            holder.description.setText(txtDescription.getText().toString());

                            // Update data in the server
                            APICatalogSettingProvider.UpdateCatalogSetting updateCatalogSetting = new APICatalogSettingProvider.UpdateCatalogSetting(activity, AccountManager.accountId, AccountManager.passwordAccount, catalogSetting);
                            updateCatalogSetting.execute();

                            // The dialog closes as soon as the request is started, without waiting
                            // for its result.
                            alertDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        // On error the exception is logged, shown to the user, and the dialog is
                        // cancelled so the form does not stay open in an unknown state.
                        log.RegError(ex, "btnSave.setOnClickListener");
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        alertDialog.cancel();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This will cancel the alertDialog
                    alertDialog.dismiss();
                }
            });

            // Shown only after every control is bound. An exception before this point is logged
            // and no dialog appears.
            alertDialog.show();
        } catch (Exception ex) {
            log.RegError(ex, "editCatalogSetting");
        }
    }

    // Holder class for our view objects.
    public class ViewHolder {

        /**
         * Filled once when a row is first inflated, and read back from the row's tag when the row
         * is recycled.
         */
        TextView description;
        ImageView editImage;
        ImageView deleteImage;
        ImageView importImage;
        ImageView exportImage;
    }
}
