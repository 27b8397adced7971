/*
 * Pairs a user id with a masking rule id and serves as an entry of UpdatableTokenGroup's
 * detokenize list. The JSON keys are user_id and masking_rule_id, and null values are omitted.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserWithMaskingRule {

    protected String userId;
    protected String maskingRuleId;
}
