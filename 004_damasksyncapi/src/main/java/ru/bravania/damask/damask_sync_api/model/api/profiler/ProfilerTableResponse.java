package ru.bravania.damask.damask_sync_api.model.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Table in an API response; its columns are filled only on request.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfilerTableResponse extends ProfilerTable {

    public ProfilerTableResponse(ProfilerTable original) {
        this.id = original.id;
        this.schemaId = original.schemaId;
        this.name = original.name;
        this.totalRows = original.totalRows;
        this.lastScanned = original.lastScanned;
        this.columns = original.columns;
    }
}
