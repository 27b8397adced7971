/*
 * Immutable serializable pair of a cube's internal name and its locale-specific caption, built by
 * the cube-names query.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.UxSerializable;

public class UxReportingCubeName implements UxSerializable
{
    private final String name;
    private final String caption;

    public UxReportingCubeName(String name, String caption)
    {
        this.name = name;
        this.caption = caption;
    }
}
