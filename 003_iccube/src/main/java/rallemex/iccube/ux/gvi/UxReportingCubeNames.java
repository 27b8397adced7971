/*
 * Reply payload wrapping the cube name/caption pairs returned by the cube-names query, holding the
 * list as passed.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxReportingCubeNames extends UxActionResult
{
    public final List<UxReportingCubeName> names;

    public UxReportingCubeNames(List<UxReportingCubeName> names)
    {
        this.names = names;
    }
}
