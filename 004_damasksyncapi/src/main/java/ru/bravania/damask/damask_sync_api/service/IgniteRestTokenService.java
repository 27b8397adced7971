/*
 * Replaces values with tokens kept in Ignite caches reached over REST. Each value is hashed with
 * xxHash, and existing tokens are fetched from the group's _hashes cache. Missing tokens are
 * generated by the named token template and written to the _hashes and _tokens caches. init must
 * run first, because it creates and authenticates the REST client that tokenize uses.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import net.openhft.hashing.LongHashFunction;

import org.apache.ignite.client.ClientCache;

import ru.bravania.damask.damask_sync_api.client.IgniteRestClient;
import ru.bravania.damask.damask_sync_api.config.ApplicationConfig;
import ru.bravania.damask.damask_sync_api.model.Token;
import ru.bravania.damask.damask_sync_api.service.tokenTemplate.ITokenTemplate;

@RequiredArgsConstructor
@Slf4j
public class IgniteRestTokenService {

    private final ApplicationConfig applicationConfig;

    private IgniteRestClient restClient;

    private final Map<String, ITokenTemplate> tokenTemplates;

    Map<String, CachePair> tokenGroups;
    /**
     * Shared empty parameter map passed to every template call.
     */
    Map<String, Object> emptyParameters = new HashMap<>();


    public List<String> tokenize(List<String> values, String tokenGroup, String tokenTemplate) throws IOException, InterruptedException {
        Map<Long, String> hashes = new LinkedHashMap<>();
        List<String> res = new LinkedList<>();

        Map<String, String> newTokens = new HashMap<>();
        Map<Long, String> newHashes = new HashMap<>();

        // Keyed by hash and insertion-ordered, so duplicate values collapse into one lookup and
        // one new token.
        values.stream().forEach(x -> hashes.put(LongHashFunction.xx().hashChars(x), x));

        var startTime = System.nanoTime();
        // One batched fetch for all distinct hashes; the result maps each found hash to its
        // existing token.
        var foundHashes = restClient.getAll(tokenGroup + "_hashes", hashes.keySet().stream().collect(Collectors.toList()), Long.class, String.class);
        var endTime = System.nanoTime();
        var duration = (endTime - startTime);
        log.info("get all duration: " + duration);

        // create tokens for values not yet stored
        for (Long hash : hashes.keySet()) {
            if (!foundHashes.containsKey(hash)) {
                ITokenTemplate tt = tokenTemplates.get(tokenTemplate);
                // Each value without a stored token gets a fresh token from the template named by
                // tokenTemplate.
                Token token = tt.newToken(null, emptyParameters, new HashMap<>());

                newTokens.put(token.getValue(), hashes.get(hash));
                // Rehashing the value gives the same key as in hashes, so the result loop below
                // finds the new token.
                newHashes.put(LongHashFunction.xx().hashChars(hashes.get(hash)), token.getValue());
            }
        }


        // Both caches are written only when something new was created: hash to token, and token to
        // original value.
        if (!newTokens.isEmpty()) {
            restClient.putAll(tokenGroup + "_hashes", newHashes, Long.class, String.class);
            restClient.putAll(tokenGroup + "_tokens", newTokens, String.class, String.class);
        }


        // The output follows input order with one token per input, duplicates included; for
        // example [a, b, a] with only b stored gives [newA, storedB, newA].
        for (String value : values) {
            Long hash = LongHashFunction.xx().hashChars(value);
            if (foundHashes.containsKey(hash)) {
                res.add(foundHashes.get(hash));
                continue;
            }
            res.add(newHashes.get(hash));
        }


        return res;

    }

    @PostConstruct
    @SneakyThrows
    void init() {
        // URL and credentials come from ApplicationConfig; auth is called once here, before any
        // tokenize call.
        restClient = new IgniteRestClient(applicationConfig.getIgniteRestUrl(), applicationConfig.getIgniteRestUser(), applicationConfig.getIgniteRestPassword());
        restClient.auth();
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    private class CachePair {
        protected ClientCache<String, String> tokens;
        protected ClientCache<Long, String> hashes;
    }
}
