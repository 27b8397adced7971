/*
 * Keeps an ordered array of table headers, each pairing a raw name with the text babylon.translate
 * returns for that name. create builds the array from the names in order, and add appends one
 * header by copying into a new array one slot longer, so the array reference changes after each
 * add. Lookups scan from index 0 and stop at the first header whose name equals the argument, so
 * with duplicate names only the first is found.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxTableHeaders implements UxSerializable
{
    /**
     * Replaced on each add rather than resized in place; getHeaders returns this live array, so a
     * caller holding an earlier result does not see later additions.
     */
    private UxTableHeader[] headers;

    public UxTableHeaders(
        final UxTableHeader... headers ) {

        this.headers = headers;
    }

    public static UxTableHeaders create(
        final UxBabylonService babylon, final String... names ) {

        final UxTableHeader[] headers = new UxTableHeader[names.length];
        for (int ii = 0; ii < headers.length; ii++)
        {
            headers[ii] = new UxTableHeader(names[ii], babylon.translate(names[ii]));
        }
        return new UxTableHeaders(headers);
    }

    /**
     * Each call copies the whole array, so adding k headers one at a time copies about k*k/2
     * entries; for example three adds onto two headers copy 2, then 3, then 4 entries.
     */
    public void add(
        final UxBabylonService babylon, final String header ) {

        final UxTableHeader[] _headers = new UxTableHeader[headers.length + 1];

        System.arraycopy(headers, 0, _headers, 0, headers.length);

        _headers[_headers.length - 1] = new UxTableHeader(header, babylon.translate(header));

        headers = _headers;
    }

    public UxTableHeader[] getHeaders() {
        return headers;
    }

    @Nullable
    public UxTableHeader getHeader(
        final String name ) {

        // name must be non-null, since equals is called on it; null is returned when no header
        // matches.
        for (int ii = 0; ii < headers.length; ii++)
        {
            final UxTableHeader header = headers[ii];

            if (name.equals(header.getName()))
            {
                return header;
            }
        }
        return null;
    }

    /**
     * Same scan as getHeader but yields the position, or -1 when absent; for headers a, b, a and
     * name a it returns 0.
     */
    public int getHeaderIndex(
        final String name ) {

        for (int ii = 0; ii < headers.length; ii++)
        {
            final UxTableHeader header = headers[ii];

            if (name.equals(header.getName()))
            {
                return ii;
            }
        }
        return -1;
    }
}
