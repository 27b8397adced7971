/*
 * Lists the configuration categories a server-configuration URL can name; each constant's name()
 * becomes the "name" parameter.
 */
package rallemex.iccube.ux.admin.queries.configuration.properties;

import rallemex.iccube.ux.UxSerializable;

public enum UxServerConfType implements UxSerializable {
    Cluster,
    Directories,
    JavaProperties,
    License,
    NetworkInterfaces,
    OlapProperties,
    ServerProperties,
    UserDefinedProperties,
    Version,
    Unknown;
}
