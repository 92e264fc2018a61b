/*
 * Binds a list of client tracking records to list rows, one row per record, showing client code,
 * client name, formatted date-time, status and comment. The constructor captures the activity,
 * resolves the device type once through SessionManager and obtains a layout inflater. getView
 * inflates a phone or tablet template only when the list hands it no recycled row, caches the
 * row's text views in a ViewHolder stored as the view's tag, and refills them for the requested
 * position. Exceptions while building or filling a row are passed to CustomError instead of
 * propagating.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TrackingHistoryByClientAdapter extends BaseAdapter{
    List<UserTrackByClient> userTrackByClients;
    Context context;
    private static final String LOG_TAG = "TrackingHistoryByClientAdapter";
    private static LayoutInflater inflater = null;
    private CustomError log;
    /**
     * Set once in the constructor, so an adapter instance inflates the same template family for
     * its whole lifetime.
     */
    private boolean isPhone = false;
    Activity activity;

    public TrackingHistoryByClientAdapter(Activity activity, List<UserTrackByClient> userTrackByClientsList) {
        this.activity= activity;
        this.context = activity.getApplicationContext();
        this.isPhone = SessionManager.isPhone(context);
        this.userTrackByClients = userTrackByClientsList;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.log = new CustomError(context, LOG_TAG);
    }

    @Override
    public int getCount() {return userTrackByClients.size();}
 
    @Override
    public UserTrackByClient getItem(int position) { return userTrackByClients.get(position); }
 
    /**
     * The row position doubles as the item ID, so IDs do not follow a record if the list is
     * reordered or items are inserted.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view=convertView;
        try
        {
            /** *****************************************************************************
            // RECYCLE ELEMENTS
            // ***************************************************************************** */
            if (view == null) {

                // A new row is inflated only when convertView is null. Both templates are expected
                // to provide the five trackingHistoryByClientTemplate ids looked up below.
                if (isPhone) {
                    view = inflater.inflate(R.layout.tracking_history_by_client_template_phone, null);
                } else {
                    view = inflater.inflate(R.layout.tracking_history_by_client_template, null);
                }
                holder = new ViewHolder();
                CustomFindByView ctypeFace = new CustomFindByView(view, activity);

                holder.txtClientCode =  ctypeFace.getTextView_textGridSmall(R.id.trackingHistoryByClientTemplate_txtClientCode);
                holder.txtClientName =  ctypeFace.getTextView_textGridSmall(R.id.trackingHistoryByClientTemplate_txtClientName);
                holder.txtDate =  ctypeFace.getTextView_textGridSmall(R.id.trackingHistoryByClientTemplate_txtDatetime);
                holder.txtStatus =  ctypeFace.getTextView_textGridSmall(R.id.trackingHistoryByClientTemplate_txtStatus);
                holder.txtComment =  ctypeFace.getTextView_textGridSmall(R.id.trackingHistoryByClientTemplate_txtComments);

                // Storing the holder as the tag lets a recycled row skip the lookups. The else
                // branch relies on every row built here carrying this tag.
                view.setTag(holder);
            }
            else{
                holder=(ViewHolder)view.getTag();
            }

            // Every field is reset on each call because a recycled row still shows the previous
            // record's text.
            holder.txtClientCode.setText(getItem(position).getClientCode());
            holder.txtClientName.setText(getItem(position).getClientName());
            // The record's date-time is rendered with CustomDate's DatetimeAMPM pattern.
            holder.txtDate.setText(CustomDate.ConvertDateToString(getItem(position).getDateTime(),
                    CustomDate.DateType.DatetimeAMPM));
            holder.txtStatus.setText(getItem(position).getStatus());
            holder.txtComment.setText(getItem(position).getComment());

        }
        catch(Exception e) {
            // After logging, the row is returned as far as it was built, which is null if
            // inflation itself failed.
            log.RegError(e, "getView");
        }
        return view;
    }
    /**
     * getView fills only the client code, name, date, status and comment fields, so the remaining
     * fields stay null.
     */
    public class ViewHolder {
        TextView lbClientCode;
        TextView lbClientName;
        TextView lbOrderDate;
        TextView lbTotal;
        TextView txtClientCode;
        TextView txtClientName;
        TextView txtDate;
        TextView txtOrderNumber;
        TextView txtTotal;
        TextView txtStatus;
        TextView txtComment;
        ImageView imgShowDetail;
    }
}
