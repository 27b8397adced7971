/*
 * Defines the catalogue of error codes the UX reply layer can report, each a shared static
 * instance of a CdErrorCode subclass rather than an enum value. Every id is built by putting
 * PREFIX in front of a name that matches the field, so the id of ACTION_UNKNOWN is
 * "UX_ACTION_UNKNOWN". The protected constructor hands the id to CdErrorCode and marks it, through
 * the @PropertyKey annotation, as a key of the resource bundle named after this class, so each
 * constant needs a matching entry there. Callers use the constants; the class itself has no
 * behaviour beyond construction.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.common.exception.CdErrorCode;

import java.io.Serial;

import org.jetbrains.annotations.PropertyKey;

public class UxErrorCode extends CdErrorCode {
  /**
   * Fixed stream version for Java serialization of these codes; changing it makes instances
   * serialized earlier fail to deserialize with an InvalidClassException.
   */
  @Serial private static final long serialVersionUID = -6792039358852332576L;

  /**
   * PREFIX is a constant variable, so every PREFIX + "..." initializer below is a compile-time
   * constant string, and other classes that read PREFIX get the literal inlined, so they must be
   * recompiled too after it changes. Keep it in step with the key prefix used in the resource
   * bundle.
   */
  public static final String PREFIX = "UX_";

  /**
   * General request and resource codes; each id repeats its field name after the prefix, and that
   * pairing is the only thing keeping ids distinct, because nothing in this class checks for
   * duplicates.
   */
  public static final UxErrorCode ACTION_UNKNOWN =
      new UxErrorCode(PREFIX + "ACTION_UNKNOWN");
  public static final UxErrorCode ALERT_UNKNOWN =
      new UxErrorCode(PREFIX + "ALERT_UNKNOWN");
  public static final UxErrorCode BACKUP_MISSING =
      new UxErrorCode(PREFIX + "BACKUP_MISSING");
  public static final UxErrorCode BACKUP_UNKNOWN =
      new UxErrorCode(PREFIX + "BACKUP_UNKNOWN");
  public static final UxErrorCode CANCELLED =
      new UxErrorCode(PREFIX + "CANCELLED");
  public static final UxErrorCode ERROR_UNEXPECTED =
      new UxErrorCode(PREFIX + "ERROR_UNEXPECTED");
  public static final UxErrorCode FILE_IO_ERROR =
      new UxErrorCode(PREFIX + "FILE_IO_ERROR");
  /**
   * FILE_IO_ERROR_EX has an id separate from FILE_IO_ERROR, so both need their own bundle entry;
   * the same holds for the other _EX codes below.
   */
  public static final UxErrorCode FILE_IO_ERROR_EX =
      new UxErrorCode(PREFIX + "FILE_IO_ERROR_EX");
  public static final UxErrorCode FILE_NOT_DIRECTORY =
      new UxErrorCode(PREFIX + "FILE_NOT_DIRECTORY");
  public static final UxErrorCode FILE_NOT_FOUND =
      new UxErrorCode(PREFIX + "FILE_NOT_FOUND");
  public static final UxErrorCode FILE_UNKNOWN =
      new UxErrorCode(PREFIX + "FILE_UNKNOWN");

  /**
   * Audit and log codes; like every constant here they are created once, in textual order, when
   * the class is first initialised.
   */
  public static final UxErrorCode AUDIT_FILES_ERROR =
      new UxErrorCode(PREFIX + "AUDIT_FILES_ERROR");
  public static final UxErrorCode LOG_FILES_ERROR =
      new UxErrorCode(PREFIX + "LOG_FILES_ERROR");
  public static final UxErrorCode LOG_LEVEL_UNKNOWN =
      new UxErrorCode(PREFIX + "LOG_LEVEL_UNKNOWN");

  /**
   * Two separate authorisation codes; NOT_AUTHORIZED_REFRESH is a distinct id, not a variant flag
   * on NOT_AUTHORIZED, so callers pick one or the other.
   */
  public static final UxErrorCode NOT_AUTHORIZED =
      new UxErrorCode(PREFIX + "NOT_AUTHORIZED");
  public static final UxErrorCode NOT_AUTHORIZED_REFRESH =
      new UxErrorCode(PREFIX + "NOT_AUTHORIZED_REFRESH");

  /**
   * Request parameter codes, which share the PARAM_ part of their ids after the prefix, e.g.
   * "UX_PARAM_MISSING".
   */
  public static final UxErrorCode PARAM_MISSING =
      new UxErrorCode(PREFIX + "PARAM_MISSING");
  public static final UxErrorCode PARAM_TYPE_MISMATCH =
      new UxErrorCode(PREFIX + "PARAM_TYPE_MISMATCH");
  public static final UxErrorCode PARAM_UNEXPECTED_VALUE =
      new UxErrorCode(PREFIX + "PARAM_UNEXPECTED_VALUE");

  /**
   * Lookup codes for permissions, plugins and requests, following the file's _UNKNOWN pattern,
   * e.g. "UX_PLUGIN_UNKNOWN".
   */
  public static final UxErrorCode PERMS_UNKNOWN =
      new UxErrorCode(PREFIX + "PERMS_UNKNOWN");
  public static final UxErrorCode PLUGIN_UNKNOWN =
      new UxErrorCode(PREFIX + "PLUGIN_UNKNOWN");
  public static final UxErrorCode REQUEST_UNKNOWN =
      new UxErrorCode(PREFIX + "REQUEST_UNKNOWN");

  /**
   * Scheduler codes; the two REV_NUMBER ids here are separate from the SCHEMA_, USERS_, ROLES_ and
   * TENANTS_ revision-number codes further down, each carrying its own bundle key.
   */
  public static final UxErrorCode SCHEDULER_INVALID_REV_NUMBER =
      new UxErrorCode(PREFIX + "SCHEDULER_INVALID_REV_NUMBER");
  public static final UxErrorCode SCHEDULER_MISSING_ALERT_DEFINITION =
      new UxErrorCode(PREFIX + "SCHEDULER_MISSING_ALERT_DEFINITION");
  public static final UxErrorCode SCHEDULER_MISSING_LOAD_DEFINITION =
      new UxErrorCode(PREFIX + "SCHEDULER_MISSING_LOAD_DEFINITION");
  public static final UxErrorCode SCHEDULER_MISSING_REV_NUMBER =
      new UxErrorCode(PREFIX + "SCHEDULER_MISSING_REV_NUMBER");

  /**
   * Schema codes start here and run down to SCHEMA_SCHEDULE_UNKNOWN, all sharing the "UX_SCHEMA_"
   * id stem.
   */
  public static final UxErrorCode SCHEMA_MISSING =
      new UxErrorCode(PREFIX + "SCHEMA_MISSING");

  public static final UxErrorCode SCHEMA_DEF_FILE_NOT_AVAILABLE =
      new UxErrorCode(PREFIX + "SCHEMA_DEF_FILE_NOT_AVAILABLE");
  public static final UxErrorCode SCHEMA_DEF_FILE_DEPLOY_ERROR =
      new UxErrorCode(PREFIX + "SCHEMA_DEF_FILE_DEPLOY_ERROR");

  public static final UxErrorCode SCHEMA_UNKNOWN =
      new UxErrorCode(PREFIX + "SCHEMA_UNKNOWN");
  public static final UxErrorCode SCHEMA_EXISTING =
      new UxErrorCode(PREFIX + "SCHEMA_EXISTING");
  public static final UxErrorCode SCHEMA_DUPLICATE =
      new UxErrorCode(PREFIX + "SCHEMA_DUPLICATE");
  public static final UxErrorCode SCHEMA_RENAME =
      new UxErrorCode(PREFIX + "SCHEMA_RENAME");

  /**
   * Interrupted read and write codes come in two pairs, one with the SVC_ part and one without,
   * giving four distinct ids.
   */
  public static final UxErrorCode SCHEMA_SVC_READ_INTERRUPTED =
      new UxErrorCode(PREFIX + "SCHEMA_SVC_READ_INTERRUPTED");
  public static final UxErrorCode SCHEMA_SVC_WRITE_INTERRUPTED =
      new UxErrorCode(PREFIX + "SCHEMA_SVC_WRITE_INTERRUPTED");
  public static final UxErrorCode SCHEMA_READ_INTERRUPTED =
      new UxErrorCode(PREFIX + "SCHEMA_READ_INTERRUPTED");
  public static final UxErrorCode SCHEMA_WRITE_INTERRUPTED =
      new UxErrorCode(PREFIX + "SCHEMA_WRITE_INTERRUPTED");
  public static final UxErrorCode SCHEMA_DEF_ERROR =
      new UxErrorCode(PREFIX + "SCHEMA_DEF_ERROR");
  public static final UxErrorCode SCHEMA_DEF_COPY_ERROR =
      new UxErrorCode(PREFIX + "SCHEMA_DEF_COPY_ERROR");
  public static final UxErrorCode SCHEMA_SAVE_ERROR =
      new UxErrorCode(PREFIX + "SCHEMA_SAVE_ERROR");

  /**
   * SCHEMA_REV_NUMBER_MISMATCH is one of several per-area mismatch codes; USERS_, ROLES_ and
   * TENANTS_ each have their own below.
   */
  public static final UxErrorCode SCHEMA_FILE_EXISTING =
      new UxErrorCode(PREFIX + "SCHEMA_FILE_EXISTING");
  public static final UxErrorCode SCHEMA_REV_NUMBER_MISMATCH =
      new UxErrorCode(PREFIX + "SCHEMA_REV_NUMBER_MISMATCH");

  /**
   * Constraint codes come as a base id and an _EX id, each looked up through its own bundle key.
   */
  public static final UxErrorCode SCHEMA_CONSTRAINT_ERROR =
      new UxErrorCode(PREFIX + "SCHEMA_CONSTRAINT_ERROR");
  public static final UxErrorCode SCHEMA_CONSTRAINT_ERROR_EX =
      new UxErrorCode(PREFIX + "SCHEMA_CONSTRAINT_ERROR_EX");

  public static final UxErrorCode SCHEMA_FILE_UNRESOLVED =
      new UxErrorCode(PREFIX + "SCHEMA_FILE_UNRESOLVED");

  public static final UxErrorCode SCHEMA_SCHEDULE_UNKNOWN =
      new UxErrorCode(PREFIX + "SCHEMA_SCHEDULE_UNKNOWN");

  public static final UxErrorCode SERVICE_UNKNOWN =
      new UxErrorCode(PREFIX + "SERVICE_UNKNOWN");
  public static final UxErrorCode SERVICE_ACTION_UNKNOWN =
      new UxErrorCode(PREFIX + "SERVICE_ACTION_UNKNOWN");

  public static final UxErrorCode SNAPSHOT_RETRIEVAL_ERROR =
      new UxErrorCode(PREFIX + "SNAPSHOT_RETRIEVAL_ERROR");
  public static final UxErrorCode SNAPSHOT_MISSING =
      new UxErrorCode(PREFIX + "SNAPSHOT_MISSING");
  public static final UxErrorCode SNAPSHOT_MISSING_FACTORY =
      new UxErrorCode(PREFIX + "SNAPSHOT_MISSING_FACTORY");
  public static final UxErrorCode SNAPSHOT_UNKNOWN =
      new UxErrorCode(PREFIX + "SNAPSHOT_UNKNOWN");

  public static final UxErrorCode TIMEOUT =
      new UxErrorCode(PREFIX + "TIMEOUT");

  /**
   * User codes run from here to USERS_REV_NUMBER_MISMATCH; the plural USERS_ stem differs from
   * USER_, so "UX_USERS_READ_ONLY" and "UX_USER_UNKNOWN" do not share a key prefix.
   */
  public static final UxErrorCode USER_DUPLICATED =
      new UxErrorCode(PREFIX + "USER_DUPLICATED");
  public static final UxErrorCode USER_MISSING_DEFINITION =
      new UxErrorCode(PREFIX + "USER_MISSING_DEFINITION");
  public static final UxErrorCode USER_MISSING_NAME =
      new UxErrorCode(PREFIX + "USER_MISSING_NAME");
  public static final UxErrorCode USER_MISSING_PASSWORD =
      new UxErrorCode(PREFIX + "USER_MISSING_PASSWORD");
  public static final UxErrorCode USER_MISSING_PASSWORD_CONFIRM =
      new UxErrorCode(PREFIX + "USER_MISSING_PASSWORD_CONFIRM");
  public static final UxErrorCode USER_PASSWORD_INVALID_LEN =
      new UxErrorCode(PREFIX + "USER_PASSWORD_INVALID_LEN");
  public static final UxErrorCode USER_PASSWORD_MISMATCH =
      new UxErrorCode(PREFIX + "USER_PASSWORD_MISMATCH");
  public static final UxErrorCode USER_MISSING_REV_NUMBER =
      new UxErrorCode(PREFIX + "USER_MISSING_REV_NUMBER");
  public static final UxErrorCode USER_MISSING_ROLES =
      new UxErrorCode(PREFIX + "USER_MISSING_ROLES");
  public static final UxErrorCode USER_MISSING_UUID =
      new UxErrorCode(PREFIX + "USER_MISSING_UUID");
  public static final UxErrorCode USER_PROFILE_MISSING =
      new UxErrorCode(PREFIX + "USER_PROFILE_MISSING");
  public static final UxErrorCode USER_PROFILE_NAME_MISMATCH =
      new UxErrorCode(PREFIX + "USER_PROFILE_NAME_MISMATCH");
  public static final UxErrorCode USER_PROFILE_UUID_MISMATCH =
      new UxErrorCode(PREFIX + "USER_PROFILE_UUID_MISMATCH");
  public static final UxErrorCode USER_UNKNOWN =
      new UxErrorCode(PREFIX + "USER_UNKNOWN");
  public static final UxErrorCode USER_INVALID_TENANT =
      new UxErrorCode(PREFIX + "USER_INVALID_TENANT");
  public static final UxErrorCode USERS_READ_ONLY =
      new UxErrorCode(PREFIX + "USERS_READ_ONLY");
  public static final UxErrorCode USERS_REV_NUMBER_MISMATCH =
      new UxErrorCode(PREFIX + "USERS_REV_NUMBER_MISMATCH");

  /**
   * Role codes use the same split as users: a ROLE_ stem, and a separate ROLES_ stem for
   * ROLES_NOT_AVAILABLE and ROLES_REV_NUMBER_MISMATCH.
   */
  public static final UxErrorCode ROLE_MISSING_DEFINITION =
      new UxErrorCode(PREFIX + "ROLE_MISSING_DEFINITION");
  public static final UxErrorCode ROLE_MISSING_REV_NUMBER =
      new UxErrorCode(PREFIX + "ROLE_MISSING_REV_NUMBER");
  public static final UxErrorCode ROLE_UNKNOWN =
      new UxErrorCode(PREFIX + "ROLE_UNKNOWN");
  public static final UxErrorCode ROLES_NOT_AVAILABLE =
      new UxErrorCode(PREFIX + "ROLES_NOT_AVAILABLE");
  public static final UxErrorCode ROLES_REV_NUMBER_MISMATCH =
      new UxErrorCode(PREFIX + "ROLES_REV_NUMBER_MISMATCH");
  public static final UxErrorCode ROLE_MISSING_NAME =
      new UxErrorCode(PREFIX + "ROLE_MISSING_NAME");
  public static final UxErrorCode ROLE_MISSING_UUID =
      new UxErrorCode(PREFIX + "ROLE_MISSING_UUID");
  public static final UxErrorCode ROLE_DUPLICATED =
      new UxErrorCode(PREFIX + "ROLE_DUPLICATED");

  /**
   * Tenant codes, again mixing a TENANT_ and a TENANTS_ stem; the order of the constants has no
   * effect on their ids.
   */
  public static final UxErrorCode TENANTS_REV_NUMBER_MISMATCH =
      new UxErrorCode(PREFIX + "TENANTS_REV_NUMBER_MISMATCH");
  public static final UxErrorCode TENANT_MISSING_NAME =
      new UxErrorCode(PREFIX + "TENANT_MISSING_NAME");
  public static final UxErrorCode TENANT_MISSING_UUID =
      new UxErrorCode(PREFIX + "TENANT_MISSING_UUID");
  public static final UxErrorCode TENANT_DUPLICATED =
      new UxErrorCode(PREFIX + "TENANT_DUPLICATED");
  public static final UxErrorCode TENANT_MISSING_DEFINITION =
      new UxErrorCode(PREFIX + "TENANT_MISSING_DEFINITION");
  public static final UxErrorCode TENANTS_NOT_ENABLED =
      new UxErrorCode(PREFIX + "TENANTS_NOT_ENABLED");
  public static final UxErrorCode TENANT_UNKNOWN =
      new UxErrorCode(PREFIX + "TENANT_UNKNOWN");
  public static final UxErrorCode TENANT_NOT_GLOBAL_ADMINISTRATOR =
      new UxErrorCode(PREFIX + "TENANT_NOT_GLOBAL_ADMINISTRATOR");

  public static final UxErrorCode DOCS_PERMS_ERROR =
      new UxErrorCode(PREFIX + "DOCS_PERMS_ERROR");

  /**
   * Builder codes run to BUILDER_DT_COLUMNS_MISMATCH with the CONVERTER_ pair in between; the
   * grouping in the file does not group them at run time, since each field stands alone.
   */
  public static final UxErrorCode BUILDER_DS_TEST_CONNECTION_ERROR =
      new UxErrorCode(PREFIX + "BUILDER_DS_TEST_CONNECTION_ERROR");
  public static final UxErrorCode BUILDER_DS_WIZARD_ERROR =
      new UxErrorCode(PREFIX + "BUILDER_DS_WIZARD_ERROR");
  public static final UxErrorCode BUILDER_HIERARCHY_WIZARD_ERROR =
      new UxErrorCode(PREFIX + "BUILDER_HIERARCHY_WIZARD_ERROR");
  public static final UxErrorCode BUILDER_MODEL_NOT_FOUND =
      new UxErrorCode(PREFIX + "BUILDER_MODEL_NOT_FOUND");
  public static final UxErrorCode BUILDER_MODEL_NOT_FOUND_EX =
      new UxErrorCode(PREFIX + "BUILDER_MODEL_NOT_FOUND_EX");
  public static final UxErrorCode BUILDER_MODEL_PERSISTENT =
      new UxErrorCode(PREFIX + "BUILDER_MODEL_PERSISTENT");
  public static final UxErrorCode BUILDER_MODEL_NOT_PERSISTENT =
      new UxErrorCode(PREFIX + "BUILDER_MODEL_NOT_PERSISTENT");
  public static final UxErrorCode BUILDER_MODEL_NAME_MISMATCH =
      new UxErrorCode(PREFIX + "BUILDER_MODEL_NAME_MISMATCH");
  public static final UxErrorCode BUILDER_MODEL_UUID_MISMATCH =
      new UxErrorCode(PREFIX + "BUILDER_MODEL_UUID_MISMATCH");
  public static final UxErrorCode BUILDER_TYPE_NOT_FOUND =
      new UxErrorCode(PREFIX + "BUILDER_TYPE_NOT_FOUND");

  public static final UxErrorCode BUILDER_FACTS_OLD_GENERATION =
      new UxErrorCode(PREFIX + "BUILDER_FACTS_OLD_GENERATION");

  public static final UxErrorCode BUILDER_DIMENSION_DUPLICATE =
      new UxErrorCode(PREFIX + "BUILDER_DIMENSION_DUPLICATE");

  public static final UxErrorCode BUILDER_TABLE_DUPLICATE =
      new UxErrorCode(PREFIX + "BUILDER_TABLE_DUPLICATE");
  public static final UxErrorCode BUILDER_VIEW_DUPLICATE =
      new UxErrorCode(PREFIX + "BUILDER_VIEW_DUPLICATE");
  public static final UxErrorCode BUILDER_DS_DUPLICATE =
      new UxErrorCode(PREFIX + "BUILDER_DS_DUPLICATE");

  public static final UxErrorCode CONVERTER_PROP_MISSING =
      new UxErrorCode(PREFIX + "CONVERTER_PROP_MISSING");
  public static final UxErrorCode CONVERTER_PROP_TYPE_ERROR =
      new UxErrorCode(PREFIX + "CONVERTER_PROP_TYPE_ERROR");

  public static final UxErrorCode BUILDER_DT_COLUMNS_MISMATCH =
      new UxErrorCode(PREFIX + "BUILDER_DT_COLUMNS_MISMATCH");

  public static final UxErrorCode LOAD_PARTITIONS_ERROR =
      new UxErrorCode(PREFIX + "LOAD_PARTITIONS_ERROR");

  /**
   * Print codes; the ids are plain strings, so a code added here needs both the field and a bundle
   * entry with the same "UX_" key.
   */
  public static final UxErrorCode PRINT_SERVICE_MISSING =
      new UxErrorCode(PREFIX + "PRINT_SERVICE_MISSING");
  public static final UxErrorCode PRINT_REPORT_ERROR =
      new UxErrorCode(PREFIX + "PRINT_REPORT_ERROR");
  public static final UxErrorCode PRINT_REPORT_UNEXPECTED_ERROR =
      new UxErrorCode(PREFIX + "PRINT_REPORT_UNEXPECTED_ERROR");
  public static final UxErrorCode PRINT_REPORT_MISSING =
      new UxErrorCode(PREFIX + "PRINT_REPORT_MISSING");

  /**
   * Last code in the catalogue; a new code follows the same pattern of PREFIX plus the field name.
   */
  public static final UxErrorCode REPLY_SERIALIZATION_ERROR =
      new UxErrorCode(PREFIX + "REPLY_SERIALIZATION_ERROR");

  protected UxErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.ux.common.reply.UxErrorCode") String id) {
    super(id);
  }
}
