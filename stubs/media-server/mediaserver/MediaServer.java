/*
 * Stand-in for the app's media server (http://media-server.example), used by the tests
 * and the start command. It serves the ten REST URLs of RestUrl and the cover images,
 * computing every answer from stubs/media-server/catalog.json. Parameters come as a form, a
 * query string or a JSON object body. Only JDK + org.json.
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class MediaServer {

    public static final int PAGE_SIZE = 4;
    static final String BASE_URL = "http://media-server.example";
    static final File DIR = new File("stubs/media-server");

    private static final String[] MOVIE = {"id", "nombre", "categoria", "caratula", "fondo", "sinopsis", "fecha", "trailer"};
    private static final String[] SERIE = {"id", "nombre", "caratula", "fondo", "sinopsis"};
    private static final String[] CHANNEL = {"id", "nombre", "logo"};

    private static HttpServer server;
    private static JSONObject catalog;

    /** Starts the server on 127.0.0.1:80; quietly does nothing if it (or an earlier copy) already runs. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            catalog = new JSONObject(new String(readAll(new FileInputStream(new File(DIR, "catalog.json"))), StandardCharsets.UTF_8));
            final HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                return; // port taken: another class loader's copy is already serving
            }
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "media-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", MediaServer::handle);
            // The dispatcher thread inherits the daemon flag of the thread that starts the server.
            Thread starter = new Thread(s::start, "media-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | JSONException | InterruptedException e) {
            throw new IllegalStateException("media server could not start: " + e, e);
        }
    }

    /** Stops the server, as when it goes down; start() brings it back. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(ex, path.substring(5));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/json")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, json.get(key).toString());
                }
            } else {
                parseForm(body, p);
            }
            Object answer = answer(path, p);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", error("Recurso no encontrado").toString());
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static Object answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/rest/inicio-sesion": return login(p.get("usuario"), p.get("password"));
            case "/rest/inicio": return new JSONObject()
                    .put("peliculas", newest(catalog.getJSONArray("peliculas"), MOVIE))
                    .put("series", newest(catalog.getJSONArray("series"), SERIE));
            case "/rest/categorias": return catalog.getJSONArray("categorias");
            case "/rest/peliculas": return page(catalog.getJSONArray("peliculas"), "peliculas", MOVIE, p);
            case "/rest/series": return page(catalog.getJSONArray("series"), "series", SERIE, p);
            case "/rest/canales": return page(catalog.getJSONArray("canales"), "canales", CHANNEL, p);
            case "/rest/temporadas": return seasons(p);
            case "/rest/pelicula": return play(p, find(catalog.getJSONArray("peliculas"), p.get("pelicula")), "La película no existe");
            case "/rest/capitulo": return play(p, findEpisode(p.get("capitulo")), "El capítulo no existe");
            case "/rest/canal": return play(p, find(catalog.getJSONArray("canales"), p.get("canal")), "El canal no existe");
            default: return null;
        }
    }

    private static JSONObject login(String usuario, String password) throws JSONException {
        JSONArray users = catalog.getJSONArray("usuarios");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("usuario").equals(usuario)) {
                if (!u.getString("password").equals(password)) {
                    return new JSONObject().put("estado", false)
                            .put("errores", new JSONObject().put("password", "La contraseña es incorrecta"));
                }
                return new JSONObject().put("estado", true)
                        .put("usuario", new JSONObject().put("id", u.getInt("id")).put("nombre", u.getString("nombre")));
            }
        }
        return new JSONObject().put("estado", false)
                .put("errores", new JSONObject().put("usuario", "El usuario no existe"));
    }

    /** The last four items by id, newest first. */
    private static JSONArray newest(JSONArray items, String[] fields) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(PAGE_SIZE, list.size()); i++) {
            out.put(view(list.get(i), fields));
        }
        return out;
    }

    private static JSONObject page(JSONArray items, String key, String[] fields, Map<String, String> p) throws JSONException {
        String search = p.containsKey("busqueda") ? p.get("busqueda").toLowerCase(Locale.ROOT) : "";
        String category = p.get("categoria");
        boolean allCategories = category == null || category.isEmpty() || category.equals("todo");
        List<JSONObject> matches = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("nombre").toLowerCase(Locale.ROOT).contains(search)
                    && (allCategories || category.equals(item.optString("categoria")))) {
                matches.add(item);
            }
        }
        int page = Math.max(1, toInt(p.get("pagina")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, matches.size()); i++) {
            out.put(view(matches.get(i), fields));
        }
        int last = Math.max(1, (matches.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return new JSONObject().put(key, out).put("ultima_pagina", last);
    }

    private static JSONObject seasons(Map<String, String> p) throws JSONException {
        if (find(catalog.getJSONArray("usuarios"), p.get("usuario")) == null) {
            return error("El usuario no existe");
        }
        JSONObject serie = find(catalog.getJSONArray("series"), p.get("serie"));
        if (serie == null) {
            return error("La serie no existe");
        }
        JSONArray seasons = serie.getJSONArray("temporadas");
        JSONArray out = new JSONArray();
        for (int i = 0; i < seasons.length(); i++) {
            JSONObject t = seasons.getJSONObject(i);
            JSONArray caps = t.getJSONArray("capitulos");
            JSONArray outCaps = new JSONArray();
            for (int j = 0; j < caps.length(); j++) {
                JSONObject c = caps.getJSONObject(j);
                outCaps.put(new JSONObject().put("id", c.getInt("id")).put("nombre", c.getString("nombre")).put("numero", c.getInt("numero")));
            }
            out.put(new JSONObject().put("id", t.getInt("id")).put("serie_id", serie.getInt("id"))
                    .put("created_at", t.getString("created_at")).put("numero", t.getInt("numero")).put("capitulos", outCaps));
        }
        return new JSONObject().put("temporadas", out);
    }

    private static JSONObject play(Map<String, String> p, JSONObject item, String notFound) throws JSONException {
        if (find(catalog.getJSONArray("usuarios"), p.get("usuario")) == null) {
            return error("El usuario no existe");
        }
        if (item == null) {
            return error(notFound);
        }
        return new JSONObject().put("estado", true).put("url", item.getString("url"));
    }

    private static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("estado", false).put("error", text);
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        int wanted = toInt(id);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == wanted) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject findEpisode(String id) throws JSONException {
        JSONArray series = catalog.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONArray seasons = series.getJSONObject(i).getJSONArray("temporadas");
            for (int j = 0; j < seasons.length(); j++) {
                JSONObject found = find(seasons.getJSONObject(j).getJSONArray("capitulos"), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Copies the public fields of a catalog item, turning image file names into absolute URLs. */
    private static JSONObject view(JSONObject item, String[] fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : fields) {
            if (!item.has(f)) {
                continue;
            }
            boolean image = f.equals("caratula") || f.equals("fondo") || f.equals("logo");
            String value = item.optString(f);
            out.put(f, image && !value.startsWith("http") ? BASE_URL + "/img/" + value : item.get(f));
        }
        return out;
    }

    private static void serveImage(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(DIR, "img"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        send(ex, 200, "image/png", readAll(new FileInputStream(file)));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
