/*
 * Declares storage operations for masking rules. It covers full and paged listing with optional
 * search and ordering, lookup by name or id, and create, update and delete. Lookups return
 * Optional, so an absent rule is an empty value, not null.
 */
package ru.bravania.damask.damask_sync_api.repository;

import java.util.List;
import java.util.Optional;

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableMaskingRule;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRule;

public interface IMaskingRuleRepository {

    String[] getSearchableMaskingRuleFields();

    List<MaskingRule> getAll();

    PaginatedList<MaskingRule> getAllPaginated(Integer page, Integer size);

    PaginatedList<MaskingRule> getAllPaginated(Integer page, Integer size, SearchQuery searchQuery, OrderBy orderBy);

    Optional<MaskingRule> findByName(String name);

    Optional<MaskingRule> findById(String id);

    /**
     * Create returns a String; update takes an id and the same UpdatableMaskingRule input type.
     */
    String create(UpdatableMaskingRule maskingRule);

    void update(String id, UpdatableMaskingRule maskingRule);

    void delete(String id);
}
