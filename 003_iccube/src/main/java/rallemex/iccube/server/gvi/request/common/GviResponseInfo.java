/*
 * Collects response metadata under a fixed set of enum keys and writes it out as a UTF-8 JSON
 * object. Keys are stored by their enum name in a concurrent map.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GviResponseInfo {

	public enum KEYS {
		debuggerTreeUID,
		executedFromCache,
		executedMS
	}

	private final Map<String, Object> properties = new ConcurrentHashMap<>();

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	/**
	 * Setting a key again replaces its value. A null value throws NullPointerException because the
	 * backing map is a ConcurrentHashMap.
	 */
	public void setProperty(KEYS key, Object value) {
		properties.put(key.name(), value);
	}

	public void serializeAsJson(OutputStream out) throws IOException {
		// An empty map is written directly as "{}" without building a Gson instance.
		if (properties.isEmpty()) {
			out.write("{}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		GsonBuilder gsonB = new GsonBuilder();
		Gson gson = gsonB.create();
		
		String json = gson.toJson(properties);
		out.write(json.getBytes(StandardCharsets.UTF_8));
	}

}
