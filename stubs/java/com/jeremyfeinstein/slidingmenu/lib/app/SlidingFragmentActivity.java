/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (jfeinstein10,
 * com.jeremyfeinstein.slidingmenu.lib.app), which is not published on Maven Central. Written for this
 * project from the calls its code makes; it is not the library's source. It is an AppCompatActivity
 * (androidx) because the app's subclasses use getSupportActionBar and getSupportFragmentManager.
 *
 * The activity content (setContentView) goes into the above panel of a SlidingMenu and the behind
 * view (setBehindContentView) into its menu panel. The SlidingMenu is the activity's content view,
 * so findViewById (and so the fragment manager, when it looks up a container) finds the views of
 * both panels.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends AppCompatActivity {

    private SlidingMenu mSlidingMenu;
    /** True once the SlidingMenu has been made the activity's content view. */
    private boolean mInstalled;
    /** True once the SlidingMenu wraps the whole window, action bar included. */
    private boolean mAttachedToWindow;
    private boolean mSlidingActionBarEnabled;

    public SlidingFragmentActivity() {
        super();
    }

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        return mSlidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        SlidingMenu slidingMenu = getSlidingMenu();
        View view = getLayoutInflater().inflate(layoutResID, slidingMenu.getMenuFrame(), false);
        slidingMenu.setMenu(view);
        install();
    }

    /**
     * With true, the whole window (action bar included) slides when the menu opens; with false
     * (the default) only the content below the action bar slides. It takes effect in onPostCreate,
     * so it is called from onCreate.
     */
    public void setSlidingActionBarEnabled(boolean enabled) {
        mSlidingActionBarEnabled = enabled;
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    @Override
    public void setContentView(int layoutResID) {
        SlidingMenu slidingMenu = getSlidingMenu();
        View view = getLayoutInflater().inflate(layoutResID, slidingMenu.getContentFrame(), false);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
        install();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mSlidingActionBarEnabled && mInstalled && !mAttachedToWindow) {
            attachToWindow();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && mSlidingMenu != null) {
            view = (T) mSlidingMenu.findViewById(id);
        }
        return view;
    }

    private void install() {
        if (!mInstalled) {
            mInstalled = true;
            super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Moves the SlidingMenu from the content area to the top of the window: the window's own
     * child (action bar and content) becomes the above panel, and the activity content goes back
     * into the content area.
     */
    private void attachToWindow() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        SlidingMenu slidingMenu = getSlidingMenu();
        ViewGroup contentArea = (ViewGroup) slidingMenu.getParent();
        if (contentArea == null || decor.getChildCount() == 0) {
            return;
        }
        View decorChild = decor.getChildAt(0);

        ViewGroup above = slidingMenu.getContentFrame();
        View content = above.getChildCount() > 0 ? above.getChildAt(0) : null;
        above.removeAllViews();
        contentArea.removeView(slidingMenu);
        if (content != null) {
            contentArea.addView(content);
        }

        decor.removeView(decorChild);
        slidingMenu.setContent(decorChild);
        decor.addView(slidingMenu, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAttachedToWindow = true;
    }
}
