/*
 * Holds one season of a series: its number, id, parent series id, creation time and list of
 * episodes, with a plain getter and setter for each. Seasons sort by their createdAt text, not by
 * numero.
 */
package cl.valrovo.tecnomovies.app.rest.model.series;

import android.support.annotation.NonNull;

import java.util.List;

public class Temporada implements Comparable<Temporada> {

    private List<Capitulo> capitulos;
    private String createdAt;
    private Integer id;
    private Integer numero;
    private Integer serieId;

    @Override
    public int compareTo(@NonNull Temporada temporada) {
        // Compares createdAt with String.compareTo, so the order is character by character on the
        // text, and two seasons with equal createdAt compare as 0 whatever their numero.
        return getCreatedAt().compareTo(temporada.getCreatedAt());
    }

    public List<Capitulo> getCapitulos() {
        return capitulos;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getId() {
        return id;
    }

    public Integer getNumero() {
        return numero;
    }

    public Integer getSerieId() {
        return serieId;
    }

    public void setCapitulos(List<Capitulo> capitulos) {
        this.capitulos = capitulos;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public void setSerieId(Integer serieId) {
        this.serieId = serieId;
    }

}
