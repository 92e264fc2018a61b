/*
 * Backs a list of preliminary list price history records, where each row shows client code, client
 * name, period available and register date, plus a detail icon. getView inflates the row template
 * only when no recycled view is given, caches its widgets in a ViewHolder, and then rebinds the
 * texts and a fresh touch listener for the current position. Touching the icon tints it while
 * pressed, and releasing it calls showDetail, which opens PreliminaryListPriceActivity for that
 * record's id. Failures in each method are logged through CustomError instead of being thrown.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.PreliminaryListPriceActivity;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.PreliminaryListPriceHistory;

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

import java.util.List;

public class PreliminaryListPriceHistoryAdapter extends BaseAdapter {

    private static final String LOG_TAG = "PreliminaryListPriceHistoryAdapter";
    /**
     * Static, so every instance shares one inflater; each constructor reassigns it, and getView
     * reads it.
     */
    private static LayoutInflater inflater = null;
    Activity activity;
    Context context;
    /**
     * Action code passed to imageAction; ACTION_UP opens the detail screen only when the listener
     * was built with this value.
     */
    private static final int imgShowDetail = 1;
    private CustomError log;
    List<PreliminaryListPriceHistory> preliminaryListPriceHistories;

    public PreliminaryListPriceHistoryAdapter(Activity activity, List<PreliminaryListPriceHistory> preliminaryListPriceHistories) {
        this.activity = activity;
        // The application context serves system services and logging, while the activity itself is
        // kept for starting screens and for CustomFindByView.
        this.context = activity.getApplicationContext();
        this.preliminaryListPriceHistories = preliminaryListPriceHistories;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        log = new CustomError(context, LOG_TAG);
    }

    public int getCount() {
        return preliminaryListPriceHistories.size();
    }

    public PreliminaryListPriceHistory getItem(int position) {
        return preliminaryListPriceHistories.get(position);
    }

    public long getItemId(int position) {

        // Ids are plain positions, so an item's id changes if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder = null;
        try {
            // Only a fresh view is inflated and searched; a recycled view reuses the holder stored
            // in its tag, so the lookups run once per inflated row.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.preliminary_list_price_history_template, null);
                holder = new ViewHolder();
                final CustomFindByView customFindByView = new CustomFindByView(vi, activity);
                holder.txtClientCode = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceHistoryTemplate_txtClientCode);
                holder.txtClientName = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceHistoryTemplate_txtClientName);
                holder.txtRegisterDate = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceHistoryTemplate_txtRegisterDate);
                holder.txtPeriodAvailable = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceHistoryTemplate_txtPeriodAvailable);
                holder.imgShowDetail = customFindByView.getImageView(R.id.preliminaryListPriceHistoryTemplate_imgShowDetail);
                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            // The listener is rebound on every call because a recycled icon would otherwise still
            // open the record of the row it showed before.
            imageAction(holder.imgShowDetail, imgShowDetail, getItem(position));
            holder.txtClientCode.setText(String.valueOf(getItem(position).getClientCode()));
            holder.txtClientName.setText(String.valueOf(getItem(position).getClientName()));
            holder.txtPeriodAvailable.setText(String.valueOf(getItem(position).getPeriodAvailable()));
            holder.txtRegisterDate.setText(CustomDate.ConvertDateToString(getItem(position).getRegisterDate(), CustomDate.DateType.Datetime));

        } catch (Exception e) {
            // On failure the row is returned as far as it was bound; if inflation failed with no
            // recycled view, null is returned.
            log.RegError(e, "getView");
        }
        return vi;
    }

    void imageAction(ImageView image, final int imageAction, final PreliminaryListPriceHistory preliminaryListPriceHistories) {
        try {
            // Handling raw touch events lets ACTION_DOWN draw the press highlight and ACTION_UP or
            // ACTION_CANCEL remove it.
            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            // The filter tints the drawable itself, and invalidate redraws the
                            // view so the change shows at once.
                            view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            // A cancelled gesture, such as a parent list taking over the touch to
                            // scroll, arrives as ACTION_CANCEL and only clears the highlight
                            // without opening anything.
                            if (imageAction == imgShowDetail) {
                                showDetail(preliminaryListPriceHistories);
                            }
                            // falls through to clear the pressed highlight
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }
                    // Returning true consumes ACTION_DOWN; if it returned false, the view would
                    // get no ACTION_UP or ACTION_CANCEL for that gesture and the tint would never
                    // be cleared.
                    return true;
                }
            });
        } catch (Exception e) {
            log.RegError(e, "imageAction");
        }
    }

    public void showDetail(PreliminaryListPriceHistory item) {
        try {
            // The intent is built from the activity, not the application context, because starting
            // an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(activity, PreliminaryListPriceActivity.class);
            intent.putExtra("PreliminaryListPriceID", item.getPreliminaryListPriceId());
            activity.startActivity(intent);

        } catch (Exception e) {
            log.RegError(e, "showDetail");
        }
    }

    /**
     * Caches the row's widgets so getView finds them only once per inflated view.
     */
    public class ViewHolder {
        TextView txtClientCode;
        TextView txtClientName;
        TextView txtRegisterDate;
        TextView txtPeriodAvailable;
        ImageView imgShowDetail;
    }
}
