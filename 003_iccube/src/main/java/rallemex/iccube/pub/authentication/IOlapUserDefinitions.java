package rallemex.iccube.pub.authentication;

import java.util.List;

/**
 * The user definitions as handed to an authentication service.
 */
public interface IOlapUserDefinitions {

    List<? extends IOlapUserDefinition> getDefinitions();
}
