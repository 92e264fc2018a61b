/*
 * Shows a set of image frames for one stock item, ordered by their StockFeature text, which the
 * user cycles through by dragging horizontally, wrapping at both ends. onCreateView reads the two
 * ids from the arguments, loads the ordered rows and resolves the local image directory for the
 * current company and catalog through ConfigSetting. It shows the first frame and attaches the
 * drag listener only when at least one frame exists. On tablets a full-screen button, shared
 * through SessionManager, resizes the tabs via CatalogMainDetailFragmentActivity; on phones that
 * button is hidden. onDestroy releases the shared reference.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemFeature;

import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.List;

public class CatalogMainDetailFragmentImage360 extends Fragment {
    private String LOG_TAG = "CatalogMainDetailFragmentImage360";
    /**
     * Raw x of the touch-down or of the last drag position that produced a frame step; each step
     * is measured from this point.
     */
    private int lastX;
    /**
     * Index of the frame on screen, kept within 0 to total - 1 by the wrap-around in the drag
     * listener.
     */
    private int index = 0;
    private int total = 0;
    /**
     * Prefix joined directly to each row's StockFeatureUrl to form the file path, so the two
     * strings must concatenate into a valid path because no separator is added.
     */
    private String stockItemFeatureImagesDirectory = null;
    private List<StockItemFeature> stockItemFeatures;
    /**
     * This fragment's own full-screen view, kept so onDestroy can tell whether the shared static
     * still points at it.
     */
    private View imgFullScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            view = inflater.inflate(R.layout.catalog_main_detail_fragment_image360, container, false);
            super.onCreate(savedInstanceState);
            Bundle extras = getArguments();
            String parentStockItemId = extras.getString("StockItemId");
            String stockItemHeaderFeatureId = extras.getString("StockItemHeaderFeatureId");
            StockItemFeatureProvider provider = new StockItemFeatureProvider(getActivity().getApplicationContext());
            stockItemFeatures = provider.GetAllOrderByStockFeature(stockItemHeaderFeatureId, parentStockItemId);
            ConfigSetting configSetting = new ConfigSetting(getActivity().getApplicationContext());
            stockItemFeatureImagesDirectory = configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemFeatureImages);
            ImageView imageView = (ImageView) view.findViewById(R.id.catalogMainDetailFragmentImage360_imageView);

            CustomFindByView customFindByView = new CustomFindByView(view, getActivity());
            // Kept in a static field of SessionManager, cleared when this fragment is destroyed and
            // replaced each time this view is created. Hidden on phones.
            SessionManager.imgFullScreenTab360 = customFindByView.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentImage360_imgFullScreen);
            imgFullScreen = SessionManager.imgFullScreenTab360;
            if (SessionManager.isPhone(getActivity())) {
                SessionManager.imgFullScreenTab360.setVisibility(View.GONE);
            } else {
                SessionManager.imgFullScreenTab360.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ImageView imageViewHv = (ImageView) v;
                        final int action = event.getAction();

                        // Down tints the icon as press feedback. Up triggers the resize and then
                        // falls through so the tint is cleared, while cancel clears the tint
                        // without resizing. Returning true keeps the rest of the gesture coming to
                        // this listener.
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                imageViewHv.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageViewHv.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                try {
                                    CatalogMainDetailFragmentActivity.resizeScreenTabs(getActivity());
                                } catch (Exception ex) {
                                    // A failed resize is shown as a long toast with the exception
                                    // message rather than logged.
                                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                // falls through to clear the highlight
                            case MotionEvent.ACTION_CANCEL:
                                imageViewHv.getDrawable().clearColorFilter();
                                imageViewHv.invalidate();
                                break;
                        }

                        return true;
                    }
                });
            }

            if (stockItemFeatures.size() > 0) {
                index = 0;
                total = stockItemFeatures.size();
                // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
                // leaves the ImageView empty instead of throwing.
                imageView.setImageBitmap(BitmapFactory.decodeFile(stockItemFeatureImagesDirectory + stockItemFeatures.get(index).getStockFeatureUrl()));

                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            final int x = (int) event.getRawX();

                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    lastX = (int) event.getRawX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Each movement of more than 10 pixels from lastX steps one
                                    // frame and resets lastX, so a steady drag steps once every 11
                                    // pixels. For example, starting from lastX 100, moves to 111,
                                    // 122 and 133 give three steps to the right.
                                    if (x - lastX > 10) {
                                        index++;
                                        ImageView imageView = (ImageView) v;

                                        // Wraps forward: with 36 frames, stepping right from index
                                        // 35 shows index 0.
                                        if (index >= total) {
                                            index = 0;
                                        }

                                        imageView.setImageBitmap(BitmapFactory.decodeFile(stockItemFeatureImagesDirectory + stockItemFeatures.get(index).getStockFeatureUrl()));
                                        lastX = x;
                                    }

                                    // This test runs after the rightward one in the same event. If
                                    // that one stepped, lastX now equals x and this test fails, so
                                    // a single event steps at most one frame.
                                    if (x - lastX < -10) {
                                        index--;
                                        ImageView imageView = (ImageView)v;

                                        // Wraps backward: stepping left from index 0 shows the
                                        // last frame, total - 1.
                                        if (index < 0) {
                                            index = total - 1;
                                        }

                                        imageView.setImageBitmap(BitmapFactory.decodeFile(stockItemFeatureImagesDirectory + stockItemFeatures.get(index).getStockFeatureUrl()));
                                        lastX = x;
                                    }

                                    break;
                            }
                        }
                        catch (Exception ex) {
                            //Do nothing ...
                        }

                        return true;
                    }
                });
            }
        }
        catch (Exception ex) {
            CustomError customError = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            customError.RegError(ex, "onCreateView");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the shared reference only if no newer view has replaced it. Destroying an old
        // fragment after a new one was created therefore leaves the new button in place.
        if (imgFullScreen != null && SessionManager.imgFullScreenTab360 == imgFullScreen) {
            SessionManager.imgFullScreenTab360 = null;
        }
        imgFullScreen = null;
        super.onDestroy();
    }
}
