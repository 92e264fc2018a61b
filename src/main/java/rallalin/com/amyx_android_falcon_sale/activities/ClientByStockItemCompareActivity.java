/*
 * Shows, for the client currently selected to buy, a comparison list of stock items fetched from
 * the server. onCreate loads the phone layout on every device and makes a tap on the main layout
 * hide the keyboard. It then starts the nested loadClientByStockItemCompares task. That task shows
 * a blocking progress dialog and, in the background, finds the selected client through
 * ClientProvider and calls APISyncProvider.GetClientByStockItemCompares. Back on the main thread,
 * it either fills the list or leaves an error or "no items" message in the dialog for three
 * seconds before closing it. The menu offers back and an item that opens VisorErrorActivity.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientByStockItemCompareAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByStockItemCompare;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class ClientByStockItemCompareActivity extends AppCompatActivity {
    private static final String LOG_TAG = "ClientByStockItemCompareActivity";
    private static final int MENU_BACK_BUTTON_ID = 1;
    private static final int MENU_ERROR_BUTTON_ID = 2;
    private CustomError log;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the try so the catch below can log even if super.onCreate fails.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            super.onCreate(savedInstanceState);

            // Both branches load the same phone layout; the only difference is that phones are
            // also locked to portrait.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.client_by_stock_item_compare_activity_phone);
            } else {
                setContentView(R.layout.client_by_stock_item_compare_activity_phone);
            }
            SessionManager.setActivityTitle(this, getSupportActionBar());
            LinearLayout llClientByStockItemCompareActivity_llMain;

            // Wrapped separately so that a failure while wiring the tap listener does not stop the
            // loading task below from starting.
            try {
                llClientByStockItemCompareActivity_llMain = findViewById(R.id.clientByStockItemCompareActivity_llMain);
                llClientByStockItemCompareActivity_llMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Closes the soft keyboard for the window the tapped view belongs to.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            }catch (Exception e){
                // hiding the keyboard on tap is optional; errors are ignored
            }

            loadClientByStockItemCompares loadAdapters = new loadClientByStockItemCompares(this);
            loadAdapters.execute();
        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);

            MenuItem menuError = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID, 1, getString(R.string.stockItemTopSaleActivy_msg_bugs));
            menuError.setIcon(R.drawable.ic_action_bug);
            menuError.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem menuBack = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, 1, getString(R.string.stockItemTopSaleActivy_msg_back));
            menuBack.setIcon(R.drawable.ic_action_back);
            menuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {
            log.RegError(e, "onCreateOptionsMenu");
        }
        return true;
    }

    /**
     * Adds nothing to the default behavior; the back menu item reaches the default navigation
     * through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        try {
            int id = item.getItemId();
            switch (id) {
                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;
                case MENU_ERROR_BUTTON_ID:
                    intent = new Intent(this, VisorErrorActivity.class);
                    intent.putExtra("Source", "E");
                    startActivity(intent);
                    break;
            }

        } catch (Exception e) {
            log.RegError(e, "onOptionsItemSelected");
        }

        return true;
    }

    /**
     * A static nested task that keeps its own activity reference. doInBackground fills
     * clientByStockItemCompares or errorMsg, and onPostExecute reads them. A null errorMsg means
     * the fetch succeeded.
     */
    public static class loadClientByStockItemCompares extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        String errorMsg;
        List<ClientByStockItemCompare> clientByStockItemCompares;
        Activity activity;
        CustomError log;


        public loadClientByStockItemCompares(Activity activity) {
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            // The last two arguments make the dialog not indeterminate and not cancelable. The
            // user cannot close it, so only onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.clientByStockItemCompareActivy_msg_title),
                    activity.getString(R.string.clientByStockItemCompareActivy_msg_consultingItems), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Synchronized on this task instance while the background work runs.
            synchronized (this) {
                try {
                    String clientId;
                    ClientProvider clientProvider;

                    clientProvider = new ClientProvider(activity.getApplicationContext());
                    // The client id comes from the client marked as selected to buy for the
                    // current company. If no client is returned, calling getClientId throws, and
                    // the generic catch below sets the "info not loading" message.
                    clientId = clientProvider.GetSelectedToBuy(AccountManager.CompanyId(activity.getApplicationContext())).getClientId();
                    clientByStockItemCompares = APISyncProvider.GetClientByStockItemCompares(clientId, activity.getApplicationContext(), new CustomTelephonyManager().GetUUID(activity));
                } catch (GeneralException e) {
                    errorMsg = e.getMessage();
                } catch (Exception e) {
                    errorMsg = activity.getString(R.string.clientSummaryActivy_msg_infoNotLoading);
                    log.RegError(e, "loadClientByStockItemCompares.doInBackground");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                ClientByStockItemCompareAdapter clientByStockItemCompareAdapter;
                ListView lvClientByStockItemCompareActivity_lvItems;
                // On error the list is left untouched, and the progress dialog is reused to show
                // the message.
                if (errorMsg != null) {
                    progressDialog.setMessage(errorMsg);
                    // A separate thread sleeps 3 * 1000 = 3000 ms and then dismisses the dialog.
                    // This keeps the message readable without blocking the UI thread.
                    new Thread() {
                        public void run() {
                            android.os.SystemClock.sleep(3 * 1000);
                            progressDialog.dismiss();
                        }
                    }.start();
                } else {
                    lvClientByStockItemCompareActivity_lvItems = activity.findViewById(R.id.clientByStockItemCompareActivity_lvItems);
                    clientByStockItemCompareAdapter = new ClientByStockItemCompareAdapter(activity, clientByStockItemCompares);
                    CustomListAnimation.setAdapter(lvClientByStockItemCompareActivity_lvItems, clientByStockItemCompareAdapter);
                    // The empty result is still bound to the list before the "item not found"
                    // message is shown for three seconds. A null result fails at size() and goes
                    // to the catch below.
                    if (clientByStockItemCompares.size() == 0) {
                        errorMsg = activity.getString(R.string.clientByStockItemCompareActivy_msg_itemNotFound);
                        progressDialog.setMessage(errorMsg);
                        new Thread() {
                            public void run() {
                                android.os.SystemClock.sleep(3 * 1000);
                                progressDialog.dismiss();
                            }
                        }.start();
                    } else
                        progressDialog.dismiss();
                }

            } catch (Exception e) {
                // Any failure here closes the dialog at once and shows the "item not found" text
                // as a short toast.
                log.RegError(e, "loadClientByStockItemCompares.onPostExecute");
                progressDialog.dismiss();
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.clientByStockItemCompareActivy_msg_itemNotFound), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
