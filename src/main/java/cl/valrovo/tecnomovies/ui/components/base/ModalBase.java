/*
 * Defines an abstract text view that modal widgets extend; each subclass must accept a change
 * callback and an item-click callback through the two abstract methods.
 */
package cl.valrovo.tecnomovies.ui.components.base;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cl.valrovo.tecnomovies.ui.listener.OnChangeListener;
import cl.valrovo.tecnomovies.ui.listener.OnClickItemListener;

public abstract class ModalBase extends AppCompatTextView {

    public ModalBase(Context context) {
        super(context);
    }

    /**
     * Android calls this two-argument form when inflating the view from an XML layout.
     */
    public ModalBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModalBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void addOnChangeListener(OnChangeListener onChangeListener);

    public abstract void addOnClickItemListener(OnClickItemListener onClickItemListener);
}
