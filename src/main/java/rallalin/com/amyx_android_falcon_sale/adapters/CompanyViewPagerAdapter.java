/*
 * Supplies one page per Company to a ViewPager, each showing the company name in the session's
 * default typeface and the company logo. instantiateItem inflates a new page, fills it, adds it to
 * the pager and returns the page view itself as the key object. isViewFromObject compares that key
 * by identity and destroyItem removes it. Pages are never recycled, so each call builds new views.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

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

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CompanyViewPagerAdapter extends PagerAdapter {

    /*region General Variables*/
    private static final String LOG_TAG = "CompanyViewPagerAdapter";
    Context context;
    Activity activity;
    /**
     * Reassigned from the system service on every instantiateItem call.
     */
    LayoutInflater inflater;
    List<Company> companies;
    ConfigSetting configSetting;
    String directoryImages;
    int directory;

    //Objects
    CustomError log;
    /*endregion*/

    /*region Constructor & overridden methods*/
    public CompanyViewPagerAdapter(Activity activity, List<Company> companies) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.companies = companies;
        this.configSetting = new ConfigSetting(context);
        this.directory = 1;
        log = new CustomError(context,LOG_TAG);
    }

    @Override
    public int getCount() {
        return this.companies.size();
    }

    public Company getItem(int position){
        return this.companies.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view as its key; the
        // cast requires the template's root to be a LinearLayout.
        return view == ((LinearLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;

        try {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // attachToRoot is false, so the pager supplies the layout params while the view itself
            // is added explicitly below.
            itemView = inflater.inflate(R.layout.viewpager_template, container, false);

            CustomFindByView cfbv = new CustomFindByView(itemView,this.activity);

            TextView txtNameMarket = cfbv.getTextView_viewPagerTextInfoSmall(R.id.viewPagerTemplate_txtName);
            // Requires SessionManager.catalogSettingDefault to be set beforehand; otherwise the
            // exception is logged and the page is never added to the pager.
            txtNameMarket.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            ImageView imgLogo = cfbv.getImageView(R.id.viewPagerTemplate_imgLogo);

            Company company = getItem(position);

            txtNameMarket.setText(company.getName());
            if(company.is__isLocalLogo())
            {
                // The local logo path is the company directory for directory code 1 plus the logo
                // file name, and the file is read from disk each time a page is built.
                this.directoryImages = this.configSetting.GetExternalStorageCompanyDirectory(company.getCompanyID(), this.directory);
                this.directoryImages = this.directoryImages + company.getLogo();
                Picasso.with(this.activity.getApplicationContext()).load(new File(this.directoryImages)).skipMemoryCache().placeholder(R.drawable.transparent_image).into(imgLogo);
            }
            else
                imgLogo.setImageResource(R.drawable.default_company);

            ViewPager vpCompanies = (ViewPager) container;
            vpCompanies.addView(itemView);

        } catch (Exception e) {
            // A failure before addView leaves the page out of the pager; the method returns null
            // if inflation failed, or else the unattached view.
            log.RegError(e,"instantiateItem");
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vpCompanies = (ViewPager) container;
        LinearLayout linearLayout = (LinearLayout) object;
        // Removes the same view that instantiateItem added and returned as the key.
        vpCompanies.removeView(linearLayout);
    }
    /*endregion*/

}
