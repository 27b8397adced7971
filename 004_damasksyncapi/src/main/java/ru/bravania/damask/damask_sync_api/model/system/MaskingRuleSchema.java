package ru.bravania.damask.damask_sync_api.model.system;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Правило маскирования
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MaskingRuleSchema {

    /**
     * id
     */
    protected String id;

    /**
     * Имя/id сущности
     */
    protected String entityName;

    /**
     * id типа правила
     */
    protected String maskingRuleTypeId;

    /**
     * Параметры
     */
    protected Map<String, Object> maskingRuleParams;

}
