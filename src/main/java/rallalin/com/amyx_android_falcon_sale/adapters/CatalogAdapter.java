/*
 * Shows a grid of catalogs, each with a name, a visibility check icon and an image, and reacts to
 * touches on those icons. getView builds or recycles a cell, binds the catalog and attaches touch
 * listeners through imageAction. When a touch is released, the listener either flips the catalog's
 * visible flag, saves it through CatalogProvider and redraws the icon, or does neither. Both paths
 * then call loadInfoCatalog to fill an info panel found on the activity, and clearInfoCatalog
 * empties that panel. The cell layout, phone or not, is chosen once at construction.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {

    private static String LOG_TAG = "CatalogAdapter";
    /**
     * imageAction receives these codes to decide what a released touch does: 1 toggles visibility
     * and then loads the details, 2 only loads the details.
     */
    private final static int Action_IsVisible = 1;
    private final static int Action_IsImage = 2;

    Context context;
    Activity activity;
    List<Catalog> catalogEntities;
    private static LayoutInflater inflater = null;
    ConfigSetting configSetting;
    /**
     * Fixed code (3) passed with the company and catalog ids to
     * GetExternalStorageCatalogDirectory; directoryImages holds the resulting file path.
     */
    int directory;
    String directoryImages;

    CustomError log;

    /**
     * Read once in the constructor, so one layout choice holds for every cell of this adapter
     * instance.
     */
    boolean isPhone;

    public CatalogAdapter(Activity a, List<Catalog> catalogs) {
        this.context = a.getApplicationContext();
        this.activity = a;
        this.catalogEntities = catalogs;
        this.isPhone = SessionManager.isPhone(context);

        // getView inflates through this field directly, so it must be set before the first cell is
        // requested.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configSetting = new ConfigSetting(context);
        directory = 3;

        log = new CustomError(context, LOG_TAG);
    }

    @Override
    public int getCount() {
        return catalogEntities.toArray().length;
    }

    @Override
    public Catalog getItem(int position) {
        return catalogEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the three views of one cell so recycled cells skip the id lookups; it is stored as
     * the cell's tag.
     */
    public class ViewHolder{
        TextView txtName;
        ImageView imgIsVisibleCatalog;
        ImageView imgImage;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;

        try {
            if (convertView == null) {
                // Both layouts must define the three ids read below, since the same holder code
                // runs for either.
                if (isPhone) vi = inflater.inflate(R.layout.catalogs_template_phone, null);
                else vi = inflater.inflate(R.layout.catalogs_template, null);

                holder = new ViewHolder();

                CustomFindByView customFindByView = new CustomFindByView(vi, activity);

                holder.txtName = customFindByView.getTextView_textGridSmall(R.id.catalogsTemplate_gridTxtName);
                holder.imgIsVisibleCatalog = customFindByView.getImageView(R.id.catalogsTemplate_ImgIsVisible);
                holder.imgImage = customFindByView.getImageView(R.id.catalogsTemplate_imgImage);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // The catalog is looked up by position, the same key the touch listeners attached
            // below use later.
            final Catalog tempCatalog = getItem(position);

            holder.txtName.setText(tempCatalog.getName());

            if (tempCatalog.is__isVisible()) {
                holder.imgIsVisibleCatalog.setImageResource(R.drawable.ic_action_square_check_green);
            } else {
                holder.imgIsVisibleCatalog.setImageResource(R.drawable.ic_action_square);
            }

            // Only catalogs flagged as having a local image get a file load, from the catalog
            // directory followed by the stored image name.
            if (tempCatalog.is__isLocalImage()) {
                directoryImages = configSetting.GetExternalStorageCatalogDirectory(tempCatalog.getCompanyID(), tempCatalog.getCatalogID(), directory);
                directoryImages += tempCatalog.getImage();
                Picasso.with(activity.getApplicationContext()).load(new File(directoryImages)).skipMemoryCache().placeholder(R.drawable.transparent_image).into(holder.imgImage);
            } else {
                // Cancels any load still pending from the catalog this recycled cell showed
                // before, so it cannot replace the default image.
                Picasso.with(activity.getApplicationContext()).cancelRequest(holder.imgImage);
                holder.imgImage.setImageResource(R.drawable.default_company);
            }

            // Listeners are attached on every bind and replace those from the cell's earlier
            // position, so touches act on the catalog now shown.
            imageAction(holder.imgIsVisibleCatalog, Action_IsVisible, position);
            imageAction(holder.imgImage, Action_IsImage, position);

            // Clears any pressed-state tint a touch may have left on the check drawable before the
            // cell is shown again.
            holder.imgIsVisibleCatalog.getDrawable().clearColorFilter();
            holder.imgIsVisibleCatalog.invalidate();
        } catch (Exception ex){

            log.RegError(ex, "getView");
        }

        return vi;
    }

    /**
     * Fills the info panel views, looked up on the activity rather than in a cell, with the given
     * catalog's name, image and description. It first rebuilds
     * SessionManager.catalogSettingDefault from AccountManager.catalogId, which is the session's
     * catalog and not necessarily c. Any failure is logged and rethrown as a new exception
     * carrying only the localized message.
     */
    public void loadInfoCatalog(Catalog c) throws Exception {
        try {
            //load the default settings of the current catalog
            SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);

            CustomFindByView customFindByView = new CustomFindByView(activity);

            TextView txtCatalogName = customFindByView.getTextView_textInfoSmall(R.id.accountConfigurationFragment_txtCatalogNameInfo);

            final ImageView imgImage = customFindByView.getImageView(R.id.accountConfigurationFragment_ImgCatalogImage);

            txtCatalogName.setText(c.getName());

            // Builds the same directory-plus-file-name path as getView, through a ConfigSetting
            // created for this call.
            if (c.is__isLocalImage()) {
                ConfigSetting configSetting = new ConfigSetting(context);
                directoryImages = configSetting.GetExternalStorageCatalogDirectory(c.getCompanyID(), c.getCatalogID(), directory);
                directoryImages += c.getImage();
                Picasso.with(activity.getApplicationContext()).load(new File(directoryImages)).skipMemoryCache().placeholder(R.drawable.transparent_image).into(imgImage);
            } else {
                imgImage.setImageResource(R.drawable.default_company);
            }

            TextView txtCatalogDescription = customFindByView.getTextView_textInfoSmall(R.id.accountConfigurationFragment_txtCatalogDescriptionInfo);

            txtCatalogDescription.setText(c.getDescription());


        } catch (Exception ex) {
            log.RegError(ex, "loadInfoCatalog");
            throw new Exception(activity.getString(R.string.catalogAdapter_msg_dontGetCatalogInfo));
        }
    }

    /**
     * Empties the same panel views loadInfoCatalog fills, setting both texts to empty and removing
     * the image; it changes no session state. Failures are logged and rethrown with the same
     * localized message.
     */
    public void clearInfoCatalog() throws Exception {
        try {

            CustomFindByView customFindByView = new CustomFindByView(activity);

            TextView txtCatalogName = customFindByView.getTextView_textInfoSmall(R.id.accountConfigurationFragment_txtCatalogNameInfo);

            final ImageView imgImage = customFindByView.getImageView(R.id.accountConfigurationFragment_ImgCatalogImage);

            txtCatalogName.setText("");

            imgImage.setImageBitmap(null);

            TextView txtCatalogDescription = customFindByView.getTextView_textInfoSmall(R.id.accountConfigurationFragment_txtCatalogDescriptionInfo);

            txtCatalogDescription.setText("");


        } catch (Exception ex) {
            log.RegError(ex, "loadInfoCatalog");
            throw new Exception(activity.getString(R.string.catalogAdapter_msg_dontGetCatalogInfo));
        }
    }

    /**
     * Installs a touch listener for one icon and one position. A press tints the drawable with a
     * color filter, a release runs the action and then clears the tint, and a cancel only clears
     * it. Returning true consumes the down event, so the later up and cancel events are delivered
     * to this listener.
     */
    private void imageAction(ImageView iv, final int action, final int position) {
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try {

                                switch (action) {

                                    case Action_IsVisible:

                                        // Flips the flag on the list item itself and then saves
                                        // the whole catalog. If UpdateIsVisible throws, the
                                        // in-memory flag stays flipped but the icon is not
                                        // redrawn.
                                        getItem(position).set__isVisible(!getItem(position).is__isVisible());
                                        new CatalogProvider(context).UpdateIsVisible(getItem(position));
                                        ImageView view = (ImageView) v;
                                        if (getItem(position).is__isVisible()) {
                                            view.setImageResource(R.drawable.ic_action_square_check_green);
                                        } else {
                                            view.setImageResource(R.drawable.ic_action_square);
                                        }

                                        // Both actions end by showing this catalog in the info
                                        // panel, so toggling visibility also displays that
                                        // catalog's details.
                                        loadInfoCatalog(getItem(position));
                                        break;

                                    case Action_IsImage:
                                        loadInfoCatalog(getItem(position));
                                        break;
                                }
                            } catch (Exception ex) {
                                // A failed action is logged and reported to the user with a toast,
                                // and the tint is still cleared below.
                                new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "imageAction");
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogAdapter_msg_dontGetCatalogInfo), Toast.LENGTH_LONG).show();
                            }

                            // This runs after success or failure alike, so the pressed tint never
                            // outlasts the release.
                            ImageView view2 = (ImageView) v;
                            view2.getDrawable().clearColorFilter();
                            view2.invalidate();

                            break;
                        }
                        // A cancelled gesture, such as the grid taking over to scroll, skips the
                        // action and only removes the tint.
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Errors outside the action, such as an icon with no drawable, are logged and
                    // the event is still consumed.
                    log.RegError(ex, "onTouch");
                }

                return true;
            }
        });
    }
}
