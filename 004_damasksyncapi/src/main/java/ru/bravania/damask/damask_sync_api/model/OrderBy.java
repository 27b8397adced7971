/*
 * Holds a sort column and direction, read from and written to JSON in snake_case. getQuery renders
 * them as URL query text and getOrderBy as an SQL ORDER BY clause; getQuery echoes the values as
 * given.
 */
package ru.bravania.damask.damask_sync_api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class OrderBy {
    private static final Logger log = LoggerFactory.getLogger(OrderBy.class);

    private String sortBy;
    private String sortOrder;

    public String getQuery() {
        String res = "";
        if (sortBy != null && !sortBy.isEmpty()) {
            res = "sort_by=" + sortBy;
            if (sortOrder != null && !sortOrder.isEmpty())
                res += "&sort_order=" + sortOrder;
        }
        return res;
    }

    public String getOrderBy() {
        return getOrderBy("");
    }

    public String getOrderBy(String prefix) {
        String res = "";
        // only a plain column name and ASC/DESC are put into the SQL
        if (sortBy != null && sortBy.matches("\\w+")) {
            // With sortBy "name", prefix "g" and sortOrder "desc", this builds " ORDER BY
            // UPPER(g.name) desc". A direction other than ASC or DESC is dropped, and an empty or
            // non-word sortBy yields an empty string.
            res = " ORDER BY UPPER(" + (prefix != null && !prefix.isEmpty() ? prefix + "." : "") + sortBy + ")";
            if (sortOrder != null && (sortOrder.equalsIgnoreCase("ASC") || sortOrder.equalsIgnoreCase("DESC")))
                res += " " + sortOrder;
        }
        return res;
    }
}
