/*
 * Declares storage operations for dictionaries and their string items. It covers listing, lookup
 * by name or id, and create and update. It handles item loading and paging and draws values either
 * at random or by counter. It also maps values to token groups and records processing state and
 * progress. Lookups return Optional rather than null-or-object.
 */
package ru.bravania.damask.damask_sync_api.repository;

import java.util.List;
import java.util.Optional;

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDictionary;
import ru.bravania.damask.damask_sync_api.model.system.Dictionary;

public interface IDictionaryRepository {

    String[] getSearchableDictionaryFields();

    List<Dictionary> getAll();

    PaginatedList<Dictionary> getAllPaginated(Integer page, Integer size);

    PaginatedList<Dictionary> getAllPaginated(Integer page, Integer size, SearchQuery searchQuery, OrderBy orderBy);

    Optional<Dictionary> findByName(String name);

    Optional<Dictionary> findById(String id);

    String create(UpdatableDictionary dictionary);

    void update(String id, UpdatableDictionary dictionary);

    /**
     * The replace flag selects between replacing the dictionary's items and adding to them; items
     * arrive as a list of strings.
     */
    void addItems(String id, List<String> items, boolean replace);

    PaginatedList<String> getItemsPaginated(String dictionaryId, Integer page, Integer size);

    void clearItems(String dictionaryId);

    String getRandomValue(String id);

    /**
     * Values are selected by a Long counter, and getMaxCounter reports the highest counter for a
     * dictionary as a Long.
     */
    String getValueByCounter(String id, Long counter);

    List<String> getRandomValues(String id, Integer count);

    /**
     * Takes the values together with a dictionary id, a token group id and a prefix, and returns a
     * list of strings.
     */
    List<String> getTokenGroupMappings(List<String> values, String dictionaryId, String tokenGroupId, String prefix);

    /**
     * State and progress are both passed as plain strings.
     */
    void setStateAndProgress(String dictionaryId, String state, String progress);

    Long getMaxCounter(String dictionaryId);
}
