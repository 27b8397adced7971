/*
 * Carries the paging, sorting, free-text search and filter state for a table request, with every
 * field optional. Instances are built through the static create overloads, which all end in the
 * private constructor, where null filter entries are dropped and an empty filter list becomes
 * null. extendWithMissings merges two instances so the target's values win and the source fills
 * gaps, and the getXxxX accessors supply those fallbacks one field at a time.
 */
package rallemex.iccube.ux.common.table;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.filter.UxFilterValue;
import rallemex.iccube.ux.common.reply.UxApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class UxTableOptions implements UxSerializable
{
    /**
     * Page size used for the first page when the API is REST; any other API uses
     * UX_DEFAULT_PAGE_SIZE.
     */
    public static final int REST_DEFAULT_PAGE_SIZE = 250;

    /**
     * Not final, so it can be reassigned at runtime and the new value applies to later
     * createForFirstPageWithDefaults calls.
     */
    public static int UX_DEFAULT_PAGE_SIZE = 10;

    public static List<Integer> UX_DEFAULT_PAGE_SIZES = Arrays.asList(5, 10, 20, 30, 40, 50);

    @Nullable
    private final String             orderBy;
    @Nullable
    private final UxTableSortType    order;
    @Nullable
    private final Integer            page, pageSize, pageTotal;
    @Nullable
    private final String             searchText;
    @Nullable
    private final List<UxFilterValue> filter;

    private UxTableOptions(
        @Nullable final String orderBy,
        @Nullable final UxTableSortType order,
        @Nullable final Integer page,
        @Nullable final Integer pageSize,
        @Nullable final Integer pageTotal,
        @Nullable final String searchText,
        @Nullable final List<UxFilterValue> filters ) {

        this.searchText = searchText;
        this.orderBy = orderBy;
        this.order = order;
        this.page = page;
        this.pageSize = pageSize;
        this.pageTotal = pageTotal;

        // Null entries are removed into a new list, so filter is either null or a non-empty list
        // without nulls; for example [f, null] keeps [f] and [null] becomes null.
        if (filters != null && !filters.isEmpty())
        {
            final List<UxFilterValue> filters_ = new ArrayList<>();

            for (final UxFilterValue filter : filters)
            {
                if (filter != null)
                {
                    filters_.add(filter);
                }
            }
            if (!filters_.isEmpty())
            {
                this.filter = filters_;
            }
            else
            {
                this.filter = null;
            }
        }
        else
        {
            this.filter = null;
        }
    }

    public static UxTableOptions create() {
        return create(null, null);
    }

    public static UxTableOptions create(
        @Nullable final String orderBy, @Nullable final UxTableSortType order ) {

        return create(orderBy, order, null, null, null);
    }

    /**
     * Starts at page index 0 with the API-dependent size, 250 for REST and otherwise
     * UX_DEFAULT_PAGE_SIZE (10 unless reassigned); sorting, search and filters are left null.
     */
    public static UxTableOptions createForFirstPageWithDefaults(
        final UxApi api, @Nullable final Integer pageTotal ) {

        final int pageSize = api == UxApi.REST ? REST_DEFAULT_PAGE_SIZE : UX_DEFAULT_PAGE_SIZE;
        return create(null, null, 0, pageSize, pageTotal);
    }

    public static UxTableOptions createForFirstPageWithDefaults(
        final UxApi api, @Nullable final String orderBy, @Nullable final UxTableSortType order, @Nullable final Integer pageTotal ) {

        final int pageSize = api == UxApi.REST ? REST_DEFAULT_PAGE_SIZE : UX_DEFAULT_PAGE_SIZE;
        return create(orderBy, order, 0, pageSize, pageTotal);
    }

    public static UxTableOptions create(
        @Nullable final Integer page, @Nullable final Integer pageSize, @Nullable final Integer pageTotal ) {

        return create(null, null, page, pageSize, pageTotal);
    }

    public static UxTableOptions create(
        @Nullable final String orderBy,
        @Nullable final UxTableSortType order, @Nullable final Integer page, @Nullable final Integer pageSize, @Nullable final Integer pageTotal ) {

        return create(orderBy, order, page, pageSize, pageTotal, null);
    }

    /**
     * Search text is always null through this overload; the next overload is the one that sets it.
     */
    public static UxTableOptions create(
        @Nullable final String orderBy,
        @Nullable final UxTableSortType order,
        @Nullable final Integer page,
        @Nullable final Integer pageSize,
        @Nullable final Integer pageTotal,
        @Nullable final List<UxFilterValue> filters ) {

        return new UxTableOptions(orderBy, order, page, pageSize, pageTotal, null, filters);
    }

    public static UxTableOptions create(
        @Nullable final String orderBy,
        @Nullable final UxTableSortType order,
        @Nullable final Integer page,
        @Nullable final Integer pageSize,
        @Nullable final Integer pageTotal,
        @Nullable final String searchText,
        @Nullable final List<UxFilterValue> filters ) {

        return new UxTableOptions(orderBy, order, page, pageSize, pageTotal, searchText, filters);
    }

    /**
     * Target values take priority and the source only fills those the target lacks; orderBy and
     * searchText count as lacking when null or blank, the others only when null. For example
     * target page null and pageSize 20, with source page 3 and pageSize 50, gives page 3 and
     * pageSize 20.
     */
    public static UxTableOptions extendWithMissings(
        @Nullable final UxTableOptions target,
        @Nullable final UxTableOptions source ) {

        // With no target the source object itself is returned, which may be null; otherwise a new
        // instance is built, even when source is null.
        if (target == null)
        {
            return source;
        }

        final String orderBy = target.getOrderByX(source != null ? source.getOrderBy() : null);
        final UxTableSortType order = target.getOrderX(source != null ? source.getOrder() : null);
        final Integer page = target.getPageX(source != null ? source.getPage() : null);
        final Integer pageSize = target.getPageSizeX(source != null ? source.getPageSize() : null);
        final Integer pageTotal = target.getPageTotalX(source != null ? source.getPageTotal() : null);
        final String searchText = target.getSearchTextX(source != null ? source.getSearchText() : null);

        // Filter lists are read straight from the fields; when only one side has filters, that
        // list is reused as it is, with no name check.
        final List<UxFilterValue> tFilters = target.filter;
        final List<UxFilterValue> sFilters = source != null ? source.filter : null;

        final List<UxFilterValue> filters;

        if (tFilters == null && sFilters == null)
        {
            filters = null;
        }
        else if (tFilters == null)
        {
            filters = sFilters;
        }
        else if (sFilters == null)
        {
            filters = tFilters;
        }
        else
        {
            // Both sides present: merge by filter name, target first, keeping the first filter
            // seen for each name. Target [a, b] with source [b', c] yields [a, b, c], dropping b';
            // a second filter named a inside the target is dropped as well.
            final Set<String> existing = new HashSet<>();

            filters = new ArrayList<>();

            for (final UxFilterValue tFilter : tFilters)
            {
                if (!existing.contains(tFilter.getName()))
                {
                    existing.add(tFilter.getName());
                    filters.add(tFilter);
                }
            }
            for (final UxFilterValue sFilter : sFilters)
            {
                if (!existing.contains(sFilter.getName()))
                {
                    existing.add(sFilter.getName());
                    filters.add(sFilter);
                }
            }
        }
        return create(orderBy, order, page, pageSize, pageTotal, searchText, filters);
    }

    @Nullable
    public String getOrderBy() {
        return orderBy;
    }

    /**
     * A blank orderBy is treated like null and yields defaultValue.
     */
    @Nullable
    public String getOrderByX(
        @Nullable final String defaultValue ) {

        return CdStringUtils.isNotNullAndNotBlank(orderBy) ? orderBy : defaultValue;
    }

    @Nullable
    public UxTableSortType getOrder() {
        return order;
    }

    @Nullable
    public UxTableSortType getOrderX(
        @Nullable final UxTableSortType defaultValue ) {

        return order != null ? order : defaultValue;
    }

    @Nullable
    public Integer getPage() {
        return page;
    }

    @Nullable
    public Integer getPageX(
        @Nullable final Integer defaultValue ) {

        return page != null ? page : defaultValue;
    }

    @Nullable
    public Integer getPageSize() {
        return pageSize;
    }

    @Nullable
    public Integer getPageSizeX(
        @Nullable final Integer defaultValue ) {

        return pageSize != null ? pageSize : defaultValue;
    }

    @Nullable
    public Integer getPageTotal() {
        return pageTotal;
    }

    @Nullable
    public Integer getPageTotalX(
        @Nullable final Integer defaultValue ) {

        return pageTotal != null ? pageTotal : defaultValue;
    }

    @Nullable
    public String getSearchText() {
        return searchText;
    }

    /**
     * As with getOrderByX, a blank search text yields defaultValue.
     */
    @Nullable
    public String getSearchTextX(
        @Nullable final String defaultValue ) {

        return CdStringUtils.isNotNullAndNotBlank(searchText) ? searchText : defaultValue;
    }

    @Nullable
    public List<UxFilterValue> getFilter() {
        return filter;
    }
}
