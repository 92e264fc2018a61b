/*
 * Shows a list of ObjectInfo entries as single-line rows holding each entry's description, using
 * the simple_list_template layout. The constructor stores the list and fetches an inflater into a
 * static field. getView fetches its own inflater from the application context on every call and
 * uses it to inflate a row when none is recycled. setList replaces the backing list so the same
 * adapter can show new data.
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

public class TransportAdapter extends BaseAdapter{
 
    CustomError log;
    List<ObjectInfo> items;
    Context context;
    private static LayoutInflater inflater = null;
    CustomFindByView customFindByView;
    Activity activity;

    private static String LOG_TAG = "TransportAdapter";

    public TransportAdapter(Activity activity, List<ObjectInfo> items) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.items = items;
        this.log = new CustomError(context, LOG_TAG);
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }catch (Exception ex){
            log.RegError(ex, LOG_TAG);
        }
    }
 
    /**
     * Counts by copying the list into an array and taking its length, which gives the same number
     * as size().
     */
    @Override
    public int getCount() {return items.toArray().length;}
 
    @Override
    public ObjectInfo getItem(int position) {
        return items.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransportAdapter.ViewHolder holder;
        View view=convertView;
        LayoutInflater inflater;
        try {
            // If no inflater can be obtained, the failure is logged and null is returned for the
            // row.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch(Exception e) {
            log.RegError(e, "getView");
            return null;
        }
        try {
            if (view == null) {
                view = inflater.inflate(R.layout.simple_list_template, null);
                // The customFindByView field is overwritten with a finder for each newly inflated
                // row.
                customFindByView = new CustomFindByView(view, activity);
                holder = new TransportAdapter.ViewHolder();
                holder.txtName =  customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);
                view.setTag(holder);
            }
            else{
                holder=(TransportAdapter.ViewHolder)view.getTag();
            }
            // The description is set on every call because a recycled row still carries the
            // previous entry's text.
            holder.txtName.setText(items.get(position).getDescription());

        }
        catch(Exception e) {
            log.RegError(e, "getView");
        }
        return view;
    }

    /**
     * The list is swapped without notifying observers, so callers need to call
     * notifyDataSetChanged for the view to redraw with the new items.
     */
    public void setList(List<ObjectInfo> itemList) { this.items = itemList; }

    static class ViewHolder {
        TextView txtName;
    }
}
