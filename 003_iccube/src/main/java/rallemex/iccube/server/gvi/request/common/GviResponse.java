/*
 * Abstract base for a response that subclasses write to the servlet response. It holds optional
 * info, announcement and scope values that callers may attach at any time. The fields are
 * volatile, so a write running on another thread sees the latest attached value.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public abstract class GviResponse {

	@Nullable
	protected volatile GviResponseInfo info;
	@Nullable
	protected volatile String systemAnnouncement;
	@Nullable
	protected volatile String requestScope;

	public boolean isMdxOnError() {
		return false;
	}

	public abstract String getFriendlyType();

	public String getCharsetEncoding() {
		return "UTF-8";
	}

	public void attachInfo(@Nullable GviResponseInfo info) {
		this.info = info;
	}

	public void attachSystemAnnouncement(@Nullable String systemAnnouncement) {
		this.systemAnnouncement = systemAnnouncement;
	}

	public void attachRequestScope(@Nullable String requestScope) {
		this.requestScope = requestScope;
	}

	abstract public void writeResponse(HttpServletRequest httpRequest, HttpServletResponse httpResponse,
	    OlapBabylonService babylonService) throws IOException;

	/**
	 * Subclasses that hold resources can override this hook; the base version does nothing.
	 */
	public void release() {
		// empty implementation
	}

}
