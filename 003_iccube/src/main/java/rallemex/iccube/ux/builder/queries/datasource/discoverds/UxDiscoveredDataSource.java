/*
 * Action result holding a list of names and a truncated flag; the no-argument constructor starts
 * with an empty ArrayList and false.
 */
package rallemex.iccube.ux.builder.queries.datasource.discoverds;

import rallemex.iccube.ux.UxActionResult;

import java.util.ArrayList;
import java.util.List;

public class UxDiscoveredDataSource extends UxActionResult {
    public final List<String> names;
    public final boolean truncated;

    public UxDiscoveredDataSource() {
        this(new ArrayList<>(), false);
    }

    public UxDiscoveredDataSource(final List<String> names, final boolean truncated) {
        this.names = names;
        this.truncated = truncated;
    }
}
