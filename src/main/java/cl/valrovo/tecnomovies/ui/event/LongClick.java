/*
 * Tags a method with the view IDs it handles for long clicks, kept at runtime so reflection can
 * read it.
 */
package cl.valrovo.tecnomovies.ui.event;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LongClick {
    @IdRes int[] value();
}
