/*
 * Request body for rewriting one SQL query, with tokenizing flags, group names and a skip prefix;
 * snake_case naming maps metadataGroup to metadata_group in JSON.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class RewriteSQLRequest {
    protected String query;
    protected boolean tokenizeMetadata;
    protected boolean tokenizeSchemas;
    protected String group;
    protected String metadataGroup;
    protected String skipTokenizePrefix;
}
