/*
 * Dictionary masking rule type: replaces values with entries from a stored dictionary named by the
 * dictionary_id parameter, and leaves every dictionary access to DictionaryService. With
 * keep_mapping true, the whole list goes to DictionaryService.getTokenGroupMappings together with
 * the token group and field name. Otherwise, it draws one batch of random dictionary values per
 * call and assigns them by position. validateParams adds a check, on top of the base type checks,
 * that the referenced dictionary exists.
 */
package ru.bravania.damask.damask_sync_api.service.maskingRuleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DamaskParameter;
import ru.bravania.damask.damask_sync_api.model.DataType;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.service.DictionaryService;

@Service
public class DictionaryMaskingRuleTypeService extends AbstractMaskingRuleTypeService {
    private static final Logger log = LoggerFactory.getLogger(DictionaryMaskingRuleTypeService.class);
    private final String PARAM_DICTIONARY_ID = "dictionary_id";
    private final String PARAM_KEEP_MAPPING = "keep_mapping";
    /**
     * Injected through the constructor; it serves dictionary lookups, random draws and stored
     * token-group mappings.
     */
    private final DictionaryService dictionaryService;

    @Override
    public String getId() {
        return "dictionary";
    }

    @Override
    public String getName() {
        return "Dictionary masking";
    }

    @Override
    public String getDescription() {
        return "Mask original data with random values from dictionary, keep mappings of user-token-value for futher masking if required";
    }

    @Override
    public List<String> mask(List<String> values, Map<String, Object> params, String userId, String tokenGroupId, String fieldName) throws DamaskException {
        // Both parameters are read straight from params, so this method needs a non-null map. The
        // casts rely on validateParams having enforced Boolean and String.
        Boolean keepMapping = (Boolean) params.getOrDefault(PARAM_KEEP_MAPPING,null);
        String dictionaryId = (String) params.getOrDefault(PARAM_DICTIONARY_ID,null);

        // The base validation accepts a missing dictionary_id, but masking cannot proceed without
        // one, so its absence raises DME1404 here.
        if (dictionaryId == null) {
            throw new DamaskException(Message.DME1404,Language.en);
        }

        // Boolean.TRUE.equals treats an absent or null keep_mapping as false, so random masking is
        // the default.
        if (Boolean.TRUE.equals(keepMapping)) {
            // if mapping exists - return it else generate new
            return dictionaryService.getTokenGroupMappings(values,tokenGroupId,dictionaryId,fieldName);
        } else {
            // generate random values always; a dictionary smaller than the values has its values reused in turn, and an
            // unknown token (null) stays null
            List<String> masks = dictionaryService.getRandomValues(dictionaryId,values.size());
            // For example, values [a, null, c] with a two-entry dictionary returning masks [x, y]
            // give [x, null, x]. Index 2 takes masks.get(2 % 2).
            return IntStream.range(0, values.size()).mapToObj(i -> values.get(i) == null ? null : masks.get(i % masks.size())).collect(Collectors.toList());
        }
    }

    @Override
    public void validateParams(Map<String, Object> params) throws DamaskException {
        // The base checks run first, so the dictionary_id value reaching the lookup below is
        // already known to be a non-null String.
        super.validateParams(params);

        // we need to make sure that dictionary exists if exposed in params
        if (params.containsKey(PARAM_DICTIONARY_ID)) {
            Object value = params.get(PARAM_DICTIONARY_ID);
            // An id that DictionaryService cannot find fails with DME1402, which carries that id.
            if (dictionaryService.findById((String) value).isEmpty()) {
                throw new DamaskException(Message.DME1402, Language.en, (String) value);
            }
        }
    }

    @Override
    public List<DamaskParameter> getParamsInfo() {
        // Declares dictionary_id as STRING and keep_mapping as BOOLEAN; these types drive the base
        // validateParams checks.
        List<DamaskParameter> res = new ArrayList<>();
        res.add(
                DamaskParameter.builder()
                        .id(PARAM_DICTIONARY_ID)
                        .description("ID of dictionary in Damask")
                        .dataType(DataType.STRING)
                        .build()
        );
        res.add(
                DamaskParameter.builder()
                        .id(PARAM_KEEP_MAPPING)
                        .description("Keep user-token-value mappings")
                        .dataType(DataType.BOOLEAN)
                        .build()
        );
        return res;
    }

    public DictionaryMaskingRuleTypeService(final DictionaryService dictionaryService) {
        this.dictionaryService = dictionaryService;
    }
}
