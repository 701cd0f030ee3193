/*
 * Holds one film's data as seven plain fields with no logic; every setter only assigns and every
 * getter only returns, and all fields start null.
 */
package cl.valrovo.tecnomovies.app.rest.model.peliculas;

public class Pelicula {

    private String caratula;
    private String fecha;
    private String fondo;
    /**
     * Integer, not int, so a film whose id was never set reads as null rather than 0; unboxing it
     * into an int would throw.
     */
    private Integer id;
    private String nombre;
    private String sinopsis;
    private String trailer;

    public String getCaratula() {
        return caratula;
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public void setCaratula(String caratula) {
        this.caratula = caratula;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFondo(String fondo) {
        this.fondo = fondo;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setSinopsis(String sinopsis) {
        this.sinopsis = sinopsis;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

}
