/*
 * Turns a list of StockItemFeature records into rows for the catalog detail screen, each row
 * showing a thumbnail or icon and a name. The constructor resolves the storage directories. It
 * then uses the first item's header record to pick one display mode (images, videos or files) that
 * every row shares. getView inflates or reuses a row, and setItemPropertiesAndValues loads the
 * picture for that mode and attaches a touch listener through imageAction. A short press goes to
 * actionImageDetail, which previews an image or opens a local video or file. A press held over two
 * seconds goes to DownloadAgain, which offers download or share in a dialog.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.TouchImageView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomShare;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemHeaderFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemFeature;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

//BaseAdapter function like ListView Adapter
public class StockItemFeatureAdapter extends BaseAdapter {

    //Objects
        private Context context;
        /**
         * Kept next to the application context because finding views in the activity's layout,
         * building dialogs and reading resources all need the activity itself.
         */
        private Activity activity;
        /**
         * Held by reference, not copied, so getCount and getItem always read the list as it
         * currently stands.
         */
        private List<StockItemFeature> stockItemFeatures;
        /**
         * Replaced by a new instance each time getView inflates a row; it is only used while a new
         * row is being built.
         */
        CustomFindByView customFindByView;
        private static final String LOG_TAG = "StockItemFeatureAdapter";
        /**
         * Built in the constructor before its try block, so the constructor's own catch can
         * already log through it.
         */
        CustomError log;
    //Directory
        private String stockItemFeatureDefaultDirectory = null;
        /**
         * Each directory below is set once in the constructor; if the constructor throws partway,
         * the directories not yet reached stay null.
         */
        private String stockItemImagesDirectory = null;
        private String stockItemImagesThumbnailDirectory = null;
        private String stockItemFeatureImagesDirectory = null;
        private String stockItemFeatureImagesThumbnailDirectory = null;
        private String stockItemFeatureVideosDirectory = null;
        /**
         * Appended after the video file name, not treated as a folder: the thumbnail path is the
         * video directory, a slash, the file name and then this value.
         */
        private String stockItemFeatureVideosDirectoryThumbnail = null;
        private String stockItemFeatureFilesDirectory = null;
    //Config
        private static final int IMAGE_THUMBNAIL = 3;
        /**
         * Read only when a new row is inflated, so changing it affects rows inflated afterwards
         * and not rows already being recycled.
         */
        private boolean configSizeImageAutomatic = false;
        /**
         * Set once in the constructor; actionImageDetail uses it to decide whether to force the
         * image panel visible.
         */
        private boolean isPhone = false;
        /**
         * Overwritten on every video row it binds, so it only ever holds the last computed value.
         */
        private int paddingPlayButton;
    //-------------------------------------------------------------------------------------------------------------------

    //Constructor
        public StockItemFeatureAdapter(Activity activity, List<StockItemFeature> stockItemFeatures, String stockItemExternalStorageDirectory, String companyName) {
            // The application context serves the inflater, the database providers and the toasts;
            // anything tied to the window uses the activity.
            this.context = activity.getApplicationContext();
            this.activity = activity;
            log = new CustomError(context, LOG_TAG);
            try {
                this.stockItemFeatures = stockItemFeatures;
                // Cached here so that actionImageDetail does not query the session on every tap.
                this.isPhone = SessionManager.isPhone(activity.getApplicationContext());

                //Directory type codes: 6-7 item images, 8-9 feature images, 10 videos, 11 files
                ConfigSetting configSetting = new ConfigSetting(context);
                // The full-size directories feed the preview in actionImageDetail. The thumbnail
                // directories feed the list rows.
                stockItemImagesDirectory = configSetting.GetExternalStorageCatalogDirectory(stockItemExternalStorageDirectory, companyName, CustomAzureStorageManager.StockItemImages);
                stockItemImagesThumbnailDirectory = configSetting.GetExternalStorageCatalogDirectory(stockItemExternalStorageDirectory, companyName, CustomAzureStorageManager.StockItemImagesThumbnail);

                stockItemFeatureImagesDirectory = configSetting.GetExternalStorageCatalogDirectory(stockItemExternalStorageDirectory, companyName, CustomAzureStorageManager.StockItemFeatureImages);
                stockItemFeatureImagesThumbnailDirectory = configSetting.GetExternalStorageCatalogDirectory(stockItemExternalStorageDirectory, companyName, CustomAzureStorageManager.StockItemFeatureImagesThumbnail);

                stockItemFeatureVideosDirectory = configSetting.GetExternalStorageCatalogDirectory(stockItemExternalStorageDirectory, companyName, CustomAzureStorageManager.StockItemFeatureVideos);
                stockItemFeatureFilesDirectory = configSetting.GetExternalStorageCatalogDirectory(stockItemExternalStorageDirectory, companyName, CustomAzureStorageManager.StockItemFeatureFiles);
                // Comes from an EnumAndConst instance rather than from ConfigSetting, so unlike
                // the other paths it does not depend on the company or the storage root.
                stockItemFeatureVideosDirectoryThumbnail = (new EnumAndConst()).stockItemFeatureVideosThumbnail;
                // The display mode for every row comes from the first item alone, so the list is
                // expected to hold features of one kind. With an empty list, or a first header
                // whose type is not images, videos or files, the mode stays null.
                if(stockItemFeatures.size() > 0) {
                    //Define default directory for enter for this directory
                    if(stockItemFeatures.get(0).getStockItemHeaderFeatureId().equals(""))
                        stockItemFeatureDefaultDirectory = EnumAndConst.StockFeatureType.IMAGES.toString();
                    else {
                        // Only reached when the first item has a non-empty header id. The three
                        // type checks below are independent, so a type that matches none of them
                        // leaves the mode null.
                        StockItemHeaderFeatureProvider stockItemHeaderFeatureProvider = new StockItemHeaderFeatureProvider(context);
                        StockItemHeaderFeature stockItemHeaderFeature = stockItemHeaderFeatureProvider.GetByPK(stockItemFeatures.get(0).getStockItemHeaderFeatureId());
                        if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGES.toString()))
                            stockItemFeatureDefaultDirectory = EnumAndConst.StockFeatureType.IMAGES.toString();
                        if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.VIDEOS.toString()))
                            stockItemFeatureDefaultDirectory = EnumAndConst.StockFeatureType.VIDEOS.toString();
                        if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.FILES.toString()))
                            stockItemFeatureDefaultDirectory = EnumAndConst.StockFeatureType.FILES.toString();
                    }
                }
            }
            catch(Exception ex){
                // Any failure here is logged and swallowed, leaving the adapter with whatever
                // fields were assigned before the exception.
                log.RegError(ex, LOG_TAG);
            }
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for get the total of items
        @Override
        public int getCount() {
            // Reads the live list size; after the list changes, the view only learns of it through
            // the usual notifyDataSetChanged call.
            return stockItemFeatures.size();
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for get a current item
        @Override
        public StockItemFeature getItem(int position) {
            return stockItemFeatures.get(position);
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for get the current id -> position
        @Override
        public long getItemId(int position) {
            // The id is simply the position, so ids are not stable if the list is reordered.
            return position;
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for create or reuse a instance for rows to show
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row when it is non-null, in which case only the binding
            // step runs.
            View itemView = convertView;
            ViewHolder holder = null;
            LayoutInflater inflater;
            try {
                // The inflater is fetched on every call. If that fails, the error is logged and no
                // view is returned.
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            catch(Exception ex){
                log.RegError(ex, "getView");
                return null;
            }
            try {
                if (convertView == null) {
                    // Inflated with a null parent, so the template's own root layout parameters
                    // are not applied against the list.
                    itemView = inflater.inflate(R.layout.catalog_main_detail_fragment_image_template, null);
                    holder = new ViewHolder();
                    // CustomFindByView styles each view according to the display mode and the size
                    // flag. Because this happens only at inflation, recycled rows keep the styling
                    // they were created with.
                    customFindByView = new CustomFindByView(itemView, activity);
                    //Image
                    holder.image = customFindByView.getImageView_catalogMainDetailStockFeatures(R.id.catalogMainDetailFragmentImageTemplate_imgView, stockItemFeatureDefaultDirectory, configSizeImageAutomatic);
                    //Image name
                    holder.txtName = customFindByView.getTextView_catalogMainDetailStockFeature(R.id.catalogMainDetailFragmentImageTemplate_txtName, stockItemFeatureDefaultDirectory);
                    //Section
                    customFindByView.getLinearLayout_catalogMainDetailTxtSection(R.id.catalogMainDetailFragmentImageTemplate_llTxtSection, stockItemFeatureDefaultDirectory, configSizeImageAutomatic);
                    // The two section layouts are styled once and are not stored in the holder,
                    // because binding never touches them again.
                    customFindByView.getLinearLayout_catalogMainDetailImageSection(R.id.catalogMainDetailFragmentImageTemplate_llImgSection, stockItemFeatureDefaultDirectory, configSizeImageAutomatic);
                    // The holder is stored in the tag so the recycle path can skip the view
                    // lookups.
                    itemView.setTag(holder);
                }
                else
                    holder = (ViewHolder) itemView.getTag();

                // Binding runs for both new and recycled rows, so every visible row reflects the
                // item at its current position.
                this.setItemPropertiesAndValues(holder, position, getItem(position).getStockItemId());
            }
            catch(Exception ex){
                // A binding error is logged and the row is still returned, possibly only partly
                // filled.
                log.RegError(ex, "getView");
            }
            //----------------------------------------------------------------------------------------
            return itemView;
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Properties
        private void setItemPropertiesAndValues(ViewHolder holder, final int position, final String stockItemId) {
            try {
                // The name is set before any image work, so it still shows if loading the picture
                // throws.
                holder.txtName.setText(getItem(position).getStockFeature());
                if (this.stockItemFeatureDefaultDirectory.equals(EnumAndConst.StockFeatureType.IMAGES.toString())) {
                    // When is__isStockFeatureLocal is false, no file is expected on disk and the
                    // cloud icon is shown instead.
                    if(getItem(position).is__isStockFeatureLocal()){
                        // An empty header id marks a plain item image, which has its own thumbnail
                        // folder; any other id points to the feature image thumbnails.
                        if(getItem(position).getStockItemHeaderFeatureId().equals("")){
                            // skipMemoryCache makes Picasso decode the file again, so a file
                            // replaced at the same path shows its new content.
                            Picasso.with(activity.getApplicationContext()).load(new File(stockItemImagesThumbnailDirectory, getItem(position).getStockFeatureUrl()))
                                    .skipMemoryCache()
                                    .placeholder(R.drawable.transparent_image)
                                    .into(holder.image);
                        }
                        else {
                            Picasso.with(activity.getApplicationContext()).load(new File(stockItemFeatureImagesThumbnailDirectory, getItem(position).getStockFeatureUrl()))
                                    .skipMemoryCache()
                                    .placeholder(R.drawable.transparent_image)
                                    .into(holder.image);
                        }
                    }
                    else
                        Picasso.with(activity.getApplicationContext()).load(R.drawable.cloud_icon)
                                .skipMemoryCache()
                                .placeholder(R.drawable.cloud_icon)
                                .into(holder.image);
                }
                else if (this.stockItemFeatureDefaultDirectory.equals(EnumAndConst.StockFeatureType.FILES.toString())) {
                    // For files the icon is chosen from the file name by CustomFile.GetIconFile,
                    // whether or not the file is local.
                    Picasso.with(activity.getApplicationContext()).load(CustomFile.GetIconFile(getItem(position).getStockFeatureUrl()))
                            .skipMemoryCache()
                            .placeholder(R.drawable.cloud_icon)
                            .into(holder.image);
                }
                else if (this.stockItemFeatureDefaultDirectory.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())) {
                    // For videos the play button is the foreground image and the video frame
                    // becomes the background, so the padding set below shrinks only the play icon.
                    Picasso.with(activity.getApplicationContext()).load(R.drawable.play_button)
                            .skipMemoryCache()
                            .placeholder(R.drawable.cloud_icon)
                            .into(holder.image);
                    if(getItem(position).is__isStockFeatureLocal()){
                        // BitmapFactory.decodeFile returns null when the thumbnail file cannot be
                        // decoded.
                        Bitmap bitmap = BitmapFactory.decodeFile(this.stockItemFeatureVideosDirectory + "/" + getItem(position).getStockFeatureUrl() + this.stockItemFeatureVideosDirectoryThumbnail);
                        BitmapDrawable d = new BitmapDrawable(activity.getResources(), bitmap);
                        // The background is reset on every bind, so a recycled row never keeps the
                        // previous video's frame.
                        holder.image.setBackground(d);
                    }
                    else
                        holder.image.setBackgroundResource(R.drawable.cloud_icon);

                    // Integer division of the layout width. For example, a width of 300 gives
                    // padding of 100 on each side, leaving a 100 by 100 area for the play icon. A
                    // width of MATCH_PARENT (-1) or WRAP_CONTENT (-2) divides to 0, so no padding
                    // is applied.
                    this.paddingPlayButton = holder.image.getLayoutParams().width / 3;
                    holder.image.setPadding(paddingPlayButton, paddingPlayButton, paddingPlayButton, paddingPlayButton);
                }
                else {
                    // Reached when the mode is neither images, files nor videos; such rows just
                    // show the cloud icon.
                    Picasso.with(activity.getApplicationContext()).load(R.drawable.cloud_icon)
                            .skipMemoryCache()
                            .placeholder(R.drawable.cloud_icon)
                            .into(holder.image);
                }
            } catch (Exception ex) {
                // The listener call below sits outside this try, so the touch handling is attached
                // even when loading the picture fails.
                log.RegError(ex, "setItemPropertiesAndValues");
            }
            //----------------------------------------------------------------------------------------
            this.imageAction(holder.image, holder, IMAGE_THUMBNAIL, position, stockItemId);
        }

        /**
         * setOnTouchListener replaces any listener left from the row's previous use, so the
         * captured position and holder always match the current item.
         */
        private void imageAction(ImageView imageView, final ViewHolder holder, final int actionImage, final int position, final String stockItemId) {
            try {
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    // Kept per listener instance and compared at ACTION_UP to tell a short press
                    // from a long one.
                    long action_down_time = 0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    // Applied with SRC_ATOP, so the tint covers only the
                                    // drawable's existing pixels and is removed again on release
                                    // or cancel.
                                    final int PRESSED_COLOR = 0x77180004;
                                    ImageView view = (ImageView) v;
                                    view.getDrawable().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
                                    view.invalidate();
                                    // Records when the press started for the duration check at
                                    // ACTION_UP.
                                    action_down_time = System.currentTimeMillis();
                                    break;
                                }
                                // Example: down at 10000 ms and up at 12500 ms gives 2500, which
                                // exceeds 2000, so DownloadAgain runs; a hold of exactly 2000 ms
                                // still counts as a short press.
                                case MotionEvent.ACTION_UP: {
                                    //Long press offers download again, short press shows the detail
                                    if((System.currentTimeMillis() - action_down_time) > 2000)
                                        DownloadAgain(position, holder);
                                    else {
                                        //CALL ACTION
                                        if(actionImage == IMAGE_THUMBNAIL)
                                            actionImageDetail(getItem(position), position);
                                    }
                                }
                                //Falls through to remove the pressed highlight
                                case MotionEvent.ACTION_CANCEL: {
                                    ImageView view = (ImageView) v;
                                    view.getDrawable().clearColorFilter();
                                    view.invalidate();
                                    break;
                                }
                            }
                        }
                        catch (Exception ex) {
                            log.RegError(ex, "imageView.setOnTouchListener");
                        }
                        // Returning true consumes every event, which keeps ACTION_UP coming to
                        // this listener; it also means no click listener on the image ever fires.
                        return true;
                    }
                });
            }
            catch(Exception ex){
                log.RegError(ex, "imageAction");
            }
        }

        /**
         * Only acts on items that have a header id; plain item images, whose header id is empty,
         * get no dialog on a long press.
         */
        private void DownloadAgain(final int position, final ViewHolder holder) {
            try{
                if(!getItem(position).getStockItemHeaderFeatureId().equals("")) {
                    final StockItemHeaderFeatureProvider stockItemHeaderFeatureProvider = new StockItemHeaderFeatureProvider(context);
                    final StockItemHeaderFeature stockItemHeaderFeature = stockItemHeaderFeatureProvider.GetByPK(getItem(position).getStockItemHeaderFeatureId());
                    // Features of the HTML type are skipped entirely.
                    if (!stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.HTML.toString())) {
                        // The network check comes before the dialog, so without a connection
                        // neither download nor share is offered; only a toast appears.
                        if (!CustomNetwork.isNetworkAvailable(context))
                            Toast.makeText(context, context.getString(R.string.stockItemFeatureAdapter_msg_conexionNotFound), Toast.LENGTH_LONG).show();
                        else {
                            AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
                            String message = activity.getString(R.string.stockItemFeatureAdapter_msg_downloadFileQuestion);
                            alertBox.setTitle(activity.getString(R.string.stockItemFeatureAdapter_msg_downloadImage))
                                    .setMessage(message)
                                    .setPositiveButton(activity.getString(R.string.stockItemFeatureAdapter_msg_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            try {
                                                // The task is given the header's type, the item and
                                                // this row's ImageView.
                                                CatalogMainDetailFragmentActivity.DownloadFeature task = new CatalogMainDetailFragmentActivity.DownloadFeature(activity, stockItemHeaderFeature.getStockItemFeatureTypeId(), getItem(position), holder.image);
                                                task.execute();
                                            } catch (Exception ex) {
                                                log.RegError(ex, "setOnLongClickListener.setPositiveButton");
                                            }
                                        }
                                    }).setNegativeButton(activity.getString(R.string.stockItemFeatureAdapter_msg_no), new DialogInterface.OnClickListener() {
                                        // Does nothing beyond the dialog's default dismissal.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setNeutralButton(activity.getString(R.string.stockItemFeatureAdapter_msg_share), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Shares the full-size file from the folder that
                                                // matches the header type. The path is the directory
                                                // string followed directly by the file name, so it
                                                // only resolves when the directory ends with a
                                                // separator.
                                                if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGES.toString()))
                                                    CustomShare.Local(activity, stockItemHeaderFeature.getName(), new File(stockItemFeatureImagesDirectory + getItem(position).getStockFeatureUrl()));
                                                else if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.FILES.toString()))
                                                    CustomShare.Local(activity, stockItemHeaderFeature.getName(), new File(stockItemFeatureFilesDirectory + getItem(position).getStockFeatureUrl()));
                                                else if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.VIDEOS.toString()))
                                                    CustomShare.Local(activity, stockItemHeaderFeature.getName(), new File(stockItemFeatureVideosDirectory + getItem(position).getStockFeatureUrl()));
                                            }
                                            catch(Exception ex){
                                                // getEnclosingMethod on an anonymous class declared
                                                // here yields this onClick method, so the error is
                                                // tagged with its name.
                                                log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());
                                            }
                                        }
                                    });
                            AlertDialog alert = alertBox.create();
                            // Shown on the activity, which is why the builder was given the
                            // activity rather than the application context.
                            alert.show();
                        }
                    }
                }
            }
            catch(Exception ex){
                log.RegError(ex, "DownloadAgain");
            }
        }

        /**
         * Resets the shared selection index to -1 first, so tapping a video or file leaves no
         * image selected.
         */
        private void actionImageDetail(StockItemFeature stockItemFeature, int stockFeatureIndexSelected) {
            try {
                SessionManager.stockFeatureIndexSelected = -1;
                // The preview view lives in the activity's layout, not in the row, so it is looked
                // up on the activity.
                TouchImageView imageView = (TouchImageView)activity.findViewById(R.id.catalogMainDetailFragmentActivity_previewImageView);
                // An empty header id means a plain item image, which is decoded at full size from
                // the item image folder.
                if(stockItemFeature.getStockItemHeaderFeatureId().equals("")){
                    // The selected position is stored in a static SessionManager field, where
                    // other screens can read it.
                    SessionManager.stockFeatureIndexSelected = stockFeatureIndexSelected;
                    if(stockItemFeature.is__isStockFeatureLocal())
                        imageView.setImageBitmap(BitmapFactory.decodeFile(this.stockItemImagesDirectory + stockItemFeature.getStockFeatureUrl()));
                    else
                        imageView.setImageResource(R.drawable.cloud_icon);

                    // On phones a hidden image panel is made visible and the full-screen flag is
                    // cleared; on other devices the layout is left as it is.
                    if(isPhone){
                        LinearLayout llImagePanel = (LinearLayout)activity.findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
                        if(llImagePanel.getVisibility() != View.VISIBLE) {
                            llImagePanel.setVisibility(View.VISIBLE);
                            SessionManager.isPanelTabsFullScreen = false;
                        }
                    }
                }
                else {
                    StockItemHeaderFeatureProvider headerFeatureProvider = new StockItemHeaderFeatureProvider(context);
                    // The header is looked up again on every tap, so its type reflects the
                    // database at that moment.
                    StockItemHeaderFeature stockItemHeaderFeature = headerFeatureProvider.GetByPK(stockItemFeature.getStockItemHeaderFeatureId());
                    if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGES.toString())){
                        SessionManager.stockFeatureIndexSelected = stockFeatureIndexSelected;
                        if(stockItemFeature.is__isStockFeatureLocal())
                            imageView.setImageBitmap(BitmapFactory.decodeFile(this.stockItemFeatureImagesDirectory + stockItemFeature.getStockFeatureUrl()));
                        else
                            imageView.setImageResource(R.drawable.cloud_icon);

                        if(isPhone){
                            LinearLayout llImagePanel = (LinearLayout)activity.findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
                            if(llImagePanel.getVisibility() != View.VISIBLE) {
                                llImagePanel.setVisibility(View.VISIBLE);
                                SessionManager.isPanelTabsFullScreen = false;
                            }
                        }
                    }
                    else if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.VIDEOS.toString())) {
                        // The video opens through CustomFile.OpenFile, and the selection index
                        // stays at -1 for videos and files.
                        if(stockItemFeature.is__isStockFeatureLocal())
                            CustomFile.OpenFile(context, new File(this.stockItemFeatureVideosDirectory + stockItemFeature.getStockFeatureUrl()));
                        else
                            Toast.makeText(context, context.getString(R.string.stockItemFeatureAdapter_msg_theFileIsNotDownloaded), Toast.LENGTH_LONG).show();
                    }
                    else if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.FILES.toString())) {
                        if(stockItemFeature.is__isStockFeatureLocal())
                            CustomFile.OpenFile(context, new File(this.stockItemFeatureFilesDirectory + stockItemFeature.getStockFeatureUrl()));
                        else
                            Toast.makeText(context, context.getString(R.string.stockItemFeatureAdapter_msg_theFileIsNotDownloaded), Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch(Exception ex){
                // Any failure, including a missing preview view or header record, is logged and
                // the tap has no further effect.
                log.RegError(ex, "actionImageDetail");
            }
        }
    //-------------------------------------------------------------------------------------------------------------------

    public void setConfigSizeImageAutomatic(boolean flag){
        // Affects only rows inflated after the call, because the flag is read solely when a row is
        // first created.
        this.configSizeImageAutomatic = flag;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //Instance for the holder items
    static class ViewHolder {
        /**
         * Caches a row's views so a recycled row is rebound without searching for them again.
         */
        TextView txtName;
        ImageView image;
    }
    //-------------------------------------------------------------------------------------------------------------------

}//END CLASS
