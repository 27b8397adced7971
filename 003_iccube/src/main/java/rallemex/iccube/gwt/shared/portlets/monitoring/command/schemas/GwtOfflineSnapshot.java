/*
 * Describes one offline snapshot as a GwtInfo value: a caption, a full name, the schema name and
 * schema factory, a size kept as text and a time in milliseconds. All fields are fixed at
 * construction.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public class GwtOfflineSnapshot implements GwtInfo {
	private static final long serialVersionUID = -3935194811790144422L;

	private String caption;
	/**
	 * GwtLoadOfflineSchemaQuery and GwtLoadWithParametersSchemaQuery report this value as the
	 * schema offline snapshot.
	 */
	private String fullName;
	private String schemaName;
    private String schemaFactory;
	/**
	 * Kept as a string, so no arithmetic on the size is done here.
	 */
	private String size;
	private long millis;

	protected GwtOfflineSnapshot() {
	}

	public GwtOfflineSnapshot(String caption, String fullName, String schemaName, String schemaFactory, String size, long millis) {
		this.caption = caption;
		this.fullName = fullName;
		this.schemaName = schemaName;
		this.schemaFactory = schemaFactory;
		this.size = size;
		this.millis = millis;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	
	public String getSchemaFactory() { return schemaFactory; }
	
	public String getSize() {
		return size;
	}
	
	public long getMillis() {
		return millis;
	}
}
