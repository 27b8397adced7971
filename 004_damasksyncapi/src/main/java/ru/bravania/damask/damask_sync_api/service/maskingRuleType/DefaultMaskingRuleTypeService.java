/*
 * Asterisk masking rule type with id "default". Each non-null value becomes six asterisks, or one
 * asterisk per character when the boolean keep_original_length parameter is true. Null entries
 * stay null, and the output list keeps the input order and size.
 */
package ru.bravania.damask.damask_sync_api.service.maskingRuleType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DamaskParameter;
import ru.bravania.damask.damask_sync_api.model.DataType;

@Service
public class DefaultMaskingRuleTypeService extends AbstractMaskingRuleTypeService {
    private final String PARAM_KEEP_ORIGINAL_LENGTH = "keep_original_length";

    @Override
    public String getId() {
        return "default";
    }

    @Override
    public String getName() {
        return "Default asterisk masking";
    }

    @Override
    public String getDescription() {
        return "Mask original data with astrisks";
    }

    @Override
    public List<String> mask(List<String> values, Map<String, Object> params, String userId, String tokenGroupId, String fieldName) throws DamaskException {
        // A null map or an absent key yields false. The cast relies on the base validateParams
        // having required a Boolean for this key.
        boolean keepOriginalLength = (params != null) ? (Boolean) params.getOrDefault(PARAM_KEEP_ORIGINAL_LENGTH,false) : false;
        return values.stream()
                .map(x -> {
                    if (x != null) {
                        // For example, "Ivanov" gives "******" either way, while "Li" gives "**"
                        // only with keep_original_length true and "******" otherwise.
                        return keepOriginalLength ? "*".repeat(x.length()) : "******";
                    }
                    return x;
                }).collect(Collectors.toList());
    }

    @Override
    public List<DamaskParameter> getParamsInfo() {
        // Declares the single BOOLEAN parameter that the base validateParams type-checks.
        return Collections.singletonList(
                DamaskParameter.builder()
                        .id(PARAM_KEEP_ORIGINAL_LENGTH)
                        .description("Keep original string length (true/false)")
                        .dataType(DataType.BOOLEAN)
                        .build()
        );
    }
}
