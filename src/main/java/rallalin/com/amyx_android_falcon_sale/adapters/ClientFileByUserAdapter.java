/*
 * Binds ClientFileByUser records to grid cells, each showing the record's date with a green synced
 * or red pending label and a thumbnail read from local storage. The constructor resolves the
 * thumbnail directory once from ConfigSetting using AccountManager.companyId. getView inflates or
 * reuses a cell and caches its title and image in a ViewHolder, and setItemPropertiesAndValues
 * fills them and attaches a touch listener through imageAction. Releasing a finger on a thumbnail
 * opens CatalogMainDetailClientFileByUserFragmentActivity for that record through
 * actionImageDetail.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailClientFileByUserFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.entities.ClientFileByUser;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ClientFileByUserAdapter extends BaseAdapter {

    private final static String LOG_TAG = "ClientFileByUserAdapter";

    //ACTIONS
    private static final int IMAGE_THUMBNAIL = 1;
    private static LayoutInflater inflater = null;
    CustomError log;
    CustomFindByView customFindByView;
    private Activity activity;
    private Context context;
    private List<ClientFileByUser> clientFileByUsers;
    /**
     * Thumbnails are read from this directory as one file per record, named by client file id; for
     * id 42 the file is 42.png inside it.
     */
    private String directoryImagesThumbnail = null;

    /**
     * Exceptions during setup go to log.RegError. The directory lookup reads the static
     * AccountManager.companyId, so it reflects the company set when the adapter is built.
     */
    public ClientFileByUserAdapter(Activity activity, Context context, List<ClientFileByUser> clientFileByUsers, CustomTypes.StockGroupItemAdapter stockGroupItemAdapter) {
        try {
            this.context = context;
            this.activity = activity;
            this.clientFileByUsers = clientFileByUsers;

            log = new CustomError(context, LOG_TAG);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ConfigSetting configSetting = new ConfigSetting(context);
            directoryImagesThumbnail = configSetting.GetExternalStorageCompanyDirectory(AccountManager.companyId, CustomAzureStorageManager.ClientFileByUserThumbnail);
        } catch (Exception e) {
            log.RegError(e, LOG_TAG);
        }
    }

    public int getCount() {
        return clientFileByUsers.size();
    }

    public ClientFileByUser getItem(int position) {
        return clientFileByUsers.get(position);
    }

    /**
     * The position doubles as the id, so ids follow list order rather than the record.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null only when inflation fails; a binding error is logged and the cell is still
     * returned.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (vi == null) {
                vi = inflater.inflate(R.layout.catalog_client_file_by_user_grid_template, null);
            }
        } catch (Exception e) {
            log.RegError(e, "getView");
            // no usable view could be obtained
            return null;
        }

        try {
            ViewHolder holder;

            // Tests convertView rather than vi, because vi already holds the fresh cell; a
            // recycled cell carries its holder in the tag.
            if (convertView == null) {
                customFindByView = new CustomFindByView(vi, activity);

                holder = new ViewHolder();

                holder.title = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtName);
                holder.image = customFindByView.getImageView_catalogMainImgSection(R.id.catalogMainStockGridTemplate_image);
                // The results of these two layout lookups are not kept; only the title and image
                // go into the holder.
                customFindByView.getLinearLayout_catalogMainTxtSection(R.id.catalogMainStockGridTemplate_llTxtSection);
                customFindByView.getLinearLayout_catalogMainImgSection(R.id.catalogMainStockGridTemplate_llImgSection);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            setItemPropertiesAndValues(holder, position, vi);
        } catch (Exception e) {
            log.RegError(e, "getView");
        }

        return vi;
    }

    private void setItemPropertiesAndValues(ViewHolder holder,
                                            int position, View vi) {
        try {
            // The title is the record's date and time followed by a sync label. The thumbnail is
            // then loaded from the directory resolved in the constructor, skipping Picasso's
            // memory cache so the file is read on each bind, with a transparent placeholder shown
            // until it loads.
            ClientFileByUser clientFileByUser = getItem(position);

            if (getItem(position).is__isSyncronized()) {
                holder.title.setTextColor(context.getResources().getColor(R.color.android_green));
                holder.title.setText(CustomDate.ConvertDateToString(clientFileByUser.getDatetime(),
                        CustomDate.DateType.DatetimeAMPM) + " - " + activity.getString(R.string.clientFileByUserAdapter_msg_syncronized));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.android_red));
                holder.title.setText(CustomDate.ConvertDateToString(clientFileByUser.getDatetime(),
                        CustomDate.DateType.DatetimeAMPM) + " - " + activity.getString(R.string.clientFileByUserAdapter_msg_pending));
            }

            // load the thumbnail with Picasso
            Picasso
                    .with(activity.getApplicationContext())
                    .load(new
                            File(directoryImagesThumbnail + "/", clientFileByUser.getClientFileId() + ".png"))
                    .skipMemoryCache()
                    .placeholder(R.drawable.transparent_image)
                    .into(holder.image);

            // Re-attaching the listener on every bind ties the touch action to the position this
            // cell shows now.
            imageAction(holder.image, holder, IMAGE_THUMBNAIL, position);

        } catch (Exception e) {
            log.RegError(e, "setItemPropertiesAndValues");
        }
    }

    /**
     * Only IMAGE_THUMBNAIL has an action. The listener calls getItem(position) at release time, so
     * it opens whatever record sits at that position then.
     */
    private void imageAction(ImageView button, final ViewHolder holder, final int actionImage, final int position) {
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        //dark overlay with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Opens the detail only on release, not on press.
                        if (actionImage == IMAGE_THUMBNAIL) {
                            actionImageDetail(v, getItem(position));
                        }
                    }
                    // ACTION_UP has no break and falls into this case, so the overlay is cleared
                    // after a release as well as on cancel.
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }

                // Consuming every event keeps the gesture with this image, so ACTION_UP follows
                // ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * Passes the formatted date as Titles, an empty LastTitle and the record's client file id as
     * ClientFileID. The detail activity is started from the adapter's activity, not from the
     * touched view's context.
     */
    private void actionImageDetail(View v, ClientFileByUser clientFileByUser) {
        String titles = CustomDate.ConvertDateToString(clientFileByUser.getDatetime(), CustomDate.DateType.DatetimeAMPM);
        Intent intent = new Intent(v.getContext(), CatalogMainDetailClientFileByUserFragmentActivity.class);
        intent.putExtra("Titles", titles);
        intent.putExtra("LastTitle", "");
        intent.putExtra("ClientFileID", clientFileByUser.getClientFileId());
        activity.startActivity(intent);
    }

    /**
     * Caches the cell's title and image so recycled cells skip the lookups.
     */
    static class ViewHolder {
        TextView title;
        ImageView image;
    }
}
