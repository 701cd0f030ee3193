/*
 * Marks a method with the view IDs it handles for check events; runtime retention keeps it
 * readable through reflection.
 */
package cl.valrovo.tecnomovies.ui.event;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Check {
    @IdRes
    int[] value();
}
