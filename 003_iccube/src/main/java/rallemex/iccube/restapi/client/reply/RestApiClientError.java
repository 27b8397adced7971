package rallemex.iccube.restapi.client.reply;

import org.jetbrains.annotations.Nullable;

//############################################################################
//# ICCUBE - REST API
//############################################################################
public class RestApiClientError
{
	//------------------------------------------------------------------------
	//Members
	//------------------------------------------------------------------------

	/**
	 * Payload of a reply whose status is not OK, as written by the server's error payload.
	 */
	public final String code;
	public final String message;
	public final @Nullable String detailedMessage;

	//------------------------------------------------------------------------
	//Constructors
	//------------------------------------------------------------------------

	public RestApiClientError(String code, String message, @Nullable String detailedMessage)
	{
		this.code = code;
		this.message = message;
		this.detailedMessage = detailedMessage;
	}

	@Override
	public String toString()
	{
		return "[" + code + "] " + message + (detailedMessage != null ? " (" + detailedMessage + ")" : "");
	}
}
