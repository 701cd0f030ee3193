/*
 * Holds the absolute addresses of the server's REST endpoints as static strings, grouped into
 * start data, login, channels and categories, movies, and series with seasons and episodes. The
 * fields are public and not final, so any code can reassign one, and every later reader then gets
 * the new address.
 */
package cl.valrovo.tecnomovies.app.rest;

public class RestUrl {

    public static String URL_DATOS_INICIO = "http://media-server.example/rest/inicio";

    public static String URL_INICIO_SESION = "http://media-server.example/rest/inicio-sesion";

    public static String URL_LISTA_CANAL_ID = "http://media-server.example/rest/canal";
    public static String URL_LISTA_CANALES = "http://media-server.example/rest/canales";
    public static String URL_LISTA_CATEGORIAS = "http://media-server.example/rest/categorias";

    public static String URL_LISTA_PELICULAS = "http://media-server.example/rest/peliculas";
    public static String URL_LISTA_PELICULA_ID = "http://media-server.example/rest/pelicula";

    public static String URL_LISTA_SERIES = "http://media-server.example/rest/series";
    public static String URL_LISTA_TEMPORADAS = "http://media-server.example/rest/temporadas";
    public static String URL_LISTA_CAPITULO_ID = "http://media-server.example/rest/capitulo";

}
