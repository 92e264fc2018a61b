/*
 * Inflates the catalog's main grid container, using the phone layout when SessionManager.isPhone
 * reports a phone and the general layout otherwise. No data is bound here. Unlike the detail
 * fragments there is no try/catch, so an inflation failure propagates to the caller.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CatalogMainGridFragment extends Fragment {
    String LOG_TAG = "CatalogMainGridFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        if (SessionManager.isPhone(getActivity().getApplicationContext())) {
            view = inflater.inflate(R.layout.catalog_main_grid_fragment_phone, container, false);
        } else {
            view = inflater.inflate(R.layout.catalog_main_grid_fragment, container, false);
        }

        return view;
    }
}
