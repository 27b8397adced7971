/*
 * Turns builder errors into validation results for the UX layer, and formats server timestamps for
 * display. setupValidationResult converts each CdError through setupValidationMessage, which
 * gathers the error code, a translated text, any Java compilation details, an MDX source range, a
 * readable path and a navigation reference. The reference comes from walking the error's
 * contextual path from the schema downward. Each setupRefFor step looks at the element at the
 * current index and either descends to a recognised child kind or asks a query meta class, or the
 * context, for the use case of the deepest element reached. A failed check anywhere on that walk
 * yields null instead of an exception, so a message can come back without a reference.
 */
package rallemex.iccube.ux.common.utils;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.javacompiler.CompilationException;
import rallemex.common.mdx.scanner.CdMdxTokenLocationRange;
import rallemex.common.property.CdProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.errors.OlapBuilderJavaCompilationError;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPerspectiveDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPropertyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderScriptDef;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.contextual.IOlapContextual;
import rallemex.iccube.contextual.OlapContextualErrorLocation;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRange;
import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRangeRegion;
import rallemex.iccube.mdx.parser.exception.MdxParserTokenLocationRange;
import rallemex.iccube.olap.eval.instr.OlapInstrLocationRange;
import rallemex.iccube.olap.eval.instr.OlapInstrLocationRanges;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.queries.cube.UxCubeQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxHierarchyQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxLevelQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxMeasureQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxPerspectiveQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.validation.UxJavaNativeError;
import rallemex.iccube.ux.common.validation.UxJavaNativeErrors;
import rallemex.iccube.ux.common.validation.UxMdxRange;
import rallemex.iccube.ux.common.validation.UxMdxRangeRegion;
import rallemex.iccube.ux.common.validation.UxValidationMessage;
import rallemex.iccube.ux.common.validation.UxValidationMessageRef;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers; the private constructor together with the abstract modifier keeps the
 * class from being instantiated or subclassed elsewhere.
 */
public abstract class UxUtils
{
   private UxUtils()
   {
   }

   /**
    * Formats with day, abbreviated month, four-digit year, 24-hour time and time zone, in the
    * locale the babylon service reports. A null timestamp gives "-". A RuntimeException from the
    * locale lookup or the formatter falls back to Date.toString, so callers always get some text.
    */
   public static String formatTimeServer(@NotNull UxBabylonService babylon, @Nullable Date timestamp)
   {
      if (timestamp == null) {
         return "-";
      }

      try {
         Locale locale = babylon.getLocale();
         // A new SimpleDateFormat is built on each call because SimpleDateFormat is not
         // thread-safe; a shared instance would need synchronization across concurrent requests.
         SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", locale);
         return df.format(timestamp);
      }
      catch (RuntimeException ex) {
         return timestamp.toString();
      }
   }

   /**
    * Builds a translated sentence about an upcoming time. The delay is the target minus the
    * current time, so a timestamp 90 seconds ahead gives about 90000 ms; a past timestamp gives a
    * negative delay, which is passed to formatMillis unchanged. A null timestamp gives "-" and
    * skips the translation.
    */
   public static String formatNextTimeServer(@NotNull UxBabylonService babylon, @Nullable Date timestamp)
   {
      if (timestamp == null) {
         return "-";
      }

      long timestampMS = timestamp.getTime();
      long delayMS = timestampMS - System.currentTimeMillis();

      String time = formatTimeServer(babylon, timestamp);
      // The current time is formatted with the same pattern and locale as the target, so the two
      // values are directly comparable in the output.
      String now = formatTimeServer(babylon, new Date());
      String delay = CdTimeUtils.formatMillis(babylon.getLocale(), delayMS);
      // Arguments go to the "nextTime" translation in the order target time, current time, delay;
      // the translated template's placeholders must follow this order.
      String info = babylon.translate("nextTime", time, now, delay);

      return info;
   }

   /**
    * Single-error convenience: the error is wrapped in a one-element immutable list and handled
    * like any other list.
    */
   public static UxValidationResult setupValidationResult(@NotNull UxQueryContext context, @NotNull OlapBabylonService babylon, @NotNull CdError errors)
   {
      return setupValidationResult(context, babylon, Collections.singletonList(errors));
   }

   /**
    * A null list yields a result with no messages. Otherwise messages keep the order of the
    * errors, one per error, each converted independently of the others.
    */
   public static UxValidationResult setupValidationResult(@NotNull UxQueryContext context, @NotNull OlapBabylonService babylon, List<? extends CdError> errors)
   {
      List<UxValidationMessage> messages = new ArrayList<>();

      if (errors != null) {
         for (CdError error : errors) {
            messages.add(setupValidationMessage(context, babylon, error));
         }
      }

      return new UxValidationResult(messages);
   }

   /**
    * Uses an empty prefix, so the message text is exactly the translated error.
    */
   public static UxValidationMessage setupValidationMessage(@NotNull UxQueryContext context, @NotNull OlapBabylonService babylon, CdError error)
   {
      return setupValidationMessage(context, babylon, error, "");
   }

   /**
    * The prefix is joined to the translated text with no separator, so callers must supply any
    * spacing or punctuation themselves. The error's code is dereferenced directly, so it must not
    * be null.
    */
   public static UxValidationMessage setupValidationMessage(@NotNull UxQueryContext context, @NotNull OlapBabylonService babylon, CdError error, String prefix)
   {
      String errCode = error.getCode().getValue();
      String errMessage = prefix + error.asMessage(babylon);

      // Java compilation details are computed before the reference because both the message and
      // the reference carry them.
      UxJavaNativeErrors javaNativeErrors = setupJavaNativeErrors(babylon, error);
      // The error range is built once with offset 0 and shared by the path string, which takes its
      // line suffix from it, the reference and the message itself.
      UxMdxRange mdxRange = setupMdxRange(0, error.getErrorRange());

      String pathAsString = setupPathAsString(babylon, mdxRange, error.getLocation());
      UxValidationMessageRef ref = setupRef(context, error.getLocation(), mdxRange, javaNativeErrors);

      return new UxValidationMessage(errCode, errMessage, pathAsString, ref, mdxRange, javaNativeErrors);
   }

   @Nullable
   private static UxJavaNativeErrors setupJavaNativeErrors(@NotNull OlapBabylonService babylon, CdError error)
   {
      if (error instanceof OlapBuilderJavaCompilationError javaError) {
         String sourceCode = javaError.getSource();
         List<CompilationException.Error> compilationErrors = javaError.getCompilationError().getErrors();
         List<UxJavaNativeError> errors = new ArrayList<>();

         for (CompilationException.Error compilationError : compilationErrors) {
            errors.add(new UxJavaNativeError(compilationError.getLineNumber(), compilationError.getStartPosition(), compilationError.getEndPosition(), compilationError.getErrorMessage()));
         }

         if (!errors.isEmpty()) {
            return new UxJavaNativeErrors(sourceCode, errors);
         }
      }

      return null;
   }

   /**
    * Returns null when the location is not contextual, its path is null or empty, or the path does
    * not start at a schema. Any RuntimeException during the walk is logged and turned into null,
    * so a broken reference never stops the message from being built.
    */
   @Nullable
   private static UxValidationMessageRef setupRef(@NotNull UxQueryContext context, @Nullable CdErrorLocation location, @Nullable UxMdxRange errors, @Nullable UxJavaNativeErrors javaNativeErrors)
   {
      try {
         if (!(location instanceof OlapContextualErrorLocation cLocation)) {
            return null;
         }

         IOlapContextual[] cPath = cLocation.getPath();
         if ((cPath == null) || (cPath.length == 0)) {
            return null;
         }

         IOlapContextual contextual = cPath[0];
         if (contextual instanceof OlapBuilderSchema) {
            // The descent starts at index 1 because index 0 is the schema that has just been
            // matched.
            UxValidationMessageRef messageRef = setupRefForSchema(context, cLocation, cPath, 1, (OlapBuilderSchema) contextual);
            if (messageRef != null) {
               // Decorates a found reference: the use case is marked active unless the context is
               // set up for script validation, and the property, its range (offset 0), the MDX
               // error range and the Java errors are attached.
               messageRef = messageRef.withUseCaseActive(!context.isSetupForScriptValidation()).withProperty(cLocation.getProperty()).withPropertyLocation(setupMdxRange(0, cLocation.getPropertyLocation())).withErrors(errors).withJavaNativeErrors(javaNativeErrors);
            }
            return messageRef;
         }
         else {
            return null;
         }
      }
      catch (RuntimeException ex) {
         OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] could not setup the validation message ref.", ex);
         return null;
      }
   }

   /**
    * Resolves the schema's XML file into a factory file. A schema with no file, a file that does
    * not exist on disk, or a RuntimeException while resolving it gives no reference, logged at
    * info level.
    */
   @Nullable
   private static UxValidationMessageRef setupRefForSchema(@NotNull UxQueryContext context, @NotNull OlapContextualErrorLocation location, @NotNull IOlapContextual[] path, int index, @NotNull OlapBuilderSchema schema)
   {
      File xmlFile = schema.getXmlFile();
      if (xmlFile == null) {
         OlapLoggers.BUILDER.info("[builder] could not get factory file for schema : " + schema.getName());
         return null;
      }

      UxSchemaFactoryFile factoryFile = UxSchemaFactoryFile.fromFile(context, true, xmlFile);
      try {
         OlapFile file = factoryFile.asOlapFile();
         if (!file.__getUnderlying().exists()) {
            OlapLoggers.BUILDER.info("[builder] could not get factory file : " + file);
            return null;
         }
      }
      catch (RuntimeException ex) {
         OlapLoggers.BUILDER.info("[builder] could not get factory file for schema : " + schema.getName(), ex);
         return null;
      }

      // Every deeper use case is keyed by this id, which pairs the schema name with the factory
      // file's relative path.
      UxSchemaId schemaId = new UxSchemaId(schema.getName(), factoryFile.relativePath());
      // When the path ends at the schema, a reference to the schema properties is made only if the
      // location names a property; otherwise there is nothing to point at and the result is null.
      if (index >= path.length) {
         CdProperty property = location.getProperty();
         if (property != null) {
            UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.SchemaProps, schemaId);
            return createValidationMessageRef(useCase);
         }
         else {
            return null;
         }
      }

      // Dispatches on the child's type, checked in this order, so a contextual matching several
      // interfaces goes to the first branch. Any other type gives null.
      IOlapContextual contextual = path[index];
      if (contextual instanceof IOlapBuilderDataSource) {
         return setupRefForDataSource(context, path, index + 1, schemaId, (IOlapBuilderDataSource) contextual);
      }
      else if (contextual instanceof IOlapBuilderDataViewDef) {
         return setupRefForDataView(context, path, index + 1, schemaId, (IOlapBuilderDataViewDef) contextual);
      }
      else if (contextual instanceof IOlapBuilderLocalizationDef) {
         return setupRefForLocalization(context, path, index + 1, schemaId, (IOlapBuilderLocalizationDef) contextual);
      }
      else if (contextual instanceof IOlapBuilderCubeDef) {
         return setupRefForCube(context, path, index + 1, schemaId, (IOlapBuilderCubeDef) contextual);
      }
      else if (contextual instanceof IOlapBuilderPerspectiveDef) {
         return setupRefForPerspective(context, path, index + 1, schemaId, (IOlapBuilderPerspectiveDef) contextual);
      }
      else if (contextual instanceof IOlapBuilderScriptDef) {
         return setupRefForScript(context, path, index + 1, schemaId, (IOlapBuilderScriptDef) contextual);
      }
      else if (contextual instanceof IOlapBuilderDimensionDef) {
         return setupRefForDimension(context, path, index + 1, schemaId, (IOlapBuilderDimensionDef) contextual);
      }
      else {
         return null;
      }
   }

   /**
    * Dimension step: descends into a hierarchy when the next path element is one; otherwise refers
    * to the dimension use case built from the dimension's unique name and its create-hierarchy
    * flag. A blank dimension name gives null for the whole reference.
    */
   private static UxValidationMessageRef setupRefForDimension(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderDimensionDef dimension)
   {
      String dimensionName = dimension.getName();
      if (CdStringUtils.isNullOrBlank(dimensionName)) {
         return null;
      }

      if (index < path.length) {
         IOlapContextual contextual = path[index];
         if (contextual instanceof IOlapBuilderHierarchyDef) {
            return setupRefForHierarchy(context, path, index + 1, schemaId, dimension,
               (IOlapBuilderHierarchyDef) contextual);
         }
      }

      UxUseCase useCase = UxDimensionQueryMeta.createUseCase(context, schemaId, null,
         UxBuilderDimensionUniqueName.create(dimension), dimension.withCreateHierarchy());

      return createValidationMessageRef(useCase);
   }

   /**
    * Hierarchy step: descends into a level when the next path element is one; otherwise refers to
    * the hierarchy use case built from the dimension and hierarchy unique name and the hierarchy's
    * create-level flag.
    */
   private static UxValidationMessageRef setupRefForHierarchy(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderDimensionDef dimension,
      @NotNull IOlapBuilderHierarchyDef hierarchy)
   {
      String hierarchyName = dimension.getName();
      if (CdStringUtils.isNullOrBlank(hierarchyName)) {
         return null;
      }

      if (index < path.length) {
         IOlapContextual contextual = path[index];
         if (contextual instanceof IOlapBuilderHierarchyLevelDef) {
            return setupRefForLevel(context, path, index + 1, schemaId, dimension, hierarchy,
               (IOlapBuilderHierarchyLevelDef) contextual);
         }
      }

      UxUseCase useCase = UxHierarchyQueryMeta.createUseCase(context, schemaId, null,
         UxBuilderHierarchyUniqueName.create(dimension, hierarchy), hierarchy.withCreateLevel());

      return createValidationMessageRef(useCase);
   }

   /**
    * Level step: path elements below the level do not change the outcome, and the reference points
    * at the level use case named by dimension, hierarchy and level.
    */
   private static UxValidationMessageRef setupRefForLevel(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderDimensionDef dimension,
      @NotNull IOlapBuilderHierarchyDef hierarchy, @NotNull IOlapBuilderHierarchyLevelDef level)
   {
      String levelName = dimension.getName();
      if (CdStringUtils.isNullOrBlank(levelName)) {
         return null;
      }

      if (index < path.length) {
         IOlapContextual contextual = path[index];
         if (contextual instanceof IOlapBuilderPropertyDef) {
         }
      }

      UxUseCase useCase = UxLevelQueryMeta.createUseCase(context, schemaId,
         UxBuilderLevelUniqueName.create(dimension, hierarchy, level));

      return createValidationMessageRef(useCase);
   }

   /**
    * Data source step: descends into a data table when the next path element is one; otherwise
    * refers to the data source use case looked up by name. A blank name gives null.
    */
   private static UxValidationMessageRef setupRefForDataSource(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderDataSource dataSource)
   {
      String dataSourceName = dataSource.getName();
      if (CdStringUtils.isNullOrBlank(dataSourceName)) {
         return null;
      }

      if (index < path.length) {
         IOlapContextual contextual = path[index];
         if (contextual instanceof IOlapBuilderDataTableDef) {
            return setupRefForDataTable(context, path, index + 1, schemaId, dataSource,
               (IOlapBuilderDataTableDef) contextual);
         }
      }

      UxUseCase useCase = UxDataSourceQueryMeta.createUseCase(context, schemaId, dataSourceName, null);

      return createValidationMessageRef(useCase);
   }

   /**
    * Data table step: whether or not the next element is a column, the reference goes to the table
    * use case identified by the data source and table path name.
    */
   private static UxValidationMessageRef setupRefForDataTable(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderDataSource dataSource,
      @NotNull IOlapBuilderDataTableDef dataTable)
   {
      String dataTableName = dataTable.getName();
      if (CdStringUtils.isNullOrBlank(dataTableName)) {
         return null;
      }

      if (index < path.length) {
         IOlapContextual contextual = path[index];
         if (contextual instanceof IOlapBuilderDataColumnDef column) {
            UxUseCase useCase = UxDataTableQueryMeta.createUseCase(context, schemaId, null, null,
               UxBuilderTablePathName.create(dataSource, dataTable));
            return createValidationMessageRef(useCase);
         }
      }

      UxUseCase useCase = UxDataTableQueryMeta.createUseCase(context, schemaId, null, null,
         UxBuilderTablePathName.create(dataSource, dataTable));

      return createValidationMessageRef(useCase);
   }

   /**
    * Data view step: deeper path elements are ignored and the use case is looked up by the view's
    * name; a blank name gives null.
    */
   private static UxValidationMessageRef setupRefForDataView(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderDataViewDef dataView)
   {
      String dataViewName = dataView.getName();
      if (CdStringUtils.isNullOrBlank(dataViewName)) {
         return null;
      }

      UxUseCase useCase = UxDataViewQueryMeta.createUseCase(context, schemaId, null, null, dataViewName, null);

      return createValidationMessageRef(useCase);
   }

   /**
    * Localization step: no name check is made; the reference is the schema-wide localization use
    * case taken from the context.
    */
   private static UxValidationMessageRef setupRefForLocalization(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderLocalizationDef localization)
   {
      UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.SchemaLocalization, schemaId);

      return createValidationMessageRef(useCase);
   }

   /**
    * Cube step: descends into facts when the next path element is a facts definition; otherwise
    * refers to the cube use case built from the cube's unique name. A blank cube name gives null.
    */
   private static UxValidationMessageRef setupRefForCube(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderCubeDef cube)
   {
      String cubeName = cube.getName();
      if (CdStringUtils.isNullOrBlank(cubeName)) {
         return null;
      }

      if (index < path.length) {
         IOlapContextual contextual = path[index];
         if (contextual instanceof IOlapBuilderBaseFactsDef) {
            return setupRefForFacts(context, path, index + 1, schemaId, cube, (IOlapBuilderBaseFactsDef) contextual);
         }
      }

      UxUseCase useCase = UxCubeQueryMeta.createUseCase(context, schemaId, null,
         UxBuilderCubeUniqueName.create(cube));

      return createValidationMessageRef(useCase);
   }

   /**
    * Facts step: descends into a measure when the next path element is one; otherwise refers to
    * the measure group use case named by cube and facts.
    */
   private static UxValidationMessageRef setupRefForFacts(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderCubeDef cube,
      @NotNull IOlapBuilderBaseFactsDef facts)
   {
      String factsName = facts.getName();
      if (CdStringUtils.isNullOrBlank(factsName)) {
         return null;
      }

      if (index < path.length) {
         IOlapContextual contextual = path[index];
         if (contextual instanceof IOlapBuilderMeasureDef) {
            return setupRefForMeasure(context, path, index + 1, schemaId, cube, facts,
               (IOlapBuilderMeasureDef) contextual);
         }
      }

      UxUseCase useCase = UxMeasureGroupQueryMeta.createUseCase(context, schemaId, null,
         UxBuilderMeasureGroupUniqueName.create(cube, facts));

      return createValidationMessageRef(useCase);
   }

   /**
    * Measure step: a leaf of the walk; the use case is named by cube, facts and measure together.
    */
   private static UxValidationMessageRef setupRefForMeasure(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderCubeDef cube,
      @NotNull IOlapBuilderBaseFactsDef facts, @NotNull IOlapBuilderMeasureDef measure)
   {
      String measureName = facts.getName();
      if (CdStringUtils.isNullOrBlank(measureName)) {
         return null;
      }

      if (index < path.length) {
      }

      UxUseCase useCase = UxMeasureQueryMeta.createUseCase(context, schemaId, null,
         UxBuilderMeasureUniqueName.create(cube, facts, measure));

      return createValidationMessageRef(useCase);
   }

   /**
    * Perspective step: a leaf; the use case is looked up by the perspective's name, and a blank
    * name gives null.
    */
   private static UxValidationMessageRef setupRefForPerspective(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderPerspectiveDef perspective)
   {
      String perspectiveName = perspective.getName();
      if (CdStringUtils.isNullOrBlank(perspectiveName)) {
         return null;
      }

      if (index < path.length) {
      }

      UxUseCase useCase = UxPerspectiveQueryMeta.createUseCase(context, schemaId, perspectiveName);

      return createValidationMessageRef(useCase);
   }

   /**
    * Script step: a leaf; the reference is the schema script use case from the context, whichever
    * script the path names.
    */
   private static UxValidationMessageRef setupRefForScript(UxQueryContext context, @NotNull IOlapContextual[] path,
      int index, @NotNull UxSchemaId schemaId, @NotNull IOlapBuilderScriptDef script)
   {
      if (index < path.length) {
      }

      UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.SchemaScript, schemaId);

      return createValidationMessageRef(useCase);
   }

   /**
    * A null use case becomes a null reference, which is how a missing use case at any depth
    * reaches the caller as no reference.
    */
   @Nullable
   private static UxValidationMessageRef createValidationMessageRef(@Nullable UxUseCase useCase)
   {
      if (useCase != null) {
         return new UxValidationMessageRef(useCase);
      }
      else {
         return null;
      }
   }

   @Nullable
   private static String setupPathAsString(@NotNull OlapBabylonService babylon, @Nullable UxMdxRange range, @Nullable CdErrorLocation location)
   {
      if (location instanceof OlapContextualErrorLocation contextualLocation) {
         String path = contextualLocation.asString(babylon);
         if (range != null) {
            List<UxMdxRangeRegion> regions = range.getRegions();
            if ((regions != null) && !regions.isEmpty()) {
               UxMdxRangeRegion firstRegion = regions.get(0);
               int lineNumber = firstRegion.getLineNumber();
               path += (".line." + lineNumber);
            }
         }
         return path;
      }
      else {
         return null;
      }
   }

   @Nullable
   public static UxMdxRange setupMdxRange(int scriptOffset, @Nullable GwtMdxQueryRange location)
   {
      if (location == null) {
         return null;
      }

      GwtMdxQueryRangeRegion[] gwtRegions = location.getRegions();
      if ((gwtRegions == null) || (gwtRegions.length == 0)) {
         return null;
      }

      if (scriptOffset < 0) {
         scriptOffset = 0;
      }

      List<UxMdxRangeRegion> regions = new ArrayList<>();

      for (GwtMdxQueryRangeRegion gwtRegion : gwtRegions) {
         regions.add(new UxMdxRangeRegion(scriptOffset + gwtRegion.from, scriptOffset + gwtRegion.to, gwtRegion.lineNumber));
      }

      return new UxMdxRange(regions);
   }

   /**
    * Same shift for error locations, with the offset clamped before use. The three single-token
    * location kinds each give a one-region range, the multi-range kind gives one region per range
    * in order, and any other location kind gives null.
    */
   @Nullable
   public static UxMdxRange setupMdxRange(int scriptOffset, @Nullable CdErrorLocation location)
   {
      if (location == null) {
         return null;
      }

      if (scriptOffset < 0) {
         scriptOffset = 0;
      }

      if (location instanceof CdMdxTokenLocationRange tokenLocation) {
         return new UxMdxRange(scriptOffset + tokenLocation.from(), scriptOffset + tokenLocation.to(), tokenLocation.lineNumber());
      }
      else if (location instanceof MdxParserTokenLocationRange parserTokenLocation) {
         return new UxMdxRange(scriptOffset + parserTokenLocation.from(), scriptOffset + parserTokenLocation.to(), parserTokenLocation.lineNumber());
      }
      else if (location instanceof OlapInstrLocationRange instrLocation) {
         return new UxMdxRange(scriptOffset + instrLocation.from(), scriptOffset + instrLocation.to(), instrLocation.lineNumber());
      }
      else if (location instanceof OlapInstrLocationRanges instrLocationRanges) {
         // Unlike the query-range overload, an empty range list still yields a UxMdxRange with no
         // regions rather than null; setupPathAsString tolerates this because it checks for empty
         // regions.
         List<OlapInstrLocationRange> ranges = instrLocationRanges.getRanges();
         List<UxMdxRangeRegion> regions = new ArrayList<>();

         for (OlapInstrLocationRange range : ranges) {
            regions.add(new UxMdxRangeRegion(scriptOffset + range.from(), scriptOffset + range.to(), range.lineNumber()));
         }

         return new UxMdxRange(regions);
      }
      else {
         return null;
      }
   }
}
