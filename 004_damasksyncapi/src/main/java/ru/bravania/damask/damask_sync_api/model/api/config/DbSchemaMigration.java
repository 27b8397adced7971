/*
 * Describes one schema migration step as a JSON bean holding the starting version and its script.
 * The fields are written as version_from and migration_script, and null fields are left out.
 */
package ru.bravania.damask.damask_sync_api.model.api.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class DbSchemaMigration {
    protected String versionFrom;
    protected String migrationScript;
}
