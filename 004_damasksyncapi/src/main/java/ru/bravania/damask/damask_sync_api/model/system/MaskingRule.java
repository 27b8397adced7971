package ru.bravania.damask.damask_sync_api.model.system;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Правило маскирования: тип по умолчанию с параметрами и схемы для отдельных сущностей
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MaskingRule {

    protected String id;

    protected String name;

    protected String description;

    protected String defaultMaskingRuleTypeId;

    protected Map<String, Object> defaultMaskingRuleParams;

    protected List<MaskingRuleSchema> maskingSchemas;
}
