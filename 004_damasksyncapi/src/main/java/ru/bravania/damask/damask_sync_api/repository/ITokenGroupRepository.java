/*
 * Declares storage operations for token groups. It covers full and paged listing with optional
 * search and ordering, lookup by name or id, and create, update and delete. Lookups return
 * Optional.
 */
package ru.bravania.damask.damask_sync_api.repository;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.Optional;

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableTokenGroup;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;

public interface ITokenGroupRepository {

    List<TokenGroup> getAll();

    String[] getSearchableTokenGroupFields();

    PaginatedList<TokenGroup> getAllPaginated(Integer page, Integer size);

    PaginatedList<TokenGroup> getAllPaginated(Integer page, Integer size, SearchQuery searchQuery, OrderBy orderBy);

    Optional<TokenGroup> findByName(String name);

    Optional<TokenGroup> findById(String securityTokenGroupId);

    /**
     * Create and update declare JsonProcessingException, so callers must handle a serialisation
     * failure when saving a group.
     */
    String create(UpdatableTokenGroup group) throws JsonProcessingException;

    void delete(String id);

    void update(String id, UpdatableTokenGroup group) throws JsonProcessingException;
}
