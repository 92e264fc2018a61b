/*
 * Shows, in a grid, the catalog stock items that can be sent by email. onCreateView inflates the
 * view, styles the title and starts loadStocksToSendEmail. Its doInBackground fills the shared
 * SessionManager.catalogStockItems for AccountManager.catalogId. Its onPostExecute, on the main
 * thread, binds that list to the grid through StockGroupItemAdapter in BySendEmail mode. A
 * progress dialog covers the load, and msgErrors carries a load failure from the background step
 * to the result step.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.StockGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class EmailToSendStocksFragmentStocks extends Fragment {

    private String LOG_TAG = "EmailToSendStocksFragmentStocks";
    /**
     * Created in onCreateView and used only there.
     */
    private CustomError log;

    public EmailToSendStocksFragmentStocks() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log = new CustomError(getActivity().getApplicationContext(),LOG_TAG);
        View v = inflater.inflate(R.layout.email_to_send_stocks_fragment_stocks, container, false);
        CustomFindByView findByView =  new CustomFindByView(v,getActivity());
        findByView.getTextView_labelInfoSmall(R.id.emailToSendStocksFragmentStocks_lblTitle);
        try{
            // The task runs asynchronously, so the view is returned before the items load; the
            // grid is filled later in onPostExecute.
            new loadStocksToSendEmail(getActivity(),v,AccountManager.catalogId).execute();
        }
        catch (Exception e){
            log.RegError(e,"onCreateView");
        }
        return v;
    }

    /**
     * A non-static inner class, so it can call the enclosing fragment's getActivity and getString.
     */
    public class loadStocksToSendEmail extends AsyncTask<Void, Integer, Void> {
        Activity activity;
        View v;
        Context context;
        ProgressDialog progressDialog;
        /**
         * msgErrors stays null on success; onPostExecute treats a non-null value as the error
         * signal.
         */
        String msgErrors, catalogId;

        public loadStocksToSendEmail(Activity activity, View v, String catalogId) {
            this.activity = activity;
            // The application context is kept for the provider and the toasts.
            this.context = activity.getApplicationContext();
            this.v = v;
            this.catalogId = catalogId;
        }
        @Override
        protected void onPreExecute() {
            // The last argument false makes the dialog non-cancelable, so it stays until one of
            // the onPostExecute branches dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.emailToSendStocksFragmentStocks_msg_getStocks), false, false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this){
                    // The shared list is first reset to empty, so if the provider throws, the grid
                    // no longer holds the previous catalog's items.
                    SessionManager.catalogStockItems = new ArrayList<>();
                    SessionManager.catalogStockItems = new StockItemProvider(context).GetAllToSendEmail(catalogId);
                }
            }
            catch (Exception e){
                // Setting this message makes onPostExecute show a toast instead of filling the
                // grid.
                msgErrors = getString(R.string.emailToSendStocksFragmentStocks_msg_dontGetStocks);
            }
            finally {
                // Returning from finally yields null in every case, so the task's outcome is
                // carried only by msgErrors.
                return null;
            }
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (msgErrors != null){
                    progressDialog.dismiss();
                    Toast.makeText(context,msgErrors, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The grid is cast to ExpandableHeightGridView, so the layout must declare
                    // that type for this id.
                    ExpandableHeightGridView gvStockItems = ( (ExpandableHeightGridView) v.findViewById(R.id.emailToSendStocksFragmentStocks_gridView));
                    gvStockItems.setExpanded(false);
                    // The column count comes from the catalog default settings for the current
                    // AccountManager.catalogId.
                    gvStockItems.setNumColumns(new CatalogSettingDefault(getActivity(),AccountManager.catalogId).getCatalogMain_numColumnStockItems());
                    // The adapter reads SessionManager.catalogStockItems as filled by
                    // doInBackground.
                    CustomGridAnimation.setAdapter
                            (gvStockItems, new StockGroupItemAdapter(getActivity(),context, SessionManager.catalogStockItems, CustomTypes.StockGroupItemAdapter.BySendEmail));
                    // The dialog is dismissed only after the grid is bound, so it covers the whole
                    // setup.
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                // If binding fails, the dialog is still dismissed and the same load-failure
                // message is shown.
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.emailToSendStocksFragmentStocks_msg_dontGetStocks), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
