/*
 * Builds an Excel (.xls) localization template for a schema and returns it as bytes. The sheet has
 * one row per localizable key, with its unique name, its plain name and one column per locale
 * holding the current translation. generateRows collects the keys in a fixed pass order, passing
 * the same lock to every schema read. Each pass catches and logs its own exceptions, so a failing
 * pass keeps the rows it had already added and the later passes still run. Keys that the
 * localization has tags for but no pass produced are appended after the schema rows.
 */
package rallemex.iccube.ux.builder.queries.localization;

import rallemex.common.mdx.CdMdxUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCalcMemberDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.impl.OlapBuilderScript;
import rallemex.iccube.collection.OlapIterator;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptCompilationInfo;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptExecutionInfo;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.set.OlapTupleSet;
import rallemex.iccube.olap.eval.calcmember.OlapCreateCalcMemberStatementInstr;
import rallemex.iccube.olap.eval.script.OlapScriptInstr;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.localization.OlapSchemaLocalization;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashSet;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jetbrains.annotations.Nullable;

public class UxSchemaLocalizationHelper {

  /**
   * Builds the workbook and serializes it into memory. If building throws, out is still null when
   * the finally block runs, and IOUtils.closeQuietly accepts null. An IOException from write
   * propagates to the caller.
   */
  public static byte[] generateXlsFile(UxQueryContext context, UxBuilderSchemaLock lock,
                                       UxBuilderSchema schema, @Nullable OlapSchema loadedSchema,
                                       OlapSchemaLocalization localization, boolean withMembers)
      throws IOException {
    ByteArrayOutputStream out = null;
    try {
      HSSFWorkbook wb = generateXlsWorkBook(context, lock, schema, loadedSchema, localization, withMembers);
      out = new ByteArrayOutputStream();
      wb.write(out);
      out.flush();
      return out.toByteArray();
    }
    finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Row 0 is the header and each later row is one key. Column A holds the unique name, column B
   * the name, and columns C onward hold one locale each. Every row writes its locales in the same
   * sorted order, so values line up under their headers.
   */
  private static HSSFWorkbook generateXlsWorkBook(UxQueryContext context, UxBuilderSchemaLock lock,
                                                  UxBuilderSchema schema, @Nullable OlapSchema loadedSchema,
                                                  OlapSchemaLocalization localization, boolean withMembers) {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet sheet = wb.createSheet();

    int rowIdx = 0;
    // The locale names are copied into a list so they can be sorted. The case-insensitive sort
    // puts "fr", "DE", "en" into columns C, D, E as DE, en, fr.
    List<String> locales = new ArrayList<>(localization.getLocaleNames());
    locales.sort(String::compareToIgnoreCase);

    HSSFRow header = sheet.createRow(rowIdx++);
    HSSFCell uniqueNameHeaderCell = header.createCell(0); // A
    uniqueNameHeaderCell.setCellValue("UNIQUE_NANE");
    HSSFCell nameHeaderCell = header.createCell(1); // B
    nameHeaderCell.setCellValue("NAME");

    int headerCol = 2; // C
    for (String locale : locales) {
      HSSFCell localeHeaderCell = header.createCell(headerCol++);
      localeHeaderCell.setCellValue(locale);
    }

    // The union of tags across all locales, each held once. Unique names matched by schema rows
    // are removed below, and whatever is left gets its own trailing row. HashSet iteration order
    // is unspecified, so those trailing rows have no fixed order.
    Set<String> tags = new HashSet<>();
    for (String locale : locales) {
      tags.addAll(localization.getTags(locale));
    }

    // Rows are not checked for repeated unique names. The list keeps duplicates, so the sheet can
    // show the same key more than once.
    SchemaEntityList schemaEntities = generateRows(context, lock, schema, loadedSchema, withMembers);
    for (SchemaEntity schemaEntity : schemaEntities) {
      String uniqueName = schemaEntity.uniqueName();
      HSSFRow sheetRow = sheet.createRow(rowIdx++);

      HSSFCell uniqueNameCell = sheetRow.createCell(0); // A
      uniqueNameCell.setCellValue(uniqueName);

      HSSFCell nameCell = sheetRow.createCell(1); // B
      nameCell.setCellValue(schemaEntity.name());

      int valueCol = 2; // C
      for (String locale : locales) {
        // A locale with no value for the key still gets a cell, holding an empty string, so each
        // row has a cell under every locale header.
        String value = localization.getValue(locale, uniqueName);

        HSSFCell valueCell = sheetRow.createCell(valueCol++);
        valueCell.setCellValue(value != null ? value : "");
      }

      // Removal is an exact, case-sensitive string match. A tag that differs from a row's unique
      // name only in case stays in the set and gets its own row.
      tags.remove(uniqueName);
    }

    // Leftover tags leave column B empty because they have no schema name.
    for (String tag : tags) {
      HSSFRow sheetRow = sheet.createRow(rowIdx++);

      HSSFCell tagCell = sheetRow.createCell(0); // A
      tagCell.setCellValue(tag);

      int valueCol = 2; // C
      for (String locale : locales) {
        String value = localization.getValue(locale, tag);

        HSSFCell localeValueCell = sheetRow.createCell(valueCol++);
        localeValueCell.setCellValue(value != null ? value : "");
      }
    }

    return wb;
  }

  /**
   * Pass order sets the sheet order, and the level pass depends on it. Its duplicate check for All
   * rows only works because the hierarchy pass has already added them. The [Measures] row is added
   * on every call, whatever the passes produced.
   */
  private static SchemaEntityList generateRows(UxQueryContext context, UxBuilderSchemaLock lock,
                                               UxBuilderSchema schema, @Nullable OlapSchema loadedSchema,
                                               boolean withMembers) {
    SchemaEntityList rows = new SchemaEntityList();

    generateHierarchyRows(rows, lock, schema);
    generateLevelRows(rows, lock, schema);
    generateCubeRows(rows, lock, schema);
    generateCubeFacts(rows, lock, schema);
    generateScriptCalcMembers(rows, context, lock, schema);

    rows.addSchemaEntity("[Measures]", "Measures");

    // Member rows come from the loaded schema, not the builder model. They are generated only when
    // the caller asks for them and a loaded schema exists.
    if (withMembers && loadedSchema != null) {
      generateMembersRows(rows, context, loadedSchema);
    }

    return rows;
  }

  /**
   * Adds a row for each dimension, each hierarchy, and each hierarchy's All level and All member.
   * A dimension "Time" with hierarchy "Calendar" and All member "All" gives [Time],
   * [Time].[Calendar] and [Time].[Calendar].[All] for names that escaping leaves unchanged.
   */
  private static void generateHierarchyRows(SchemaEntityList rows, UxBuilderSchemaLock lock,
                                            UxBuilderSchema schema) {
    try {
      schema.forEachDimension(lock, dimension -> {
        String dimensionUniqueName = generateUniqueName(dimension);
        if (!CdStringUtils.isNullOrBlank(dimensionUniqueName)) {
          rows.addSchemaEntity(dimensionUniqueName, dimension.getName());
        }

        List<IOlapBuilderHierarchyDef> hierarchies = dimension.getHierarchies();
        for (IOlapBuilderHierarchyDef hierarchy : hierarchies) {
          String uniqueName = generateUniqueName(dimension, hierarchy);
          if (!CdStringUtils.isNullOrBlank(uniqueName)) {
            rows.addSchemaEntity(uniqueName, hierarchy.getName());
          }

          // A hierarchy's All level and All member names are added here. The level pass skips All
          // rows that are already present.
          if (hierarchy.hasAll()) {
            String allLevelName = hierarchy.getAllLevelName();
            if (!CdStringUtils.isNullOrBlank(allLevelName)) {
              String allLevelNameUniqueName = generateUniqueName(dimension, hierarchy, allLevelName);
              if (!CdStringUtils.isNullOrBlank(allLevelNameUniqueName)) {
                rows.addSchemaEntity(allLevelNameUniqueName, allLevelName);
              }
            }

            String allMemberName = hierarchy.getAllMemberName();
            if (!CdStringUtils.isNullOrBlank(allMemberName)) {
              String allMemberNameUniqueName = generateUniqueName(dimension, hierarchy, allMemberName);
              if (!CdStringUtils.isNullOrBlank(allMemberNameUniqueName)) {
                rows.addSchemaEntity(allMemberNameUniqueName, allMemberName);
              }
            }
          }
        }
      });
    }
    catch (Exception ex) {
      OlapLoggers.BUILDER.warn("[localization] could not generate hierarchy template", ex);
    }
  }

  /**
   * Adds [Dimension].[Hierarchy].[Level] rows for every level of every hierarchy.
   */
  private static void generateLevelRows(SchemaEntityList rows, UxBuilderSchemaLock lock,
                                        UxBuilderSchema schema) {
    try {
      schema.forEachDimension(lock, dimension -> {
        List<IOlapBuilderHierarchyDef> hierarchies = dimension.getHierarchies();
        for (IOlapBuilderHierarchyDef hierarchy : hierarchies) {
          List<IOlapBuilderHierarchyLevelDef> levels = hierarchy.getLevels();
          for (IOlapBuilderHierarchyLevelDef level : levels) {
            String uniqueName = generateUniqueName(dimension, hierarchy, level);
            if (!CdStringUtils.isNullOrBlank(uniqueName)) {
              rows.addSchemaEntity(uniqueName, level.getName());
            }

            // This block sits inside the level loop, so it runs once per level of the hierarchy.
            // The contains checks stop the All rows from being added again each time. If the
            // hierarchy has no levels, this pass adds no All rows at all.
            if (hierarchy.hasAll()) {
              String allLevelName = hierarchy.getAllLevelName();
              if (!CdStringUtils.isNullOrBlank(allLevelName)) {
                String allLevelNameUniqueName = generateUniqueName(dimension, hierarchy, allLevelName);
                // contains uses the record's equality, so both the unique name and the name must
                // match. It scans the whole list collected so far.
                if (!CdStringUtils.isNullOrBlank(allLevelNameUniqueName)
                    && !rows.contains(new SchemaEntity(allLevelNameUniqueName, allLevelName))) {
                  rows.addSchemaEntity(allLevelNameUniqueName, allLevelName);
                }
              }

              String allMemberName = hierarchy.getAllMemberName();
              if (!CdStringUtils.isNullOrBlank(allMemberName)) {
                String allMemberNameUniqueName = generateUniqueName(dimension, hierarchy, allMemberName);
                if (!CdStringUtils.isNullOrBlank(allMemberNameUniqueName)
                    && !rows.contains(new SchemaEntity(allMemberNameUniqueName, allMemberName))) {
                  rows.addSchemaEntity(allMemberNameUniqueName, allMemberName);
                }
              }
            }
          }
        }
      });
    }
    catch (Exception ex) {
      OlapLoggers.BUILDER.warn("[localization] could not generate level template", ex);
    }
  }

  /**
   * Adds one bracketed, escaped row per named cube; cubes with blank names are skipped.
   */
  private static void generateCubeRows(SchemaEntityList rows, UxBuilderSchemaLock lock,
                                       UxBuilderSchema schema) {
    try {
      schema.forEachCubes(lock, cube -> {
        String uniqueName = generateUniqueName(cube);
        if (!CdStringUtils.isNullOrBlank(uniqueName)) {
          rows.addSchemaEntity(uniqueName, cube.getName());
        }
      });
    }
    catch (Exception ex) {
      OlapLoggers.BUILDER.warn("[localization] could not generate cube template", ex);
    }
  }

  /**
   * For each measure group, adds a [Cube].[Group] row. Each defined measure then gets
   * [Cube].[Measures].[M] plus a display-folder row. Cube "Sales" with measure "Amount" gives
   * [Sales].[Measures].[Amount] and [Sales].[Measures].[Amount].[DISPLAY_FOLDER].
   */
  private static void generateCubeFacts(SchemaEntityList rows, UxBuilderSchemaLock lock,
                                        UxBuilderSchema schema) {
    try {
      // Records which cubes have already had their calculated measures emitted. Membership relies
      // on the cube definition's equals and hashCode.
      Set<IOlapBuilderCubeDef> calcMeasureCubes = new HashSet<>();
      schema.forEachMeasureGroups(lock, facts -> {
        IOlapBuilderCubeDef cube = facts.cube;
        IOlapBuilderBaseFactsDef measureGroup = facts.measureGroup;

        // A blank cube name makes the cube prefix null, so the group and measure keys are then
        // emitted without the [Cube]. part.
        String uniqueName = generateUniqueName(cube, measureGroup);
        if (!CdStringUtils.isNullOrBlank(uniqueName)) {
          rows.addSchemaEntity(uniqueName, measureGroup.getName());
        }

        List<IOlapBuilderMeasureDef> measures = measureGroup.getDefinedMeasures();
        if (measures != null) {
          for (IOlapBuilderMeasureDef measure : measures) {
            String un = generateUniqueName(cube, measure);
            if (!CdStringUtils.isNullOrBlank(un)) {
              addRowWithDisplayFolder(rows, un, measure.getName());
            }
          }
        }

        // Calculated measures are read from the cube, so they are added only with the first
        // measure group of each cube.
        List<IOlapBuilderCalcMemberDef> calcMeasures = cube.getCalcMeasures();
        if (calcMeasures != null && calcMeasureCubes.add(cube)) {
          for (IOlapBuilderCalcMemberDef measure : calcMeasures) {
            // A calculated measure's name is used verbatim as its key, without brackets or
            // escaping.
            String un = generateUniqueName(measure);
            if (!CdStringUtils.isNullOrBlank(un)) {
              addRowWithDisplayFolder(rows, un, measure.getName());
            }
          }
        }
      });
    }
    catch (Exception ex) {
      OlapLoggers.BUILDER.warn("[localization] could not generate facts template", ex);
    }
  }

  /**
   * Each measure key is followed by a [DISPLAY_FOLDER] key for the same entity. That second row
   * has a null name, so its column B gets no text.
   */
  private static void addRowWithDisplayFolder(SchemaEntityList rows, String un, String n) {
    rows.addSchemaEntity(un, n);
    rows.addSchemaEntity(un + ".[DISPLAY_FOLDER]", null);
  }

  /**
   * Compiles the schema's MDX script and walks the statements of its builder phase-I instruction,
   * turning each CREATE calculated-member statement into rows. Rows are added only when
   * compilation yields no result object and does yield a script instruction; otherwise this pass
   * adds nothing and logs nothing.
   */
  private static void generateScriptCalcMembers(SchemaEntityList rows, UxQueryContext context,
                                                UxBuilderSchemaLock lock, UxBuilderSchema schema) {
    try {
      // Case-insensitive sets, so script identifiers match dimension and cube names regardless of
      // case.
      CdCaseInsensitiveHashSet dimensionNames = new CdCaseInsensitiveHashSet(schema.getDimensionNames(lock));
      CdCaseInsensitiveHashSet cubeNames = new CdCaseInsensitiveHashSet(schema.getCubeNames(lock));
      String firstCubeName = schema.getFirstCubeName(lock);

      OlapBuilderScript script = schema.getScript(lock);
      // The script is identified as "<schema name>.<script name>" for both the script name and
      // source arguments of compileMdxScript.
      String scriptName = schema.getName() + "." + script.getName();
      String mdx = script.getContent();

      OlapEngineRequestContext requestContext = context.getOlapEngineRequestContext();

      //
      // compile the script
      //
      OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(requestContext);
      OlapEngineMdxScriptCompilationInfo compilationInfo =
          mdxHelper.compileMdxScript(schema.getName(), scriptName, mdx, scriptName);

      if (compilationInfo.getResult() == null && compilationInfo.getScriptInstr() != null) {
        OlapEngineMdxScriptExecutionInfo executionInfo = compilationInfo.asExecutionInfo();
        OlapEngineMdxScriptExecutionInfo phaseI = executionInfo.asBuilderPhaseI();
        OlapScriptInstr instr = phaseI.getScriptInstr();

        List<OlapStatementInstr> statements = instr.getStatements();

        for (OlapStatementInstr statement : statements) {
          // Statements other than calculated-member creation are ignored.
          if (statement instanceof OlapCreateCalcMemberStatementInstr calc) {
            generateScriptCalcMember(rows, dimensionNames, cubeNames, firstCubeName, calc);
          }
        }
      }
    }
    catch (Exception ex) {
      OlapLoggers.BUILDER.warn("[localization] could not generate calc. measures template", ex);
    }
  }

  /**
   * Maps a calculated-member identifier to a key. Ids whose first part is a dimension are kept as
   * written, with no display-folder row. [Profit] and [Measures].[Profit] become
   * [FirstCube].[Measures].[Profit]. [Sales].[Profit], where Sales is a cube, becomes
   * [Sales].[Measures].[Profit]. Three-part ids are kept as written. The measure forms all get a
   * display-folder row.
   */
  private static void generateScriptCalcMember(SchemaEntityList rows, Set<String> dimensions, Set<String> cubes,
                                               String firstCubeName, OlapCreateCalcMemberStatementInstr statement) {
    OlapEntityIdentifier id = statement.getId();
    // Identifiers that are All or key references produce no row.
    if (id.isAll() || id.isKey()) {
      return;
    }

    String firstPart = id.getFirstPartAsName();
    // The dimension test runs before the part-count tests, so an id starting with a dimension name
    // is never treated as a measure.
    if (dimensions.contains(firstPart)) {
      String row = id.asMdxString();
      if (row != null) {
        rows.addSchemaEntity(row, id.getLastPartAsName());
      }
      return;
    }

    if (id.getPartCount() == 1) {
      // Without a first cube there is no cube to qualify an unqualified measure, so it is dropped.
      if (firstCubeName != null) {
        addRowWithDisplayFolder(rows,
            "[" + CdMdxUtils.escape(firstCubeName) + "].[Measures].[" + CdMdxUtils.escape(id.getLastPartAsName()) + "]",
            id.getLastPartAsName());
      }
      return;
    }

    // A two-part id whose first part is neither Measures nor a known cube falls through to the
    // return and adds nothing.
    if (id.getPartCount() == 2) {
      if ("measures".equalsIgnoreCase(firstPart)) {
        if (firstCubeName != null) {
          addRowWithDisplayFolder(rows,
              "[" + CdMdxUtils.escape(firstCubeName) + "].[Measures].[" + CdMdxUtils.escape(id.getLastPartAsName()) + "]",
              id.getLastPartAsName());
        }
      }
      else if (cubes.contains(firstPart)) {
        addRowWithDisplayFolder(rows,
            "[" + CdMdxUtils.escape(firstPart) + "].[Measures].[" + CdMdxUtils.escape(id.getLastPartAsName()) + "]",
            id.getLastPartAsName());
      }
      return;
    }

    // Ids with more than three parts, other than dimension-first ones, produce no row.
    if (id.getPartCount() == 3) {
      String row = id.asMdxString();
      if (row != null) {
        addRowWithDisplayFolder(rows, row, id.getLastPartAsName());
      }
    }
  }

  /**
   * Walks every hierarchy's members in the loaded schema, skipping the measures dimension and All
   * members, and adds one row per member with a non-blank unique name.
   */
  private static void generateMembersRows(SchemaEntityList rows, UxQueryContext context,
                                          OlapSchema schema) {
    try {
      List<OlapDimension> dimensions = schema.getDimensions();
      for (OlapDimension dimension : dimensions) {
        if (dimension.isMeasures()) {
          continue;
        }

        List<OlapHierarchy> hierarchies = dimension.getHierarchies();
        for (OlapHierarchy hierarchy : hierarchies) {
          // The counter starts at zero for each hierarchy, so cancellation is checked on the first
          // member and then every 100th member. Cancelling ends the whole member walk.
          int counter = 0;
          OlapTupleSet<OlapMember> hMembers = hierarchy.getMembers();
          OlapIterator<OlapMember> members = hMembers.getIterator(false);
          // The iterator is reset before the first next() call; iteration stops when next()
          // returns null.
          members.reset();
          OlapMember member;
          while ((member = members.next()) != null) {
            if (member.isAll()) {
              continue;
            }

            // The counter advances only for non-All members, because All members are skipped
            // before this line.
            if (counter++ % 100 == 0) {
              if (context.isCancelling()) {
                // Returning keeps the member rows added so far, and the caller still builds a
                // workbook from the partial list.
                return;
              }
            }

            // The unique name comes from the DEFAULT_VALUES naming context, and getNameX supplies
            // column B.
            String uniqueName = member.getUniqueName(OlapNameContext.DEFAULT_VALUES);
            if (!CdStringUtils.isNullOrBlank(uniqueName)) {
              rows.addSchemaEntity(uniqueName, member.getNameX());
            }
          }
        }
      }
    }
    catch (Exception ex) {
      OlapLoggers.BUILDER.warn("[localization] could not generate members template", ex);
    }
  }

  /**
   * Returns the escaped cube name in brackets, or null for a blank name. The other overloads use
   * the null result to drop or shorten a key.
   */
  @Nullable
  private static String generateUniqueName(IOlapBuilderCubeDef cube) {
    String name = cube.getName();
    if (CdStringUtils.isNullOrBlank(name)) {
      return null;
    }

    return "[" + CdMdxUtils.escape(name) + "]";
  }

  /**
   * Gives [Cube].[Group], or just [Group] when the cube name is blank; returns null if the group
   * name is blank.
   */
  @Nullable
  private static String generateUniqueName(IOlapBuilderCubeDef cube, IOlapBuilderBaseFactsDef facts) {
    String name = facts.getName();
    if (CdStringUtils.isNullOrBlank(name)) {
      return null;
    }

    String cubeUN = generateUniqueName(cube);
    return (cubeUN != null ? cubeUN + "." : "") + "[" + CdMdxUtils.escape(name) + "]";
  }

  /**
   * Gives [Cube].[Measures].[M], or [Measures].[M] when the cube name is blank; returns null for a
   * blank measure name.
   */
  @Nullable
  private static String generateUniqueName(IOlapBuilderCubeDef cube, IOlapBuilderMeasureDef measure) {
    String name = measure.getName();
    if (CdStringUtils.isNullOrBlank(name)) {
      return null;
    }

    String cubeUN = generateUniqueName(cube);
    return (cubeUN != null ? cubeUN + "." : "") + "[Measures].[" + CdMdxUtils.escape(name) + "]";
  }

  @Nullable
  private static String generateUniqueName(IOlapBuilderCalcMemberDef measure) {
    String name = measure.getName();
    if (CdStringUtils.isNullOrBlank(name)) {
      return null;
    }
    return name;
  }

  /**
   * Returns the escaped dimension name in brackets, or null for a blank name.
   */
  @Nullable
  private static String generateUniqueName(IOlapBuilderDimensionDef dimension) {
    String name = dimension.getName();
    if (CdStringUtils.isNullOrBlank(name)) {
      return null;
    }

    return "[" + CdMdxUtils.escape(name) + "]";
  }

  /**
   * Needs both the dimension and the hierarchy name non-blank, and gives [Dimension].[Hierarchy].
   */
  @Nullable
  private static String generateUniqueName(IOlapBuilderDimensionDef dimension,
                                           IOlapBuilderHierarchyDef hierarchy) {
    String name = hierarchy.getName();
    if (CdStringUtils.isNullOrBlank(name)) {
      return null;
    }

    String dimensionUniqueName = generateUniqueName(dimension);
    if (CdStringUtils.isNullOrBlank(dimensionUniqueName)) {
      return null;
    }

    return dimensionUniqueName + ".[" + CdMdxUtils.escape(name) + "]";
  }

  /**
   * Gives [Dimension].[Hierarchy].[Level]; returns null if any of the three names is blank.
   */
  @Nullable
  private static String generateUniqueName(IOlapBuilderDimensionDef dimension, IOlapBuilderHierarchyDef hierarchy,
                                           IOlapBuilderHierarchyLevelDef level) {
    String name = level.getName();
    if (CdStringUtils.isNullOrBlank(name)) {
      return null;
    }

    String hierarchyUniqueName = generateUniqueName(dimension, hierarchy);
    if (CdStringUtils.isNullOrBlank(hierarchyUniqueName)) {
      return null;
    }

    return hierarchyUniqueName + ".[" + CdMdxUtils.escape(name) + "]";
  }

  /**
   * Used for both the All level name and the All member name: appends the escaped string as a
   * third bracketed part under the hierarchy.
   */
  @Nullable
  private static String generateUniqueName(IOlapBuilderDimensionDef dimension, IOlapBuilderHierarchyDef hierarchy,
                                           String all) {
    if (CdStringUtils.isNullOrBlank(all)) {
      return null;
    }

    String hierarchyUniqueName = generateUniqueName(dimension, hierarchy);
    if (CdStringUtils.isNullOrBlank(hierarchyUniqueName)) {
      return null;
    }

    return hierarchyUniqueName + ".[" + CdMdxUtils.escape(all) + "]";
  }

  /**
   * One sheet row: its key and an optional display name. The record's generated equals compares
   * both fields, which the level pass relies on through contains.
   */
  private record SchemaEntity(String uniqueName, @Nullable String name) {
    @Nullable
    public String name() {
      return name;
    }
  }

  /**
   * An ArrayList keeps insertion order, which becomes the row order of the sheet.
   */
  private static class SchemaEntityList extends ArrayList<SchemaEntity> {
    public void addSchemaEntity(String uniqueName, @Nullable String name) {
      add(new SchemaEntity(uniqueName, name));
    }
  }
}
