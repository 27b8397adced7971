/*
 * Base for REST requests: each subclass names its endpoint path and its reply class, and its
 * chaining setters append name/value pairs to one ordered parameter list. That list can be
 * rendered as URL query parameters or as a JSON object. parseResponse decodes the raw reply bytes
 * as UTF-8 JSON into a RestApiClientReply, through a deserializer built with the subclass's reply
 * class.
 */
package rallemex.iccube.restapi.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rallemex.iccube.restapi.client.reply.RestApiClientReply;
import rallemex.iccube.restapi.client.reply.RestApiClientReplyDeserializer;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
abstract public class RestApiClientRequest<REPLY> {

    public static final String URL_CONSOLE = "/console";
    public static final String URL_ADMIN = "/console/admin";
    public static final String URL_MDX = "/console/mdx";

    /**
     * Global rather than per request: while true, every parsed reply is pretty-printed to standard
     * output.
     */
    public static boolean DUMP_JSON = false;
    public static @Nullable
    String DUMP_JSON_FILE = null;

    /**
     * Kept in call order; a name added twice stays as two separate entries.
     */
    protected final List<NameValuePair> params = new ArrayList<>();

    public abstract String getCommandUrl();

    public abstract Class<REPLY> getReplyClass();

    protected RestApiClientRequest<REPLY> addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
        return this;
    }

    public URIBuilder addParams(URIBuilder uri) {
        uri.addParameters(params);
        return uri;
    }

    public String getJsonParams() {
        Map<String, Object> map = new HashMap<>();
        // Repeated names are merged. The first value is stored as a String, the second turns it
        // into a list of both, and later values are appended. For example, filter=a, filter=b,
        // filter=c gives "filter": ["a", "b", "c"].
        for (NameValuePair pair : params) {
            Object value = map.get(pair.getName());
            if(value == null) {
                map.put(pair.getName(), pair.getValue());
            } else if(value instanceof List) {
                ((List) value).add(pair.getValue());
            } else {
                List<String> values = new ArrayList<>();
                values.add(((String) value));
                values.add(pair.getValue());
                map.put(pair.getName(), values);
            }
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setPrettyPrinting().create();
        return gson.toJson(map);
    }

    public RestApiClientReply parseResponse(byte[] bytes) {
        String json = new String(bytes, StandardCharsets.UTF_8);

        if (DUMP_JSON) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Object reply = gson.fromJson(json, Map.class);
            String prettyJson = gson.toJson(reply);

            System.out.println();
            System.out.println("JSON");
            System.out.println(prettyJson);
            System.out.println();
        }

        if (DUMP_JSON_FILE != null) {
            try {
                // PrintWriter creates or truncates the named file, so each parsed reply replaces
                // the previous dump; a failure to open it is rethrown unchecked.
                PrintWriter jsonFile = new PrintWriter(DUMP_JSON_FILE);
                jsonFile.write(json);

                jsonFile.flush();
                jsonFile.close();
            } catch (IOException ex) {
                throw new RuntimeException("Could not write the file [" + DUMP_JSON_FILE + "]", ex);
            }
        }

        Class clazz = getReplyClass();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The deserializer is built with the class returned by getReplyClass, so the payload type
        // follows the subclass.
        Gson gson = gsonBuilder.registerTypeAdapter(RestApiClientReply.class, new RestApiClientReplyDeserializer(clazz)).create();
        @SuppressWarnings("unchecked")
        RestApiClientReply reply = gson.fromJson(json, RestApiClientReply.class);
        return reply;
    }
}
