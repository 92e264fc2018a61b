/*
 * Supplies the pages of a tabbed pager: stock, company file and client fragments, with tab titles
 * taken from the titles array.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.activities.EmailToSendStocksFragmentClients;
import rallalin.com.amyx_android_falcon_sale.activities.EmailToSendStocksFragmentCompanyFiles;
import rallalin.com.amyx_android_falcon_sale.activities.EmailToSendStocksFragmentStocks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class EmailToSendStockFragmentAdapter  extends FragmentPagerAdapter {


    /**
     * Page count follows this array, so setTitles also changes how many pages exist.
     */
    private String[] titles = { "Productos", "Archivos", "Clientes" };

    FragmentActivity activity;

    public EmailToSendStockFragmentAdapter(FragmentManager fm) {

        super(fm);

    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles[position];
    }


    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 2 create new fragments; any other position, possible when more than three
        // titles are set, gets an empty Fragment.
        switch (position) {

            case 0:

                return new EmailToSendStocksFragmentStocks();

            case 1:

                return new EmailToSendStocksFragmentCompanyFiles();

            case 2:

                return new EmailToSendStocksFragmentClients();


        }

        return new Fragment();
    }

    @Override
    public int getCount() {

        return titles.length;
    }


    public void setActivity(FragmentActivity activity) {

        this.activity = activity;

    }

    public void setTitles(String[] titles) {

        this.titles = titles;

    }

}
