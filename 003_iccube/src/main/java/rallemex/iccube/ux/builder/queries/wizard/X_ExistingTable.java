/*
 * Read-only description of a data source table whose columns are indexed by column identifier;
 * toString shows the table name.
 */
package rallemex.iccube.ux.builder.queries.wizard;

import rallemex.iccube.ux.common.type.UxMap;

import java.util.List;

public class X_ExistingTable {
	private String UUID;
	private String name;
	private UxMap<String, X_ExistingColumn> columns;
	
	public X_ExistingTable(String UUID, String name, List<X_ExistingColumn> columns) {
		this.UUID = UUID;
		this.name = name;
		// The list is turned into a map keyed by each column's getUUID, so lookups go by
		// identifier rather than position.
		this.columns = new UxMap<>(columns, X_ExistingColumn::getUUID);
	}
	public String getUUID() {
		return UUID;
	}
	public String getName() {
		return name;
	}
	public UxMap<String, X_ExistingColumn> getColumns() {
		return columns;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}
