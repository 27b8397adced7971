/*
 * Filter type fixed to the CONTAINS kind, the default used by UxFilterMeta.
 */
package rallemex.iccube.ux.common.filter;

public class UxMatchesFilterType extends UxFilterType {
    public UxMatchesFilterType() {
        super(UxFilterKind.CONTAINS);
    }
}
