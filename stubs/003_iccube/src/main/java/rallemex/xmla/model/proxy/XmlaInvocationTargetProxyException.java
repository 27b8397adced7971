// Stand-in for the XMLA engine's XmlaInvocationTargetProxyException: the engine is not part of this build.
package rallemex.xmla.model.proxy;

/**
 * Wraps the exception thrown by the target of a proxied XMLA call.
 */
public class XmlaInvocationTargetProxyException extends RuntimeException {

    private final Throwable target;

    public XmlaInvocationTargetProxyException(final Throwable target) {
        super(target.getMessage(), target);
        this.target = target;
    }

    public Throwable getTarget() {
        return target;
    }
}
