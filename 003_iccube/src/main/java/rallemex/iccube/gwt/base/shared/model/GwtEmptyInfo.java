/*
 * Reply payload with no data, for queries whose reply carries no content.
 */
package rallemex.iccube.gwt.base.shared.model;

public class GwtEmptyInfo implements GwtInfo {
    private static final long serialVersionUID = 5640092240185606269L;

    public GwtEmptyInfo() {
    }
}
