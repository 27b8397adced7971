/*
 * Three kinds of query, used as the leading label of a query's tracking string.
 */
package rallemex.iccube.gwt.base.shared.comm.request;

public enum GwtQueryKind {
	LOAD,
	MDX,
	OTHER
}
