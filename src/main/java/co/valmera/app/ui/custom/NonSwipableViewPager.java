/*
 * A ViewPager that ignores swipe gestures by default and whose page-change animation speed can be
 * scaled. Both constructors call setupScroller. It turns paging off and uses reflection to swap
 * ViewPager's private scroller for a DurationScroller built with ViewPager's own interpolator.
 * setPagingEnabled turns touch paging back on, and setScrollDurationFactor scales the animation.
 */
package co.valmera.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import scroller.DurationScroller;

public class NonSwipableViewPager extends ViewPager {
    public boolean pagingEnabled;
    public DurationScroller scroller = null;

    public NonSwipableViewPager(Context context) {
        super(context);
        // setupScroller, called next, overwrites this with false, so swiping starts disabled.
        pagingEnabled = true;
        setupScroller();
    }

    public NonSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
        setupScroller();
    }

    public final void setupScroller() {
        setPagingEnabled(false);
        try {
            Class<?> adapterViewPager = ViewPager.class;
            // Reads the private ViewPager fields mScroller and sInterpolator by reflection. If
            // either lookup fails, the exception is printed and the stock scroller stays in place.
            Field aFieldViewPager = adapterViewPager.getDeclaredField("mScroller");
            aFieldViewPager.setAccessible(true);

            Class<?> sInterpolator = ViewPager.class;
            Field sField = sInterpolator.getDeclaredField("sInterpolator");
            sField.setAccessible(true);

            // sInterpolator is a static field, hence get(null).
            scroller = new DurationScroller(getContext(), (Interpolator) sField.get(null));
            aFieldViewPager.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, touch events are neither intercepted nor handled here, so child views
        // still receive them and swipes do nothing. setCurrentItem still changes pages.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setScrollDurationFactor(double scrollFactor) {
        // Delegates to the replacement scroller; what the factor does is up to DurationScroller.
        scroller.setDurationFactor(scrollFactor);
    }

}
