/*
 * Turns raw touches on a RecyclerView into item taps and long presses, each reported with the
 * touched child view and its adapter position. A GestureDetector receives every intercepted event.
 * A completed tap is reported from onInterceptTouchEvent, while a long press is reported from the
 * detector's own callback.
 */
package cl.valrovo.tecnomovies.app.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

    public interface ClickListener{

        void onClick(View view, int position);

        void onLongClick(View view, int position);

    }

    private ClickListener clicklistener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clicklistener){

        this.clicklistener=clicklistener;
        gestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the finger-up
                // of a tap, and that result is what triggers onClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child=recyclerView.findChildViewUnder(e.getX(),e.getY());
                if(child!=null && clicklistener!=null){
                    clicklistener.onLongClick(child,recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child=rv.findChildViewUnder(e.getX(),e.getY());
        if(child!=null && clicklistener!=null && gestureDetector.onTouchEvent(e)){
            // The position can be RecyclerView.NO_POSITION when the child has no current adapter
            // position.
            clicklistener.onClick(child,rv.getChildAdapterPosition(child));
        }

        // Always returns false, so the event still reaches the children and scrolling; this
        // listener only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
