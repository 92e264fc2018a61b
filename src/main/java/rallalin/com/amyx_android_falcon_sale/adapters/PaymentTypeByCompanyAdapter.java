/*
 * Shows payment types in a list, one row per entry with its name in a bold label. A new row's
 * layout is inflated once and its label is cached in a ViewHolder kept as the view's tag, so
 * recycled rows only get new text. Failures in construction or binding are logged through
 * CustomError instead of being thrown.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class PaymentTypeByCompanyAdapter extends BaseAdapter {

    private static String  LOG_TAG = "PaymentTypeByCompanyAdapter";
    Activity activity;
    Context context;
    List<PaymentTypeByCompany> paymentTypeByCompany;
    private static LayoutInflater inflater = null;
    CustomError log;
    CustomFindByView customFindByView;

    public PaymentTypeByCompanyAdapter(Activity a, List<PaymentTypeByCompany> model) {
        activity = a;
        // The application context serves the inflater and logging, while the activity itself goes
        // to CustomFindByView when rows are built.
        context = activity.getApplicationContext();
        paymentTypeByCompany = model;
        log = new CustomError(context, LOG_TAG);
        try {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            log.RegError(e, LOG_TAG);
        }

    }

    public int getCount() {
        // Reads the list given at construction on every call, so the count follows later changes
        // to that list.
        return paymentTypeByCompany.toArray().length;
    }

    public PaymentTypeByCompany getItem(int position) {
        return paymentTypeByCompany.get(position);
    }

    public long getItemId(int position) {
        // The position is the id; no id is taken from the payment type.
        return position;
    }

    static class ViewHolder {
        TextView txtName;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;

        try {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Null means there is no row to reuse, so one is inflated and its holder stored as the
            // tag; otherwise the tag from an earlier call supplies the cached label.
            if (convertView == null)
            {
                view = layoutInflater.inflate(R.layout.simple_list_template, null);
                customFindByView = new CustomFindByView(view,activity);
                holder = new ViewHolder();
                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.txtName.setText(paymentTypeByCompany.get(position).getName());


        } catch (Exception e) {
            // The error is logged and the view is returned as far as it got, which is null if
            // inflation failed.
            log.RegError(e, "getView");
        }
        return view;
    }
}
