/*
 * Base class for list responses paged by offset. It adds the current offset and links to the next
 * and previous pages, and JSON output leaves out links that are null.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
public abstract class AbstractOffsetPaginatedList<T> extends AbstractPaginatedList<T> {
    private int offset;
    private Link next;
    private Link prev;
    @Setter(AccessLevel.PROTECTED)
    @JsonIgnore
    private boolean setUri = false;
}
