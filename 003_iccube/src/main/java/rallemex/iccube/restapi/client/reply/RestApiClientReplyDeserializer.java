/*
 * Gson deserializer that turns a JSON object with "status" and "payload" members into a
 * RestApiClientReply, choosing the payload type from the status. An OK status decodes the payload
 * as the class given at construction, and any other status decodes it as RestApiClientError, which
 * matches the cast in RestApiClientReply.getAsError.
 */
package rallemex.iccube.restapi.client.reply;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import rallemex.iccube.olap.entity.result.tidy.debug.OlapResMdxTidyMaterializedTable;
import rallemex.iccube.olap.entity.result.tidy.debug.OlapResMdxTidyMaterializedTableDeserializer;

import java.lang.reflect.Type;

//############################################################################
//# ICCUBE - REST API
//############################################################################
public class RestApiClientReplyDeserializer implements JsonDeserializer<RestApiClientReply>
{
	//------------------------------------------------------------------------
	//Members
	//------------------------------------------------------------------------

	private final Class payloadClass;

	//------------------------------------------------------------------------
	//Constructors
	//------------------------------------------------------------------------

	public RestApiClientReplyDeserializer(Class payloadClass)
	{
		this.payloadClass = payloadClass;
	}

	//------------------------------------------------------------------------
	//Json deserialization
	//------------------------------------------------------------------------

	@Override
	public RestApiClientReply deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		JsonObject obj = json.getAsJsonObject();

		// A missing status member makes the later getAsString calls fail.
		JsonPrimitive status = obj.getAsJsonPrimitive("status");

		JsonObject payload = obj.getAsJsonObject("payload");
		// A new Gson is built for each call; its extra adapter routes
		// OlapResMdxTidyMaterializedTable values through their own deserializer.
		Gson gson = new GsonBuilder().registerTypeAdapter(OlapResMdxTidyMaterializedTable.class, new OlapResMdxTidyMaterializedTableDeserializer()).create();

		Class clazz;

		// Same case-insensitive test as RestApiClientReply.isOK, so "ok" selects payloadClass and
		// "ERROR" selects RestApiClientError.
		if (!"OK".equalsIgnoreCase(status.getAsString()))
		{
			clazz = RestApiClientError.class;
		}
		else
		{
			clazz = payloadClass;
		}

		// A missing payload member yields a null payload.
		Object p = gson.fromJson(payload, clazz);

		return new RestApiClientReply(status.getAsString(), p);
	}
}
