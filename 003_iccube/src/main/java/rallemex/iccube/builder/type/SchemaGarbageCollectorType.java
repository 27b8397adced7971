package rallemex.iccube.builder.type;

/**
 * Whether the garbage collector is called after the schema is loaded.
 */
public enum SchemaGarbageCollectorType {
    NO,
    YES,
}
