/*
 * Holds one series as five plain fields, each with a getter that only returns it and a setter that
 * only assigns it; nothing is checked or derived.
 */
package cl.valrovo.tecnomovies.app.rest.model.series;

public class Serie {

    private String caratula;
    private String fondo;
    /**
     * Boxed, so an unset id stays null instead of 0.
     */
    private Integer id;
    private String nombre;
    private String sinopsis;

    public String getCaratula() {
        return caratula;
    }

    public String getFondo() {
        return fondo;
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

}
