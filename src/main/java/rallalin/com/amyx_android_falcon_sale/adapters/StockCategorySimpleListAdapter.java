/*
 * Lists stock categories by name, one simple_list_template row per category. getView inflates a
 * row only when no recycled view is given, stores its text view in a ViewHolder tag, and on every
 * call sets the text to the category at that position. Exceptions in construction and binding are
 * logged through CustomError instead of being thrown.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StockCategorySimpleListAdapter extends BaseAdapter {
    private static String LOG_TAG = "StockCategorySimpleListAdapter";
    private static LayoutInflater inflater = null;
    List<StockCategory> stockCategories;
    Activity activity;
    Context context;
    CustomFindByView customFindByView;
    CustomError log;

    public StockCategorySimpleListAdapter(Activity activity, List<StockCategory> stockCategories) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.stockCategories = stockCategories;
        // Created before the try block so that an inflater failure can be logged.
        this.log = new CustomError(context, LOG_TAG);
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            log.RegError(e, LOG_TAG);
        }
    }

    public int getCount() {
        // Equals the list size; toArray copies the list on each call, and because this runs
        // outside any try, a null list throws here.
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
            // Inflation and the view lookup happen only for a new row; a recycled row brings its
            // holder in its tag.
            if (convertView == null) {
                view = vi.inflate(R.layout.simple_list_template, null);
                customFindByView = new CustomFindByView(view, activity);
                holder = new ViewHolder();
                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Runs for new and recycled rows alike, so a reused row always shows the name at the
            // current position.
            holder.txtName.setText(stockCategories.get(position).getName());
        } catch (Exception e) {
            log.RegError(e, "getView");
        }
        // If inflation throws with no recycled view, null is returned.
        return view;
    }


    static class ViewHolder {
        TextView txtName;
    }
}
