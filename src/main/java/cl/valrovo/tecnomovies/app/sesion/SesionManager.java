package cl.valrovo.tecnomovies.app.sesion;

import java.util.HashMap;
import java.util.Map;

public class SesionManager {

    private static Map<String, Object> sesiones = new HashMap<>();

    public static <T> T get(String key) {
        return sesiones.containsKey(key) ? (T) sesiones.get(key) : null;
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public static <T> void set(String key, T value) {
        if (value == null) {
            if (sesiones.containsKey(key)) {
                sesiones.remove(key);
            }
        } else {
            sesiones.put(key, value);
        }
    }

}
