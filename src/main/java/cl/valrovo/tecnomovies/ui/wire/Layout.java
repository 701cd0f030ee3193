/*
 * Attaches one resource ID to a class, interface or enum, kept at runtime so reflection can read
 * it.
 */
package cl.valrovo.tecnomovies.ui.wire;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    @LayoutRes @IdRes int value();
}
