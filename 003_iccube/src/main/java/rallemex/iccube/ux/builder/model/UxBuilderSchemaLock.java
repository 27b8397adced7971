/*
 * Ties a lock kind to one schema instance and checks, by object identity, that the lock is used
 * with the schema it was taken for. Read access accepts any kind, while write access also needs
 * the WRITE kind. Either check failing throws a RuntimeException naming both schemas with their
 * identity hash codes.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.ux.builder.service.UxBuilderSchemaLockKind;

public class UxBuilderSchemaLock {

    private final UxBuilderSchemaLockKind kind;
    private final UxBuilderSchema schema;

    public UxBuilderSchemaLock(UxBuilderSchemaLockKind kind, UxBuilderSchema schema) {
        this.kind = kind;
        this.schema = schema;
    }

    public void assertForReadAccess(UxBuilderSchema schema) {
        // Uses reference comparison, so a different schema object fails even if it carries the
        // same name.
        if (this.schema != schema) {
            throw new RuntimeException("internal error: unexpected SCHEMA [" + this.schema.getName() + ":"
                    + System.identityHashCode(this.schema) + "] lock [" + schema.getName() + ":"
                    + System.identityHashCode(schema) + "]");
        }
    }

    public void assertForWriteAccess(UxBuilderSchema schema) {
        // The kind is checked first, so a read lock used on the wrong schema reports the kind
        // error.
        if (kind != UxBuilderSchemaLockKind.WRITE) {
            throw new RuntimeException("internal error: unexpected WRITE lock [" + kind + "]");
        }

        if (this.schema != schema) {
            throw new RuntimeException("internal error: unexpected SCHEMA [" + this.schema.getName() + ":"
                    + System.identityHashCode(this.schema) + "] lock [" + schema.getName() + ":"
                    + System.identityHashCode(schema) + "]");
        }
    }
}
