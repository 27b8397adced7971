/*
 * Checked exception that carries the error decoded from a non-OK REST reply, so callers can
 * inspect it through getError as well as read it as the exception message.
 */
package rallemex.iccube.restapi.client;

import rallemex.iccube.restapi.client.reply.RestApiClientError;

//############################################################################
//# ICCUBE - REST API
//############################################################################
public class RestApiClientException extends Exception
{
	private static final long serialVersionUID = -2006058562628529721L;

	//------------------------------------------------------------------------
	//Members
	//------------------------------------------------------------------------

	private final RestApiClientError error;

	//------------------------------------------------------------------------
	//Constructors
	//------------------------------------------------------------------------

	public RestApiClientException(RestApiClientError error)
	{
		// The message is the error's toString, so the error must be non-null.
		super(error.toString());
		this.error = error;
	}

	//------------------------------------------------------------------------
	//Getters
	//------------------------------------------------------------------------

	public RestApiClientError getError()
	{
		return error;
	}
}
