// Stand-in for the OLAP engine's OlapJavaFunction: the engine is not part of this build.
package rallemex.iccube.olap.eval.function.mdx.numeric;

import rallemex.iccube.olap.eval.function.OlapFunction;
import rallemex.iccube.plugin.function.OlapPluginUserJavaFunction;

/**
 * An MDX function implemented in Java (by a plugin).
 */
public class OlapJavaFunction implements OlapFunction {

    private final String name;
    private final OlapPluginUserJavaFunction function;

    public OlapJavaFunction(final String name, final OlapPluginUserJavaFunction function) {
        this.name = name;
        this.function = function;
    }

    @Override
    public String getName() {
        return name;
    }

    public OlapPluginUserJavaFunction getFunction() {
        return function;
    }
}
