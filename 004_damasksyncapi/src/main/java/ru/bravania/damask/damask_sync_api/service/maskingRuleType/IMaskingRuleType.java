/*
 * Contract for a masking rule type: an id, name and description, and masking of one value or a
 * list of values. Masking takes the rule's parameters plus user, token group and field context.
 * validateParams checks a parameter map against the descriptions that getParamsInfo returns.
 */
package ru.bravania.damask.damask_sync_api.service.maskingRuleType;

import java.util.List;
import java.util.Map;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DamaskParameter;

public interface IMaskingRuleType {
    String getId();
    String getName();
    String getDescription();
    String mask(String value, Map<String, Object> params, String userId, String tokenGroupId, String fieldName) throws DamaskException;
    List<String> mask(List<String> values, Map<String, Object> params, String userId, String tokenGroupId, String fieldName) throws DamaskException;
    void validateParams(Map<String, Object> params) throws DamaskException;
    List<DamaskParameter> getParamsInfo();
}
