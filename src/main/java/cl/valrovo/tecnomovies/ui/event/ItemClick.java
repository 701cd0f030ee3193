/*
 * Marks a method with the view IDs whose item clicks it handles, retained at runtime so reflection
 * finds it.
 */
package cl.valrovo.tecnomovies.ui.event;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ItemClick {
    @IdRes int[] value();
}
