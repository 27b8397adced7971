/*
 * Registry of masking rule types. Spring injects each IMaskingRuleType bean into a map keyed by
 * bean name, and init swaps those keys for each type's getId(). getById can then resolve the type
 * ids that MaskingRuleService validates.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.service.maskingRuleType.IMaskingRuleType;

@Service
@AllArgsConstructor
@Slf4j
public class MaskingRuleTypeService {

    private final Map<String, IMaskingRuleType> maskingRuleTypes;

    public Optional<IMaskingRuleType> getById(final String id) {
        final IMaskingRuleType imrt = maskingRuleTypes.getOrDefault(id, null);
        return imrt != null ? Optional.of(imrt): Optional.empty();
    }

    public Collection<IMaskingRuleType> getAll(){
        return maskingRuleTypes.values();
    }

    @PostConstruct
    void init(){
        // Re-key the injected beans by their own type ids
        final Map<String, IMaskingRuleType> newMap = new HashMap<>();
        for(final String s : maskingRuleTypes.keySet()){
            newMap.put(maskingRuleTypes.get(s).getId(), maskingRuleTypes.get(s));
        }
        // Clearing before putAll drops the bean-name keys. If two beans report the same id, only
        // one of them survives.
        maskingRuleTypes.clear();
        maskingRuleTypes.putAll(newMap);
    }

}
