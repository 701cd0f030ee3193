/*
 * Tags a field with one resource ID plus a flag, retained at runtime so reflection can read both.
 */
package cl.valrovo.tecnomovies.ui.wire;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Component {
    @LayoutRes @IdRes int value();
    /**
     * Defaults to false, so writing only the ID leaves this flag off.
     */
    boolean onParent() default false;
}
