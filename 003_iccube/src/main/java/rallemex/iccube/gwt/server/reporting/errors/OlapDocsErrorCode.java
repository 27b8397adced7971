/*
 * Defines error codes for docs and report repository failures. Each constant wraps a key string,
 * which the @PropertyKey annotation marks as a key of the OlapDocsErrorCode resource bundle.
 * OlapDocsError pairs a code with parameters, and the exception classes attach that error to what
 * they throw; their unexpected-failure constructors all use UNEXPECTED_REPOSITORY_ERROR. The
 * constants are created once at class load, and the public constructor lets other code make codes
 * with further keys.
 */
package rallemex.iccube.gwt.server.reporting.errors;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

public class OlapDocsErrorCode extends CdErrorCode {

  public static final String PREFIX = "REPORT_";

  /**
   * Codes for repository, session, download, import and installation failures; the key string, not
   * the field name, is what is handed to the superclass.
   */
  public static final OlapDocsErrorCode UNEXPECTED_REPOSITORY_ERROR = new OlapDocsErrorCode("DOCS_UNEXPECTED_REPOSITORY_ERROR");
  public static final OlapDocsErrorCode REPOSITORY_SETUP_SHARE_ERROR = new OlapDocsErrorCode("DOCS_REPOSITORY_SETUP_SHARE_ERROR");
  public static final OlapDocsErrorCode CANNOT_CREATE_SESSION = new OlapDocsErrorCode("DOCS_CANNOT_CREATE_SESSION");
  public static final OlapDocsErrorCode DOWNLOAD_ERROR = new OlapDocsErrorCode("DOCS_DOWNLOAD_ERROR");
  public static final OlapDocsErrorCode ZIP_IMPORT_ERROR = new OlapDocsErrorCode("DOCS_ZIP_IMPORT_ERROR");
  public static final OlapDocsErrorCode INSTALL_IC3_DASHBOARDS_ERROR = new OlapDocsErrorCode("DOCS_INSTALL_IC3_DASHBOARDS_ERROR");
  public static final OlapDocsErrorCode INSTALL_IC3_DASHBOARDS_NOT_AUTH = new OlapDocsErrorCode("DOCS_INSTALL_IC3_DASHBOARDS_NOT_AUTH");

  /**
   * Lookup and access failures; a field name may differ from its key, as REPORT_APP_NODE_NOT_FOUND
   * holds DOCS_APP_NODE_NOT_FOUND.
   */
  public static final OlapDocsErrorCode REPORT_APP_NODE_NOT_FOUND = new OlapDocsErrorCode("DOCS_APP_NODE_NOT_FOUND");
  public static final OlapDocsErrorCode LABEL_NOT_FOUND = new OlapDocsErrorCode("DOCS_LABEL_NOT_FOUND");
  public static final OlapDocsErrorCode DOC_NOT_FOUND = new OlapDocsErrorCode("DOCS_DOC_NOT_FOUND");
  public static final OlapDocsErrorCode DOC_NOT_FOUND_X = new OlapDocsErrorCode("DOCS_DOC_NOT_FOUND_X");
  public static final OlapDocsErrorCode DOC_FILE_IO_ERROR = new OlapDocsErrorCode("DOCS_DOC_FILE_IO_ERROR");
  public static final OlapDocsErrorCode LABEL_NOT_WRITE_ACCESS = new OlapDocsErrorCode("DOCS_LABEL_NOT_WRITE_ACCESS");
  public static final OlapDocsErrorCode DOC_NOT_WRITE_ACCESS = new OlapDocsErrorCode("DOCS_DOC_NOT_WRITE_ACCESS");
  public static final OlapDocsErrorCode NODE_NOT_LABEL = new OlapDocsErrorCode("DOCS_NODE_NOT_LABEL");
  public static final OlapDocsErrorCode REPORT_OPEN_NON_EXISTING = new OlapDocsErrorCode("DOCS_REPORT_OPEN_NON_EXISTING");
  public static final OlapDocsErrorCode REPORT_APP_OPEN_NON_EXISTING = new OlapDocsErrorCode("DOCS_REPORT_APP_OPEN_NON_EXISTING");
  public static final OlapDocsErrorCode REPORT_GADGET_OPEN_NON_EXISTING = new OlapDocsErrorCode("DOCS_REPORT_GADGET_OPEN_NON_EXISTING");
  public static final OlapDocsErrorCode REPORT_GIZMO_OPEN_NON_EXISTING = new OlapDocsErrorCode("DOCS_REPORT_GIZMO_OPEN_NON_EXISTING");
  public static final OlapDocsErrorCode REPORT_RENAME_EXISTING = new OlapDocsErrorCode("DOCS_REPORT_RENAME_EXISTING");
  public static final OlapDocsErrorCode REPORT_PATH_INVALID = new OlapDocsErrorCode("DOCS_REPORT_PATH_INVALID");
  public static final OlapDocsErrorCode REPORT_FOLDER_EXISTING = new OlapDocsErrorCode("DOCS_REPORT_FOLDER_EXISTING");
  public static final OlapDocsErrorCode REPORT_WEB_DASHBOARDS_KIT_MISSING = new OlapDocsErrorCode("DOCS_REPORT_WEB_DASHBOARDS_KIT_MISSING");
  public static final OlapDocsErrorCode MISSING_SCHEMA = new OlapDocsErrorCode("DOCS_MISSING_SCHEMA");
  public static final OlapDocsErrorCode TENANT_FILE_SYSTEM_ROOT_MISSING = new OlapDocsErrorCode("DOCS_TENANT_FILE_SYSTEM_ROOT_MISSING");

  public static final OlapDocsErrorCode REPORT_APP_LOCAL_ENTITY_EXISTING = new OlapDocsErrorCode("DOCS_REPORT_APP_LOCAL_ENTITY_EXISTING");
  public static final OlapDocsErrorCode GADGET_RENAMED_ERROR = new OlapDocsErrorCode("DOCS_GADGET_RENAMED_ERROR");
  /**
   * Fixes the serialization version id; keep it unchanged so serialized codes still deserialize
   * after unrelated edits.
   */
  private static final long serialVersionUID = -7477719756984458275L;

  /**
   * The annotation lets tools check that the given key exists in the named bundle, and the value
   * goes unchanged to CdErrorCode.
   */
  public OlapDocsErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode") String value) {
    super(value);
  }
}
