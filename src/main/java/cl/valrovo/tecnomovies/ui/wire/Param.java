/*
 * Tags a field with a string key, retained at runtime so reflection can read it.
 */
package cl.valrovo.tecnomovies.ui.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    String value();
}
