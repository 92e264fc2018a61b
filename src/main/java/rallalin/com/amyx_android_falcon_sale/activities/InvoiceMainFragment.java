package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Shows the invoice main screen, choosing a phone or tablet layout.
 */
public class InvoiceMainFragment extends Fragment {

    CustomError log;
    static String LOG_TAG = "InvoiceMainFragment";

    /**
     * Creates a view for this fragment.
     *
     * @param inflater The layout inflater (system service to use to load XML
     *                 layouts).
     * @param parent   The parent view that this fragment's UI should be
     *                 attached to.
     * @return The view for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Requires the fragment to be attached, since getActivity() supplies the context for the
        // phone check.
        boolean isphone = SessionManager.isPhone(getActivity().getApplicationContext());

        if (isphone) {
            // Not attached to parent here, because the fragment manager adds the returned view
            // itself.
            return inflater.inflate(R.layout.invoice_main_fragment_phone, parent, false);
        } else {
            return inflater.inflate(R.layout.invoice_main_fragment, parent, false);
        }
    }
}
