/*
 * Shows licenses in a list, one row per License, with its name, total and used quantities and a
 * status icon. Rows are inflated from a phone or tablet layout, and their views are looked up
 * through CustomFindByView and kept in a ViewHolder on the row's tag for reuse. Each bind resets
 * the icon to the default link icon. It then reads the stored license by id through
 * LicenseProvider and changes the icon to match that license's linked and active state. Other
 * failures are logged through CustomError instead of being raised.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.License;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LicenseAdapter extends BaseAdapter {
    private static String LOG_TAG = "LicenseAdapter";
    /**
     * Static and reassigned in every constructor, so the latest adapter's inflater serves all
     * instances.
     */
    private static LayoutInflater inflater = null;
    /**
     * Fixed at construction, and it only decides whether the label views are looked up.
     */
    private boolean isPhone = false;
    Activity activity;
    Context context;
    Typeface generalTypeface;
    int generalEditTextSize;
    int generalListTextSize;
    int generalButtonTextSize;
    List<License> licenses;

    public LicenseAdapter(Activity activity, List<License> licenses) {
        this.context = activity.getApplicationContext();
        this.isPhone = SessionManager.isPhone(context);
        this.activity = activity;
        this.licenses = licenses;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Copies the list to an array to count it, giving the list size; a null list throws.
        return licenses.toArray().length;
    }

    @Override
    public License getItem(int position) {
        return licenses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LicenseAdapter.ViewHolder viewHolder;
        try {

            if (convertView == null) {

                // The layout is chosen by asking SessionManager again on each inflation, while the
                // label lookup below uses the stored flag.
                if (SessionManager.isPhone(context)) {
                    convertView = inflater.inflate(R.layout.license_template_phone, null);
                } else {
                    convertView = inflater.inflate(R.layout.license_template, null);
                }

                viewHolder = new ViewHolder();

                CustomFindByView customFindByView = new CustomFindByView(convertView, activity);

                // On tablets the lb fields stay null, and only the txt fields and the icon are
                // used below.
                if (isPhone) {
                    viewHolder.lbName = customFindByView.getTextView_labelGridSmall(R.id.license_lbName);
                    viewHolder.lbTotalQuantity = customFindByView.getTextView_labelGridSmall(R.id.license_lbTotal);
                    viewHolder.lbUsedQuantity = customFindByView.getTextView_labelGridSmall(R.id.license_lbUsed);
                }

                viewHolder.txtName = customFindByView.getTextView_textGridSmall(R.id.license_name);
                viewHolder.txtTotalQuantity = customFindByView.getTextView_textGridSmall(R.id.license_total);
                viewHolder.txtUsedQuantity = customFindByView.getTextView_textGridSmall(R.id.license_used);
                viewHolder.imgLinked = customFindByView.getImageView(R.id.license_Image);


                convertView.setTag(viewHolder);
            } else {
                // A recycled row returns the holder saved when it was first inflated.
                viewHolder = (LicenseAdapter.ViewHolder) convertView.getTag();
            }

            viewHolder.txtName.setText(getItem(position).getName());
            viewHolder.txtTotalQuantity.setText(String.valueOf(getItem(position).getTotalQuantity()));
            viewHolder.txtUsedQuantity.setText(String.valueOf(getItem(position).getUsedQuantity()));
            // Reset on every bind so a recycled row does not keep the previous license's status
            // icon.
            viewHolder.imgLinked.setImageResource(R.drawable.ic_action_link_round_sky);

            try {
                // A new provider is created and the license read by primary key on each bind,
                // using the id of the list item.
                LicenseProvider licenseProvider = new LicenseProvider(context);
                License storedLicense = licenseProvider.GetByPK(getItem(position).getLicenseId());
                // The checks run in this order, so an inactive license shows the red icon even
                // when it is also linked.
                if (storedLicense.isLinked()) {
                    viewHolder.imgLinked.setImageResource(R.drawable.ic_action_square_check_green);
                }

                if (!storedLicense.isActive()) {
                    viewHolder.imgLinked.setImageResource(R.drawable.ic_action_link_round_red);
                }

            } catch (GeneralException e) {
                // keep the default icon
            }

        } catch (Exception ex) {
            // The logger is created only when an error occurs, and the row is returned as it
            // stands.
            CustomError customError = new CustomError(context, LOG_TAG);
            customError.RegError(ex, "getView");
        }
        return convertView;
    }

    public class ViewHolder {
        TextView lbName;
        TextView lbTotalQuantity;
        TextView lbUsedQuantity;

        TextView txtName;
        TextView txtTotalQuantity;
        TextView txtUsedQuantity;
        ImageView imgLinked;
    }
}
