/*
 * Immutable result of a schema lifecycle action: the schema name, load status and optional
 * incremental-load status. It also holds an info text, an error list and validation messages. The
 * shorter constructors chain to the full one and fill every omitted field with null. asOlapStatus
 * converts back to the engine's status type and keeps only name and load status.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaIncrLoadStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLoadStatus;
import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.validation.UxValidationMessage;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaLifeCycleStatus extends UxActionResult {
    /**
     * For create-offline this holds the schema name taken from the engine's load status.
     */
    private final String schemaName;
    private final OlapSchemaLoadStatus status;
    private final @Nullable OlapSchemaIncrLoadStatus incrLoadStatus;
    private final @Nullable String info;
    private final @Nullable List<String> errors;
    private final @Nullable String vMessage;
    private final @Nullable List<UxValidationMessage> vMessages;

    /**
     * For example, ("sales", UNLOADED) chains down with incrLoadStatus, info, errors, vMessage and
     * vMessages all null.
     */
    public UxSchemaLifeCycleStatus(final String schemaName, final OlapSchemaLoadStatus status) {
        this(schemaName, status, null, null);
    }

    public UxSchemaLifeCycleStatus(final String schemaName, final OlapSchemaLoadStatus status,
                                   final @Nullable String info,
                                   final @Nullable List<String> errors) {
        this(schemaName, status, info, errors, null, null);
    }

    /**
     * Chains with a null incrLoadStatus; used by the create-offline query, which has no
     * incremental status.
     */
    public UxSchemaLifeCycleStatus(final String schemaName, final OlapSchemaLoadStatus status,
                                   final @Nullable String info,
                                   final @Nullable List<String> errors,
                                   final @Nullable String vMessage,
                                   final @Nullable List<UxValidationMessage> vMessages) {
        this(schemaName, status, null, info, errors, vMessage, vMessages);
    }

    /**
     * Every other constructor ends here; no argument is checked or copied, so lists are stored as
     * given.
     */
    public UxSchemaLifeCycleStatus(final String schemaName, final OlapSchemaLoadStatus status,
                                   final @Nullable OlapSchemaIncrLoadStatus incrLoadStatus,
                                   final @Nullable String info,
                                   final @Nullable List<String> errors,
                                   final @Nullable String vMessage,
                                   final @Nullable List<UxValidationMessage> vMessages) {
        this.schemaName = schemaName;
        this.status = status;
        this.incrLoadStatus = incrLoadStatus;
        this.info = info;
        this.errors = errors;
        this.vMessage = vMessage;
        this.vMessages = vMessages;
    }

    /**
     * Drops incremental status, info, errors and validation messages; only schemaName and status
     * reach the engine-side object.
     */
    public OlapSchemaLifeCycleStatus asOlapStatus() {
        return new OlapSchemaLifeCycleStatus(schemaName, status);
    }
}
