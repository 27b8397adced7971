package rallemex.iccube.pub.authentication;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A user definition as handed to an authentication service.
 */
public interface IOlapUserDefinition {

    @Nullable
    String getUUID();

    @Nullable
    String getName();

    boolean hasPassword();

    @Nullable
    List<String> getRoles();
}
