// Stand-in for the OLAP engine's OlapFunctionRepository: the engine is not part of this build.
package rallemex.iccube.olap.eval.function;

import java.util.Collection;
import java.util.Collections;

/**
 * The MDX functions of the server. The MDX engine, its functions and the plugins adding some are
 * not part of this build: there are none.
 */
public class OlapFunctionRepository {

    public Collection<OlapFunction> getAllFunctions() {
        return Collections.emptyList();
    }
}
