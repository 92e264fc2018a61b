/*
 * Wraps a grid's adapter in an AlphaInAnimationAdapter so that items fade in after a 300 ms
 * initial delay, with one overload per grid type. If any step of the wrapping throws, the grid
 * gets the plain adapter instead, so it is populated either way.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;

import android.widget.BaseAdapter;
import android.widget.GridView;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

public class CustomGridAnimation {

    private static final int INITIAL_DELAY_MILLIS = 300;

    public static void setAdapter(ExpandableHeightGridView grid, BaseAdapter adapter){
        try
        {
            AlphaInAnimationAdapter adapterAnimated = new AlphaInAnimationAdapter(adapter);

            // Binds the wrapper to this grid before its view animator is configured and before the
            // grid receives it.
            adapterAnimated.setAbsListView(grid);

            adapterAnimated.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

            grid.setAdapter(adapterAnimated);
        }
        catch (Exception ex)
        { grid.setAdapter(adapter); }

    }

    public static void setAdapter(GridView grid, BaseAdapter adapter){
        try
        {
            AlphaInAnimationAdapter adapterAnimated = new AlphaInAnimationAdapter(adapter);

            adapterAnimated.setAbsListView(grid);

            adapterAnimated.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

            grid.setAdapter(adapterAnimated);
        }
        catch (Exception ex)
        { grid.setAdapter(adapter); }

    }
}
