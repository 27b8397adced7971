/*
 * Holds one filter condition and renders it either as a URL-encoded query parameter or as a
 * parameterized SQL fragment with its bind value. getSQL and getSQLParam work as a pair: for
 * handled conditions the fragment carries one ? placeholder that getSQLParam fills.
 */
package ru.bravania.damask.damask_sync_api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Slf4j
public class SearchQuery {

    private String field;
    private Boolean isInverse;
    private QueryCondition queryCondition;
    private String value;

    // Пример: (Имя Начинается с Ал ) поиск всех человек которых зовут Ал, Алина, Алекс - это все вернет
    public String getQuery() {

        String res = "";
        try {
            // A null isInverse or queryCondition throws here; the catch logs it and the method
            // returns an empty string.
            res = "query=" + URLEncoder.encode(this.field + " " + (this.isInverse ? "NOT " : "") + this.queryCondition.getText() + " " + this.value, StandardCharsets.UTF_8.toString());
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return res;
    }

    public String getSQL() {
        // The field is concatenated into SQL as is, so only word characters are accepted; the
        // value goes through the placeholder instead.
        if (this.field == null || !this.field.matches("\\w+")) {
            throw new IllegalArgumentException("Invalid field name: " + this.field);
        }
        String res = "UPPER(" + this.field + ")";

        // With EQUALS and isInverse true, field name gives UPPER(name) <>  ? ; other conditions
        // leave just UPPER(name).
        if (this.queryCondition == QueryCondition.EQUALS) {
            res += (this.isInverse ? " <> " : " = ") + " ? ";
        } else if ( this.queryCondition == QueryCondition.STARTS_WITH || this.queryCondition == QueryCondition.ENDS_WITH || this.queryCondition == QueryCondition.CONTAINS || this.queryCondition == QueryCondition.LIKE) {
            res += (this.isInverse ? " NOT " : "") + " LIKE ? ";
        }
        return res;
    }
    public String getSQLParam() {
        String res = "";

        // The value is upper-cased to match UPPER(field); STARTS_WITH with Ал gives АЛ%.
        if (this.queryCondition == QueryCondition.EQUALS || this.queryCondition == QueryCondition.LIKE) {
            res = this.value;
        } else if ( this.queryCondition == QueryCondition.STARTS_WITH) {
            res += value + "%";
        } else if ( this.queryCondition == QueryCondition.ENDS_WITH) {
            res += "%" + value;
        } else if ( this.queryCondition == QueryCondition.CONTAINS) {
            res += "%" + value + "%";
        }
        // Null comes only from EQUALS or LIKE with a null value.
        return res == null ? null : res.toUpperCase();
    }
}
