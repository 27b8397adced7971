/*
 * Names the two schema lock kinds: read and write.
 */
package rallemex.iccube.ux.builder.service;

public enum UxBuilderSchemaLockKind
{
    READ,
    WRITE
}
