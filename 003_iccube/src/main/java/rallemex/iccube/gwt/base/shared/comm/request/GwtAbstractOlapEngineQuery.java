/*
 * Base for queries that reply with a GwtInfo subtype; it adds nothing to GwtAbstractQuery's
 * defaults.
 */
package rallemex.iccube.gwt.base.shared.comm.request;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public abstract class GwtAbstractOlapEngineQuery<T extends GwtInfo> extends
        GwtAbstractQuery<T> {
    protected GwtAbstractOlapEngineQuery() {}
}
