package cl.valrovo.tecnomovies.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height follows the page at the current position instead of filling its parent.
 */
public class AutoHeightViewPager extends ViewPager {

    private int currentPosition = 0;

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            View child = getChildAt(currentPosition);
            if (child != null) {
                // Measuring the child with unbounded height gives its natural size. The pager is
                // then pinned to exactly that height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = child.getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The position is stored and a layout requested before the switch, so the next measure
        // uses the new page's height.
        currentPosition = item;
        requestLayout();
        super.setCurrentItem(item, smoothScroll);
    }
}
