/*
 * Request body for rewriting several SQL queries at once, held in a string-to-string map, with the
 * same flags and group fields as the single-query request; JSON property names are snake_case.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class RewriteSQLManyRequest {
    protected Map<String, String> queries;
    protected boolean tokenizeMetadata;
    protected boolean tokenizeSchemas;
    protected String group;
    protected String metadataGroup;
    protected String skipTokenizePrefix;
}
