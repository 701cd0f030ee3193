package cl.valrovo.tecnomovies.app.rest;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestService {

    /**
     * The failed answer's body picks the onFailure that the library calls: a JSON array, a JSON
     * object (or no body, as on a network error) or plain text. Handlers write the JSONArray or the
     * JSONObject form, so plain text goes on to the JSONObject form and that, where a handler does
     * not write it, to the JSONArray form.
     */
    public static abstract class Handler extends JsonHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    }

    public static void file(String url, FileAsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, handler);
    }


    public static void get(String url, RequestParams params, Handler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, params, handler);
    }

    public static void get(String url, Handler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, handler);
    }

    /**
     * Sends the given JSON text as the body of a POST request.
     */
    public static void json(String url, String json, Handler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        StringEntity entity = new StringEntity(json, "UTF-8");
        client.post(null, url, entity, "application/json", handler);
    }

    public static void post(String url, Handler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, null, handler);
    }

    public static void post(String url, RequestParams params, Handler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, handler);
    }

}
