/*
 * Binds a list of StockCategory entries to rows that show a thumbnail and the category name. The
 * constructor resolves the thumbnail directory through ConfigSetting from the storage and account
 * directory names. getView reuses cached views through a ViewHolder tag, chooses the image with
 * Picasso from a catalog setting and the item's local-image flag, then enlarges and bolds the name
 * when its id matches SessionManager.stockCategoryIdSelected and applies a left margin from
 * settings. The static inflater field is shared by all instances and replaced by each constructor.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CatalogMainListCategoryAdapter extends BaseAdapter {

    //#region Fields

    private static LayoutInflater inflater=null;
    Context context;
    List<StockCategory> stockCategories;
    Activity activity;
    private static String LOG_TAG = "CatalogMainListCategoryAdapter";
    private CustomError log;

    /**
     * Remains null if the directory lookup in the constructor throws.
     */
    String directoryImages;

    //#endregion

    //#region CustomFindByView
    private CustomFindByView customFindByView;

    //endregion

    public CatalogMainListCategoryAdapter(Activity a, String storageDirectory, String accountDirectory, List<StockCategory> stockCategories) {
        activity = a;
        context = a.getApplicationContext();

        this.stockCategories = stockCategories;
        inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        log = new CustomError(a.getApplicationContext(), LOG_TAG);

        // A failed directory lookup is logged and the adapter is still built, so rows still bind
        // without a thumbnail directory.
        try {
            ConfigSetting configSetting = new ConfigSetting(a.getApplicationContext());

            directoryImages = configSetting.GetExternalStorageCatalogDirectory(storageDirectory, accountDirectory, CustomAzureStorageManager.StockCategoryImagesThumbnail);
        }catch (Exception ex)
        {
            log.RegError(ex, "CatalogMainListCategoryAdapter");
        }
    }

    @Override
    public int getCount() {
        // Equals the list size; the list must be non-null.
        return stockCategories.toArray().length;
    }

    @Override
    public StockCategory getItem(int position) {
        return stockCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder{

        TextView txtCategoryName;
        ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        try {
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.catalog_main_stock_category_list_fragment_template, null);

                holder = new ViewHolder();

                // Reassigned for each newly inflated row and only used during that inflation.
                customFindByView = new CustomFindByView(convertView, activity);

                holder.image = customFindByView.getImageView_catalogMainListCategoryImage(R.id.catalogMainStockCategoryListFragmentTemplate_imgViewCategoryImage);

                holder.txtCategoryName = customFindByView.getTextView_catalogMainListCategoryTxtSection(R.id.catalogMainStockCategoryListFragmentTemplate_txtCategoryName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Clearing first keeps a recycled row from briefly showing the previous category's
            // image while Picasso loads.
            holder.image.setImageBitmap(null);

            // Three cases: setting off gives a transparent image; setting on with a local image
            // loads the file named by getImageUrl from directoryImages; setting on without one
            // shows the cloud icon. Each load skips Picasso's memory cache.
            if (SessionManager.catalogSettingDefault.getCatalogMainListCategory_showImage())
            {
                if (getItem(position).is__isLocalImageUrl())
                {
                    Picasso.with(context)
                            .load(new File(directoryImages, getItem(position).getImageUrl())).skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(holder.image);
                }
                else
                {
                    Picasso.with(context)
                            .load(R.drawable.cloud_icon).skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(holder.image);
                }
            }
            else
            {
                Picasso.with(context)
                        .load(R.drawable.transparent_image).skipMemoryCache()
                        .placeholder(R.drawable.transparent_image)
                        .into(holder.image);
            }

            holder.txtCategoryName.setText(getItem(position).getName());

            // Both ids are compared as strings. Every branch sets size and typeface, because a
            // recycled row may still carry the bold style. With a configured text size of 14, the
            // selected row gets 19 bold and every other row 14 normal.
            if (SessionManager.stockCategoryIdSelected != null){
                if (SessionManager.stockCategoryIdSelected.toString().equals(stockCategories.get(position).getStockCategoryId().toString()) )
                {
                    holder.txtCategoryName.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionTextSize() + 5);
                    holder.txtCategoryName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);
                }
                else
                {
                    holder.txtCategoryName.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionTextSize());
                    holder.txtCategoryName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.NORMAL);
                }
            }
            else {
                holder.txtCategoryName.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionTextSize());
                holder.txtCategoryName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.NORMAL);
            }

            // New layout params are built on each bind so the left margin always reflects the
            // current setting; top, right and bottom margins are zero.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionTextLeftMargin(), 0, 0, 0);
            holder.txtCategoryName.setLayoutParams(layoutParams);

        } catch (Exception ex) {
            log.RegError(ex, "getView");
        }

        return convertView;
    }
}
