/*
 * Shows items held as HashMaps in rows of two texts and one image, reading the values stored under
 * the FIRST_COLUMN, SECOND_COLUMN and THIRD_COLUMN keys. The phone or tablet template is chosen
 * once, in the constructor, through SessionManager.isPhone. getView inflates that template only
 * for new rows and keeps the three views in a ViewHolder tag for recycled ones. The list field is
 * public, so callers can replace or edit it directly.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StockItemSimilarNameAdapter extends BaseAdapter {

    private String LOG_TAG = StockItemSimilarNameAdapter.class.getSimpleName();
    private CustomError log;
    Activity activity;
    public ArrayList<HashMap> list;
    private boolean isPhone = false;
    private CustomFindByView customFindByView;

    public StockItemSimilarNameAdapter(Activity activity, ArrayList<HashMap> list) {

        log = new CustomError(activity.getApplicationContext(), LOG_TAG);

        this.activity = activity;
        this.list = list;
        this.isPhone = SessionManager.isPhone(activity.getApplicationContext());
    }

    @Override
    public int getCount() {

        return list.size(); // total number of elements in the list
    }

    @Override
    public Object getItem(int i) {

        return list.get(i); // single item in the list
    }

    @Override
    public long getItemId(int i) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {

        try {
            LayoutInflater mInflater = activity.getLayoutInflater();
            ViewHolder vh;

            if (view == null) {

                if (isPhone) {
                    view = mInflater.inflate(R.layout.catalog_main_detail_stock_item_similar_name_activity_template_phone, null);
                } else {
                    view = mInflater.inflate(R.layout.catalog_main_detail_stock_item_similar_name_activity_template, null);
                }

                vh = new ViewHolder();

                customFindByView = new CustomFindByView(view, activity);

                vh.txtFirst = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockItemSimilarNameTemplate_txtStockCode);
                vh.txtSecond = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockItemSimilarNameTemplate_txtDescription);
                vh.txtThird = customFindByView.getImageView(R.id.catalogMainStockItemSimilarNameTemplate_imgLevel);

                view.setTag(vh);

            } else {
                vh = (ViewHolder) view.getTag();
            }

            // Each map needs all three keys, because a missing value makes toString throw. The
            // third value must also have a string form that parses as an int, which is used as a
            // drawable resource id; for example, an Integer resource id becomes its decimal text
            // and is parsed back.
            HashMap map = list.get(index);
            vh.txtFirst.setText(map.get(FIRST_COLUMN).toString());
            vh.txtSecond.setText(map.get(SECOND_COLUMN).toString());
            vh.txtThird.setImageResource(Integer.parseInt(map.get(THIRD_COLUMN).toString()));

        } catch (Exception ex) {
            // Errors are logged, and the view is returned only as far as it was bound, so a
            // recycled row may still show values from an earlier item.
            log.RegError(ex, "getView");
        }

        return view;
    }

    private class ViewHolder {

        TextView txtFirst;
        TextView txtSecond;
        ImageView txtThird;
    }

    /**
     * The map keys that callers must use when building each row's HashMap.
     */
    public static final String FIRST_COLUMN = "First";
    public static final String SECOND_COLUMN = "Second";
    public static final String THIRD_COLUMN = "Third";
}
