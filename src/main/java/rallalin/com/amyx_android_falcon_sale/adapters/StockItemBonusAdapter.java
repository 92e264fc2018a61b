/*
 * Shows stock item bonus results as text rows, using the same simple_list_template row as the
 * category list. getView recycles rows through a ViewHolder tag and builds each row's text from
 * the bonus item's name and description. setList can swap the backing list after construction, and
 * getCount and getView read whichever list is current.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusResultObjectInfo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StockItemBonusAdapter extends BaseAdapter {
    private static String LOG_TAG = "StockItemBonusAdapter";
    private static LayoutInflater inflater = null;
    Activity activity;
    Context context;
    List<StockItemBonusResultObjectInfo> items;
    CustomFindByView customFindByView;
    CustomError log;

    public StockItemBonusAdapter(Activity activity, List<StockItemBonusResultObjectInfo> items) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.items = items;
        // Created before the try block so that an inflater failure can be logged.
        this.log = new CustomError(context, LOG_TAG);
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            log.RegError(e, LOG_TAG);
        }
    }

    public int getCount() {
        // Size of the list most recently set by the constructor or setList; toArray copies it on
        // each call.
        return items.toArray().length;
    }

    public StockItemBonusResultObjectInfo getItem(int position) {
        return items.get(position);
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
            // A new row is inflated and its text view looked up once; recycled rows reuse the
            // holder from their tag.
            if (convertView == null) {
                view = vi.inflate(R.layout.simple_list_template, null);
                customFindByView = new CustomFindByView(view, activity);
                holder = new ViewHolder();
                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A null name shows only the description; a non-empty name is joined to the
            // description with no separator, for example "Pen" and " x2" give "Pen x2", so any
            // spacing has to come from the data.
            if (items.get(position).getStockItemNameBonuses() == null || items.get(position).getStockItemNameBonuses() == "") {
                holder.txtName.setText(items.get(position).getStockItemDescriptionBonuses());
            } else {
                holder.txtName.setText(items.get(position).getStockItemNameBonuses() + items.get(position).getStockItemDescriptionBonuses());
            }
        } catch (Exception e) {
            // If inflation throws with no recycled view, null is returned.
            log.RegError(e, "getView");
        }
        return view;
    }

    /**
     * Only the reference is swapped and nothing here calls notifyDataSetChanged, so the caller
     * must call it for the list to redraw with the new items.
     */
    public void setList(List<StockItemBonusResultObjectInfo> items) {
        this.items = items;
    }

    /**
     * Holds the row's single text view and is stored in the row's tag.
     */
    static class ViewHolder {
        TextView txtName;
    }
}
