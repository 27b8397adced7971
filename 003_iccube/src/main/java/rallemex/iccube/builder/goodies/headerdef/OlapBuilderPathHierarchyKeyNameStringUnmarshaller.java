package rallemex.iccube.builder.goodies.headerdef;

/**
 * How the key and the name of the members of a path hierarchy are read from a path element.
 */
public enum OlapBuilderPathHierarchyKeyNameStringUnmarshaller {
    NAME,
    KEY_NAME,
}
