package com.fenvenex.server.endpoints;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.services.NonceHandler;
import com.fenvenex.server.services.absRestEndpoint;
import com.fenvenex.utilities.remote.RunTracker;

/**
 * Recent run feed.
 *
 * GET /runs              - run records changed after {@code after}
 * GET /runs?requestid=X  - the step records kept for one run
 */
public class Runs extends absRestEndpoint {

	/**
	 * Upper bound on how many run records one listing returns.
	 */
	private static final int LIST_LIMIT = 50;

	/**
	 * Only records changed after this value are listed; a missing or non-numeric value becomes 0,
	 * meaning from the start.
	 */
	private long after = 0L;
	private String requestId = null;

	public Runs(NonceHandler n) {
		super(n);
		setEndpointDescription("Request runs");
	}

	protected void resolveRequest() {
		if (getUri().getPostContent() != null) {
			for (String _key : getUri().getPostContent().keySet()) {
				String val = getUri().getPostContent().get(_key);
				if (_key.equalsIgnoreCase("after")) {
					try {
						this.after = Long.parseLong(val);
					} catch (NumberFormatException nfe) {
						this.after = 0;
					}
				} else if (_key.equalsIgnoreCase("requestid")) {
					this.requestId = val;
				}
			}
		}
	}

	@Override
	public int processGet() throws RestServiceException {

		resolveRequest();

		// A requestid takes precedence over after, returning that run's stored step record.
		if (requestId != null) {
			String steps = RunTracker.get(requestId);
			if (steps == null) {
				// An unknown request id still answers 200, with a NOTFOUND status in the body.
				responsePayload = "{\"status\":\"NOTFOUND\",\"message\":\"No step record is kept for this request\"}";
				message = "Not found";
				return HTTP_200_OK;
			}
			responsePayload = steps;
			message = "OK";
			return HTTP_200_OK;
		}

		responsePayload = RunTracker.changesSince(after, LIST_LIMIT);
		message = "OK";
		return HTTP_200_OK;
	}

	@Override
	public int processPost() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processPut() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processDelete() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processOptions() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}

	@Override
	public int processPatch() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}
}
