/*
 * Describes a database schema version as JSON: its version, init script, actual flag and list of
 * migrations. Keys are snake_case and null fields are omitted.
 */
package ru.bravania.damask.damask_sync_api.model.api.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class DbSchemaVersion {
    protected String version;
    protected String initScript;
    protected Boolean actual;
    /**
     * Each element carries its own version_from and migration_script, and a null list is dropped
     * from the output.
     */
    protected List<DbSchemaMigration> migrations;
}
