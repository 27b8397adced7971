/*
 * Reply payload for the locales query, wrapping the caption-sorted list of locale descriptions as
 * passed.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxReportingLocaleInfos extends UxActionResult
{
    public final List<UxReportingLocaleInfo> infos;

    public UxReportingLocaleInfos(List<UxReportingLocaleInfo> infos)
    {
        this.infos = infos;
    }
}
