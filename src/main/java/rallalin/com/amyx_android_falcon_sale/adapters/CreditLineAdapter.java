/*
 * Adapts a list of CreditLine objects to single-line rows showing each line's name in a bold
 * medium title style. Rows use the simple list layout with a ViewHolder stored in the row tag, so
 * recycled rows only get their text replaced. Failures are logged through CustomError and the row
 * is returned as far as it was built.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CreditLineAdapter extends BaseAdapter {


    private static String LOG_TAG = "CreditLineAdapter";


    /**
     * Static, so it is shared by all instances and set again by each constructor; getView gets its
     * own inflater instead of using this one.
     */
    private static LayoutInflater inflater=null;
    CustomError log;
    Activity activity;
    Context context;
    List<CreditLine> creditLines;
    /**
     * Replaced by a new finder each time a row is inflated.
     */
    CustomFindByView customFindByView;

    static class ViewHolder {
        TextView txtName;
    }

    public CreditLineAdapter(Activity a, List<CreditLine> creditLines) {
        activity = a;

        context = activity.getApplicationContext();

        this.creditLines = creditLines;

        log = new CustomError(context, LOG_TAG);

        try {

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        } catch (Exception ex) {

            log.RegError(ex, LOG_TAG);

        }

    }


    public int getCount() {

        // Counts the elements of an array copy, which equals the list size.
        return creditLines.toArray().length;

    }

    public CreditLine getItem(int position) {

        return creditLines.get(position);

    }

    public long getItemId(int position) {

        return position;

    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        ViewHolder holder;

        if (convertView == null) {

            try {

                LayoutInflater vi0 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                vi = vi0.inflate(R.layout.simple_list_template, null);

                customFindByView = new CustomFindByView(vi, activity);

                holder = new ViewHolder();

                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);

                vi.setTag(holder);

            } catch (Exception ex) {

                log.RegError(ex, "getView");

                return vi;

            }

        } else {

            try {

                // A recycled row carries the holder that was set when it was inflated.
                holder = (ViewHolder) vi.getTag();

            } catch (Exception ex) {

                log.RegError(ex, "getView");

                return vi;

            }

        }

        try {

            // Reads the name by position on every bind, so a recycled row always shows the current
            // credit line.
            holder.txtName.setText(creditLines.get(position).getName());

        } catch (Exception ex) {

            log.RegError(ex, "getView");

        }

        return vi;

    }

}
