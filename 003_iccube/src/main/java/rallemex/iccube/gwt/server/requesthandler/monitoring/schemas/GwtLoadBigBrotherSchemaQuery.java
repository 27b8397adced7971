/*
 * Carries the request to load the big-brother schema, holding its schema definition factory and
 * deriving from that factory's XML file the file name and absolute path the base load-schema query
 * needs. It reports itself as a schema write and as a monitoring load while isMonitored returns
 * false, and gives fixed placeholder strings for UI style and tooltip.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtAbstractLoadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;

import java.io.File;

/**
 * Logic input POJO.
 */
public class GwtLoadBigBrotherSchemaQuery extends GwtAbstractLoadSchemaQuery<GwtSchemaLifeCycleReply> {

  private static final long serialVersionUID = -4408537694083037836L;

  private final IOlapBuilderSchemaDefFactory bigBrotherSchema;

  public GwtLoadBigBrotherSchemaQuery(IOlapBuilderSchemaDefFactory bigBrotherSchema) {
    // Both helpers run before super, each reading the factory's XML file again; a factory without
    // one throws RuntimeException here, so no query object is ever built for it.
    super(extractFileName(bigBrotherSchema), extractAbsFileName(bigBrotherSchema));
    this.bigBrotherSchema = bigBrotherSchema;
  }

  private static String extractFileName(IOlapBuilderSchemaDefFactory bigBrotherSchema) {
    File file = extractFile(bigBrotherSchema);
    return file.getName();
  }

  private static String extractAbsFileName(IOlapBuilderSchemaDefFactory bigBrotherSchema) {
    File file = extractFile(bigBrotherSchema);
    return file.getAbsolutePath();
  }

  private static File extractFile(IOlapBuilderSchemaDefFactory bigBrotherSchema) {
    File xmlFile = bigBrotherSchema.getXmlFile();
    if (xmlFile == null) {
      throw new RuntimeException("internal error : missing factory file for big-brother schema definition");
    }
    return xmlFile;
  }

  @Override
  public boolean isMonitored() {
    // this load schema command is not monitored
    return false;
  }

  @Override
  public boolean isLoadMonitoring() {
    return true;
  }

  public IOlapBuilderSchemaDefFactory getBigBrotherSchemaFactory() {
    return bigBrotherSchema;
  }

  @Override
  public boolean isSchemaWrite() {
    return true;
  }

  @Override
  public String getUserFriendlyTypeName() {
    return "Load Big Brother Schema";
  }

  @Override
  public String getButtonStyle() {
    // Placeholders: this command supplies no real button style or tooltip tag.
    return "n/a";
  }

  @Override
  public String getTooltipTag() {
    return "n/a";
  }
}
