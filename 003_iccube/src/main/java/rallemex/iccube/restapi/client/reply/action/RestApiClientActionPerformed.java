/*
 * Result of an action call: a flag telling whether it was done and an optional message, both
 * exposed as public final fields.
 */
package rallemex.iccube.restapi.client.reply.action;

import org.jetbrains.annotations.Nullable;

//############################################################################
//# ICCUBE - REST API
//############################################################################
public class RestApiClientActionPerformed
{
	//------------------------------------------------------------------------
	//Members
	//------------------------------------------------------------------------

	public final boolean   done;
	/**
	 * May be null, so readers must check it before use.
	 */
	public final @Nullable String message;

	//------------------------------------------------------------------------
	//Constructors
	//------------------------------------------------------------------------

	public RestApiClientActionPerformed(boolean done, @Nullable String message)
	{
		this.done = done;
		this.message = message;
	}
}
