/*
 * Issues and reverses tokens for plain string values, keeping each token group in its own pair of
 * replicated Ignite caches: one maps a token to its value, the other maps a value's xxHash to its
 * token. Tokenizing hashes each value, reads known tokens from the hashes cache, creates the
 * missing ones through the group's token template, and writes the stored ones to both caches.
 * Detokenizing and search read only the token cache. Both sides reach the caches through getCache,
 * which builds each pair on first use and keeps it in a map that init creates.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.cache.Cache;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.openhft.hashing.LongHashFunction;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.CacheWriteSynchronizationMode;
import org.apache.ignite.cache.query.QueryCursor;
import org.apache.ignite.cache.query.ScanQuery;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.lang.IgniteBiPredicate;
import org.apache.ignite.lang.IgniteClosure;
import org.apache.ignite.spi.encryption.noop.NoopEncryptionSpi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.Token;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;
import ru.bravania.damask.damask_sync_api.service.tokenTemplate.ITokenTemplate;

@Service
@RequiredArgsConstructor
public class IgniteTokenService {

    private final static Logger log = LoggerFactory.getLogger(IgniteTokenService.class);

    /**
     * Looks up token templates by id; a template produces each new token.
     */
    private final TokenTemplateService tokenTemplateService;

    /**
     * Resolves a group name to its TokenGroup for the name-based tokenize overload.
     */
    private final TokenGroupService tokenGroupService;

    /**
     * The Ignite node; getCache creates caches on it and reads its encryption SPI.
     */
    @Autowired
    Ignite ignite;

    /**
     * Group name to cache pair; stays null until init runs after injection, so every cache access
     * depends on that order.
     */
    Map<String, CachePair> tokenGroups;
    /**
     * One shared empty map, passed as the default template parameters whenever the request names
     * its own template.
     */
    Map<String, Object> emptyParameters = new HashMap<>();

    /**
     * A "%" at either end of a search query matches any sequence.
     */
    private String searchAnySequenceMatch = "%";
    private String searchAnySymbolMatch = "_";

    /**
     * Optional.get throws NoSuchElementException for an unknown group name; request template
     * parameters default to an empty map.
     */
    public List<String> tokenize(List<String> values, String tokenGroupName, String requestTokenTemplate){
        TokenGroup tokenGroup = tokenGroupService.findTokenGroupByName(tokenGroupName).get();
        return tokenize(values, tokenGroup, requestTokenTemplate, new HashMap<>());
    }
    /**
     * Same mapping as tokenize, but it reads and writes the hashes cache one entry at a time, and
     * every value must be non-null because it is hashed directly.
     */
    public List<String> tokenize2(List<String> values, TokenGroup tokenGroup, String requestTokenTemplate, Map<String, String> requestTemplateParams){
        CachePair cp = getCache(tokenGroup.getName());

        // Keyed by hash, so repeated values collapse: ["a","b","a"] gives two entries and at most
        // two new tokens.
        Map<Long, String> hashes = new LinkedHashMap<>();
        List<String> res = new LinkedList<>();
        Map<String, String> newTokens = new HashMap<>();

        values.stream().forEach(x -> {
            hashes.put(LongHashFunction.xx().hashChars(x), x);
        });

        String tokenTemplate = requestTokenTemplate != null ? requestTokenTemplate : tokenGroup.getDefaultTemplateId();
        // The group's default parameters go only with the group's default template; a request
        // template gets the empty map.
        Map<String,Object> defaultTemplateParams = (requestTokenTemplate != null) ?  emptyParameters  :  tokenGroup.getDefaultTemplateParams();
        Optional<ITokenTemplate> tt = tokenTemplateService.getById(tokenTemplate);
        Map<Long, String> foundHashes = new HashMap<>();

        for (Long hash : hashes.keySet()) {
            String currentToken = cp.getHashes().get(hash);
            if (currentToken == null) {
                Token token = tt.get().newToken(tokenGroup, defaultTemplateParams, requestTemplateParams);
                // Each new hash entry is written at once, while the token-to-value entries are
                // written together after the loop.
                cp.getHashes().put(hash, token.getValue());
                newTokens.put(token.getValue(), hashes.get(hash));
            }
            foundHashes.put(hash, cp.getHashes().get(hash));
        }


        if (!newTokens.isEmpty()) {
            cp.getTokens().putAll(newTokens);
        }

        // Output follows input order; each value is re-hashed, so duplicates receive the same
        // token.
        for (String value : values) {
            Long hash = LongHashFunction.xx().hashChars(value);
            res.add(foundHashes.get(hash));
        }
        return res;
    }

    public List<String> tokenize(List<String> values, TokenGroup tokenGroup, String requestTokenTemplate, Map<String, String> requestTemplateParams) {
        CachePair cp = getCache(tokenGroup.getName());

        Map<Long, String> hashes = new LinkedHashMap<>();
        List<String> res = new LinkedList<>();
        Map<String, String> newTokens = new HashMap<>();
        Map<Long, String> newHashes = new HashMap<>();

        // Null and empty values are neither hashed nor tokenized; the output loop fills their
        // slots directly.
        values.stream().forEach(x -> {
            if (x == null || x.isEmpty())
                return;
            hashes.put(LongHashFunction.xx().hashChars(x), x);
        });

        String tokenTemplate = requestTokenTemplate != null ? requestTokenTemplate : tokenGroup.getDefaultTemplateId();
        Map<String,Object> defaultTemplateParams = (requestTokenTemplate != null) ?  emptyParameters  :  tokenGroup.getDefaultTemplateParams();


        // A single bulk read; the returned map holds only the hashes already in the cache.
        Map<Long, String> foundHashes = cp.getHashes().getAll(hashes.keySet());

        for (Long hash : hashes.keySet()) {
            if (!foundHashes.containsKey(hash)) {
                // The template is fetched for each missing hash; get() throws if the id is
                // unknown.
                Optional<ITokenTemplate> tt = tokenTemplateService.getById(tokenTemplate);
                Token token = tt.get().newToken(tokenGroup, defaultTemplateParams, requestTemplateParams);
                // Stored tokens go to both caches; a token without the store flag is only returned
                // in this call, so the same value later gets a fresh token.
                if(token.isStore()) {
                    newTokens.put(token.getValue(), hashes.get(hash));
                    // This key equals the loop's hash, since it hashes the same value.
                    newHashes.put(LongHashFunction.xx().hashChars(hashes.get(hash)), token.getValue());
                }else{
                    foundHashes.put(hash, token.getValue());
                }
            }
        }

        if (!newTokens.isEmpty()) {
            // Hashes are written before tokens, and the results are then re-read so the returned
            // tokens are those the hashes cache now holds.
            cp.getHashes().putAll(newHashes);
            cp.getTokens().putAll(newTokens);
            foundHashes = cp.getHashes().getAll(hashes.keySet());
        }

        // Example: ["a", null, "", "a"] yields [tA, null, "", tA].
        for (String value : values) {
            if(value == null){
                res.add(null);
            }else if(value.isEmpty()){
                res.add("");
            }else {
                Long hash = LongHashFunction.xx().hashChars(value);
                res.add(foundHashes.get(hash));
            }
        }
        return res;
    }



    /**
     * Copies the whole token cache, token to value, into a local map by iterating it.
     */
    public Map<String, String> getData(String tokenGroup) {
        Map<String, String> res = new HashMap<>();
        CachePair cp = getCache(tokenGroup);
        Iterator<Cache.Entry<String, String>> iter = cp.getTokens().iterator();
        while (iter.hasNext()) {
            Cache.Entry<String, String> entry = iter.next();
            res.put(entry.getKey(), entry.getValue());
        }
        return res;
    }

    /**
     * Scans the token cache, tests each value against the pattern, and returns the matching
     * tokens; a type of exactly "NOT LIKE" inverts the test, and any other type matches normally.
     */
    public List<String> search(String query, String type, String tokenGroup, Integer limit) throws DamaskException {
        CachePair cp = getCache(tokenGroup);

        boolean notLike = type.equals("NOT LIKE");

        List<String> keys = new ArrayList<>();

        // The intersection casts make the predicate and transformer Serializable so Ignite can
        // send them to cache nodes.
        QueryCursor<String> cursor = cp.getTokens().query(new ScanQuery<String, String>((IgniteBiPredicate<String, String> & Serializable) ( k, v) -> {
                    // Every "%" is stripped before comparing: "%ab%" means contains "ab", "%ab"
                    // ends with it, "ab%" starts with it, and a query with no "%" must equal the
                    // value exactly.
                    if (query.endsWith(searchAnySequenceMatch) && query.startsWith(searchAnySequenceMatch)) {
                        // notLike != match returns the match unchanged for LIKE and negated for
                        // NOT LIKE.
                        return notLike != v.contains(query.replaceAll("%", ""));
                    } else if (query.startsWith(searchAnySequenceMatch)) {
                        return notLike != v.endsWith(query.replaceAll("%", ""));
                    } else if (query.endsWith(searchAnySequenceMatch)) {
                        return notLike != v.startsWith(query.replaceAll("%", ""));
                    } else {
                        return notLike != v.equals(query);
                    }
                }),
                (IgniteClosure<Cache.Entry<String, String>, String> & Serializable) Cache.Entry::getKey);
        // Without a limit all matches are collected; with one, the first limit keys are read and
        // the cursor is closed by hand, so a limit of 0 or less gives an empty list.
        if (limit == null) {
            keys = cursor.getAll();
        } else {
            Iterator<String> it = cursor.iterator();
            for (int i = 0; it.hasNext() && i < limit; i++) {
                keys.add(it.next());
            }
            cursor.close();
        }
        return keys;

    }

    /**
     * Returns an array of the same shape where each String cell that is a known token becomes its
     * value and every other cell is null; no row may be longer than the first, which sets the
     * result width.
     */
    public Object[][] detokenizeDataset(Object[][] rows, String tokenGroup){
        CachePair cp = getCache(tokenGroup);
        Object[][] res = new Object[rows.length][rows.length == 0 ? 0 : rows[0].length];
        List<String> tokens = new LinkedList<>();

        for (int j = 0; j < rows.length; j++) {
            for (int i = 0; i < rows[j].length; i++) {
                    if(rows[j][i] instanceof String){
                        tokens.add((String) rows[j][i]);
                    }
            }
        }

        // All string cells are deduplicated into one bulk read.
        Map<String, String> values = cp.getTokens().getAll(new HashSet<>(tokens));

        for (int j = 0; j < rows.length; j++) {
            for (int i = 0; i < rows[j].length; i++) {
                if(rows[j][i] instanceof String && values.containsKey(rows[j][i])) {
                    res[j][i] = values.get(rows[j][i]);
                } else {
                    res[j][i] = null;
                }
            }
        }
        return res;
    }
    /**
     * Output is aligned with the input tokens, with null for unknown ones; duplicates are read
     * once through the set.
     */
    public List<String> detokenize(List<String> tokens, String tokenGroup) {
        CachePair cp = getCache(tokenGroup);

        Map<String, String> values = cp.getTokens().getAll(new HashSet<>(tokens));

        List<String> res = new LinkedList<>();
        for (String token : tokens) {
            if (values.containsKey(token)) {
                res.add(values.get(token));
            } else {
                res.add(null);
            }
        }

        return res;
    }

    public String detokenize(String token, String tokenGroup) {
        CachePair cp = getCache(tokenGroup);
        // Null when the token is absent.
        String res = cp.getTokens().get(token);
        return res;

    }

    /**
     * Keeping the pair in the map avoids repeated cache creation; getOrCreateCache returns the
     * existing cache when one with that name already exists.
     */
    private CachePair getCache(String tokenGroup) {
        if (tokenGroups.containsKey(tokenGroup)) {
            return tokenGroups.get(tokenGroup);
        }
        // encrypted when the node has an encryption SPI (a master store is set)
        boolean encrypted = !(ignite.configuration().getEncryptionSpi() instanceof NoopEncryptionSpi);
        // Both caches are replicated to every node, and FULL_SYNC makes each write wait until the
        // nodes have applied it.
        CachePair cp = new CachePair(
                ignite.getOrCreateCache(new CacheConfiguration().setName(tokenGroup + "_tokens")
                        .setCacheMode(CacheMode.REPLICATED)
                        .setEncryptionEnabled(encrypted)
                        .setWriteSynchronizationMode(CacheWriteSynchronizationMode.FULL_SYNC)),

                ignite.getOrCreateCache(new CacheConfiguration().setName(tokenGroup + "_hashes")
                        .setCacheMode(CacheMode.REPLICATED)
                        .setEncryptionEnabled(encrypted)
                        .setWriteSynchronizationMode(CacheWriteSynchronizationMode.FULL_SYNC))
        );
        tokenGroups.put(tokenGroup, cp);
        return cp;
    }

    @PostConstruct
    void init() {
        // A concurrent map, because getCache may be called from many request threads.
        tokenGroups = new ConcurrentHashMap<>();
    }

    // tokens: token -> value; hashes: value hash -> token
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor
    @NoArgsConstructor
    private class CachePair{
        /**
         * Read by getData, search and both detokenize methods; tokenize writes it after the
         * hashes.
         */
        protected IgniteCache<String, String> tokens;
        /**
         * Keys are LongHashFunction.xx() hashes of the value characters, so tokenize recognises a
         * value only by its hash.
         */
        protected IgniteCache<Long, String> hashes;
    }

}
