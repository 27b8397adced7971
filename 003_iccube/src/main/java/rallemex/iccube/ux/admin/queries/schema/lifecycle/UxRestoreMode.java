/*
 * Lists the restore modes offered in the console and maps each one to the cluster S_RestoreMode
 * that the restore parameters expect.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.cluster.shared.backup.S_RestoreMode;
import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public enum UxRestoreMode implements UxSerializable {
    INITIAL_LOAD,

    FULL;

    public static S_RestoreMode asBackupMode(@Nullable UxRestoreMode mode) {
        // A null mode falls back to S_RestoreMode.defaultMode().
        if(mode == null) {
            return S_RestoreMode.defaultMode();
        }
        switch(mode) {
            case INITIAL_LOAD:
                return S_RestoreMode.INITIAL_LOAD;
            case FULL:
                return S_RestoreMode.FULL;
            // Reached only if a constant is added to this enum without a matching case above.
            default:
                throw new RuntimeException("internal error: unexpected backup mode [" + mode + "]");
        }
    }
}
