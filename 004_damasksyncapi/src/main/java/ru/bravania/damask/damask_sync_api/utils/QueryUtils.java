/*
 * Checks client sort and search parameters against a list of allowed field names and turns them
 * into OrderBy and SearchQuery objects, throwing DamaskException with English messages on bad
 * input. A search string has the form FIELD, optional NOT, a condition word, then the value.
 */
package ru.bravania.damask.damask_sync_api.utils;

import java.util.List;
import java.util.stream.Collectors;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.QueryCondition;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;

public class QueryUtils {


  public static OrderBy parseOrderBy(String sortBy, String sortOrder, List<String> allowedFields) throws DamaskException {
    // Null means no sorting; an empty sortBy skips the field check and still yields an OrderBy.
    if (sortBy == null) return null;

    if (sortBy != null && !sortBy.isEmpty() && allowedFields.stream().noneMatch(x -> x.equalsIgnoreCase(sortBy)))
      throw new DamaskException(Message.DME0044, Language.en, allowedFields.stream().collect(Collectors.joining(",")));
    // A null or empty sortOrder passes through unchanged; otherwise only ASC or DESC, in any case,
    // is accepted.
    if (sortOrder != null && !sortOrder.isEmpty() &&
      !"ASC".equalsIgnoreCase(sortOrder) && !"DESC".equalsIgnoreCase(sortOrder))
      throw new DamaskException(Message.DME0045, Language.en);

    return new OrderBy(sortBy, sortOrder);
  }

  public static SearchQuery parseSearchQuery(String query, List<String> allowedFields) throws DamaskException {
    QueryCondition condition = null;
    Boolean isInverseQuery = false;
    if (query == null || query.isEmpty()) return null;
    // Splits at the first run of whitespace into the field name and the rest of the query.
    String[] parts = query.split("\\s+", 2);
    var field = parts[0].toUpperCase();
    if (allowedFields.stream().noneMatch(x -> x.equalsIgnoreCase(field)))
      throw new DamaskException(Message.DME0041, Language.en, allowedFields.stream().collect(Collectors.joining(",")));
    if (parts.length < 2) throw new DamaskException(Message.DME0042, Language.en);

    var q2 = parts[1];


    // The check is a case-insensitive prefix test, so the whole first word of the rest is dropped
    // once it begins with NOT.
    if (q2.toUpperCase().startsWith("NOT")) {
      isInverseQuery = true;
      String[] parts2 = q2.split("\\s+", 2);
      if (parts2.length < 2) throw new DamaskException(Message.DME0042, Language.en);
      q2 = parts2[1];
    }

    // Conditions are tested in this order and the first prefix match wins.
    if (q2.toUpperCase().startsWith(QueryCondition.EQUALS.getText())) {
      condition = QueryCondition.EQUALS;
    } else if (q2.toUpperCase().startsWith(QueryCondition.STARTS_WITH.getText())) {
      condition = QueryCondition.STARTS_WITH;
    } else if (q2.toUpperCase().startsWith(QueryCondition.CONTAINS.getText())) {
      condition = QueryCondition.CONTAINS;
    } else if (q2.toUpperCase().startsWith(QueryCondition.ENDS_WITH.getText())) {
      condition = QueryCondition.ENDS_WITH;
    } else
      throw new DamaskException(Message.DME0043, Language.en);

    // At least one character must follow the condition text; the substring then skips that text
    // plus one separator, e.g. a six-letter condition in "XXXXXX abc" leaves "abc", upper-cased.
    if (q2.length() <= condition.getText().length()) throw new DamaskException(Message.DME0042, Language.en);
    q2 = q2.substring(condition.getText().length() + 1);
    return new SearchQuery(field, isInverseQuery, condition, q2.toUpperCase());
  }

}
