/*
 * Reply payload carrying the JDBC data source names found by the data-source-names query, holding
 * the list as passed.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxReportingJdbcDataSourceNames extends UxActionResult
{
    public final List<String> names;

    public UxReportingJdbcDataSourceNames(List<String> names)
    {
        this.names = names;
    }
}
