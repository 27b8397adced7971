package ru.bravania.damask.damask_sync_api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Data class of a column (name, phone, inn...), read from config/data_classes.json; the action
 * type tells how the profiler's workers treat columns of this class.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DataClass {

    protected String code;

    protected String name;

    protected DataClassActionType actionType;
}
