package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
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

/**
 * Pager showing one page per catalog, with its name and either its locally stored logo or a
 * default image.
 */
public class CatalogViewPagerAdapter extends PagerAdapter {
    private static final String LOG_TAG = "CatalogViewPagerAdapter";
    Context context;
    Activity activity;
    List<Catalog> catalogs;
    LayoutInflater inflater;
    ConfigSetting configSetting;
    int directory;
    String directoryImages;
    CustomError log;

    public CatalogViewPagerAdapter(Activity activity, List<Catalog> catalogs) {
        this.activity = activity;                                       // Keep the activity information.
        context = activity.getApplicationContext();                     // Keep the application context for later use in the instantiateItem.
        this.catalogs = catalogs;                                       // Save the list as a global variable. So, it can be used later in the instantiateItem.
        configSetting = new ConfigSetting(context);                     // Get data access for configuration for the user.
        directory = 3;                                                  // Tells the function where to search for the files.
        log = new CustomError(context, LOG_TAG);                        // Custom object for reporting errors.
    }

    // Return the number of views available.
    @Override
    public int getCount() {
        return catalogs.size();
    }

    public Catalog getItem(int position) {
        return catalogs.get(position);
    }

    // Return true if the page view is the view associated with the given object.
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Both this cast and the one in destroyItem require the root of viewpager_template to be a
        // LinearLayout.
        return view == ((LinearLayout) object);
    }

    // Instantiate the requested View and return it. Simply inflate the XML to get the view and then load the template with its data.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        CustomFindByView customFindByView;

        try {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.viewpager_template, container, false);
            customFindByView = new CustomFindByView(view, activity);

            // Get controls
            TextView txtCatalogInfo = customFindByView.getTextView_viewPagerTextInfoSmall(R.id.viewPagerTemplate_txtName);
            // This reads SessionManager.catalogSettingDefault, which must be set before any page
            // is built. Otherwise the page fails and is logged.
            txtCatalogInfo.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            ImageView image = customFindByView.getImageView(R.id.viewPagerTemplate_imgLogo);

            // Get the information to assign to the controls
            Catalog catalog = getItem(position);
            txtCatalogInfo.setText(catalog.getName());

            // See where are the images.
            if(catalog.is__isLocalImage()) {
                // Get the root of directory where the images are stored.
                directoryImages = configSetting.GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), directory);
                // The image name is appended straight to the directory, so the directory string
                // must already end with a separator.
                directoryImages = directoryImages + catalog.getImage();

                // Load image
                Picasso.with(activity.getApplicationContext())
                        .load(new File(directoryImages))
                        .skipMemoryCache()
                        .placeholder(R.drawable.transparent_image)
                        .into(image);
            }
            else {
                image.setImageResource(R.drawable.default_company);
            }

            ViewPager vp = (ViewPager) container;
            // The page joins the pager only after all binding succeeded. If any step throws, the
            // error is logged and a view that was never added, or null, is returned.
            vp.addView(view);
        }
        catch (Exception ex){
            log.RegError(ex, "instantiateItem");
        }
        return view;

    }

    // Release all the resources held by the View at the specified position.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This removes the same object instantiateItem returned and added to the pager.
        ViewPager vp = (ViewPager) container;
        LinearLayout vw = (LinearLayout) object;
        vp.removeView(vw);
    }
}
