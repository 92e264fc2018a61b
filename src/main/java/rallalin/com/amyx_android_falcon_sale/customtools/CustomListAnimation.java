/*
 * Wraps a list adapter in a fade-in animation adapter whose first item starts after a 300 ms
 * delay. If wrapping fails, the plain adapter is used instead. The two overloads do the same thing
 * and differ only in the list view type they accept.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightListView;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

public class CustomListAnimation {

    /**
     * Delay in milliseconds before the fade-in animation begins.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;

    public static void setAdapter(ExpandableHeightListView pListView,
                                  BaseAdapter pAdapter)
    {
        try
        {
            final AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(pAdapter);
            // Binds the wrapper to the list it will animate before the delay is configured and the
            // wrapper is set as the list's adapter.
            animationAdapter.setAbsListView(pListView);
            animationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
            pListView.setAdapter(animationAdapter);
        }
        catch (Exception ex)
        {
            // Any failure while wrapping still leaves the list showing its data, only without
            // animation.
            pListView.setAdapter(pAdapter);
        }
    }

    public static void setAdapter(ListView pListView,
                                  BaseAdapter pAdapter)
    {
        try
        {
            final AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(pAdapter);
            animationAdapter.setAbsListView(pListView);
            animationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
            pListView.setAdapter(animationAdapter);
        }
        catch (Exception ex)
        {
            pListView.setAdapter(pAdapter);
        }
    }
}
