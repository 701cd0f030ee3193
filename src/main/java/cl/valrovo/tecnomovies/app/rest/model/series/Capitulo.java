/*
 * Holds one episode as an id, a name and a number, all boxed and null until set, with no logic of
 * its own.
 */
package cl.valrovo.tecnomovies.app.rest.model.series;

public class Capitulo {

    private Integer id;
    private String nombre;
    private Integer numero;

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

}
