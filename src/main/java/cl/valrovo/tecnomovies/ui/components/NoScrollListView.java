/*
 * List view that sizes its height to hold every row, so it does not scroll on its own inside a
 * scrolling parent.
 */
package cl.valrovo.tecnomovies.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified height, ListView measures its first row plus list padding and twice
        // the fading-edge length, so subtracting those leaves one row's height. Example: padding 8
        // and 8, no fading edge, and 5 rows 48 tall give 16 + 48 × 5 = 256. The formula assumes
        // every row is as tall as the first.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int itemHeight = getMeasuredHeight() - (getListPaddingTop() + getListPaddingBottom() + getVerticalFadingEdgeLength() * 2);
        int measureHeight = getListPaddingTop() + getListPaddingBottom() + itemHeight * getCount();
        setMeasuredDimension(getMeasuredWidth(), measureHeight);
    }
}
