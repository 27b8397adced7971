/*
 * Concrete page type whose full constructor stores the page values and then derives the next and
 * previous links from them. A link is built only when that page exists. If a URI cannot be parsed,
 * the error is logged, and that link and any link not yet built stay null.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PaginatedList<T> extends AbstractOffsetPaginatedList<T> {

    public PaginatedList() {
        super();
    }

    /**
     * Delegates with an empty suffix, so the links end at the offset parameter.
     */
    public PaginatedList(List<T> items, Integer limit, Integer offset, Long count, String url) {
        this(items, limit, offset, count, url, "");
    }

    public PaginatedList(List<T> items, Integer limit, Integer offset, Long count, String url, String suffix) {
        super();
        this.setItems(items);
        this.setOffset(offset);
        this.setLimit(limit);
        this.setCount(count);
        Link linkSystemNext = null;
        Link linkSystemPrev = null;
        try {
            // A next page exists only while items remain past this one: with count 25, offset 10
            // and limit 10 the result is 5 > 0, so next points at offset 20.
            if (this.getCount() - this.getOffset() - this.getLimit() > 0) {
                linkSystemNext = new Link(new URI("..." + url + "?limit=" + this.getLimit() + "&offset=" + (this.getOffset() + this.getLimit()) + suffix),
                        (this.getOffset() + this.getLimit()));
            }
            // A previous page needs the offset inside the total and a full page before it: offset
            // 10, limit 10 and count 25 give a prev at offset 0, while offset 5 with limit 10
            // gives none.
            if (this.getOffset() < this.getCount() && this.getOffset() - this.getLimit() >= 0) {
                linkSystemPrev = new Link(new URI("..." + url + "?limit=" + this.getLimit() + "&offset=" + (this.getOffset() - this.getLimit()) + suffix), (this.getOffset() - this.getLimit()));
            }
        } catch (URISyntaxException e) {
            log.error(e.getMessage());
        }
        this.setNext(linkSystemNext);
        this.setPrev(linkSystemPrev);
    }
}
