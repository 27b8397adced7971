package rallemex.iccube.builder.datasource.file;

import rallemex.common.security.CdPassword;

import org.jetbrains.annotations.Nullable;

/**
 * A data source whose URLs are read with a basic authentication and extra headers.
 */
public interface IOlapBuilderHttpAuthentication {

    @Nullable
    String getBasicUser();

    @Nullable
    CdPassword getBasicPassword();

    /**
     * The HTTP headers, "name: value" one per line.
     */
    @Nullable
    String getHeaders();
}
