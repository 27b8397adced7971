/*
 * Package-visible fields describing a dimension tied to a column identifier.
 */
package rallemex.iccube.ux.builder.queries.wizard;

public class X_OlapDimension {
	String colUUID;
	String name;
	boolean isCaseSensitive;
	boolean isUniqueOnKey;
}
