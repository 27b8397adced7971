/*
 * Registry of token templates. Spring injects each ITokenTemplate bean keyed by bean name, and
 * init swaps those keys for each template's getId() so getById resolves template ids. getAll
 * returns the map's values view.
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

import ru.bravania.damask.damask_sync_api.service.tokenTemplate.ITokenTemplate;

@Service
@AllArgsConstructor
@Slf4j
public class TokenTemplateService {

    private final Map<String, ITokenTemplate> tokenTemplates;

    public Optional<ITokenTemplate> getById(final String id) {
        final ITokenTemplate itt = tokenTemplates.getOrDefault(id, null);
        return itt != null ? Optional.of(itt): Optional.empty();
    }

    public Collection<ITokenTemplate> getAll(){
        return tokenTemplates.values();
    }

    @PostConstruct
    void init(){
        // Re-key the injected beans by their own template ids
        final Map<String, ITokenTemplate> newMap = new HashMap<>();
        for(final String s : tokenTemplates.keySet()){
            newMap.put(tokenTemplates.get(s).getId(), tokenTemplates.get(s));
        }
        // Clearing first removes the bean-name keys. Templates that share an id collapse to a
        // single entry.
        tokenTemplates.clear();
        tokenTemplates.putAll(newMap);
    }

}
