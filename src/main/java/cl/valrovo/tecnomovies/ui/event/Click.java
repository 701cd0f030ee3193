/*
 * Tags a method with the view IDs it handles for clicks, kept at runtime for reflective lookup.
 */
package cl.valrovo.tecnomovies.ui.event;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {
    @IdRes int[] value();
}
