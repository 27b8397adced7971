/*
 * Holds a reply's status text and its decoded payload; the status alone decides success, and on
 * failure the payload is expected to be a RestApiClientError.
 */
package rallemex.iccube.restapi.client.reply;

//############################################################################
//# ICCUBE - REST API
//############################################################################
public class RestApiClientReply<P>
{
	//------------------------------------------------------------------------
	//Members
	//------------------------------------------------------------------------

	private final String status;
	private final P      payload;

	//------------------------------------------------------------------------
	//Constructors
	//------------------------------------------------------------------------

	public RestApiClientReply(String status, P payload)
	{
		this.status = status;
		this.payload = payload;
	}

	//------------------------------------------------------------------------
	//Getters
	//------------------------------------------------------------------------

	public boolean isOK()
	{
		// Comparison ignores case, so "ok" counts as success; null or any other text counts as an
		// error.
		return ("OK".equalsIgnoreCase(status));
	}

	public boolean isError()
	{
		return (!isOK());
	}

	public RestApiClientError getAsError()
	{
		// Unchecked cast that throws ClassCastException unless the payload is a
		// RestApiClientError, which is what the deserializer produces for non-OK statuses.
		return (RestApiClientError)payload;
	}

	public P getPayload()
	{
		return payload;
	}
}
