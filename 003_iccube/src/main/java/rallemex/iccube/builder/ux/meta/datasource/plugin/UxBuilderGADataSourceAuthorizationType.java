package rallemex.iccube.builder.ux.meta.datasource.plugin;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * How a Google Analytics data source (plugin) is authorized.
 */
public class UxBuilderGADataSourceAuthorizationType {

    public enum AuthorizationType {
        SERVICE_ACCOUNT,
        OAUTH,
    }

    public static final CdProperty AUTHORIZATION_TYPE = new CdReadWriteProperty(UxBuilderGADataSourceAuthorizationType.class, "authorizationType", CdProperty.Access.FIELD);

    private AuthorizationType authorizationType;

    public UxBuilderGADataSourceAuthorizationType() {
    }

    public AuthorizationType getAuthorizationType() {
        return authorizationType;
    }
}
