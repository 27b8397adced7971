/*
 * Gives masking rule types two shared behaviours on top of IMaskingRuleType. The single-value mask
 * wraps the value and delegates to the subclass's list mask. validateParams checks each parameter
 * the subclass declares in getParamsInfo against the DataType it declares there.
 */
package ru.bravania.damask.damask_sync_api.service.maskingRuleType;

import java.util.Collections;
import java.util.Map;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DamaskParameter;
import ru.bravania.damask.damask_sync_api.model.DataType;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;

public abstract class AbstractMaskingRuleTypeService implements IMaskingRuleType {
    @Override
    public String mask(String value, Map<String, Object> params, String userId, String tokenGroupId, String fieldName) throws DamaskException {
        // A null value returns null at once, so the subclass's list mask is never called with a
        // null from this path.
        if (value == null) {
            return null;
        }
        // Wraps the value in a one-element list and takes element 0 of the result, so the
        // subclass's list mask must return at least one element for one input.
        return mask(Collections.singletonList(value), params, userId,tokenGroupId,fieldName).get(0);
    }

    @Override
    public void validateParams(Map<String, Object> params) throws DamaskException {
        // Only parameters declared by getParamsInfo are checked. Undeclared keys in params pass
        // unchecked, and a declared key that is absent is accepted as optional.
        for (DamaskParameter dp: getParamsInfo()) {
            if (params.containsKey(dp.getId())) {
                Object value = params.get(dp.getId());
                // A declared key that is present with a null value is rejected with DME2114,
                // naming the parameter and this rule type's id.
                if (value == null) {
                    throw new DamaskException(Message.DME2114, Language.en, dp.getId(),getId());
                }
                else if (dp.getDataType() == DataType.BOOLEAN) {
                    if (!(value instanceof Boolean)) {
                        // DME2115 carries the parameter id, rule id, expected class and actual
                        // class. For example, keep_original_length given as the String "true"
                        // fails with expected java.lang.Boolean and actual java.lang.String.
                        throw new DamaskException(Message.DME2115, Language.en, dp.getId(),getId(), Boolean.class.getName(),value.getClass().getName());
                    }
                }
                else if (dp.getDataType() == DataType.STRING) {
                    if (!(value instanceof String)) {
                        throw new DamaskException(Message.DME2115, Language.en, dp.getId(),getId(),String.class.getName(),value.getClass().getName());
                    }
                }
                else if (dp.getDataType() == DataType.INTEGER) {
                    // Only Integer is accepted, so a Long value such as 5L fails even though it
                    // fits in an int.
                    if (!(value instanceof Integer)) {
                        throw new DamaskException(Message.DME2115, Language.en, dp.getId(),getId(),Integer.class.getName(),value.getClass().getName());
                    }
                }
                else if (dp.getDataType() == DataType.FLOAT) {
                    // float values are not type-checked
                }
            }
        }
    }
}
