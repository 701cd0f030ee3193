/*
 * Image button that reads an enabled flag from its XML attributes and applies it when created.
 */
package cl.valrovo.tecnomovies.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import cl.valrovo.tecnomovies.R;

public class IconButton extends AppCompatImageButton {

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.icon_button, 0, 0);
            // Index 0 is the first attribute of the icon_button styleable, and when it is absent
            // the default true keeps the button enabled. Without attrs, as in construction from
            // code, the superclass's enabled state is left as it is.
            boolean isEnabled = typedArray.getBoolean(0, true);
            setEnabled(isEnabled);
            typedArray.recycle();
        }
    }
}
