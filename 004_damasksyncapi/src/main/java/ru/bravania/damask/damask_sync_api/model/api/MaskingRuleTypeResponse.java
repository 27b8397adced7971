package ru.bravania.damask.damask_sync_api.model.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.bravania.damask.damask_sync_api.model.DamaskParameter;
import ru.bravania.damask.damask_sync_api.service.maskingRuleType.IMaskingRuleType;

/**
 * Masking rule type with the description of its parameters
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@NoArgsConstructor
public class MaskingRuleTypeResponse {

    protected String id;

    protected String name;

    protected String description;

    protected List<DamaskParameter> params;

    public MaskingRuleTypeResponse(IMaskingRuleType maskingRuleType) {
        this.id = maskingRuleType.getId();
        this.name = maskingRuleType.getName();
        this.description = maskingRuleType.getDescription();
        this.params = maskingRuleType.getParamsInfo();
    }
}
