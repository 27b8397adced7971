/*
 * Holds one scheduled alert job as bound to an "alert" XML element: the schema, the alert
 * statement, e-mail and SMS recipients and texts, and report attachment settings. Getters fill in
 * defaults and replace "$today" placeholders in subjects and file names with a computed date.
 * Parsed recipient arrays are not read from XML; they are filled through the setters and dropped
 * whenever the object is copied. afterUnmarshal infers the attachment type for definitions that
 * lack one and clears the XML-bound parsed arrays. The error-path getters fall back to the normal
 * recipients and to built-in message text when nothing is configured.
 */
package rallemex.iccube.server.scheduler.definition;

import rallemex.common.bean.IEmptyable;
import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdLocaleXmlAdapter;
import rallemex.iccube.builder.factory.schema.IOlapBuilderJaxbListener;
import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnDataChangedTriggerDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerAlertJobDefinitionValidator;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.validation.OlapValidator;

import jakarta.mail.internet.InternetAddress;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * FIELD access makes JAXB bind the annotated fields directly, so the defaulting getters below
 * never change what is written to or read from XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "alert")
public class IcCubeSchedulerAlertJobDefinition extends IcCubeSchedulerJobDefinition<IcCubeSchedulerAlertJobDefinition> implements IEmptyable<IcCubeSchedulerAlertJobDefinition>,
                                                                                                                                   IOlapBuilderJaxbListener {
  /**
   * Each constant names one field of this class by its string name. LOCALE is the only one built
   * without the FIELD access argument.
   */
  public static final CdProperty ROLE_NAME = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "roleName", CdProperty.Access.FIELD);
  public static final CdProperty LOCALE = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "locale");
  public static final CdProperty SCHEMA_NAME = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "schemaName", CdProperty.Access.FIELD);
  public static final CdProperty ALERT_NAME = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "alertName", CdProperty.Access.FIELD);
  public static final CdProperty ALERT_STATEMENT = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "alertStatement", CdProperty.Access.FIELD);
  public static final CdProperty ALERT_CUBE_NAME = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "alertCubeName", CdProperty.Access.FIELD);
  public static final CdProperty TO_ADDRESSES = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "toAddresses", CdProperty.Access.FIELD);
  public static final CdProperty SUBJECT = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "subject", CdProperty.Access.FIELD);
  public static final CdProperty BODY = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "body", CdProperty.Access.FIELD);
  public static final CdProperty TO_ADDRESSES_ON_ERROR = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "toAddressesOnError", CdProperty.Access.FIELD);
  public static final CdProperty SUBJECT_ON_ERROR = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "subjectOnError", CdProperty.Access.FIELD);
  public static final CdProperty BODY_ON_ERROR = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "bodyOnError", CdProperty.Access.FIELD);
  public static final CdProperty V8_REPORT_PDF = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8reportPdf", CdProperty.Access.FIELD);
  public static final CdProperty V8_PAGE_SIZE = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8pageSize", CdProperty.Access.FIELD);
  public static final CdProperty V8_PAGE_ORIENTATION = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8pageOrientation", CdProperty.Access.FIELD);
  public static final CdProperty V8_FILE_NAME = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8fileName", CdProperty.Access.FIELD);
  @SuppressWarnings("UnusedDeclaration")
  public static final CdProperty V8_REPORT_PDF_TIMEOUT = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8reportPdfTimeout", CdProperty.Access.FIELD);
  public static final CdProperty ATTACHMENT_TYPE = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "attachmentType", CdProperty.Access.FIELD);
  public static final CdProperty V8_REPORT_WIDGET = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8reportWidget", CdProperty.Access.FIELD);
  public static final CdProperty V8_REPORT_WIDGET_EXPORT_TYPE = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8reportWidgetExportType", CdProperty.Access.FIELD);
  public static final CdProperty V8_REPORT_WIDGET_FILE_NAME = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "v8reportWidgetFileName", CdProperty.Access.FIELD);
  public static final CdProperty SMS_TO_PHONES = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "smsToPhones", CdProperty.Access.FIELD);
  public static final CdProperty SMS_TEXT = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "smsText", CdProperty.Access.FIELD);
  public static final CdProperty SMS_TO_PHONES_ON_ERROR = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "smsToPhonesOnError", CdProperty.Access.FIELD);
  public static final CdProperty SMS_TEXT_ON_ERROR = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "smsTextOnError", CdProperty.Access.FIELD);
  public static final CdProperty SMS_REPORT = new CdReadWriteProperty(IcCubeSchedulerAlertJobDefinition.class, "smsReport", CdProperty.Access.FIELD);
  /**
   * Shared by every instance and fixed-size because it comes from Arrays.asList, so
   * getTriggerDefinitions copies it into a new list instead of handing it out.
   */
  private static List<Object> TRIGGER_DEFINITIONS = Arrays.< Object >asList(new IcCubeSchedulerOnDataChangedTriggerDefinition());
  /**
   * Null when the element is absent. afterUnmarshal may infer it from v8reportPdf and
   * v8reportWidget.
   */
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "attachmentType", required = false)
  @Nullable private AlertAttachmentType attachmentType;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "roleName", required = false)
  @Nullable private String roleName;
  /**
   * Converted to and from its XML text by the locale adapter. It stays null when not given.
   */
  @SuppressWarnings("UnusedDeclaration")
  @XmlJavaTypeAdapter(CdLocaleXmlAdapter.class)
  @XmlElement(name = "locale", required = false)
  @Nullable private Locale locale;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "schemaName", required = true)
  private String schemaName;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "alertName", required = true)
  private String alertName;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "alertStatement", required = true)
  private String alertStatement;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "alertCubeName", required = false)
  @Nullable private String alertCubeName;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "toAddresses", required = true)
  private String toAddresses;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "subject", required = true)
  private String subject;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "body", required = true)
  private String body;
  /**
   * A non-blank value here with no attachmentType makes afterUnmarshal choose PDF or WIDGET.
   */
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8reportPdf", required = false)
  private String v8reportPdf;
  /**
   * Boxed so that "absent" can be told apart from a value. getV8ReportPdfTimeout turns null into
   * 0.
   */
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8reportPdfTimeout", required = false)
  @Nullable private Integer v8reportPdfTimeout;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8pageSize", required = false)
  @Nullable private String v8pageSize;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8pageOrientation", required = false)
  @Nullable private String v8pageOrientation;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8fileName", required = false)
  @Nullable private String v8fileName;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8reportWidget", required = false)
  @Nullable private String v8reportWidget;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8reportWidgetExportType", required = false)
  @Nullable private String v8reportWidgetExportType;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "v8reportWidgetFileName", required = false)
  @Nullable private String v8reportWidgetFileName;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "toAddressesOnError", required = false)
  @Nullable private String toAddressesOnError;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "subjectOnError", required = false)
  @Nullable private String subjectOnError;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "bodyOnError", required = false)
  @Nullable private String bodyOnError;
  /**
   * XML-bound counterpart of the runtime cache below. afterUnmarshal nulls it, so whatever XML
   * supplies here is discarded after reading.
   */
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "parsedToAddresses", required = false)
  private InternetAddress[] parsedToAddresses_;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "parsedToAddressesOnError", required = false)
  private InternetAddress[] parsedToAddressesOnError_;
  /**
   * Runtime caches of parsed recipients. They are transient, so they are never written to XML, and
   * they are set only through the setters.
   */
  @XmlTransient private InternetAddress[] parsedToAddresses;
  @XmlTransient private InternetAddress[] parsedToAddressesOnError;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "smsToPhones", required = false)
  private String smsToPhones;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "smsText", required = false)
  private String smsText;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "smsToPhonesOnError", required = false)
  private String smsToPhonesOnError;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "smsTextOnError", required = false)
  private String smsTextOnError;
  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "smsReport", required = false)
  private String smsReport;
  /**
   * Parsed SMS recipients, with the same lifecycle as the parsed e-mail caches: transient, set
   * from outside, reset to null on copy.
   */
  @XmlTransient private OlapPhoneNumber[] smsParsedToPhones;
  @XmlTransient private OlapPhoneNumber[] smsParsedToPhonesOnError;

  /**
   * Needed by JAXB to build the instance before fields are populated.
   */
  @SuppressWarnings("unused")
  public IcCubeSchedulerAlertJobDefinition() {
  }

  /**
   * Copies every configured field from other. A non-null alertName replaces the copied one, and
   * uuid and enabled go to the superclass. All parsed caches start as null, so a duplicate has no
   * resolved recipients until the setters are called again.
   */
  protected IcCubeSchedulerAlertJobDefinition(final IcCubeSchedulerAlertJobDefinition other,@Nullable final String uuid,@Nullable final String alertName,final boolean enabled) {
    super(other, uuid, enabled);
    this.attachmentType = other.attachmentType;
    this.roleName = other.roleName;
    this.locale = other.locale;
    this.schemaName = other.schemaName;
    this.alertName = alertName != null ? alertName : other.alertName;
    this.alertStatement = other.alertStatement;
    this.alertCubeName = other.alertCubeName;
    this.toAddresses = other.toAddresses;
    this.subject = other.subject;
    this.body = other.body;
    this.v8reportPdf = other.v8reportPdf;
    this.v8reportPdfTimeout = other.v8reportPdfTimeout;
    this.v8pageSize = other.v8pageSize;
    this.v8pageOrientation = other.v8pageOrientation;
    this.v8fileName = other.v8fileName;
    this.v8reportWidget = other.v8reportWidget;
    this.v8reportWidgetExportType = other.v8reportWidgetExportType;
    this.v8reportWidgetFileName = other.v8reportWidgetFileName;
    this.toAddressesOnError = other.toAddressesOnError;
    this.subjectOnError = other.subjectOnError;
    this.bodyOnError = other.bodyOnError;
    // Reset rather than copied, so the duplicate never shares the original's parsed arrays.
    this.parsedToAddresses = null;
    this.parsedToAddressesOnError = null;
    this.smsToPhones = other.smsToPhones;
    this.smsText = other.smsText;
    this.smsReport = other.smsReport;
    this.smsToPhonesOnError = other.smsToPhonesOnError;
    this.smsTextOnError = other.smsTextOnError;
    this.smsParsedToPhones = null;
    this.smsParsedToPhonesOnError = null;
  }

  /**
   * Gives a fresh empty model a cron trigger; all other fields stay null.
   */
  @Override
  public IcCubeSchedulerAlertJobDefinition setupForEmptyModel() {
    trigger = new IcCubeSchedulerCronTriggerDefinition();
    return this;
  }

  /**
   * Fills in a sample alert name and an on-data-changed trigger configured with 1 and
   * TimeUnit.DAYS; the other fields are not touched.
   */
  public IcCubeSchedulerAlertJobDefinition setupForDev() {
    this.alertName = "Limit Check";
    this.trigger = new IcCubeSchedulerOnDataChangedTriggerDefinition(1,TimeUnit.DAYS);
    return this;
  }

  /**
   * Delegates to the copy constructor, which also clears the parsed recipient caches.
   */
  @Override
  public IcCubeSchedulerAlertJobDefinition duplicate(@Nullable final String uuid,@Nullable final String alertName,final boolean enabled) {
    return new IcCubeSchedulerAlertJobDefinition(this, uuid, alertName, enabled);
  }

  @SuppressWarnings("RedundantTypeArguments")
  @Override
  public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerDefinition, IcCubeSchedulerAlertJobDefinition> getValidator() {
    return new IcCubeSchedulerAlertJobDefinitionValidator();
  }

  /**
   * Builds a new list each call: the superclass triggers first, then the on-data-changed trigger.
   * Callers may modify the result without affecting either source.
   */
  @Override
  public List<Object> getTriggerDefinitions() {
    final List<Object> triggers = new ArrayList<>(super.getTriggerDefinitions());
    triggers.addAll(TRIGGER_DEFINITIONS);
    return triggers;
  }

  /**
   * The on-data-changed trigger watches the same schema the alert runs against.
   */
  @Nullable
  @Override
  public String getSchemaForOnDataChanged() {
    return schemaName;
  }

  @Nullable
  public String getRoleName() {
    return roleName;
  }

  @Nullable
  public Locale getLocale() {
    return locale;
  }

  /**
   * Uses Locale.toString, so a locale with language and country gives a form like "en_US"; null
   * when no locale is set.
   */
  @Nullable
  public String getLocaleName() {
    return locale != null ? locale.toString() : null;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getAlertName() {
    return alertName;
  }

  public String getAlertStatement() {
    return alertStatement;
  }

  @Nullable
  public String getAlertCubeName() {
    return alertCubeName;
  }

  public String getToAddresses() {
    return toAddresses;
  }

  @Nullable
  public InternetAddress[] getParsedToAddresses() {
    return parsedToAddresses;
  }

  public void setParsedToAddresses(final InternetAddress[] parsedToAddresses) {
    this.parsedToAddresses = parsedToAddresses;
  }

  public String getSubject() {
    return subject;
  }

  /**
   * Resolves "$today" placeholders in the subject against the current date; a subject without them
   * is returned unchanged.
   */
  public String getSubjectR() {
    return processDateInfo(subject);
  }

  public String getBody() {
    return body;
  }

  public String getV8ReportPdf() {
    return v8reportPdf;
  }

  @Nullable
  public String getV8ReportWidget() {
    return v8reportWidget;
  }

  @Nullable
  public String getV8ReportWidgetExportType() {
    return v8reportWidgetExportType;
  }

  /**
   * Same date resolution as the subject, applied to the widget export file name; null stays null.
   */
  public String getV8ReportWidgetFileNameR() {
    return processDateInfo(v8reportWidgetFileName);
  }

  public AlertAttachmentType getAttachmentType() {
    return attachmentType;
  }

  /**
   * An unset timeout is reported as 0.
   */
  public int getV8ReportPdfTimeout() {
    if (v8reportPdfTimeout != null) {
      return v8reportPdfTimeout;
    }
    return 0;
  }

  /**
   * The margin getters ignore all stored state and return the caller's default.
   */
  public double getMarginTop(final double defaultValue) {
    return defaultValue;
  }

  public double getMarginRight(final double defaultValue) {
    return defaultValue;
  }

  public double getMarginBottom(final double defaultValue) {
    return defaultValue;
  }

  public double getMarginLeft(final double defaultValue) {
    return defaultValue;
  }

  /**
   * Null or blank falls back to "A4"; any other value is returned as stored.
   */
  public String getV8PageSize() {
    return CdStringUtils.isNotNullAndNotBlank(v8pageSize) ? v8pageSize : "A4";
  }

  /**
   * Defaults to "Portrait" and then lowercases, so a stored "Landscape" yields "landscape" and an
   * unset value yields "portrait".
   */
  public String getV8PageOrientation() {
    return (CdStringUtils.isNotNullAndNotBlank(v8pageOrientation) ? v8pageOrientation : "Portrait").toLowerCase();
  }

  @Nullable
  public String getV8FileNameR() {
    return processDateInfo(v8fileName);
  }

  @Nullable
  public String getToAddressesOnError() {
    return toAddressesOnError;
  }

  /**
   * Falls back to the normal recipients when no error-specific list was set. It is null only if
   * neither cache has been filled.
   */
  @Nullable
  public InternetAddress[] getParsedToAddressesOnError() {
    if (parsedToAddressesOnError != null) {
      return parsedToAddressesOnError;
    }
    return parsedToAddresses;
  }

  public void setParsedToAddressesOnError(final InternetAddress[] parsedToAddresses) {
    this.parsedToAddressesOnError = parsedToAddresses;
  }

  @Nullable
  public String getSubjectOnError() {
    return subjectOnError;
  }

  @Nullable
  public String getBodyOnError() {
    return bodyOnError;
  }

  /**
   * A non-blank configured subject is returned verbatim. Otherwise a built-in subject is formatted
   * with the alert name first and the schema name in parentheses.
   */
  public String getSubjectOnErrorX(@Nullable final String error,@Nullable final String fullError) {
    if (CdStringUtils.isNotNullAndNotBlank(subjectOnError)) {
      return subjectOnError;
    }
    return String.format("icCube Alert Processing Error : %s (%s)", alertName, schemaName);
  }

  /**
   * The built-in body adds a disabled notice only when isContinueOnError is false. For the error
   * line it prefers fullError, then error, then "n/a"; a configured non-blank bodyOnError wins
   * over all of this.
   */
  public String getBodyOnErrorX(@Nullable final String error,@Nullable final String fullError) {
    if (CdStringUtils.isNotNullAndNotBlank(bodyOnError)) {
      return bodyOnError;
    }
    return String.format("The processing of the alert has failed%s.\n\nPlease consult your icCube administrator for more details.\n\nSchema : %s\nAlert  : %s\nError  : %s",
                         isContinueOnError() ? "" : " (the alert has been * disabled *)", schemaName, alertName,
                         CdStringUtils.isNotNullAndNotBlank(fullError) ? fullError
                                                                       : CdStringUtils.isNotNullAndNotBlank(error) ? error : "n/a");
  }

  public String getSmsToPhones() {
    return smsToPhones;
  }

  /**
   * Null until setSmsParsedToPhones is called. Duplicates start with null here as well.
   */
  @Nullable
  public OlapPhoneNumber[] getSmsParsedToPhones() {
    return smsParsedToPhones;
  }

  public void setSmsParsedToPhones(final OlapPhoneNumber[] smsParsedToPhones) {
    this.smsParsedToPhones = smsParsedToPhones;
  }

  public String getSmsText() {
    return smsText;
  }

  @Nullable
  public String getSmsToPhonesOnError() {
    return smsToPhonesOnError;
  }

  /**
   * Falls back to the normal SMS recipients when no error-specific phones were parsed, mirroring
   * getParsedToAddressesOnError.
   */
  @Nullable
  public OlapPhoneNumber[] getSmsParsedToPhoneOnError() {
    if (smsParsedToPhonesOnError != null) {
      return smsParsedToPhonesOnError;
    }
    return smsParsedToPhones;
  }

  public void setSmsParsedToPhonesOnError(final OlapPhoneNumber[] smsParsedToPhonesOnError) {
    this.smsParsedToPhonesOnError = smsParsedToPhonesOnError;
  }

  @Nullable
  public String getSmsTextOnError() {
    return smsTextOnError;
  }

  /**
   * Unlike the e-mail body, this prefers the short error over fullError, and the chosen text is
   * cut by shorten. For example, a 75-character error appears as its first 60 characters followed
   * by "...".
   */
  public String getSmsTextOnErrorX(@Nullable final String error,@Nullable final String fullError) {
    if (CdStringUtils.isNotNullAndNotBlank(smsTextOnError)) {
      return smsTextOnError;
    }
    return String.format("Alert error%s : %s : %s", isContinueOnError() ? "" : " (*disabled*)", alertName,
                         CdStringUtils.isNotNullAndNotBlank(error) ? shorten(error)
                                                                   : CdStringUtils.isNotNullAndNotBlank(fullError) ? shorten(fullError) : "n/a");
  }

  /**
   * Strings of up to 60 characters pass through unchanged. Longer ones become 63 characters: the
   * first 60 plus "...". The message must be non-null, which the callers ensure by checking for
   * blank first.
   */
  private static String shorten(final String message) {
    int MAX = 60;
    if (message.length() > MAX) {
      return message.substring(0, MAX) + "...";
    }
    return message;
  }

  @Nullable
  public String getSmsReport() {
    return smsReport;
  }

  /**
   * Prefixes "(disabled) " only for disabled jobs, then adds the schema and alert names.
   */
  @Override
  public String getInfoForLogging() {
    final String enabled = !isEnabled() ? "(disabled) " : "";
    return enabled + " schema:" + schemaName + " alert:" + alertName;
  }

  @Override
  public String toString() {
    return super.toString() + " " + alertName;
  }

  /**
   * Marshalling needs no preparation because the runtime caches are transient.
   */
  public void beforeMarshal() {
  }

  /**
   * Runs after JAXB has filled the fields. An explicit attachmentType is kept. Without one, a
   * non-blank v8reportPdf gives PDF when no widget is named and WIDGET otherwise; with no
   * v8reportPdf it stays null.
   */
  public void afterUnmarshal() {
    if (attachmentType == null && CdStringUtils.isNotNullAndNotBlank(v8reportPdf)) {
      attachmentType = CdStringUtils.isNullOrBlank(v8reportWidget) ? AlertAttachmentType.PDF
                                                                   : AlertAttachmentType.WIDGET;
    }
    // Only the XML-bound arrays are cleared; the transient caches are untouched and are still null
    // on a freshly unmarshalled object.
    parsedToAddresses_ = null;
    parsedToAddressesOnError_ = null;
  }

  /**
   * Uses new LocalDate(), i.e. today in the JVM default time zone, so results change with the day
   * the job runs.
   */
  private static String processDateInfo(String filename) {
    return processDateInfo(filename, new LocalDate());
  }

  /**
   * Matches "$today", then zero or more signed offsets such as "+1d" or "- 2 w", then an optional
   * ":" and a date pattern running up to the closing "$". Group 1 holds the offsets and group 2
   * the pattern. Case is ignored, so "$TODAY$" also matches.
   */
  private static final Pattern TODAY_PATTERN = Pattern.compile("\\$today((?:\\s*[+-]\\s*\\d+\\s*[dwmy])*)(?::([^$]+))?\\$", Pattern.CASE_INSENSITIVE);
  /**
   * Picks out one offset at a time: sign, count and unit letter d, w, m or y, with optional spaces
   * between them.
   */
  private static final Pattern TODAY_OFFSET_PATTERN = Pattern.compile("([+-])\\s*(\\d+)\\s*([dwmy])", Pattern.CASE_INSENSITIVE);

  /**
   * Replaces every placeholder in turn. For example, "sales_$today-1d:yyyyMMdd$.pdf" becomes
   * "sales_", then yesterday's date as yyyyMMdd, then ".pdf". A bare "$today$" gives today as
   * yyyy-MM-dd. Failures are logged and do not abort: a bad offset leaves the date unshifted, and
   * a bad pattern keeps the yyyy-MM-dd text.
   */
  public static String processDateInfo(final String filename, final LocalDate today) {
    // A cheap case-insensitive check skips the regex work for null, empty or placeholder-free
    // names. A string containing "$today" without a closing "$" passes this check but then finds
    // no match and comes back unchanged.
    if (CdStringUtils.isEmpty(filename) || !filename.toLowerCase().contains("$today")) {
      return filename;
    }
    Matcher matcher = TODAY_PATTERN.matcher(filename);
    StringBuilder sb = new StringBuilder();
    while (matcher.find()) {
      String expression = matcher.group(1);
      String datePattern = matcher.group(2);
      // Starting from today means a failing offset expression still yields a usable date.
      LocalDate date = today;
      try {
        date = applyOffsets(today, expression);
      } catch (Exception ex) {
        OlapLoggers.SCHEDULER.warn(IcCubeSchedulerKind.ALERTS.logName() + "could not process the date expression for the exported filename [" + filename + "]", ex);
      }
      // The yyyy-MM-dd form is computed first so that it remains the result if the custom pattern
      // fails below.
      String result = date.toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
      if (!CdStringUtils.isEmpty(datePattern)) {
        try {
          result = date.toString(DateTimeFormat.forPattern(datePattern));
        } catch (Exception ex) {
          OlapLoggers.SCHEDULER.warn(IcCubeSchedulerKind.ALERTS.logName() + "could not process the date for the exported filename [" + filename + "]", ex);
        }
      }
      // quoteReplacement is needed because appendReplacement would read "$" or "\" in the
      // formatted text as group references or escapes.
      matcher.appendReplacement(sb, Matcher.quoteReplacement(result));
    }
    // Copies the text after the last placeholder, such as a file extension.
    matcher.appendTail(sb);
    return sb.toString();
  }

  /**
   * Applies offsets left to right, each on the previous result. For example, "+1m-1d" first adds a
   * month and then subtracts a day. Joda clamps month and year steps to the last valid day, so the
   * 31st plus one month can land on the 30th. An empty or null expression returns base.
   */
  private static LocalDate applyOffsets(LocalDate base, String expression) {
    if (CdStringUtils.isEmpty(expression)) {
      return base;
    }
    LocalDate result = base;
    Matcher m = TODAY_OFFSET_PATTERN.matcher(expression);
    while (m.find()) {
      int sign = "-".equals(m.group(1)) ? -1 : 1;
      // parseInt throws on a digit run too large for an int. The caller catches that and keeps
      // today's date.
      int n = sign * Integer.parseInt(m.group(2));
      // The pattern restricts group 3 to d, w, m or y in either case, and lowercasing lets each
      // appear only once among the cases.
      switch (Character.toLowerCase(m.group(3).charAt(0))) {
        case 'd':
          result = result.plusDays(n);
          break;
        case 'w':
          result = result.plusWeeks(n);
          break;
        case 'm':
          result = result.plusMonths(n);
          break;
        case 'y':
          result = result.plusYears(n);
          break;
        default:
          break;
      }
    }
    return result;
  }
}
