package rallemex.iccube.builder.model.impl.localization;

import rallemex.iccube.olap.schema.localization.OlapSchemaLocalization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the rows read from the localization table of a schema: collects them (column name to
 * value) for the localization being built.
 */
public class OlapBuilderLocalizationBuilder {

    private final OlapSchemaLocalization localization;

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public OlapBuilderLocalizationBuilder(OlapSchemaLocalization localization) {
        this.localization = localization;
    }

    public OlapSchemaLocalization getLocalization() {
        return localization;
    }

    /**
     * One row of the localization table: the values of the columns (same order as the names).
     */
    public synchronized void onRow(List<String> columnNames, List<Object> values) {
        final Map<String, Object> row = new LinkedHashMap<>();
        for (int pos = 0; pos < columnNames.size() && pos < values.size(); pos++) {
            row.put(columnNames.get(pos), values.get(pos));
        }
        rows.add(row);
    }

    public synchronized List<Map<String, Object>> getRows() {
        return Collections.unmodifiableList(new ArrayList<>(rows));
    }
}
