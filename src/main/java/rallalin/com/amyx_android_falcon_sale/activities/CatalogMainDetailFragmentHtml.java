/*
 * Shows the HTML text stored for one stock item under one feature header inside a WebView.
 * onCreateView reads "StockItemId" and "StockItemHeaderFeatureId" from the arguments and loads the
 * matching feature rows. It renders the first row's StockFeature text as the page. Errors are
 * logged through CustomError and the view is returned as it stands.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemFeature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class CatalogMainDetailFragmentHtml extends Fragment {
    private String LOG_TAG = "CatalogMainDetailFragmentHtml";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            view = inflater.inflate(R.layout.catalog_main_detail_fragment_html, container, false);
            final WebView webView = (WebView) view.findViewById(R.id.catalogMainDetailFragmentHtml_webView);
            super.onCreate(savedInstanceState);
            Bundle extras = getArguments();
            String parentStockItemId = extras.getString("StockItemId");
            String stockItemHeaderFeatureId = extras.getString("StockItemHeaderFeatureId");
            StockItemFeatureProvider provider = new StockItemFeatureProvider(getActivity().getApplicationContext());
            List<StockItemFeature> items = provider.GetAll(stockItemHeaderFeatureId, parentStockItemId);
            String html = "";

            // Only the first row is used; when there are no rows the WebView loads an empty page.
            if (items.size() > 0) {
                html = items.get(0).getStockFeature();
            }

            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // With a null base URL, relative links in the stored HTML resolve against about:blank.
            // Naming utf-8 in both the MIME type and the encoding keeps non-ASCII text intact.
            webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);
        }
        catch (Exception ex) {
            CustomError customError = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            customError.RegError(ex, "onCreateView");
        }

        return view;
    }
}
