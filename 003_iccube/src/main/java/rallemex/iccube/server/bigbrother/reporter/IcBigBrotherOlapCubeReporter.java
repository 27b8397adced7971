/*
 * Turns monitoring counter samples into an in-memory OLAP schema and reloads it on each timer
 * tick, and forwards report-open and MDX-executed audit events to an audit state manager.
 * configure reads the schema and cube names, the audit file settings and the last audit UIDs; init
 * then builds the schema (counter, time, hour and statistics dimensions, counter measures and an
 * MDX script) and wraps it in a factory flagged as monitoring. addCounter buffers samples under
 * dataLOCK, and onTimerTick swaps that buffer out, fills the time and counter fact tables, submits
 * a schema load to the engine and waits for it, then empties the tables. configure must run before
 * init, because createSchema reads schemaName and cubeName.
 */
package rallemex.iccube.server.bigbrother.reporter;

import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryBufferDataTable;
import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryDataSource;
import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryLineDataTable;
import rallemex.iccube.builder.factory.schema.OlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPropertyDef;
import rallemex.iccube.builder.model.impl.OlapBuilderAllLevelParsedDefinition;
import rallemex.iccube.builder.model.impl.OlapBuilderCube;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;
import rallemex.iccube.builder.model.impl.OlapBuilderProperty;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderAdvancedDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderStatisticalDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyLevel;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.embedded.IcCubeEngineUserHelper;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.enums.OlapIncrementalLoadStrategy;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadBigBrotherSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.component.context.OlapMonitoringLoadContextLoggers;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgrConfiguration;
import rallemex.iccube.server.bigbrother.IcBigBrotherReporter;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public class IcBigBrotherOlapCubeReporter implements IcBigBrotherReporter {

  /**
   * Used by configure when the schemaName parameter is missing or blank.
   */
  private final String DEFAULT_SCHEMA_NAME = "$Monitoring"; //$NON-NLS-1$
  private final String DEFAULT_CUBE_NAME = "$Monitoring"; //$NON-NLS-1$
  /**
   * Guards the buffered counter list and the audit UID increments. addCounter, both audit methods
   * and the buffer swap in onTimerTick all synchronize on it.
   */
  private final Object dataLOCK = new Object();
  /**
   * Owns the audit output settings and the persisted audit UIDs that configure restores.
   */
  private final IcBigBrotherOlapCubeReporterStateManager auditStateManager;
  private IcCubeEngine engine;
  private IcCubeEngineUserHelper engineUserSessionContext;
  private boolean useSchemasPerms;
  private String schemaName;
  private String cubeName;
  private OlapBuilderSchemaDefFactory factory;
  private OlapBuilderInMemoryBufferDataTable timeTable;
  /**
   * Stays null when init receives no counter beans. Every use checks it for null.
   */
  @Nullable private OlapBuilderInMemoryBufferDataTable countersFactsTable;
  private boolean openReportAuditStateManagerOff;
  /**
   * Next UID to give an open-report audit record. Each record takes one value and the field is
   * then incremented.
   */
  private long openReportAuditUID;
  private boolean mdxExecutedAuditStateManagerOff;
  private long mdxExecutedAuditUID;
  /**
   * Holds counter samples that arrived since the last tick. It is null both before the first
   * sample and right after onTimerTick takes the list.
   */
  @Nullable private List<IcBigBrotherCounterData> counterTableData;
  /**
   * Volatile, and written last in init, so a timer thread that sees true also sees the engine,
   * factory and tables that init assigned before it.
   */
  private volatile boolean init = false;

  /**
   * Audits start switched on with UIDs at zero and schema permissions off; configure replaces
   * these values.
   */
  public IcBigBrotherOlapCubeReporter() {
    // for audit
    this.auditStateManager = new IcBigBrotherOlapCubeReporterStateManager();
    this.openReportAuditStateManagerOff = false;
    this.mdxExecutedAuditStateManagerOff = false;
    this.openReportAuditUID = 0;
    this.mdxExecutedAuditUID = 0;
    this.useSchemasPerms = false;
  }

  @Override
  public void configure(@Nullable OlapNotificationService notificationService, Map<String, String> params) throws OlapConfigurationException {
    // Boolean.valueOf yields true only for a case-insensitive "true", so any other non-blank text
    // turns schema permissions off.
    String useSchemasPerms_ = params.get("useSchemasPerms"); //$NON-NLS-1$
    if (CdStringUtils.isNullOrBlank(useSchemasPerms_)) {
      this.useSchemasPerms = false;
    } else {
      this.useSchemasPerms = Boolean.valueOf(useSchemasPerms_);
    }
    this.schemaName = params.get("schemaName"); //$NON-NLS-1$
    if (CdStringUtils.isNullOrBlank(this.schemaName)) {
      this.schemaName = DEFAULT_SCHEMA_NAME;
    }
    this.cubeName = params.get("cubeName"); //$NON-NLS-1$
    if (CdStringUtils.isNullOrBlank(this.cubeName)) {
      this.cubeName = DEFAULT_CUBE_NAME;
    }
    // A missing or blank size limit falls back to "2MB" before it is handed to the audit state
    // manager.
    String maxFileSize = params.get("maxFileSize"); //$NON-NLS-1$
    if (CdStringUtils.isNullOrBlank(maxFileSize)) {
      maxFileSize = "2MB"; //$NON-NLS-1$
    }
    // A missing maxBackupIndex defaults to 9 backups, as the audit writer's own default. A
    // non-numeric value makes parseInt throw NumberFormatException and fails configure.
    String maxBackupIndex_ = params.get("maxBackupIndex"); //$NON-NLS-1$
    if (CdStringUtils.isNullOrBlank(maxBackupIndex_)) {
      maxBackupIndex_ = "9"; //$NON-NLS-1$
    }
    int maxBackupIndex = Integer.parseInt(maxBackupIndex_);
    // Multi-tenant mode is on when the multi-tenant key is present at all, whatever its value.
    this.auditStateManager.configure(params.get("$icCube.withMultiTenant$") != null, params.get("$audit$"), maxFileSize, maxBackupIndex);
    // a restored UID of -1 switches the corresponding audit off
    this.openReportAuditStateManagerOff = false;
    long uid = this.auditStateManager.restoreOpenReportAuditUID();
    // A restored UID is the last one used, so numbering resumes after it. For example, a restored
    // 41 makes the next open-report record 42.
    if (uid != -1) {
      this.openReportAuditUID = uid + 1;
    } else {
      this.openReportAuditUID = 0;
      this.openReportAuditStateManagerOff = true;
    }
    this.mdxExecutedAuditStateManagerOff = false;
    // Same restore step for the MDX audit, with its own UID sequence and its own off switch.
    uid = this.auditStateManager.restoreMdxExecutedAuditUID();
    if (uid != -1) {
      this.mdxExecutedAuditUID = uid + 1;
    } else {
      this.mdxExecutedAuditUID = 0;
      this.mdxExecutedAuditStateManagerOff = true;
    }
  }

  @Override
  public void init(@Nullable IcCubeServerApplicationContext applicationContext, IcBigBrotherMgrConfiguration config, IcCubeEngine engine, List<IcBigBrotherCounter> beans,
      boolean auditActivated) {
    this.engine = engine;
    // One user session context is created here and reused for every schema load that onTimerTick
    // submits.
    this.engineUserSessionContext = engine.createIcCubeUserSessionContext(OlapMonitoringLoadContextLoggers.INSTANCE);
    OlapBuilderSchema schema_ = createSchema(beans, auditActivated);
    // The anonymous factory reports monitoring mode and reads useSchemasPerms each time it is
    // asked, not once at creation.
    this.factory = new OlapBuilderSchemaDefFactory(schema_) {
      @Override
      public boolean isMonitoring() {
        return true;
      }

      @Override
      public boolean isMonitoringUsingSchemaPerms() {
        return IcBigBrotherOlapCubeReporter.this.useSchemasPerms;
      }
    };
    OlapRuntimeContext rContext = OlapRuntimeContext.create(applicationContext.getOlapEngineApplicationContext());
    File cubes = rContext.getDirectoriesResolved().getCubesDirectory();
    // With the default name the file is "$Monitoring (internal XML definition)" in the cubes
    // directory.
    String fileName = this.factory.getSchemaName() + " (internal XML definition)"; //$NON-NLS-1$
    this.factory.setXmlFile(new File(cubes, fileName));
    // When XML generation fails, the method returns null and the factory is left without an XML
    // definition; init still completes.
    final String definition = this.generateXmlDefinition(this.factory.getSchemaDefinition());
    if (definition != null) {
      this.factory.setXmlDefinition(definition);
    }
    init = true;
  }

  @Override
  public void shutdownNow() {
    // Only the audit state manager is stopped; buffered counters and table rows are left as they
    // are.
    this.auditStateManager.shutdownNow();
  }

  /**
   * The start and complete notifications need no work, since each sample is buffered by addCounter
   * and flushed together by onTimerTick.
   */
  @Override
  public void onCounterAddStarted() {

  }

  @Override
  public void onCounterAddCompleted() {

  }

  @Override
  public void onAuditAddStarted() {

  }

  @Override
  public void onAuditAddCompleted() {

  }

  @Override
  public void addCounter(int beanIdx, LocalDateTime time, double min, double max, double avg, long count) {
    synchronized (dataLOCK) {
      IcBigBrotherCounterData data = new IcBigBrotherCounterData(beanIdx, time, min, max, avg, count);
      // The list is created lazily, because onTimerTick sets the field to null whenever it takes
      // the batch.
      if (this.counterTableData == null) {
        this.counterTableData = new ArrayList<>();
      }
      // A sample added while a tick is loading lands in the new list and is published by the next
      // tick.
      this.counterTableData.add(data);
    }
  }

  @Override
  public void addAuditOpenReport(LocalDateTime time, @Nullable String tenant, String user, String reportPath, String reportName) {
    synchronized (dataLOCK) {
      // When the audit is switched off, no record is written and no UID is used.
      if (!this.openReportAuditStateManagerOff) {
        // The post-increment runs under dataLOCK, so concurrent callers each get a distinct UID in
        // increasing order.
        IcBigBrotherAuditOpenReportData data = new IcBigBrotherAuditOpenReportData(this.openReportAuditUID++, time, tenant, user, reportPath, reportName);
        this.auditStateManager.addAuditOpenReport(data);
      }
    }
  }

  @Override
  public void addAuditMdxExecuted(LocalDateTime time, boolean fromCache, @Nullable String reportPath, @Nullable String tenant, String user, String schemaName, @Nullable String cubeName,
      String statement, long elapsedMS) {
    synchronized (dataLOCK) {
      if (!this.mdxExecutedAuditStateManagerOff) {
        // Elapsed time is stored in seconds; for example, 1500 ms becomes 1.5.
        IcBigBrotherAuditMdxExecutedData data = new IcBigBrotherAuditMdxExecutedData(this.mdxExecutedAuditUID++, time, fromCache, reportPath, tenant, user, schemaName, cubeName, statement,
            elapsedMS / 1000.0);
        this.auditStateManager.addAuditMdxExecuted(data);
      }
    }
  }

  private OlapBuilderSchema createSchema(List<IcBigBrotherCounter> beans, boolean auditActivated) {
    // The name is the configured or default schema name, so configure must already have run.
    OlapBuilderSchema schema = new OlapBuilderSchema(this.schemaName, "System cube for monitoring", "icCube", false, true); //$NON-NLS-1$ //$NON-NLS-2$
    OlapBuilderInMemoryDataSource ds = new OlapBuilderInMemoryDataSource("In Memory"); //$NON-NLS-1$
    final OlapBuilderInMemoryLineDataTable countersTable;
    // The counter lookup table exists only when there are beans. Every later use of countersTable,
    // countersFactsTable, the Counter and Stats dimensions and the counter facts is guarded by the
    // same emptiness test.
    if (!beans.isEmpty()) {
      // Builds CSV text with a header and one line per bean, whose first field is the bean's
      // position in the list. For example, bean 0 in group G named N gives "0,G,N,description".
      StringBuilder sb = new StringBuilder("BeanIdx,Bean Group,Bean Name,Description\n"); //$NON-NLS-1$
      for (int ii = 0; ii < beans.size(); ii++) {
        IcBigBrotherCounter bean = beans.get(ii);
        sb.append(ii).append(",") //$NON-NLS-1$
            .append(bean.getGroupName()).append(",") //$NON-NLS-1$
            .append(bean.getBeanName()).append(",") //$NON-NLS-1$
            .append(bean.getDescription()).append("\n"); //$NON-NLS-1$
      }
      // Column 0 is made INTEGER so it can join the integer beanIdx column of the counter facts.
      countersTable = OlapBuilderInMemoryLineDataTable.__create(ds, "Measure beans", sb.toString(), ","); //$NON-NLS-1$ //$NON-NLS-2$
      ((OlapBuilderDataColumn) countersTable.getSelectedColumn(0)).setType(OlapBuilderInputType.INTEGER);
    } else {
      countersTable = null;
    }

    // These twelve columns, in this order, are the column list of the time table. The arrays from
    // createTimeValues are added to it as rows, so their positions must match this list.
    final OlapBuilderDataColumn yearDayCol = new OlapBuilderDataColumn(OlapBuilderInputType.INTEGER, "", "year"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn monthKey = new OlapBuilderDataColumn(OlapBuilderInputType.DATE, "", "monthKey"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn monthDayCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "month"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn dateDayCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "day"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn dateHourCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "hour"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn date15MinCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "15minutes"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn dateTimeCol = new OlapBuilderDataColumn(OlapBuilderInputType.DATETIME, "", "dateTime"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn dateTimeKeyCol = new OlapBuilderDataColumn(OlapBuilderInputType.DATETIME, "", "dateTimeKey"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn dayofWeek = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "dayofWeek"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn dayofWeekKey = new OlapBuilderDataColumn(OlapBuilderInputType.INTEGER, "", "dayofWeekKey"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn hourofWeek = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "hourofWeek"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn hourofWeekKey = new OlapBuilderDataColumn(OlapBuilderInputType.INTEGER, "", "hourofWeekKey"); //$NON-NLS-1$ //$NON-NLS-2$

    // A buffer table has no rows until onTimerTick adds them, and it is emptied again after every
    // load.
    this.timeTable = new OlapBuilderInMemoryBufferDataTable("Time-Information", new IOlapBuilderDataColumnDef[] { //$NON-NLS-1$
        yearDayCol, monthKey, monthDayCol, dateDayCol, dateHourCol, date15MinCol, dateTimeCol, dateTimeKeyCol, dayofWeek, dayofWeekKey, hourofWeek, hourofWeekKey
    });

    // Columns of the counter fact rows that createCounterValues produces. hour and dateTimeKey are
    // the join keys to the Hour and Time dimensions, and beanIdx is the join key to the Counter
    // dimension.
    final OlapBuilderDataColumn counters_beanIdxCol = new OlapBuilderDataColumn(OlapBuilderInputType.INTEGER, "", "beanIdx"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn counters_dateHourCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "hour"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn counters_dateTimeKeyCol = new OlapBuilderDataColumn(OlapBuilderInputType.DATETIME, "", "dateTimeKey"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn counters_minCol = new OlapBuilderDataColumn(OlapBuilderInputType.DOUBLE, "", "min"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn counters_maxCol = new OlapBuilderDataColumn(OlapBuilderInputType.DOUBLE, "", "max"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn counters_avgCol = new OlapBuilderDataColumn(OlapBuilderInputType.DOUBLE, "", "avg"); //$NON-NLS-1$ //$NON-NLS-2$
    final OlapBuilderDataColumn counters_countCol = new OlapBuilderDataColumn(OlapBuilderInputType.INTEGER, "", "count"); //$NON-NLS-1$ //$NON-NLS-2$
    if (!beans.isEmpty()) {
      this.countersFactsTable = new OlapBuilderInMemoryBufferDataTable("Counters-Facts", new IOlapBuilderDataColumnDef[] { //$NON-NLS-1$
          counters_beanIdxCol, counters_dateHourCol, counters_dateTimeKeyCol, counters_minCol, counters_maxCol, counters_avgCol, counters_countCol
      });
    }
    OlapBuilderDataColumn audits_dateHourCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "hour"); //$NON-NLS-1$ //$NON-NLS-2$
    OlapBuilderDataColumn audits_dateTimeKeyCol = new OlapBuilderDataColumn(OlapBuilderInputType.DATETIME, "", "dateTimeKey"); //$NON-NLS-1$ //$NON-NLS-2$
    OlapBuilderDataColumn audits_userCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "userName"); //$NON-NLS-1$ //$NON-NLS-2$
    OlapBuilderDataColumn audits_reportPathNameCol = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "", "reportName"); //$NON-NLS-1$ //$NON-NLS-2$
    OlapBuilderDataColumn audits_reportOpenCountCol = new OlapBuilderDataColumn(OlapBuilderInputType.INTEGER, "", "open-report-count"); //$NON-NLS-1$ //$NON-NLS-2$

    // The counter lookup table is not linked here; it comes from the __create call that received
    // ds.
    ds.link(this.timeTable);
    if (this.countersFactsTable != null) {
      ds.link(this.countersFactsTable);
    }
    if (countersTable != null) {
      // The bean list is fixed once init has run, so the lookup table keeps its rows on reload,
      // while the time and fact tables are rebuilt on every tick and reloaded in full.
      countersTable.setIncrementalLoadStrategy(OlapIncrementalLoadStrategy.NO_UPDATE);
    }
    this.timeTable.setIncrementalLoadStrategy(OlapIncrementalLoadStrategy.FULL_RELOAD);
    if (this.countersFactsTable != null) {
      this.countersFactsTable.setIncrementalLoadStrategy(OlapIncrementalLoadStrategy.FULL_RELOAD);
    }
    schema.addDataSource(ds);

    final OlapBuilderMultiLevelDimension countersDimension;
    if (!beans.isEmpty()) {
      // The leaf member is named after the bean (column 2) and keyed by BeanIdx (column 0), and it
      // carries the description (column 3) as its Synopsis property. The group column forms the
      // level above it.
      final OlapBuilderHierarchyLevel counterLeafLevel = new OlapBuilderHierarchyLevel("Counter L", null, countersTable.getSelectedColumn(2), countersTable.getSelectedColumn(0), new IOlapBuilderPropertyDef[0]);
      final OlapBuilderHierarchyLevel counterGroupLevel = new OlapBuilderHierarchyLevel("Counter Group L", null, countersTable.getSelectedColumn(1));
      counterLeafLevel.addProperty(new OlapBuilderProperty("Synopsis", countersTable.getSelectedColumn(3)));
      countersDimension = createMultiLevelDimension(countersTable, "Counter", OlapBuilderAllLevelParsedDefinition.UNDEFINED, counterGroupLevel, counterLeafLevel); //$NON-NLS-1$
      schema.addDimension(countersDimension);
    } else {
      countersDimension = null;
    }
    // Each time level is marked not to be validated when empty. The time table holds no rows
    // whenever no counter was buffered since the last tick.
    final OlapBuilderHierarchyLevel yearDay = new OlapBuilderHierarchyLevel("Year L", null, yearDayCol);
    yearDay.setDoNotValidateEmptyLevel(true);
    final OlapBuilderHierarchyLevel monthDay = new OlapBuilderHierarchyLevel("Month L", null, monthDayCol, monthKey, new IOlapBuilderPropertyDef[0]);
    // Months are ordered by their monthKey date, not by their month text.
    monthDay.setOrderMembersByType(OlapMemberOrderByType.BY_KEY);
    monthDay.setDoNotValidateEmptyLevel(true);
    final OlapBuilderHierarchyLevel timeDay = new OlapBuilderHierarchyLevel("Day L", null, dateDayCol);
    timeDay.setDoNotValidateEmptyLevel(true);
    final OlapBuilderHierarchyLevel timeHour = new OlapBuilderHierarchyLevel("Hour L", null, dateHourCol);
    timeHour.setDoNotValidateEmptyLevel(true);
    final OlapBuilderHierarchyLevel time15M = new OlapBuilderHierarchyLevel("15Min L", null, date15MinCol);
    time15M.setDoNotValidateEmptyLevel(true);
    // The finest time level is keyed by dateTimeKey, the same column the counter facts link on.
    final OlapBuilderHierarchyLevel timeDateTime = new OlapBuilderHierarchyLevel("DateTime L", null, dateTimeCol, dateTimeKeyCol, new IOlapBuilderPropertyDef[0]);
    timeDateTime.setDoNotValidateEmptyLevel(true);

    // Time hierarchy from year down to single timestamps, with an explicit All member.
    final OlapBuilderMultiLevelDimension timeDimension = createMultiLevelDimension(this.timeTable,
        "Time", OlapBuilderAllLevelParsedDefinition.create("All L", "ALL"),
        yearDay, monthDay, timeDay, timeHour, time15M, timeDateTime
        ); //$NON-NLS-1$
    // Week Day
    {
      // Day of week gets its own hierarchy in the Time dimension, ordered by its integer key.
      OlapBuilderHierarchyLevel weekDayLevel = new OlapBuilderHierarchyLevel("DateTime L", null, dayofWeek, dayofWeekKey, new IOlapBuilderPropertyDef[0]);
      weekDayLevel.setDoNotValidateEmptyLevel(true);
      weekDayLevel.setOrderMembersByType(OlapMemberOrderByType.BY_KEY);
      final OlapBuilderMultiLevelHierarchy weekDayHierarchy = new OlapBuilderMultiLevelHierarchy("Day of Week", false,
          OlapBuilderAllLevelParsedDefinition.create("All L", "All Week Days"),
          new IOlapBuilderHierarchyLevelDef[] { weekDayLevel });
      timeDimension.addHierarchy(weekDayHierarchy);
    }
    // Hour of Day
    {
      // Hour of day is a further hierarchy of the Time dimension, also ordered by its integer key.
      OlapBuilderHierarchyLevel hourLevel = new OlapBuilderHierarchyLevel("DateTime L", null, hourofWeek, hourofWeekKey, new IOlapBuilderPropertyDef[0]);
      hourLevel.setDoNotValidateEmptyLevel(true);
      hourLevel.setOrderMembersByType(OlapMemberOrderByType.BY_KEY);
      final OlapBuilderMultiLevelHierarchy hourODayHierarchy = new OlapBuilderMultiLevelHierarchy("Hour of Day", false,
          OlapBuilderAllLevelParsedDefinition.create("All L", "All Hours"),
          new IOlapBuilderHierarchyLevelDef[] { hourLevel });
      timeDimension.addHierarchy(hourODayHierarchy);
    }
    schema.addDimension(timeDimension);
    // A separate Hour dimension reuses the hour column of the time table and joins to the facts
    // through the hour text.
    OlapBuilderHierarchyLevel timeHour1 = new OlapBuilderHierarchyLevel("Hour Level", null, dateHourCol);
    timeHour1.setDoNotValidateEmptyLevel(true);
    final OlapBuilderMultiLevelDimension timeHourDimension = createMultiLevelDimension(this.timeTable, "Hour", OlapBuilderAllLevelParsedDefinition.create("All L", "ALL"), timeHour1); //$NON-NLS-1$
    schema.addDimension(timeHourDimension);
    if (!beans.isEmpty()) {
      // The Stats dimension holds the calculated Avg, Min, Max, Sum, Diff and Diff % members that
      // createScript defines.
      schema.addDimension(new OlapBuilderStatisticalDimension("Stats", "default", new String[] { "Stats" })); //$NON-NLS-1$ //$NON-NLS-2$
    }
    final OlapBuilderMultiLevelDimension userDimension = null;
    final OlapBuilderAdvancedDimension reportDimension = null;
    final List<IOlapBuilderMeasureDef> countersMeasures = new ArrayList<>();
    if (!beans.isEmpty()) {
      // Min and Max take the extreme sample values, Avg averages the leaf averages, and Count sums
      // sample counts.
      countersMeasures.add(new OlapBuilderMeasure("Min", OlapAggregationType.MIN, counters_minCol)); //$NON-NLS-1$
      countersMeasures.add(new OlapBuilderMeasure("Max", OlapAggregationType.MAX, counters_maxCol)); //$NON-NLS-1$
      countersMeasures.add(new OlapBuilderMeasure("Avg", OlapAggregationType.AVG_LEAVES, counters_avgCol)); //$NON-NLS-1$
      countersMeasures.add(new OlapBuilderMeasure("Count", OlapAggregationType.SUM, counters_countCol)); //$NON-NLS-1$
    }
    final OlapBuilderFacts countersFacts;
    if (!beans.isEmpty()) {
      countersFacts = new OlapBuilderFacts("default", this.countersFactsTable, countersMeasures, false);  //$NON-NLS-1$
      // Counter samples join the bean table on BeanIdx and beanIdx, the Time dimension on
      // dateTimeKey, and the Hour dimension on the hour text.
      countersFacts.addLink(countersDimension, new OlapBuilderDataViewLinks(countersTable.getSelectedColumn(0), counters_beanIdxCol));
      countersFacts.addLink(timeDimension, new OlapBuilderDataViewLinks(dateTimeKeyCol, counters_dateTimeKeyCol));
      countersFacts.addLink(timeHourDimension, new OlapBuilderDataViewLinks(dateHourCol, counters_dateHourCol));
    } else {
      countersFacts = null;
    }
    final OlapBuilderFacts auditFacts = null;
    final List<IOlapBuilderBaseFactsDef> facts = new ArrayList<>();
    if (countersFacts != null) {
      facts.add(countersFacts);
    }
    if (auditFacts != null) {
      facts.add(auditFacts);
    }
    // With no beans, the cube is created with an empty facts list.
    schema.addCube(new OlapBuilderCube(this.cubeName, "icCube system monitoring", facts, new ArrayList<>())); //$NON-NLS-1$
    StringBuilder builder = new StringBuilder();
    // The script names the Counter and Stats dimensions and the Avg, Min, Max and Count measures,
    // which exist only when there are beans.
    if (!beans.isEmpty()) {
      createScript(builder, beans, auditActivated);
    }
    if (auditActivated) {
      builder.append("\n\ncreate MEMBER [Measures].[Unique Reports Count] as Count(NonEmpty( [Report].[Report Path Name].[Report Path Name L], [Measures].[Open Report Count] ))\n"); //$NON-NLS-1$
      builder.append("create MEMBER [Measures].[Unique Report Users Count] as Count(NonEmpty( [User].[User].[User L], [Measures].[Open Report Count] ))"); //$NON-NLS-1$
    }
    // The schema gets a script only when some text was produced.
    if (builder.length() > 0) {
      schema.setScript(builder.toString());
    }
    return schema;
  }

  private StringBuilder createScript(StringBuilder builder, List<IcBigBrotherCounter> beans, boolean auditActivated) {
    // The helper functions return null when the divisor is null or zero. Otherwise percentV gives
    // a/b and percentDiffV gives 1 - a/b; for example, percentDiffV(80, 100) = 0.2.
    builder.append("\n  CREATE FUNCTION percentV(a_,b_) AS IIF( b_ is NULL or b_ = 0.0, null, a_/b_)\n" //$NON-NLS-1$
        + "  CREATE FUNCTION percent(a_,b_) AS percentV( a_.value, b_.value)\n" //$NON-NLS-1$
        + "  CREATE FUNCTION percentDiffV(a_,b_) AS IIF( b_ is NULL or b_ = 0.0, null, 1.0 - (a_/b_) )\n" //$NON-NLS-1$
        + "  CREATE FUNCTION percentDiff(a_,b_) AS percentDiffV( a_.value, b_.value)\n\n"); //$NON-NLS-1$
    for (IcBigBrotherCounter bean : beans) {
      String name = bean.getBeanName();
      String measure;
      // An incremental counter is shown as the max-minus-min Diff over the slice, and any other
      // counter as its average.
      if (bean.getValueType() == IcBigBrotherCounter.Type.INCREMENTAL) {
        measure = "[Measures].defaultmember,[Stats].[Stats].[Diff]"; //$NON-NLS-1$
      } else {
        measure = "[Measures].[Avg]"; //$NON-NLS-1$
      }
      // For a bean named N this emits a member such as [Measures].[N] AS
      // ([Measures].[Avg],[Counter].[Counter].[N]), followed by the bean's MDX format. The member
      // resolves through the counter leaf of that name.
      builder.append("create MEMBER [Measures].[").append(name).append("] AS (").append(measure).append(",[Counter].[Counter].[").append(name).append("]), ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
          .append(bean.getMDXFormat()).append("\n"); //$NON-NLS-1$
    }
    builder.append("\ncreate MEMBER [Stats].[Stats].[Avg] AS ([Stats].[Stats].default,[Measures].[Avg])\n" //$NON-NLS-1$
        + "create MEMBER [Stats].[Stats].[Min] AS ([Stats].[Stats].default,[Measures].[Min])\n" //$NON-NLS-1$
        + "create MEMBER [Stats].[Stats].[Max] AS ([Stats].[Stats].default,[Measures].[Max])\n" //$NON-NLS-1$
        + "create MEMBER [Stats].[Stats].[Sum] AS ([Stats].[Stats].default,[Measures].[Avg])*([Stats].[Stats].default,[Measures].[Count])\n" //$NON-NLS-1$
        + "create MEMBER [Stats].[Stats].[Diff] AS ([Stats].[Stats].default,[Measures].[Max])-([Stats].[Stats].default,[Measures].[Min])\n" //$NON-NLS-1$
        + "create MEMBER [Stats].[Stats].[Diff %] AS percentDiff( ([Stats].[Stats].default,[Measures].[Max]),([Stats].[Stats].default,[Measures].[Min]) )\n"); //$NON-NLS-1$
    return builder;
  }

  /**
   * The dimension and its one hierarchy share the given name, and both are bound to the given
   * table.
   */
  private OlapBuilderMultiLevelDimension createMultiLevelDimension(OlapBuilderBaseDataTable table, String name, OlapBuilderAllLevelParsedDefinition allLevel, OlapBuilderHierarchyLevel... level) {
    final OlapBuilderMultiLevelHierarchy hier = new OlapBuilderMultiLevelHierarchy(name, true, allLevel, level);
    final OlapBuilderMultiLevelDimension dimension = new OlapBuilderMultiLevelDimension();
    dimension.setDataView(table);
    dimension.setName(name);
    dimension.addHierarchy(hier);
    return dimension;
  }

  @Nullable
  private String generateXmlDefinition(OlapBuilderSchema olapSchema) {
    try {
      // A new factory is built around the schema just to marshal it; the reporter's own factory is
      // left as it is.
      final OlapBuilderSchemaDefFactory factory_ = new OlapBuilderSchemaDefFactory(olapSchema);
      OlapBuilderMetaInformationRepository repository_ = new OlapBuilderMetaInformationRepository();
      @SuppressWarnings("rawtypes") final Class[] persistentClasses = repository_.getPersistentClasses();
      final StringWriter writer = new StringWriter();
      CdXmlUtils.marshall(writer, factory_, persistentClasses);
      writer.flush();
      return writer.toString();
    } catch (Exception ex) {
      OlapLoggers.BIG_BROTHER.warn("[monitoring] could not generate the schema XML definition of the cube reporter", ex); //$NON-NLS-1$
    }
    return null;
  }

  @Override
  public void onTimerTick() {
    // Ticks that arrive before init has finished are ignored.
    if (!init) {
      return;
    }
    final List<IcBigBrotherCounterData> counterTableData;
    synchronized (this.dataLOCK) {
      // The batch is swapped out under the lock, so the slow load below does not block addCounter.
      counterTableData = this.counterTableData != null ? this.counterTableData : new ArrayList<>();
      this.counterTableData = null;
    }
    // Both tables are emptied first, so only this batch is loaded.
    this.timeTable.resetData();
    if (this.countersFactsTable != null) {
      this.countersFactsTable.resetData();
    }
    final List<Comparable[]> mergedTimeTableData = new ArrayList<>();
    // Without a counter fact table, the batch is discarded and the time table stays empty.
    if (this.countersFactsTable != null) {
      for (IcBigBrotherCounterData data : counterTableData) {
        Comparable[] timeValues = data.createTimeValues();
        // The counter row is built from the time values, so the fact row and its time row share
        // the same hour and dateTimeKey.
        Comparable[] counterValues = data.createCounterValues(timeValues);
        mergedTimeTableData.add(timeValues);
        this.countersFactsTable.addRow(counterValues);
      }
    }
    // rows of the time table are ordered by their dateTimeKey column
    Collections.sort(mergedTimeTableData, new Comparator<Comparable[]>() {
      @Override
      public int compare(Comparable[] o1, Comparable[] o2) {
        // Index 7 is dateTimeKey in the time table's column list.
        Comparable left = o1[7];
        Comparable right = o2[7];
        return left.compareTo(right);
      }
    });
    for (Comparable[] data : mergedTimeTableData) {
      this.timeTable.addRow(data);
    }
    GwtLoadBigBrotherSchemaQuery query = new GwtLoadBigBrotherSchemaQuery(this.factory);
    long start = System.currentTimeMillis();
    // The call blocks until the engine answers; the reply's status tells whether the schema
    // loaded.
    GwtSchemaLifeCycleReply reply = (GwtSchemaLifeCycleReply) this.engine.submitAndWaitGwtRequestEx(query, this.engineUserSessionContext);
    GwtSchemaLoadStatus status = reply.getStatus();
    // Both a full load and an incremental load count as success; any other status is logged as an
    // error.
    if (status != GwtSchemaLoadStatus.LOADED && status != GwtSchemaLoadStatus.INCREMENTAL_LOADED) {
      OlapLoggers.BIG_BROTHER.error("[monitoring] monitoring schema (" + this.schemaName + ") cannot be loaded (see previously reported error)");
    } else if (OlapLoggers.BIG_BROTHER.isDebugEnabled()) {
      OlapLoggers.BIG_BROTHER.debug("[monitoring] monitoring schema (" + this.schemaName + ") refreshed: " + ((System.currentTimeMillis() - start) / 1000.0) + " s.");
    }
    // The rows are dropped once the load has run, so the buffers do not keep this batch until the
    // next tick.
    this.timeTable.resetData();
    if (this.countersFactsTable != null) {
      this.countersFactsTable.resetData();
    }
  }
}
