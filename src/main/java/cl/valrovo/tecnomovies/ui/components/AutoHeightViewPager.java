package cl.valrovo.tecnomovies.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

/**
 * ViewPager whose height follows the page at the current position instead of filling its parent.
 */
public class AutoHeightViewPager extends ViewPager {

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Pages are not kept in child order, and a swipe moves the current item without
            // setCurrentItem, so the child is the one that the pager placed at its current item.
            View child = null;
            Field position = LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
                if (!params.isDecor && position.getInt(params) == getCurrentItem()) {
                    child = getChildAt(i);
                }
            }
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
        // A layout is requested before the switch, so the next measure uses the new page's
        // height.
        requestLayout();
        super.setCurrentItem(item, smoothScroll);
    }
}
