/*
 * Read-only description of a data source column: identifier, name, type and array flag.
 */
package rallemex.iccube.ux.builder.queries.wizard;

public class X_ExistingColumn {
	private String UUID;
	private String name;
	private String type;
	private boolean isArray;
	/**
	 * This identifier is the key under which X_ExistingTable indexes the column.
	 */
	public String getUUID() {
		return UUID;
	}
	public String getName() {
		return name;
	}
	public boolean isArray() {
		return isArray;
	}
	public String getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
