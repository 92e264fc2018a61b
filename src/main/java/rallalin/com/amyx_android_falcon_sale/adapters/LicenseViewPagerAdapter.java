/*
 * Supplies one ViewPager page per License. instantiateItem inflates the pager template and
 * compares the license's application id with two application ids in EnumAndConst to choose the
 * page text and logo. It then adds the page to the container and returns the page view itself as
 * its key. isViewFromObject and destroyItem depend on that key being the page's LinearLayout root.
 * Errors during page creation are logged through CustomError.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.License;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class LicenseViewPagerAdapter extends PagerAdapter {
    private static final String LOG_TAG = "LicenseViewPagerAdapter";
    Context context;
    Activity activity;
    List<License> licenses;
    LayoutInflater inflater;
    CustomError log;

    public LicenseViewPagerAdapter(Activity activity, List<License> licenses) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.licenses = licenses;
        log = new CustomError(context, LOG_TAG);
    }

    @Override
    public int getCount() {
        // Returns the list size, one page per license.
        return licenses.size();
    }

    public License getItem(int position) {
        return licenses.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the inflated page itself as
        // the key.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        try {
            // The inflater is fetched again for each page and kept in the field.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing the container with attachToRoot false applies the container's layout
            // parameters without attaching; addView below does the attaching.
            itemView = inflater.inflate(R.layout.viewpager_template, container, false);

            CustomFindByView customFindByView = new CustomFindByView(itemView, activity);
            TextView txtName = customFindByView.getTextView_viewPagerTextInfoSmall(R.id.viewPagerTemplate_txtName);
            ImageView imgLogo = (ImageView) itemView.findViewById(R.id.viewPagerTemplate_imgLogo);

            License license = getItem(position);
            EnumAndConst enumAndConst = new EnumAndConst();

             // An id that matches neither constant leaves the text and logo as the template
             // defines them; a null id throws and is caught below, so the page is not added.
             if (license.getApplicationId().equals(enumAndConst.falconSaleApplication)){
                 txtName.setText(activity.getString(R.string.licenseViewPagerAdapter_msg_invoices));
                 imgLogo.setImageResource(R.drawable.options_icon);
             }else if( license.getApplicationId().equals(enumAndConst.catalogApplication)){
                    txtName.setText(activity.getString(R.string.licenseViewPagerAdapter_msg_catalog));
                    imgLogo.setImageResource(R.drawable.catalog_icon);
             }
            ((ViewPager) container).addView(itemView);

        } catch (Exception ex) {
            // When this runs, itemView may already be inflated but not yet added, and that value
            // is still returned.
            log.RegError(ex, "instantiateItem");
        }

        return itemView;
    }

    /**
     * Removes the page returned by instantiateItem; the cast requires that page to be a
     * LinearLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
