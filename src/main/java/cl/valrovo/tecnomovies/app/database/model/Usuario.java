/*
 * Maps one row of the usuario table through ORMLite: each annotated field is a column, and the
 * entity has only plain accessors with no logic.
 */
package cl.valrovo.tecnomovies.app.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user, kept by LoginActivity so that the next start signs in again.
 */
@DatabaseTable(tableName = "usuario")
public class Usuario {

    /**
     * Boxed Long, so an unsaved object has a null id until ORMLite fills it with the generated key
     * on create; no accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String nombre;
    @DatabaseField
    private String password;
    @DatabaseField
    private Long serverId;
    @DatabaseField
    private String usuario;

    public String getNombre() {
        return nombre;
    }

    public String getPassword() {
        return password;
    }

    public Long getServerId() {
        return serverId;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

}
