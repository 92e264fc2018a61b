/*
 * Supplies the grid of stock categories, where each cell shows the category name in two text views
 * and, when enabled, an image. The constructor reads the thumbnail directory from ConfigSetting
 * and the show-image flag from the session's default catalog settings, and getView uses both for
 * every cell. Views are inflated once and then recycled through a ViewHolder, and images are
 * loaded by Picasso either from a local thumbnail file or as a cloud icon.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class StockCategoryGroupItemAdapter extends BaseAdapter {
    private static String LOG_TAG = "StockCategoryGroupItemAdapter";
    private static LayoutInflater inflater = null;
    Activity activity;
    Context context;
    List<StockCategory> stockCategories;
    private boolean showImage;
    CustomFindByView customFindByView;
    private String directoryImages;
    CustomError log;

    public StockCategoryGroupItemAdapter(Activity activity, String rootDirectory, String subLevel, List<StockCategory> stockCategories) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.stockCategories = stockCategories;
        // The logger is created before the try block so that failures inside it can still be
        // recorded.
        this.log = new CustomError(context, LOG_TAG);
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            directoryImages = new ConfigSetting(context).GetExternalStorageCatalogDirectory(rootDirectory, subLevel, CustomAzureStorageManager.StockCategoryImagesThumbnail);
            showImage = SessionManager.catalogSettingDefault.getCatalogMainCategory_showImage();
        } catch (Exception e) {
            log.RegError(e, LOG_TAG);
        }
    }

    public int getCount() {
        // Equals the list size; toArray copies the list on each call.
        return stockCategories.toArray().length;
    }

    public StockCategory getItem(int position) {
        return stockCategories.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        try {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = convertView;
            if (convertView == null) {
                view = vi.inflate(R.layout.catalog_main_stock_category_grid_template, null);
                // The field is replaced by a finder for each newly inflated view.
                customFindByView = new CustomFindByView(view, activity);
                holder = new ViewHolder();
                holder.title = customFindByView.getTextView_catalogMainCategoryTxtSection(R.id.catalogMainStockCategoryGridTemplate_txtName);
                holder.titleUnderImage = customFindByView.getTextView_catalogMainCategoryTxtSectionUnderImage(R.id.catalogMainStockCategoryGridTemplate_txtSectionUnderImage);
                holder.image = customFindByView.getImageView_catalogMainCategoryImgSection(R.id.catalogMainStockCategoryGridTemplate_Image);
                // The results of these three calls are not kept; the holder holds only the two
                // titles and the image.
                customFindByView.getLinearLayout_catalogMainCategoryTxtSection(R.id.catalogMainStockCategoryGridTemplate_llTxtSection);
                customFindByView.getLinearLayout_catalogMainCategoryImgSection(R.id.catalogMainStockCategoryGridTemplate_llImgSection);
                customFindByView.getLinearLayout_catalogMainCategoryTxtSectionUnderImage(R.id.catalogMainStockCategoryGridTemplate_lltxtSectionUnderImage);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.title.setText(stockCategories.get(position).getName());
            holder.titleUnderImage.setText(stockCategories.get(position).getName());
            // Clears the recycled cell's old picture so that it does not show under another
            // category while the new image loads, or at all when showImage is false.
            holder.image.setImageBitmap(null);

            if (showImage) {
                // Items flagged as local have their thumbnail on disk at directoryImages/imageUrl,
                // for example directory "/x/thumbs" and url "a.png" give /x/thumbs/a.png; all
                // other items get the cloud icon.
                if (stockCategories.get(position).is__isLocalImageUrl()) {
                    // skipMemoryCache makes Picasso decode the image again instead of reusing a
                    // cached bitmap, and the transparent placeholder fills the cell until loading
                    // finishes.
                    Picasso.with(context)
                            .load(new File(directoryImages, this.getItem(position).getImageUrl()))
                            .skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(holder.image);
                } else {
                    Picasso.with(context)
                            .load(R.drawable.cloud_icon)
                            .skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(holder.image);
                }
            }


        } catch (Exception e) {
            log.RegError(e, "getView");
        }
        return view;
    }


    /**
     * Static because it needs no adapter instance; one instance is stored in each cell's tag.
     */
    static class ViewHolder {

        TextView title;
        TextView titleUnderImage;
        ImageView image;
    }
}
