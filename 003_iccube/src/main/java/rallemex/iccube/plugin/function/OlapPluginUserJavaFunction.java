package rallemex.iccube.plugin.function;

/**
 * Implemented by the MDX functions written in Java that plugins register.
 */
public interface OlapPluginUserJavaFunction {
}
