/*
 * Unchecked exception for failures while setting up or running an MDX result cache rebuild
 * request.
 */
package rallemex.iccube.server.request.processor.cache;

public class IcCubeMdxResultCacheException extends RuntimeException {
	public IcCubeMdxResultCacheException(String message) {
		super(message);
	}

	public IcCubeMdxResultCacheException(String message, Exception cause) {
		super(message, cause);
	}
}
