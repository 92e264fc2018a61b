/*
 * Shows a two-tab pager of account screens, configuration first and licensing second, with a tab
 * strip bound to it. Selecting the licensing tab starts an asynchronous license request for
 * AccountManager.accountId each time it is chosen. The options menu opens the error viewer or
 * device settings, or goes back. Going back opens one of two login activities and then finishes
 * this one.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.AccountFragmentAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.webproviders.APILicenseProvider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

public class AccountFragmentActivity extends AppCompatActivity {

    private static final String LOG_TAG = "AccountFragmentActivity";
    private static final int MENU_ERROR_ID = 1;
    private static final int MENU_BACK_ID = 0;
    private static final int MENU_DEVICE_SETTING_ID = 2;

    private ViewPager pager;
    private PagerSlidingTabStrip pagerTabStrip;
    private CustomError log;
    /**
     * Index of the last page the tab strip reported as selected; stays -1 until the first
     * onPageSelected callback.
     */
    public int pageSelected = -1;

    /*region General*/
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through CustomLocaleHelper with "es" before the activity uses
        // it, so later resource lookups such as the tab titles go through the returned context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Phones are locked to portrait; other devices keep free rotation.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.account_fragment_activity);
            SessionManager.setActivityTitle(this, getSupportActionBar());

            log = new CustomError(getApplicationContext(), LOG_TAG);
            AccountFragmentAdapter adapter = new AccountFragmentAdapter(getSupportFragmentManager());
            // Title order must match the adapter's page order: index 0 is configuration and index
            // 1 is licensing, which the i == 1 check below relies on.
            adapter.setTitles(new String[]{this.getString(R.string.accountFragmentAdapter_msg_configuration), this.getString(R.string.accountFragmentAdapter_msg_licensing)});
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // PagerSlidingTabStrip.setViewPager throws when the pager has no adapter, so the
            // adapter must be set on the pager before this binding.
            pagerTabStrip = new CustomFindByView(this).GetTabIndicator(R.id.accountFragmentActivity_pagerSlidingTabs);
            pagerTabStrip.setViewPager(pager);
            // The listener goes on the strip rather than the pager because the strip installs its
            // own listener on the pager and forwards the callbacks to this one.
            pagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    pageSelected = i;
                    // Only the licensing page triggers a request, and a new GetLicenses runs on
                    // every selection, so switching back and forth fetches again each time.
                    if (i == 1) {
                        APILicenseProvider.GetLicenses con = new APILicenseProvider.GetLicenses(AccountFragmentActivity.this, AccountManager.accountId);
                        con.execute();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } catch (Exception e) {
            log.RegError(e, "onCreate");
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // All three items share order 1, so they appear in insertion order: settings, errors,
        // back.
        MenuItem subMenuItem1 = menu.add(0, MENU_DEVICE_SETTING_ID, 1, "Configuración");
        subMenuItem1.setIcon(R.drawable.ic_action_settings);
        subMenuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem subMenuItem = menu.add(0, MENU_ERROR_ID, 1, "Errores");
        subMenuItem.setIcon(R.drawable.ic_action_bug);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem subMenuItem2 = menu.add(0, MENU_BACK_ID, 1, "Regresar");
        subMenuItem2.setIcon(R.drawable.ic_action_back);
        subMenuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent I;

        // Unknown ids fall to default, but the method still returns true, marking every item as
        // handled.
        switch (item.getItemId()) {
            case MENU_ERROR_ID:
                I = new Intent(AccountFragmentActivity.this, VisorErrorActivity.class);
                startActivity(I);
                break;
            case MENU_BACK_ID:
                onBackPressed();
                break;
            case MENU_DEVICE_SETTING_ID:
                I = new Intent(AccountFragmentActivity.this, DeviceSettingPreferenceActivity.class);
                startActivity(I);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent I;
        // The null check means LoginActivity is the fallback when no catalog settings are loaded.
        // The new login screen is started first, and then super.onBackPressed finishes this
        // activity.
        if (SessionManager.catalogSettingDefault != null && SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin()) {
            I = new Intent(AccountFragmentActivity.this, LoginDefaultActivity.class);
        } else {
            I = new Intent(AccountFragmentActivity.this, LoginActivity.class);
        }
        startActivity(I);
        super.onBackPressed();
    }
    /*endregion*/

}
