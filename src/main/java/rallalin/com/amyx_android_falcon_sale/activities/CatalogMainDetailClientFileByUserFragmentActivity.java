/*
 * Shows one client file image from the shared SessionManager.clientFilesByUsers list, picked by
 * the "ClientFileID" intent extra, and lets the user step up and down through that list and switch
 * a full-screen image layout on and off. onCreate resolves the list index, loads the matching PNG
 * from the company's external storage folder into the zoomable preview view, wires the three touch
 * buttons and calls resizeScreen to size the panels. The layout depends on the instance flag
 * isPanelImageFullScreen, the phone-or-tablet flag, and the session-wide
 * SessionManager.isPanelTabsFullScreen, which the show-image bar and the static resizeScreenTabs
 * toggle. onBackPressed undoes tab full screen on tablets first, then image full screen, and only
 * then leaves the activity.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.TouchImageView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ClientFileByUser;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class CatalogMainDetailClientFileByUserFragmentActivity extends AppCompatActivity {
    private static final String LOG_TAG = "CatalogMainDetailClientFileByUserFragmentActivity";
    private static final int MENU_BACK_ID = 0;
    private static final int MENU_ERROR_ID = 1;
    /**
     * Action codes handed to setListenerImage as its position argument; the touch listener
     * switches on them on ACTION_UP to choose the up, down or full-screen action.
     */
    public static final int FULLSCREEN = 3;
    public static final int UP = 1;
    public static final int DOWN = 2;
    private CustomError log;
    /**
     * Flipped only by setFullScreenAction; resizeScreen, onConfigurationChanged and onBackPressed
     * read it to decide the layout and what the back key does.
     */
    private boolean isPanelImageFullScreen = false;
    /**
     * Position of the shown entry in SessionManager.clientFilesByUsers, or -1 when the requested
     * ID was not found; the up and down actions move it by one.
     */
    int clientFileByUserIndex = -1;
    String clientFileByUserDirectory = "";
    AccountSettingDefault accountSettingDefault;
    /**
     * Set in onCreate from SessionManager.isPhone; only when true does the code manage the main
     * layout's orientation and the show-image bar.
     */
    boolean isPhone = false;

    /**
     * On phones, rebuilds the main layout after a rotation. Portrait gives a vertical stack
     * (horizontal while the image is full screen) with the bar spanning the width at 50 pixels
     * high; landscape puts the panels side by side with the bar 50 pixels wide and full height.
     * resizeScreen then reapplies panel sizes and visibility.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (isPhone) {
                LinearLayout linearLayout_Main = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llMain);
                TextView textView = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (isPanelImageFullScreen) {
                        linearLayout_Main.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        linearLayout_Main.setOrientation(LinearLayout.VERTICAL);
                    }

                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
                } else {
                    linearLayout_Main.setOrientation(LinearLayout.HORIZONTAL);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                resizeScreen();
            }
        } catch (Exception e) {
            log.RegError(e, "onConfigurationChanged");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through CustomLocaleHelper.onAttach with the "es" language code
        // before the activity uses it, so every resource lookup in this activity goes through the
        // returned context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.catalog_main_detail_fragment_activity);
            // Must be set before the phone branch below and before resizeScreen runs, since both
            // read it.
            isPhone = SessionManager.isPhone(getApplicationContext());
            accountSettingDefault = new AccountSettingDefault(CatalogMainDetailClientFileByUserFragmentActivity.this, AccountManager.accountId);
            if (isPhone) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                LinearLayout linearLayout_Main = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llMain);
                // In a new instance the field is still false here, so the vertical branch is the
                // one taken on create.
                if (isPanelImageFullScreen) {
                    linearLayout_Main.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    linearLayout_Main.setOrientation(LinearLayout.VERTICAL);
                }

                LinearLayout linearLayout_Buttons = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llBtns);
                // Only the visibility is set here; resizeScreen later changes this panel's layout
                // params but not its visibility, so it stays hidden on phones.
                linearLayout_Buttons.setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
                // Tapping the bar hides or shows the image panel and stores the choice in the
                // session flag; resizeScreen reads that flag, so the choice holds across rotations
                // and full-screen toggles.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout linearLayout_ImagePanel = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
                        if (linearLayout_ImagePanel.getVisibility() == View.VISIBLE) {
                            linearLayout_ImagePanel.setVisibility(View.GONE);
                            SessionManager.isPanelTabsFullScreen = true;
                        } else {
                            linearLayout_ImagePanel.setVisibility(View.VISIBLE);
                            SessionManager.isPanelTabsFullScreen = false;
                        }
                    }
                });

            } else {
                // Tablets never use the show-image bar.
                TextView textView = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                textView.setVisibility(View.GONE);
            }

            log = new CustomError(getApplicationContext(), LOG_TAG);
            SessionManager.setActivityTitle(this, getSupportActionBar());
            // The ID is matched against the session list by loadListInfo; a missing or unknown ID
            // leaves the preview empty.
            String clientFileID = getIntent().getStringExtra("ClientFileID");
            clientFileByUserDirectory = (new ConfigSetting(getApplicationContext())).GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.ClientFileByUser);
            CustomFindByView customFindByView = new CustomFindByView(CatalogMainDetailClientFileByUserFragmentActivity.this);
            // loadListInfo shows the entry and calls resizeScreen itself; the button listeners are
            // attached afterwards, and setConfiguration plus the final resizeScreen set the title
            // and the first layout.
            loadListInfo(clientFileID);
            setListenerImage(customFindByView.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgUpArrow), UP);
            setListenerImage(customFindByView.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgDownArrow), DOWN);
            setListenerImage(customFindByView.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgFullScreen), FULLSCREEN);
            setConfiguration();
            resizeScreen();

        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    /**
     * Builds the title by joining the "Titles" and "LastTitle" extras, upper-casing it when the
     * catalog settings ask for it, and hands it to
     * CatalogMainBaseActivity.refreshMainTitleChildGridActivities for the button panel, then
     * fetches the arrow, preview and section views through CustomFindByView. It needs
     * SessionManager.catalogSettingDefault to be set; onResume reloads it and calls this again
     * when it is null.
     */
    public void setConfiguration() {
        try {
            CustomFindByView customFindByView = new CustomFindByView(CatalogMainDetailClientFileByUserFragmentActivity.this);
            SessionManager.setActivityTitle(CatalogMainDetailClientFileByUserFragmentActivity.this, getSupportActionBar());
            // If either extra is absent, Java string concatenation puts the text "null" in its
            // place.
            String LastTitle = getIntent().getStringExtra("Titles") + getIntent().getStringExtra("LastTitle");
            LastTitle = (SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText()) ? LastTitle.toString().toUpperCase() : LastTitle;
            CatalogMainBaseActivity.refreshMainTitleChildGridActivities(R.id.catalogMainDetailFragmentActivity_llBtns, LastTitle, CatalogMainDetailClientFileByUserFragmentActivity.this);
            LinearLayout lltxtMenuNavigatorUnderImage = customFindByView.getLinearLayout_catalogMainMenuNavigatorSection(R.id.catalogMainDetailFragmentActivity_llBtns);
            ImageView imgUpArrow = customFindByView.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgUpArrow);
            ImageView imgDownArrow = customFindByView.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgDownArrow);
            ImageView imgFullScreen = customFindByView.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgFullScreen);
            TouchImageView imageView = customFindByView.getTouchImageView_catalogMainDetail_previewImageView(R.id.catalogMainDetailFragmentActivity_previewImageView);
            LinearLayout lltxtPriceUnderImage = customFindByView.getLinearLayout_catalogMainPriceSection(R.id.catalogMainDetailFragmentActivity_lltxtPriceUnderImage, false);
            LinearLayout lltxtCodeUnderImage = customFindByView.getLinearLayout_catalogMainCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtCodeUnderImage, false, accountSettingDefault);
            LinearLayout lltxtAdditionalCodeUnderImage = customFindByView.getLinearLayout_catalogMainAdditionalCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtAdditionalCodeUnderImage, false, accountSettingDefault);

        } catch (Exception e) {
            log.RegError(e, "setConfiguration");
        }
    }

    /**
     * Resolves the ID to an index first; the entry is shown only when the index is not -1.
     */
    public void loadListInfo(String clientFileID) {
        try {
            setClientFileByUserIndexFromSelection(clientFileID);
            if (clientFileByUserIndex != -1) {
                showClientFileByUserSelected();
            }
        } catch (Exception e) {
            log.RegError(e, "loadListInfo");
        }
    }

    @Override
    public void onResume() {
        try {

            if (SessionManager.catalogSettingDefault == null) {
                SessionManager.catalogSettingDefault = new CatalogSettingDefault(CatalogMainDetailClientFileByUserFragmentActivity.this, AccountManager.catalogId);
                setConfiguration();
            }
        } catch (Exception e) {
            log.RegError(e, "onResume");
        }
        super.onResume();
    }

    /**
     * Resets the tab full-screen flag, removes every fragment, then shows the entry at
     * clientFileByUserIndex: resizeScreen lays out the panels, the sections under the image are
     * refreshed, and Picasso loads the image file into the preview. Example: ID "A1" loads the
     * company ClientFileByUser directory path followed by "A1.png".
     */
    private void showClientFileByUserSelected() {
        try {
            // Clearing the flag means the resizeScreen call below shows the image panel again for
            // each newly selected entry.
            SessionManager.isPanelTabsFullScreen = false;
            //Elimina todos los objetos del administrador de fragmentos anteriores
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Each removal is committed in its own transaction.
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }

            ClientFileByUser clientFileByUserSelected = null;
            if (clientFileByUserIndex != -1) {
                clientFileByUserSelected = SessionManager.clientFilesByUsers.get(clientFileByUserIndex);
            }

            if (clientFileByUserSelected != null) {
                resizeScreen();

                CustomFindByView customFindByView = new CustomFindByView(CatalogMainDetailClientFileByUserFragmentActivity.this);

                LinearLayout lltxtPriceUnderImage = customFindByView.getLinearLayout_catalogMainPriceSection(R.id.catalogMainDetailFragmentActivity_lltxtPriceUnderImage, false);
                LinearLayout lltxtPriceNormalOfferUnderImage = customFindByView.getLinearLayout_catalogMainPriceNormalOfferSection(R.id.catalogMainDetailFragmentActivity_lltxtPriceNormalOfferUnderImage, false, 0d);
                LinearLayout lltxtCodeUnderImage = customFindByView.getLinearLayout_catalogMainCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtCodeUnderImage, false, accountSettingDefault);
                LinearLayout lltxtAdditionalCodeUnderImage = customFindByView.getLinearLayout_catalogMainAdditionalCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtAdditionalCodeUnderImage, false, accountSettingDefault);

                TouchImageView previewImageView = (TouchImageView) findViewById(R.id.catalogMainDetailFragmentActivity_previewImageView);
                String path = (new ConfigSetting(getApplicationContext())).GetExternalStorageCompanyDirectory(AccountManager.companyId, CustomAzureStorageManager.ClientFileByUser);
                // The ID is appended straight after the directory path, so the directory string
                // must already end with a separator.
                path += clientFileByUserSelected.getClientFileId() + ".png";
                Picasso with = Picasso.with(getApplicationContext());
                // skipMemoryCache makes Picasso skip its memory cache and read the file again, so
                // a file replaced on disk is not shown from an older cached copy; the transparent
                // placeholder fills the view while it loads.
                RequestCreator Rc = with.load(new File(path)).skipMemoryCache().placeholder(R.drawable.transparent_image);
                Rc.into(previewImageView);
            }
        } catch (Exception e) {
            log.RegError(e, "showClientFileByUserSelected");
        }
    }

    /**
     * Linear search of the session list for the first entry whose ID equals clientFileID; break
     * leaves the index on that match. Example with three entries: a match at position 1 gives 1,
     * and no match runs the loop to 3, which becomes -1. An empty list or a null ID also ends at
     * -1.
     */
    public void setClientFileByUserIndexFromSelection(String clientFileID) {
        try {
            clientFileByUserIndex = 0;
            for (clientFileByUserIndex = 0; clientFileByUserIndex < SessionManager.clientFilesByUsers.size(); clientFileByUserIndex++) {
                if (SessionManager.clientFilesByUsers.get(clientFileByUserIndex).getClientFileId().equals(clientFileID)) {
                    break;
                }
            }

            if (clientFileByUserIndex >= SessionManager.clientFilesByUsers.size()) {
                clientFileByUserIndex = -1;
            }

        } catch (Exception e) {
            log.RegError(e, "setClientFileByUserIndexFromSelection");
        }
    }

    /**
     * Tints the button while pressed, runs the action chosen by the position code on release, and
     * clears the tint on release or cancel. Exceptions from the actions are shown to the user as a
     * long toast with their message instead of being logged.
     */
    private void setListenerImage(final ImageView imageView, final int position) {
        try {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    switch (event.getAction()) {
                        //semi-transparent overlay while pressed
                        case android.view.MotionEvent.ACTION_DOWN:
                            view.getDrawable().setColorFilter(0x77180004, android.graphics.PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        //return colors to normal when view losses focus or on action up
                        case android.view.MotionEvent.ACTION_UP:
                            try {
                                switch (position) {
                                    case UP:
                                        setUpAction();
                                        break;
                                    case DOWN:
                                        setDownAction();
                                        break;
                                    case FULLSCREEN:
                                        // setFullScreenAction swaps in a new drawable before the
                                        // clear below runs, so the clear acts on the new icon.
                                        setFullScreenAction(imageView);
                                        break;

                                }
                            } catch (Exception e) {
                                Toast.makeText(CatalogMainDetailClientFileByUserFragmentActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        // ACTION_UP has no break, so after its action it continues here and clears
                        // the tint as well; a cancelled gesture only clears the tint.
                        case android.view.MotionEvent.ACTION_CANCEL: {
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }
                    // Returning true consumes every event, which the view needs in order to
                    // receive ACTION_UP after ACTION_DOWN.
                    return true;
                }
            });
        } catch (Exception e) {
            log.RegError(e, "setListenerImage");
        }
    }

    /**
     * Moves to the previous entry. Index 2 becomes 1 and is shown; at index 0 or -1, or with an
     * empty list, only the "No hay más imágenes" toast appears.
     */
    private void setUpAction() {
        try {

            if (SessionManager.clientFilesByUsers.size() > 0) {
                if (clientFileByUserIndex <= 0) {
                    if (clientFileByUserIndex > 0) {
                        clientFileByUserIndex--;
                        showClientFileByUserSelected();
                    } else {
                        Toast.makeText(getApplicationContext(), "No hay más imágenes", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    clientFileByUserIndex--;
                    showClientFileByUserSelected();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No hay más imágenes", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            log.RegError(e, "setUpAction");
        }
    }

    /**
     * Moves to the next entry while the index is below size - 1. With three entries, index 1
     * becomes 2 and is shown, while index 2 shows the toast. With the index at -1 after a failed
     * lookup, the first press moves to 0 and shows the first entry.
     */
    private void setDownAction() {
        try {

            if (SessionManager.clientFilesByUsers.size() > 0) {
                if (clientFileByUserIndex >= (SessionManager.clientFilesByUsers.size() - 1)) {
                    if (clientFileByUserIndex < (SessionManager.clientFilesByUsers.size() - 1)) {
                        clientFileByUserIndex++;
                        showClientFileByUserSelected();
                    } else {
                        Toast.makeText(getApplicationContext(), "No hay más imágenes", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    clientFileByUserIndex++;
                    showClientFileByUserSelected();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No hay más imágenes", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            log.RegError(e, "setDownAction");
        }
    }

    /**
     * Flips image full screen, shows the green icon while it is on and the sky icon while it is
     * off, clears the press tint from the new drawable and redoes the layout. onBackPressed also
     * calls it to leave full screen.
     */
    private void setFullScreenAction(ImageView imageView) {
        try {
            isPanelImageFullScreen = !isPanelImageFullScreen;

            if (isPanelImageFullScreen) {
                imageView.setImageResource(R.drawable.ic_action_fullscreen_normal_green);
            } else {
                imageView.setImageResource(R.drawable.ic_action_fullscreen_sky);
            }

            imageView.getDrawable().clearColorFilter();
            resizeScreen();
        } catch (Exception e) {
            log.RegError(e, "setFullScreenAction");
        }
    }

    /**
     * Maps the display rotation and the current pixel size to an ActivityInfo orientation
     * constant. The size check tells whether the device's natural orientation is portrait:
     * rotation 0 at 1080x1920 gives PORTRAIT and rotation 90 at 1920x1080 gives LANDSCAPE.
     * Natural-landscape or square screens go to the second switch, where rotation 0 gives
     * LANDSCAPE and rotation 90 gives PORTRAIT.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics give the current width and height with the rotation already applied, which
        // is why they are compared together with the rotation.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int orientation = 0;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;

    }

    /**
     * Sizes the panels through LinearLayout params, where (0, 0, 0) collapses a panel to zero size
     * with no weight. In image full screen the action bar and button panel disappear, and the
     * feature images panel and tab panel get weight 1. Otherwise the action bar returns, the
     * button panel wraps its content, the feature images panel collapses and the tab panel keeps
     * weight 1. Both branches hide the side arrows and collapse the relational images panel.
     */
    private void resizeScreen() {
        try {

            LinearLayout linearLayout_ImagePanel = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
            LinearLayout linearLayout_TabPanel = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llTabPanel);
            LinearLayout linearLayout_ButtonPanel = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llBtns);
            LinearLayout linearLayout_StockItemFeatureImages = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llStockItemFeatureImages);
            LinearLayout linearLayout_StockItemFeatureRelationalImages = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llStockItemFeatureRelationalImages);

            if (isPanelImageFullScreen) {

                if (isPhone) {
                    LinearLayout linearLayout_Main = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llMain);
                    TextView textView = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                    linearLayout_Main.setOrientation(LinearLayout.HORIZONTAL);
                    textView.setVisibility(View.GONE);
                    // Image panel visibility on phones always follows the session flag set by the
                    // show-image bar.
                    if (SessionManager.isPanelTabsFullScreen) {
                        linearLayout_ImagePanel.setVisibility(View.GONE);
                    } else {
                        linearLayout_ImagePanel.setVisibility(View.VISIBLE);
                    }
                }

                getSupportActionBar().hide();//Hide Title's bar
                linearLayout_ButtonPanel.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
                linearLayout_StockItemFeatureImages.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));//Center image
                linearLayout_ImagePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));//Center image
                linearLayout_TabPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            } else {
                if (isPhone) {
                    LinearLayout linearLayout_Main = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llMain);
                    TextView textView = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                    textView.setVisibility(View.VISIBLE);
                    int orientation = getScreenOrientation();
                    // Only PORTRAIT gives a vertical stack, so reverse portrait is laid out side
                    // by side like landscape.
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        linearLayout_Main.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        linearLayout_Main.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    if (SessionManager.isPanelTabsFullScreen) {
                        linearLayout_ImagePanel.setVisibility(View.GONE);
                    } else {
                        linearLayout_ImagePanel.setVisibility(View.VISIBLE);
                    }
                }

                getSupportActionBar().show();//Show Title's bar
                linearLayout_ButtonPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                linearLayout_StockItemFeatureImages.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
                linearLayout_TabPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                TextView textView = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                // On tablets the bar stays hidden after the visibility changes above.
                if (!isPhone) {
                    textView.setVisibility(View.GONE);
                }
                linearLayout_ImagePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));//Center image
            }

            CustomFindByView findByView = new CustomFindByView(CatalogMainDetailClientFileByUserFragmentActivity.this);
            ImageView imageView_RightArrow = findByView.getImageView(R.id.catalogMainDetailFragmentActivity_imgRightArrow);
            ImageView imageView_LeftArrow = findByView.getImageView(R.id.catalogMainDetailFragmentActivity_imgLeftArrow);
            imageView_RightArrow.setVisibility(View.INVISIBLE);
            imageView_LeftArrow.setVisibility(View.INVISIBLE);
            linearLayout_StockItemFeatureRelationalImages.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));

        } catch (Exception e) {
            log.RegError(e, "resizeScreen");
        }
    }

    /**
     * Adds a hidden error item and a back item, both shown as action buttons; returning true lets
     * the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);

            MenuItem m_errorItem = menu.add(Menu.NONE, MENU_ERROR_ID, 1, getString(R.string.catalogMainDetailClientFileByUserFragmentActivity_msg_bugs));
            // The error item starts hidden; onOptionsItemSelected still handles its ID.
            m_errorItem.setVisible(false);
            m_errorItem.setIcon(R.drawable.ic_action_bug);
            m_errorItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem m_backItem = menu.add(Menu.NONE, MENU_BACK_ID, 1, getString(R.string.catalogMainDetailClientFileByUserFragmentActivity_msg_back));
            m_backItem.setIcon(R.drawable.ic_action_back);
            m_backItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {
            log.RegError(e, "onCreateOptionsMenu");
        }
        return (true);
    }

    /**
     * The back item goes through onBackPressed so full-screen states are undone before leaving;
     * the error item opens VisorErrorActivity. Every item returns true, so none reach the base
     * class handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case MENU_BACK_ID:
                    onBackPressed();
                    break;
                case MENU_ERROR_ID:
                    Intent visorErrorIntent = new Intent(CatalogMainDetailClientFileByUserFragmentActivity.this, VisorErrorActivity.class);
                    startActivity(visorErrorIntent);
                    break;
            }
        } catch (Exception e) {
            log.RegError(e, "onOptionsItemSelected");
        }
        return(true);
    }

    /**
     * Static so that code holding only an Activity can toggle tab full screen. It acts only on
     * tablets and only when SessionManager.imgFullScreenTab360 is set: it flips the session flag,
     * collapses the button and image panels when full, or restores the button panel and gives the
     * image and tab panels weight 1 each when not, and swaps that button's icon to match. Errors
     * are logged through a new CustomError because a static method has no log field.
     */
    public static void resizeScreenTabs(Activity activity) {
        try {
            if (SessionManager.imgFullScreenTab360 != null) {
                if(!SessionManager.isPhone(activity)) {
                    SessionManager.isPanelTabsFullScreen = !SessionManager.isPanelTabsFullScreen;
                    LinearLayout linearLayout_ImagePanel = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
                    LinearLayout linearLayout_TabPanel = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llTabPanel);
                    LinearLayout linearLayout_ButtonPanel = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llBtns);

                    LinearLayout linearLayout_StockItemFeatureImages = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llStockItemFeatureImages);

                    if (SessionManager.isPanelTabsFullScreen) {
                        linearLayout_ButtonPanel.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
                        linearLayout_ImagePanel.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
                        SessionManager.imgFullScreenTab360.setImageResource(R.drawable.ic_action_fullscreen_normal_green);
                    } else {
                        linearLayout_ButtonPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                        linearLayout_StockItemFeatureImages.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));

                        linearLayout_ImagePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));//Center image
                        linearLayout_TabPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        SessionManager.imgFullScreenTab360.setImageResource(R.drawable.ic_action_fullscreen_sky);
                    }
                    SessionManager.imgFullScreenTab360.getDrawable().clearColorFilter();
                }
            }
            // Runs on phones too and whether or not the full-screen icon is set, so the tab strip
            // redraws after any call.
            if (SessionManager.pagerSlidingTabStrip != null) {
                SessionManager.pagerSlidingTabStrip.notifyDataSetChanged();
            }
        } catch (Exception e) {
            CustomError customError = new CustomError(activity.getApplicationContext(), LOG_TAG);
            customError.RegError(e, "resizeScreenTabs");
        }
    }

    /**
     * Each press undoes one state in a fixed order: tablet tab full screen first, then image full
     * screen through the full-screen button, and only then the default back. On a tablet with both
     * states on, it takes three presses to leave.
     */
    @Override
    public void onBackPressed() {
        if (SessionManager.isPanelTabsFullScreen && !isPhone) {
            resizeScreenTabs(CatalogMainDetailClientFileByUserFragmentActivity.this);
        } else {
            if (isPanelImageFullScreen) {
                ImageView imgFullScreen = (ImageView) findViewById(R.id.catalogMainDetailFragmentActivity_imgFullScreen);
                setFullScreenAction(imgFullScreen);
            } else {
                super.onBackPressed();
            }
        }
    }
}
