/*
 * Builds the configuration tab: it inflates a phone or tablet layout and loads the current
 * account's companies from local storage through CompanyProvider. The companies are bound to an
 * ExpandableHeightListView through CompanyAdapter, which also receives the account's
 * only-one-company-selected setting. Once the list is queued for layout, it asks the adapter to
 * load catalogs for the first company. Failures are logged through CustomError and the method
 * returns whatever view exists, or null if inflation itself failed.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.CompanyAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightListView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Company;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

public class AccountFragmentConfiguration extends Fragment {

    static final String LOG_TAG = "AccountFragmentConfiguration";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        try {
            v = SessionManager.isPhone(getActivity().getApplicationContext()) ? inflater.inflate(R.layout.account_fragment_configuration_phone, container, false) : inflater.inflate(R.layout.account_fragment_configuration, container, false);
            ExpandableHeightListView gw = (ExpandableHeightListView) v.findViewById(R.id.accountFragmentConfiguration_gridViewCompanies);
            final List<Company> companyEntities = new CompanyProvider(getActivity().getApplicationContext()).GetAll(AccountManager.accountId);
            // Expanded only on phones, matching the phone layout chosen above.
            gw.setExpanded(SessionManager.isPhone(getActivity().getApplicationContext()) ? true : false);
            final CompanyAdapter companyAdapter = new CompanyAdapter(getActivity(), companyEntities, new AccountSettingDefault(getActivity(), AccountManager.accountId).getAccountManager_isOnlyOneCompanySelectedActivated());
            CustomListAnimation.setAdapter(gw, companyAdapter);
            // post takes a Runnable, and Thread is one, so run() executes on the UI thread after
            // the list has been queued; no separate thread is started.
            gw.post(new Thread() {
                public void run() {
                    try {
                        // An empty company list skips catalog loading. Otherwise the first
                        // company, e.g. index 0 of three, is the one whose catalogs load first.
                        if (companyEntities.size() > 0) {
                            Company bl = companyEntities.get(0);
                            companyAdapter.loadCatalogsByCompany(bl.getCompanyID());
                        }
                    } catch (Exception e) {
                        CustomError err = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
                        err.RegError(e, "onCreateView.gridView.post");
                    }
                }
            });

        } catch (Exception e) {
            CustomError err = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            err.RegError(e, "onCreateView");
        }
        // Null when inflation failed; if a later step threw, the view is returned with only part
        // of its setup applied.
        return v;
    }
}
