/*
 * Lists ObjectInfo items by description in rows built from the same simple template as the account
 * list. getView recycles rows through a ViewHolder stored as the view tag and binds only the
 * description text. setList swaps the backing list by reference without notifying the adapter, so
 * the list view shows the new items only after it is told the data changed.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BranchOfficeAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private static String LOG_TAG = "TransportAdapter";

    Context context;
    List<ObjectInfo> items;

    Activity activity;
    CustomFindByView customFindByView;
    CustomError log;

    public BranchOfficeAdapter(Activity a, List<ObjectInfo> pro) {
        this.activity = a;
        this.context = activity.getApplicationContext();
        this.items = pro;
        log = new CustomError(context, LOG_TAG);
        try{
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception ex){
            log.RegError(ex, LOG_TAG);
        }
    }

    @Override
    public int getCount() {
        // Counts the list that setList last installed, and returns 0 when it is empty.
        return items.toArray().length;
    }

    @Override
    public ObjectInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever setList installs a list in a different
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemRow = convertView;
        BranchOfficeAdapter.ViewHolder holder;

        try {
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // comes back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // This is the same template as the account list, so the holder binds the same text
                // view id.
                itemRow = inflater.inflate(R.layout.simple_list_template, null);

                customFindByView = new CustomFindByView(itemRow, activity);

                holder = new BranchOfficeAdapter.ViewHolder();

                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);

                itemRow.setTag(holder);
            } else {
                holder = (BranchOfficeAdapter.ViewHolder) itemRow.getTag();
            }

            // Binding runs on every call, new or recycled, so a reused row never keeps the
            // previous item's description.
            holder.txtName.setText(items.get(position).getDescription());
        } catch (Exception ex) {
            log.RegError(ex, "getView");
        }

        return itemRow;
    }

    public void setList(List<ObjectInfo> items) {
        this.items = items;
    }

    static class ViewHolder {
        TextView txtName;
    }
}
