/*
 * Holds one channel's id, logo and name as plain fields with no logic; each starts null and
 * changes only through its setter.
 */
package cl.valrovo.tecnomovies.app.rest.model.television;

public class Canal {

    private Integer id;
    private String logo;
    private String nombre;

    public Integer getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
