/*
 * Serializable description of one locale for the reporting UI: its internal name, display caption
 * and number separators.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.UxSerializable;

public class UxReportingLocaleInfo implements UxSerializable
{
    public final String n;
    public final String c;
    public final String ds;
    public final String ts;

    /**
     * Copies the arguments in order into n, c, ds and ts; the locales query sorts entries on c,
     * which holds the caption.
     */
    public UxReportingLocaleInfo(String name, String caption, String decimalSeparator, String thousandSeparator)
    {
        this.n = name;
        this.c = caption;
        this.ds = decimalSeparator;
        this.ts = thousandSeparator;
    }
}
