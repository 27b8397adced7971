/*
 * Holds one page of results: its items, the page size and the total count. The nested Link value
 * pairs a relative href with an offset, and Lombok generates the accessors for the list fields.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import java.net.URI;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import ru.bravania.damask.damask_sync_api.utils.StringUtils;

@Data
@NoArgsConstructor
public abstract class AbstractPaginatedList<T> {
    private List<T> items;
    private int limit;
    private long count;

    @Getter
    @ToString
    public static class Link {
        private final String href;
        private final long offset;

        /**
         * The href is not stored as given; StringUtils.getRelativeHref derives it from the full
         * URI.
         */
        public Link(URI uri, long offset) {
            this.href = StringUtils.getRelativeHref(uri);
            this.offset = offset;
        }

        /**
         * Two links are equal only when both href and offset match, and hashCode uses the same
         * pair, so equal links behave the same in hash sets and maps.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof Link)) {
                return false;
            }
            Link otherLink = (Link) other;
            return Objects.equals(this.href, otherLink.href) && this.offset == otherLink.offset;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.href, this.offset);
        }
    }
}
