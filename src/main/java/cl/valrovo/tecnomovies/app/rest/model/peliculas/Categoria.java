/*
 * Holds one category as two plain fields; unlike the other models its id is a String, and unset
 * fields stay null.
 */
package cl.valrovo.tecnomovies.app.rest.model.peliculas;

public class Categoria {

    private String id;
    private String nombre;

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
