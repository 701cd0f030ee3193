/*
 * Checks the custom views from the ui components package directly, each built against a
 * LoginActivity that the Before method creates fresh for every test, which also gives the pager a
 * window to attach to. The list and pager tests measure with explicit MeasureSpecs and
 * fixed-height rows from the row helper, so every expected height is a simple sum or a single page
 * height.
 */
package cl.valrovo.tecnomovies;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cl.valrovo.tecnomovies.app.activities.LoginActivity;
import cl.valrovo.tecnomovies.ui.components.AutoHeightViewPager;
import cl.valrovo.tecnomovies.ui.components.DatePicker;
import cl.valrovo.tecnomovies.ui.components.IconButton;
import cl.valrovo.tecnomovies.ui.components.NoScrollListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widgets in ui/components.
 */
public class WidgetsTest extends AppTest {

    private LoginActivity activity;

    @Before
    public void activity() {
        // setup runs create, start and resume, so the content view exists for the pager test to
        // add to.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void datePickerShowsDialogThenDayMonthYear() {
        DatePicker picker = new DatePicker(activity);
        assertEquals("", picker.getText().toString());
        picker.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // DatePickerDialog months are zero-based, so month 0 is the first month and must show as
        // 01; the day and month are expected as two digits, day first.
        dialog.updateDate(2024, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click handler runs through a message on the main looper, so the
        // looper is drained before the text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("05-01-2024", picker.getText().toString());
    }

    @Test
    public void iconButtonTakesEnabledFromXml() {
        // The back-page button in this real layout must come out disabled from its XML, while an
        // IconButton built in code keeps the default of enabled.
        View page = LayoutInflater.from(activity).inflate(R.layout.fragment_peliculas, null);
        assertFalse(page.findViewById(R.id.botonPaginaAtras).isEnabled());
        assertTrue(new IconButton(activity).isEnabled());
    }

    private static View row(android.content.Context context, int height) {
        View row = new View(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Both the layout height and the minimum height are set, so the row measures at the given
        // height whichever one the parent honours.
        row.setMinimumHeight(height);
        return row;
    }

    @Test
    public void noScrollListViewIsTallEnoughForEveryRow() {
        NoScrollListView list = new NoScrollListView(activity);
        list.setPadding(0, 8, 0, 8);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[]{"a", "b", "c", "d", "e"}) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                return row(getContext(), 40);
            }
        });
        // The parent allows at most 100 px, yet the list must report its full content height: 8 +
        // 8 padding plus 5 rows of 40 gives 216, above that limit.
        list.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(100, AT_MOST));
        assertEquals(8 + 8 + 5 * 40, list.getMeasuredHeight());
    }

    @Test
    public void autoHeightViewPagerIsAsTallAsItsPage() {
        AutoHeightViewPager pager = new AutoHeightViewPager(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pager);
        final int[] heights = {100, 200, 300, 400, 500};
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return heights.length;
            }
            @Override public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = row(container.getContext(), heights[position]);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Opening on page 3 makes it the first child, so pages do not stand at their own index.
        pager.setCurrentItem(3);
        int width = makeMeasureSpec(300, EXACTLY);
        int height = makeMeasureSpec(1000, AT_MOST);
        pager.measure(width, height);
        pager.measure(width, height);
        // 400 is page 3's height from the heights array, well under the 1000 px limit.
        assertEquals(400, pager.getMeasuredHeight());
        pager.setCurrentItem(2);
        pager.measure(width, height);
        // Page 2 is not the first child, so getting 300 rather than 400 shows the height follows
        // the current item, not child order.
        assertEquals(300, pager.getMeasuredHeight());
    }
}
