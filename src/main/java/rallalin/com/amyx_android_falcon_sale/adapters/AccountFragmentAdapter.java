/*
 * Builds a two-page pager holding a configuration fragment and a license fragment, with one page
 * per entry of the titles array. The pager sizes itself with getCount, labels tabs with
 * getPageTitle and builds each page with getItem. The activity given to setActivity is read only
 * when getItem fails, to reach the error logger's context.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.activities.AccountFragmentConfiguration;
import rallalin.com.amyx_android_falcon_sale.activities.AccountFragmentLicense;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class AccountFragmentAdapter extends FragmentPagerAdapter {

    private final static String LOG_TAG = "AccountFragmentAdapter";

    FragmentActivity activity;

    /**
     * The array's length sets the page count. A longer array passed to setTitles adds pages that
     * getItem fills with a blank Fragment, and a shorter one hides pages.
     */
    private String[] titles = { "Configuración", "Licencias" };

    public AccountFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        try {

            switch (position) {

                case 0:
                    fragment = new AccountFragmentConfiguration();
                    break;

                case 1:
                    fragment = new AccountFragmentLicense();
                    break;

                default:
                    fragment = new Fragment();
                    break;
            }

        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "getItem");
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public void setActivity(FragmentActivity activity)
    {
        this.activity = activity;
    }

    public void setTitles(String[] titles) { this.titles = titles; }
}
