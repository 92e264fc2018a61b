/*
 * Sets up the catalog's main screen, forcing the "es" locale and choosing a layout by device type.
 * It fills a behind view with the category list fragment and the main area with the grid fragment.
 * The grid fragment instance is saved under the key "mContent" in onSaveInstanceState and looked
 * up again in onCreate, so it survives recreation, while the category list fragment is built fresh
 * each time. Exceptions during setup are logged through CustomError and not rethrown.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class CatalogMainActivity extends CatalogMainBaseActivity   {

    private String LOG_TAG= "CatalogMainActivity";

    private CatalogMainGridFragment mContent;

    public CatalogMainActivity() {
        super(R.string.app_name);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the "es" locale before anything else uses it, so
        // resources for this activity resolve in that locale.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);

            // Phones are locked to portrait and get the phone layout; other devices use the
            // default layout and keep free rotation.
            if(SessionManager.isPhone(getApplicationContext()))
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.catalog_main_grid_fragment_phone);
            }else
            {
                setContentView(R.layout.catalog_main_grid_fragment);
            }
            setBehindContentView(R.layout.catalog_main_stock_category_list_fragment);

            SessionManager.setActivityTitle(this,getSupportActionBar());
            setSlidingActionBarEnabled(true);

            // After recreation the fragment manager returns the saved grid fragment, so the same
            // instance is reused; if nothing was saved a new one is made just below.
            if (savedInstanceState != null) {
                mContent = (CatalogMainGridFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            }
            if (mContent == null) {
                mContent = new CatalogMainGridFragment();
            }



            // Unlike the grid fragment, the category list fragment is never saved and is created
            // new on every onCreate.
            CatalogMainCategoryListFragment frag = new CatalogMainCategoryListFragment();


            // set the Behind View Fragment
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.catalogMainStockCategoryListFragment_llMain, frag)
                    .commit();


            // set the Above View Fragment
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.catalogMainGridFragment_llMain, mContent)
                    .commit();

        }
        catch (Exception e) {
            // Any failure is only logged, so the activity can stay open with part of its layout or
            // fragments missing.
            new CustomError(getApplicationContext(), LOG_TAG).RegError(e, "onCreate");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment throws for a fragment that is not attached to the manager, hence the isAdded
        // check.
        if (mContent != null && mContent.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "mContent", mContent);
        }
    }



}
