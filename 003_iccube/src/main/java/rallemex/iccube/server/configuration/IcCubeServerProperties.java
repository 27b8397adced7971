/*
 * Holds the server-level settings read from an icCubeProperties XML element, one
 * IcCubeServerProperty per setting, and turns their raw string values into typed values. After
 * unmarshalling, validate must run first. It fills two defaults and rejects absent mandatory
 * settings. It also substitutes variables in each value it checks, rewriting the stored strings,
 * so the typed getters afterwards read the substituted text. Validation reaches each field by
 * reflection through its Java field name, not its XML name. getOrderedProperties also walks the
 * fields reflectively to list every setting with its raw value, sorted by name.
 */
package rallemex.iccube.server.configuration;

import rallemex.common.collection.CdPair;
import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * icCube server-level properties configuration.
 */
@SuppressWarnings("UnusedDeclaration")
@XmlRootElement(name = "icCubeProperties")
public class IcCubeServerProperties
{
   /**
    * Flag for mandatory or optional property
    */
   enum Flag
   {
      /**
       * Property is mandatory
       */
      MANDATORY,
      
      /**
       * Property is optional
       */
      OPTIONAL
   }

   /**
    * Fields without an initializer stay null when the XML omits the element. The accessors of the
    * optional ones treat null as a fixed default, while the accessors of the mandatory ones
    * dereference without a check and rely on validate having rejected absence.
    */
   @XmlElement(name = "fatalErrorExit", required = false)
   private IcCubeServerProperty fatalErrorExit;

   @XmlElement(name = "disableEditOwnsRole", required = false)
   private IcCubeServerProperty disableEditOwnsRole;

   @XmlElement(name = "disableLoadOnStartupSchema", required = false)
   private IcCubeServerProperty disableLoadOnStartupSchema;

   @XmlElement(name = "disableLogLevels", required = false)
   private IcCubeServerProperty disableLogLevels;

   @XmlElement(name = "gcInfoActive", required = false)
   private IcCubeServerProperty gcInfoActive;

   @XmlElement(name = "gcInfoMillis", required = false)
   private IcCubeServerProperty gcInfoMillis;

   @XmlElement(name = "loadAverageSeconds", required = false)
   private IcCubeServerProperty loadAverageSeconds;

   /**
    * An empty value is allowed and makes getFileSystemRoot return null. A non-empty one must name
    * an existing absolute directory.
    */
   @XmlElement(name = "fileSystemRoot", required = true)
   private IcCubeServerProperty fileSystemRoot;
   
   @XmlElement(name = "fileSystemRootVisibleInDocs", required = false)
   private IcCubeServerProperty fileSystemRootVisibleInDocs;

   @XmlElement(name = "additionalPlugins", required = false)
   private IcCubeServerProperty additionalPlugins;

   @XmlElement(name = "systemTrayIcon", required = true)
   private IcCubeServerProperty systemTrayIcon;

   @XmlElement(name = "maxSchemaDefinitionFileSizeForDeploymentZipped", required = true)
   private IcCubeServerProperty maxSchemaDefinitionFileSizeForDeploymentZipped;

   @XmlElement(name = "maxFileSizeForGuiVisualization", required = true)
   private IcCubeServerProperty maxFileSizeForGuiVisualization;

   @XmlElement(name = "maxChildrenCountForMdxDebugger", required = true)
   private IcCubeServerProperty maxChildrenCountForMdxDebugger;

   @XmlElement(name = "maxChildrenCountForSchemaBrowser", required = true)
   private IcCubeServerProperty maxChildrenCountForSchemaBrowser;

   /**
    * Has no initializer, but validate fills it with 100000 before its mandatory check, so that
    * check never fails.
    */
   @XmlElement(name = "maxMemberCountForBrowseDimension", required = false)
   private IcCubeServerProperty maxMemberCountForBrowseDimension;

   @XmlElement(name = "maxRowCountForBrowseDataTable", required = true)
   private IcCubeServerProperty maxRowCountForBrowseDataTable;

   /**
    * Fields from here on carry initializers, which the no-arg constructor used for unmarshalling
    * keeps when the XML omits the element.
    */
   @XmlElement(name = "unmapOff", required = false)
   private IcCubeServerProperty unmapOff = new IcCubeServerProperty("false");

   @XmlElement(name = "vectorParallelSortOff", required = false)
   private IcCubeServerProperty vectorParallelSortOff = new IcCubeServerProperty("false");

   @XmlElement(name = "singleMeasureDimensionalityOff", required = false)
   private IcCubeServerProperty singleMeasureDimensionalityOff = new IcCubeServerProperty("false");

   @XmlElement(name = "nonMappedPermissionsOff", required = false)
   private IcCubeServerProperty nonMappedPermissionsOff = new IcCubeServerProperty("false");

   @XmlElement(name = "schemaPermissionsCacheOff", required = false)
   private IcCubeServerProperty schemaPermissionsCacheOff = new IcCubeServerProperty("false");

   /**
    * The XML names here contain dots, but validate and getOrderedProperties use the Java field
    * name, e.g. uxPaginationPageSize.
    */
   @XmlElement(name = "ux.pagination.pageSize", required = false)
   private IcCubeServerProperty uxPaginationPageSize = new IcCubeServerProperty("10");

   /**
    * Parsed as a comma list: the default text yields [5, 10, 20, 30, 40, 50] through asIntegers.
    */
   @XmlElement(name = "ux.pagination.pageSizes", required = false)
   private IcCubeServerProperty uxPaginationPageSizes = new IcCubeServerProperty("5, 10, 20, 30, 40, 50");

   @XmlElement(name = "report.refreshOnDataUpdate.waitTimeout", required = false)
   private IcCubeServerProperty reportRefreshOnDataUpdateWaitTimeout = new IcCubeServerProperty("600");

   @XmlElement(name = "login.form.redirect", required = false)
   private IcCubeServerProperty loginFormRedirect = new IcCubeServerProperty("false");

   /**
    * Compared case-insensitively against "on" in isMdxParseMeta; any other text turns the feature
    * off.
    */
   @XmlElement(name = "mdx.parsedMeta", required = false)
   private IcCubeServerProperty mdxParsedMeta = new IcCubeServerProperty("on");

   /**
    * Used for unmarshalling; fields without initializers stay null until the XML or validate fills
    * them.
    */
   public IcCubeServerProperties()
   {
      
   }

   /**
    * Builds a configuration without XML. Each argument is stored as its String.valueOf text so the
    * same string parsing applies, and four optional timing and startup settings get explicit
    * values. Fields not set here, such as fatalErrorExit, stay null or keep their initializer, and
    * validate still applies variable substitution before use.
    */
   public IcCubeServerProperties(final String fileSystemRoot,
      final boolean systemTrayIcon,
      final int maxSchemaDefinitionFileSizeForDeployment,
      final int maxFileSizeForGuiVisualization,
      final int maxChildrenCountForMdxDebugger,
      final int maxChildrenCountForSchemaBrowser,
      final int maxRowCountForBrowseDataTable,
      final boolean unmapOff,
      final boolean vectorParallelSortOff)
   {
      this.disableLoadOnStartupSchema = new IcCubeServerProperty("false");
      this.gcInfoActive = new IcCubeServerProperty("false");
      this.gcInfoMillis = new IcCubeServerProperty("200");
      this.loadAverageSeconds = new IcCubeServerProperty("20");

      this.fileSystemRoot = new IcCubeServerProperty(String.valueOf(fileSystemRoot));
      this.systemTrayIcon = new IcCubeServerProperty(String.valueOf(systemTrayIcon));
      this.maxSchemaDefinitionFileSizeForDeploymentZipped = new IcCubeServerProperty(
         String.valueOf(maxSchemaDefinitionFileSizeForDeployment));
      this.maxFileSizeForGuiVisualization = new IcCubeServerProperty(String.valueOf(maxFileSizeForGuiVisualization));
      this.maxChildrenCountForMdxDebugger = new IcCubeServerProperty(String.valueOf(maxChildrenCountForMdxDebugger));
      this.maxChildrenCountForSchemaBrowser = new IcCubeServerProperty(
         String.valueOf(maxChildrenCountForSchemaBrowser));
      this.maxRowCountForBrowseDataTable = new IcCubeServerProperty(String.valueOf(maxRowCountForBrowseDataTable));
      this.unmapOff = new IcCubeServerProperty(String.valueOf(unmapOff));
      this.vectorParallelSortOff = new IcCubeServerProperty(String.valueOf(vectorParallelSortOff));
   }

   public void validate() throws OlapConfigurationException
   {
      // Absence means true. Storing that default here makes the value show in getOrderedProperties
      // instead of "<null>".
      if ( fatalErrorExit == null )
      {
         fatalErrorExit = new IcCubeServerProperty("true");
      }

      this.validateBooleanProperty("fatalErrorExit", Flag.OPTIONAL);

      this.validateBooleanProperty("disableEditOwnsRole", Flag.OPTIONAL);
      this.validateBooleanProperty("disableLoadOnStartupSchema", Flag.OPTIONAL);
      this.validateBooleanProperty("disableLogLevels", Flag.OPTIONAL);
      this.validateBooleanProperty("gcInfoActive", Flag.OPTIONAL);
      this.validateIntegerProperty("gcInfoMillis", Flag.OPTIONAL);
      this.validateIntegerProperty("loadAverageSeconds", Flag.OPTIONAL);

      // Runs before the other mandatory checks, so a missing or bad root is reported first;
      // validation stops at the first exception thrown.
      this.validateFileSystemRootProperty();
      this.validateBooleanProperty("systemTrayIcon", Flag.MANDATORY);

      this.validateIntegerProperty("maxSchemaDefinitionFileSizeForDeploymentZipped", Flag.MANDATORY);
      this.validateIntegerProperty("maxFileSizeForGuiVisualization", Flag.MANDATORY);

      this.validateIntegerProperty("maxChildrenCountForMdxDebugger", Flag.MANDATORY);
      this.validateIntegerProperty("maxChildrenCountForSchemaBrowser", Flag.MANDATORY);

      // Defaulting before the MANDATORY check makes this setting effectively optional, with 100000
      // as its value.
      if ( maxMemberCountForBrowseDimension == null )
      {
         maxMemberCountForBrowseDimension = new IcCubeServerProperty("100000");
      }
      this.validateIntegerProperty("maxMemberCountForBrowseDimension", Flag.MANDATORY);

      this.validateIntegerProperty("maxRowCountForBrowseDataTable", Flag.MANDATORY);

      this.validateBooleanProperty("unmapOff", Flag.OPTIONAL);
      this.validateBooleanProperty("vectorParallelSortOff", Flag.OPTIONAL);
      
      this.validateBooleanProperty("singleMeasureDimensionalityOff", Flag.OPTIONAL);
      
      this.validateIntegerProperty("uxPaginationPageSize", Flag.OPTIONAL);
      // Uses the list check: each non-blank comma-separated entry must parse as an int.
      this.validateIntegersProperty("uxPaginationPageSizes", Flag.OPTIONAL);
      
      this.validateIntegerProperty("reportRefreshOnDataUpdateWaitTimeout", Flag.OPTIONAL);
      
      this.validateBooleanProperty("loginFormRedirect", Flag.OPTIONAL);
   }

   /**
    * Not done through reflection because the root needs a path check rather than a type check. A
    * null field raises PROPERTY_IS_MISSING, while an empty value passes.
    */
   private void validateFileSystemRootProperty() throws OlapConfigurationException
   {
      if ( fileSystemRoot == null )
      {
         throw new OlapConfigurationException(
            OlapConfigurationErrorCode.PROPERTY_IS_MISSING,
            "icCubeProperties:fileSystemRoot");
      }
      fileSystemRoot.validateAsFileSystemRoot("fileSystemRoot");
   }

   /**
    * Looks up the field called name on this class by reflection, so name must match the Java field
    * exactly. A misspelt or renamed field surfaces as CdProgrammingException, not as a
    * configuration error. Null is rejected only for MANDATORY; a present value gets variable
    * substitution and the boolean check.
    */
   private void validateBooleanProperty(String name, final Flag flag) throws OlapConfigurationException
   {
      try
      {
         final Field field = this.getClass().getDeclaredField(name);
         final IcCubeServerProperty property = (IcCubeServerProperty)field.get(this);
         if ( property == null && flag == Flag.MANDATORY )
         {
            throw new OlapConfigurationException(
               OlapConfigurationErrorCode.PROPERTY_IS_MISSING,
               "icCubeProperties:" + name);
         }
         if ( property != null )
         {
            property.validateAsBoolean(name);
         }
      }
      catch (NoSuchFieldException | IllegalAccessException ex)
      {
         throw new CdProgrammingException(
            "Property [" + name + "] error",
            ex);
      }
   }

   /**
    * Same lookup as validateBooleanProperty. The present value must parse with Integer.parseInt,
    * so "20" passes while "20s" gives PROPERTY_TYPE_ERROR.
    */
   private void validateIntegerProperty(String name, Flag flag) throws OlapConfigurationException
   {
      try
      {
         final Field field = this.getClass().getDeclaredField(name);
         final IcCubeServerProperty property = (IcCubeServerProperty)field.get(this);
         if ( property == null && flag == Flag.MANDATORY )
         {
            throw new OlapConfigurationException(
               OlapConfigurationErrorCode.PROPERTY_IS_MISSING,
               "icCubeProperties:" + name);
         }
         if ( property != null )
         {
            property.validateAsInteger(name);
         }
      }
      catch (NoSuchFieldException | IllegalAccessException ex)
      {
         throw new CdProgrammingException(
            "icCube server property [" + name + "] error",
            ex);
      }
   }

   /**
    * Same lookup again, checking a comma list such as "5, 10" where every non-blank entry must be
    * an int.
    */
   private void validateIntegersProperty(String name, Flag flag) throws OlapConfigurationException
   {
      try
      {
         final Field field = this.getClass().getDeclaredField(name);
         final IcCubeServerProperty property = (IcCubeServerProperty)field.get(this);
         if ( property == null && flag == Flag.MANDATORY )
         {
            throw new OlapConfigurationException(
               OlapConfigurationErrorCode.PROPERTY_IS_MISSING,
               "icCubeProperties:" + name);
         }
         if ( property != null )
         {
            property.validateAsIntegers(name);
         }
      }
      catch (NoSuchFieldException | IllegalAccessException ex)
      {
         throw new CdProgrammingException(
            "icCube server property [" + name + "] error",
            ex);
      }
   }

   /**
    * Lists every IcCubeServerProperty field as a pair of Java field name and raw value, so unset
    * settings are listed too. An absent field or a null value shows as "<null>". The values are
    * the stored strings, so after validate they reflect variable substitution.
    */
   public List<CdPair<String, String>> getOrderedProperties()
   {
      try
      {
         final List<CdPair<String, String>> ordered = new ArrayList<>();
         // getDeclaredFields has no guaranteed order, hence the sort by name below.
         final Field[] fields = this.getClass().getDeclaredFields();
         if ( fields != null )
         {
            for (Field field : fields)
            {
               // Keeps only setting fields; a field of any other type is skipped.
               if ( IcCubeServerProperty.class.isAssignableFrom(field.getType()) )
               {
                  final IcCubeServerProperty property = (IcCubeServerProperty)field.get(this);
                  final String value = property == null ? null : property.getValue();
                  ordered.add(new CdPair<>(field.getName(), value == null ? "<null>" : value));
               }
            }
         }
         // Sorted by field name with String.compareTo, which is case-sensitive, e.g.
         // additionalPlugins, then disableEditOwnsRole, then fatalErrorExit.
         Collections.sort(ordered, new Comparator<CdPair<String, String>>()
         {
            public int compare(final CdPair<String, String> o1, final CdPair<String, String> o2)
            {
               return o1.fst.compareTo(o2.fst);
            }
         });
         return ordered;
      }
      catch (IllegalAccessException ex)
      {
         throw new CdProgrammingException("icCube server properties error", ex);
      }
   }

   /**
    * Null counts as true, matching the default that validate stores.
    */
   public boolean isFatalErrorExit()
   {
      return fatalErrorExit == null || fatalErrorExit.asBoolean();
   }

   /**
    * For these optional flags, null or any text other than true or yes (any case) reads as false.
    */
   public boolean isDisableEditOwnsRole()
   {
      return disableEditOwnsRole != null && disableEditOwnsRole.asBoolean();
   }

   public boolean isDisableLoadOnStartupSchema()
   {
      return disableLoadOnStartupSchema != null && disableLoadOnStartupSchema.asBoolean();
   }

   public boolean isDisableLogLevels()
   {
      return disableLogLevels != null && disableLogLevels.asBoolean();
   }

   public boolean isGcInfoActive()
   {
      return gcInfoActive != null && gcInfoActive.asBoolean();
   }

   /**
    * Null falls back to 200, the same value the constructor with arguments stores.
    */
   public int getGcInfoMillis()
   {
      return gcInfoMillis == null ? 200 : gcInfoMillis.asInteger();
   }

   public int getLoadAverageSeconds()
   {
      return loadAverageSeconds == null ? 20 : loadAverageSeconds.asInteger();
   }

   /**
    * An empty value means no root and yields null; otherwise a File for the value is returned. The
    * field must be non-null, which a successful validate ensures.
    */
   @Nullable
   public File getFileSystemRoot()
   {
      if (fileSystemRoot.getValue().isEmpty()) {
        return null;
      }

      return fileSystemRoot.asDirectory();
   }

   public void setFileSystemRoot(IcCubeServerProperty fileSystemRoot)
   {
      this.fileSystemRoot = fileSystemRoot;
   }
   
   public boolean isFileSystemRootVisibleInDocs()
   {
      if (this.fileSystemRootVisibleInDocs == null)
      {
         return false;
      }

      return fileSystemRootVisibleInDocs.asBoolean();
   }

   /**
    * Yields null for an absent or blank value, and also when the path is not an existing directory
    * at call time, so callers need no extra check.
    */
   @Nullable
   public File getAdditionalPlugins()
   {
      if ( additionalPlugins != null && !CdStringUtils.isNullOrBlank(additionalPlugins.getValue()) )
      {
         final File directory = additionalPlugins.asDirectory();
         if ( !directory.isDirectory() )
         {
            return null;
         }
         return directory;
      }
      return null;
   }

   /**
    * Mandatory settings from here on are read without a null check. Calling them before a
    * successful validate can throw NullPointerException if the element was absent, or
    * NumberFormatException for non-numeric text.
    */
   public boolean isSystemTrayIcon()
   {
      return systemTrayIcon.asBoolean();
   }

   /**
    * The getter name drops the Zipped suffix used by the field and the XML element.
    */
   public int getMaxSchemaDefinitionFileSizeForDeployment()
   {
      return maxSchemaDefinitionFileSizeForDeploymentZipped.asInteger();
   }

   public int getMaxFileSizeForGuiVisualization()
   {
      return maxFileSizeForGuiVisualization.asInteger();
   }

   public int getMaxChildrenCountForMdxDebugger()
   {
      return this.maxChildrenCountForMdxDebugger.asInteger();
   }

   public int getMaxChildrenCountForSchemaBrowser()
   {
      return this.maxChildrenCountForSchemaBrowser.asInteger();
   }

   public int getMaxMemberCountForBrowseDimension()
   {
      return (maxMemberCountForBrowseDimension != null ? this.maxMemberCountForBrowseDimension.asInteger() : 100000);
   }

   public int getMaxRowCountForBrowseDataTable()
   {
      return this.maxRowCountForBrowseDataTable.asInteger();
   }

   public boolean isUnmapOff()
   {
      return unmapOff != null && unmapOff.asBoolean();
   }
   
   public boolean isVectorParallelSortOff()
   {
      return vectorParallelSortOff != null && vectorParallelSortOff.asBoolean();
   }
   
   /**
    * Forces the flag on, replacing whatever the XML or the initializer gave.
    */
   public void fixSingleMeasureDimensionalityOffForTest()
   {
      this.singleMeasureDimensionalityOff = new IcCubeServerProperty("true");
   }

   public boolean isSingleMeasureDimensionalityOff()
   {
      return singleMeasureDimensionalityOff != null && singleMeasureDimensionalityOff.asBoolean();
   }
   
   public boolean isNonMappedPermissionsOff()
   {
      return nonMappedPermissionsOff != null && nonMappedPermissionsOff.asBoolean();
   }
   
   public boolean isSchemaPermissionsCacheOff()
   {
      return schemaPermissionsCacheOff != null && schemaPermissionsCacheOff.asBoolean();
   }
   
   /**
    * Null falls back to 10, the same value as the field initializer.
    */
   public int getUxPaginationPageSize()
   {
      return uxPaginationPageSize != null ? uxPaginationPageSize.asInteger() : 10;
   }
   
   /**
    * Null falls back to [5, 10, 20, 30, 40, 50], matching the initializer text.
    */
   public List<Integer> getUxPaginationPageSizes()
   {
      return uxPaginationPageSizes != null ? uxPaginationPageSizes.asIntegers() : Arrays.asList(5, 10, 20, 30, 40, 50);
   }
   
   /**
    * Null falls back to 600, matching the initializer.
    */
   public int getReportRefreshOnDataUpdateWaitTimeout()
   {
      return reportRefreshOnDataUpdateWaitTimeout != null ? reportRefreshOnDataUpdateWaitTimeout.asInteger() : 600;
   }
   
   public boolean isLoginFormRedirect()
   {
      return loginFormRedirect != null && loginFormRedirect.asBoolean();
   }
   
   /**
    * Null means on. Otherwise only "on" in any case enables it, so "true" or "yes" turn it off.
    */
   public boolean isMdxParseMeta()
   {
      return mdxParsedMeta == null || "on".equalsIgnoreCase(mdxParsedMeta.asString());
   }
}
