/*
 * Shows a settings screen built from the stock_preference_activity resource under the fixed
 * language code "es", and holds public constants for preference key strings. The action bar
 * carries three items: two close the screen and one starts CreateAllThumbnails. That task shows a
 * horizontal progress dialog in onPreExecute and runs doInBackground on a worker thread. It relays
 * progress through onProgressUpdate on the UI thread. In onPostExecute it leaves the dialog up for
 * a fixed delay before dismissing it, longer when an error message was recorded.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

public class StockPreferenceActivity extends AppCompatPreferenceActivity {

    /**
     * Item ids for the action-bar menu: onCreateOptionsMenu registers them and
     * onOptionsItemSelected switches on them, so the three values must stay distinct.
     */
    public static final int BACKBUTTONID = 0;
    public static final int THUMBNAILBUTTONID = 1;
    public static final int CONFIGBUTTONID = 2;
    /**
     * Each value equals its constant's name without the KEY_ prefix, spelling such as ADITIONAL
     * included. Changing a value changes the key string that every lookup through that constant
     * uses.
     */
    public static  final String KEY_STOCK_ADITIONAL_SHOW_IMAGE = "STOCK_ADITIONAL_SHOW_IMAGE";
    public static  final String KEY_STOCK_ADITIONAL_IMAGE_WIDTH = "STOCK_ADITIONAL_IMAGE_WIDTH";
    public static  final String KEY_STOCK_ADITIONAL_IMAGE_HEIGHT = "STOCK_ADITIONAL_IMAGE_HEIGHT";
    public static  final String KEY_STOCK_SHOW_STOCKS_ONLY_WITH_IMAGES = "STOCK_SHOW_STOCKS_ONLY_WITH_IMAGES";
    public static  final String KEY_STOCK_QUANTITIES_SHOW_MAIN_GRID_ACTIVITY = "STOCK_QUANTITIES_SHOW_MAIN_GRID_ACTIVITY";
    public static  final String KEY_STOCK_QUANTITIES_SHOW_MAIN_GRID_SEND_EMAIL_ACTIVITY = "STOCK_QUANTITIES_SHOW_MAIN_GRID_SEND_EMAIL_ACTIVITY";
    public static  final String KEY_STOCK_QUANTITIES_SHOW_MAIN_GRID_DETAIL_ACTIVITY = "STOCK_QUANTITIES_SHOW_MAIN_GRID_DETAIL_ACTIVITY";
    public static  final String KEY_STOCK_DETAIL_SHOW_BRAND_VIEW = "STOCK_DETAIL_SHOW_BRAND_VIEW";
    public static  final String KEY_STOCK_DETAIL_SHOW_CODE_VIEW = "STOCK_DETAIL_SHOW_CODE_VIEW";
    public static  final String KEY_ACTION_BAR_COMPANY_SHOW_ICON = "ACTION_BAR_COMPANY_SHOW_ICON";
    public static  final String KEY_ACTION_BAR_APPLICATION_SHOW_ICON = "ACTION_BAR_APPLICATION_SHOW_ICON";
    public static  final String KEY_ACTION_BAR_APPLICATION_SHOW_TITLE = "ACTION_BAR_APPLICATION_SHOW_TITLE";
    public static  final String KEY_ACTION_BAR_CUSTOMIZE_SHOW_TITLE = "ACTION_BAR_CUSTOMIZE_SHOW_TITLE";
    public static  final String KEY_ACTION_BAR_CUSTOMIZE_TITLE = "ACTION_BAR_CUSTOMIZE_TITLE";
    public static  final String KEY_ACTION_BAR_COLOR_BACKGROUND = "ACTION_BAR_COLOR_BACKGROUND";
    public static  final String KEY_START_APPLICATION_SHOW_SPLASH = "START_APPLICATION_SHOW_SPLASH";
    public static  final String KEY_START_APPLICATION_SPLASH_DURATION = "START_APPLICATION_SPLASH_DURATION";
    public static  final String KEY_START_APPLICATION_COLOR_BACKGROUND_SPLASH = "START_APPLICATION_COLOR_BACKGROUND_SPLASH";
    public static  final String KEY_START_APPLICATION_SHOW_COMPANY_SPLASH = "START_APPLICATION_SHOW_COMPANY_SPLASH";
    public static  final String KEY_BACKGROUND_DOWNLOAD_FILES_QUANTITIES = "BACKGROUND_DOWNLOAD_FILES_QUANTITIES";
    public static  final String KEY_BACKGROUND_DOWNLOAD_WAITING_TIME_TO_PROCESS = "BACKGROUND_DOWNLOAD_WAITING_TIME_TO_PROCESS";
    public static  final String KEY_BACKGROUND_DOWNLOAD_FILES_IS_ACTIVE = "BACKGROUND_DOWNLOAD_FILES_IS_ACTIVE";
    public static  final String KEY_STOCK_CATEGORIES_PANEL_TITLE = "STOCK_CATEGORIES_PANEL_TITLE";
    public static  final String KEY_STOCK_CATEGORIES_PANEL_SIZE = "STOCK_CATEGORIES_PANEL_SIZE";
    public static  final String KEY_STOCK_CATEGORIES_SHOW_IMAGE = "STOCK_CATEGORIES_SHOW_IMAGE";
    public static  final String KEY_STOCK_CATEGORIES_CHILD_LEFT_MARGIN = "STOCK_CATEGORIES_CHILD_LEFT_MARGIN";
    public static  final String KEY_STOCK_CATEGORIES_PARENT_LEFT_MARGIN = "STOCK_CATEGORIES_PARENT_LEFT_MARGIN";
    public static  final String KEY_STOCK_CATEGORIES_PANEL_LEFT_MARGIN = "STOCK_CATEGORIES_PANEL_LEFT_MARGIN";
    public static  final String KEY_STOCK_CATEGORIES_PANEL_TITLE_SIZE = "STOCK_CATEGORIES_PANEL_TITLE_SIZE";
    public static  final String KEY_STOCK_CATEGORIES_LIST_LEFT_MARGIN = "STOCK_CATEGORIES_LIST_LEFT_MARGIN";
    public static  final String KEY_STOCK_CATEGORIES_LIST_TEXT_SIZE = "STOCK_CATEGORIES_LIST_TEXT_SIZE";
    public static  final String KEY_STOCK_CATEGORIES_LIST_COLOR_BACKGROUND = "STOCK_CATEGORIES_LIST_COLOR_BACKGROUND";
    public static  final String KEY_STOCK_CATEGORIES_LIST_IMAGE_WIDTH = "STOCK_CATEGORIES_LIST_IMAGE_WIDTH";
    public static  final String KEY_STOCK_CATEGORIES_LIST_IMAGE_HEIGHT = "STOCK_CATEGORIES_LIST_IMAGE_HEIGHT";
    public static  final String KEY_STOCK_CATEGORIES_GRID_TEXT_SIZE = "STOCK_CATEGORIES_GRID_TEXT_SIZE";
    public static  final String KEY_STOCK_CATEGORIES_GRID_TEXT_COLOR = "STOCK_CATEGORIES_GRID_TEXT_COLOR";
    public static  final String KEY_STOCK_CATEGORIES_GRID_COLOR_BACKGROUND = "STOCK_CATEGORIES_GRID_COLOR_BACKGROUND";
    public static  final String KEY_STOCK_CATEGORIES_GRID_IMAGE_WIDTH = "STOCK_CATEGORIES_GRID_IMAGE_WIDTH";
    public static  final String KEY_STOCK_CATEGORIES_GRID_IMAGE_HEIGHT = "STOCK_CATEGORIES_GRID_IMAGE_HEIGHT";
    public static  final String KEY_CATALOG_STATISTICS_MIN_TIME_TO_INCLUDE = "CATALOG_STATISTICS_MIN_TIME_TO_INCLUDE";
    public static  final String KEY_CATALOG_STATISTICS_SHOW_MSG_CONTROL = "CATALOG_STATISTICS_SHOW_MSG_CONTROL";
    public static  final String KEY_GENERAL_TITLE_SIZE = "GENERAL_TITLE_SIZE";
    public static  final String KEY_GENERAL_LIST_TEXT_SIZE = "GENERAL_LIST_TEXT_SIZE";
    public static  final String KEY_GENERAL_EDIT_TEXT_SIZE = "GENERAL_EDIT_TEXT_SIZE";
    public static  final String KEY_GENERAL_BUTTON_TEXT_SIZE = "GENERAL_BUTTON_TEXT_SIZE";
    public static  final String KEY_GENERAL_LIST_LABEL_TEXT_SIZE = "GENERAL_LIST_LABEL_TEXT_SIZE";
    public static  final String KEY_GENERAL_TYPE_FACE_LIST = "GENERAL_TYPE_FACE_LIST";
    public static  final String KEY_STOCK_DETAIL_TITLE_SIZE = "STOCK_DETAIL_TITLE_SIZE";
    public static  final String KEY_STOCK_DETAIL_TEXT_SIZE = "STOCK_DETAIL_TEXT_SIZE";
    public static  final String KEY_STOCK_DETAIL_NOTE_PROMO_VIEW_TEXT_SIZE = "STOCK_DETAIL_NOTE_PROMO_VIEW_TEXT_SIZE";
    public static  final String KEY_STOCK_ORIGINAL_IMAGE_MAX_WIDTH = "STOCK_ORIGINAL_IMAGE_MAX_WIDTH";
    public static  final String KEY_STOCK_ORIGINAL_IMAGE_MAX_HEIGHT = "STOCK_ORIGINAL_IMAGE_MAX_HEIGHT";
    public static  final String KEY_STOCK_ORIGINAL_IMAGE_IS_COMPRESS = "STOCK_ORIGINAL_IMAGE_IS_COMPRESS";
    public static  final String KEY_STOCK_IMAGE_THUMBNAIL_QUALITY = "STOCK_IMAGE_THUMBNAIL_QUALITY";
    public static  final String KEY_STOCK_QUANTITIES_PLUS_MINUS_IMAGE_SIZE = "STOCK_QUANTITIES_PLUS_MINUS_IMAGE_SIZE";
    public static  final String KEY_STOCK_DETAIL_SHOW_NOTE_PROMO_VIEW = "STOCK_DETAIL_SHOW_NOTE_PROMO_VIEW";
    public static  final String KEY_STOCK_DETAIL_SHOW_BAR_CODE_VIEW = "STOCK_DETAIL_SHOW_BAR_CODE_VIEW";
    public static  final String KEY_STOCK_DETAIL_SHOW_UNIT_SALE_VIEW = "STOCK_DETAIL_SHOW_UNIT_SALE_VIEW";
    public static  final String KEY_STOCK_DETAIL_SHOW_UNIT_BY_BOX_SALE_VIEW = "STOCK_DETAIL_SHOW_UNIT_BY_BOX_SALE_VIEW";
    public static  final String KEY_STOCK_IMAGE_NAME_TEXT_SIZE = "STOCK_IMAGE_NAME_TEXT_SIZE";
    public static  final String KEY_ADITIONAL_ACTION_DELETE_STOCK_BY_ADMIN = "ADITIONAL_ACTION_DELETE_STOCK_BY_ADMIN";
    public static  final String KEY_ADITIONAL_ACTION_DOWNLOAD_STOCK_BY_ADMIN = "ADITIONAL_ACTION_DOWNLOAD_STOCK_BY_ADMIN";
    public static  final String KEY_MENU_NAVIGATOR_TEXT_COLOR = "MENU_NAVIGATOR_TEXT_COLOR";
    public static  final String KEY_MENU_NAVIGATOR_IS_UPPER_TEXT = "MENU_NAVIGATOR_IS_UPPER_TEXT";
    public static  final String KEY_MENU_NAVIGATOR_TEXT_SIZE = "MENU_NAVIGATOR_TEXT_SIZE";
    public static  final String KEY_MENU_NAVIGATOR_CUSTOMIZE_TEXT = "MENU_NAVIGATOR_CUSTOMIZE_TEXT";
    /**
     * This constant lacks the KEY_ prefix of its neighbours, but its value still matches its name.
     */
    public static  final String MENU_NAVIGATOR_COLOR_BACKGROUND = "MENU_NAVIGATOR_COLOR_BACKGROUND";
    public static final String KEY_STOCK_IMAGE_HEIGHT = "STOCK_IMAGE_HEIGHT";
    public static final String KEY_STOCK_IMAGE_WIDTH = "STOCK_IMAGE_WIDTH";
    public static final String KEY_SYNC_TOTAL_TO_GET_STOCKS = "SYNC_TOTAL_TO_GET_STOCKS";


    @Override
    protected void attachBaseContext(Context newBase) {
        String language = "es"; //your language
        // The context returned by CustomLocaleHelper.onAttach for "es" replaces newBase as the
        // activity's base. This must happen here, before onCreate, so that every getString call in
        // this activity and its task reads through it.
        Context context = CustomLocaleHelper.onAttach(newBase, language);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the preference hierarchy from a resource kept under R.layout. It must come
        // before findPreference, which searches that hierarchy.
        addPreferencesFromResource(R.layout.stock_preference_activity);

        // Phones are locked to portrait, while other devices keep free rotation.
        if (SessionManager.isPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //para que la pantalla no se apague

        PreferenceScreen prefScreen = getPreferenceScreen();
        PreferenceCategory prefCat = (PreferenceCategory)findPreference("STOCK_QUANTITIES_CATEGORY_PREFERENCE");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // All three items share order 1 and SHOW_AS_ACTION_ALWAYS, so each is placed in the action
        // bar itself rather than in an overflow menu.
        menu.add(Menu.NONE,CONFIGBUTTONID,1, getString(R.string.stockPreferenceActivity_msg_importExport)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE,THUMBNAILBUTTONID,1, getString(R.string.stockPreferenceActivity_msg_generateThumbnails)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE,BACKBUTTONID,1, getString(R.string.stockPreferenceActivity_msg_leave)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CONFIGBUTTONID closes the screen just as BACKBUTTONID does, and only THUMBNAILBUTTONID
        // starts work. Every id, known or not, returns true, which marks the selection as handled.
        switch (item.getItemId()) {
            case BACKBUTTONID:
                finish();
                break;
            case THUMBNAILBUTTONID:
                // A new task is built on each tap because an AsyncTask instance can execute only
                // once. Passing this as the Activity gives the dialog a window to attach to.
                CreateAllThumbnails createAllThumbnails = new CreateAllThumbnails(this, getApplicationContext());
                createAllThumbnails.execute();
                break;
            case CONFIGBUTTONID:
                finish();
                break;
        }
        return true;
    }

    /**
     * As a non-static inner class, it calls getString through the enclosing activity, so its
     * dialog texts follow the "es" context set in attachBaseContext.
     */
    public class CreateAllThumbnails extends AsyncTask<Void, Integer, Void> {

        private Activity activity;
        private Context context;
        private ProgressDialog progressDialog;
        private Integer totalStockImages = 0;
        /**
         * Stays null unless doInBackground throws; onPostExecute tests it to choose the dialog
         * text and the dismissal delay.
         */
        private String msgErrors; //error message

        public CreateAllThumbnails(Activity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Built on the activity rather than the application context, since a dialog needs a
            // window. Its scale runs from 0 to 100, and setCancelable(false) stops the back key
            // from closing it while the task runs.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.stockPreferenceActivity_msg_generatingThumbnails));
            progressDialog.setMessage(getString(R.string.stockPreferenceActivity_msg_generatingThumbnailPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    // The only progress sent is 0. It reaches onProgressUpdate on the UI thread,
                    // so the bar stays at its starting value. The lock is held on this task
                    // instance.
                    publishProgress(0);
                }
            } catch (Exception e) {
                // The exception is swallowed here and the return below still runs, so
                // onPostExecute is reached on both paths, with msgErrors set only on this one.
                msgErrors = getString(R.string.stockPreferenceActivity_msg_dontGenerateThumbnails);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Reads only the first value of each publishProgress call: publishProgress(0) sets the
            // bar to 0 of 100.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the error text replaces the dialog message and stays up for 3000 ms; on
            // success the dialog stays up for 2000 ms. Each wait sleeps on its own new thread, so
            // the UI thread is not blocked during the delay.
            if (msgErrors != null){
                progressDialog.setMessage(msgErrors);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                new Thread() {
                    public void run() {
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();
                    }
                }.start();
            }
        }
    }
}
