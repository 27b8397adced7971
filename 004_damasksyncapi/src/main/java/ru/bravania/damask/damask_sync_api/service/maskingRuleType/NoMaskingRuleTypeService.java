/*
 * Pass-through masking rule type with id "no_masking". Both mask overloads hand back their input
 * unchanged, it declares no parameters, and it accepts any parameter map.
 */
package ru.bravania.damask.damask_sync_api.service.maskingRuleType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DamaskParameter;

@Service
public class NoMaskingRuleTypeService extends AbstractMaskingRuleTypeService {
    @Override
    public String getId() {
        return "no_masking";
    }

    @Override
    public String getName() {
        return "No masking type";
    }

    @Override
    public String getDescription() {
        return "Show original data without modification";
    }

    /**
     * Overrides the base single-value path, so the value comes back directly without being wrapped
     * in a list.
     */
    @Override
    public String mask(String value, Map<String, Object> params, String userId, String tokenGroupId, String fieldName) throws DamaskException {
        return value;
    }

    @Override
    public List<String> mask(List<String> values, Map<String, Object> params, String userId, String tokenGroupId, String fieldName) throws DamaskException {
        // Returns the very list it was given, so the caller's input and output are the same
        // object.
        return values;
    }

    @Override
    public void validateParams(Map<String, Object> params) throws DamaskException {

    }

    @Override
    public List<DamaskParameter> getParamsInfo() {
        return Collections.emptyList();
    }

}
