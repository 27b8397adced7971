/*
 * Adds, updates and deletes tenant definitions stored in the tenants definitions file under the
 * tenants directory. Each public operation runs under one static lock. Under that lock it reads
 * the file again, changes the definitions in memory and writes them back through the virtual file
 * system with a revision entry. Only after that does it push the new definitions to the tenant
 * manager and create or remove the tenant's home directory. Results are null on success and a
 * UxValidationResult holding one translated ERROR message otherwise.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.revision.CdVFileRevAction;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.directories.OlapDirectoriesResolvedNotSuperAdminException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantDefinitions;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.validation.UxValidationMessage;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;

import org.jetbrains.annotations.Nullable;

public abstract class UxTenantsHelper {
  // Serializes the read-modify-write cycles on the tenants definitions file.
  private static final Object LOCK = new Object();

  /**
   * The private constructor and the abstract modifier both keep the class from being instantiated;
   * it only holds static helpers.
   */
  private UxTenantsHelper() {}

  /**
   * Returns null when the tenant was stored; otherwise returns the validation error to show. The
   * lock keeps two saves, or a save and a delete, from reading the same file and overwriting each
   * other's changes.
   */
  @Nullable
  public static UxValidationResult saveTenantDefinition(
      UxQueryContext context, OlapTenantDefinition tenant, int revNumber)
      throws OlapDirectoriesResolvedNotSuperAdminException {
    synchronized (LOCK) {
      return saveTenantDefinitionUnsafe(context, tenant, revNumber);
    }
  }

  /**
   * Must run under LOCK. The order matters: read, validate and merge, persist, then update the
   * manager. A failure at any step returns before the in-memory definitions change, so the manager
   * never holds definitions that did not reach the file.
   */
  @Nullable
  private static UxValidationResult saveTenantDefinitionUnsafe(
      UxQueryContext context, OlapTenantDefinition tenant, int revNumber)
      throws OlapDirectoriesResolvedNotSuperAdminException {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapTenantDefinitions definitions;
    try {
      // Null selects the default tenants file in the tenants directory.
      definitions = unmarshallTenantDefinitions(context, null);
    } catch (UxTenantsException ex) {
      return new UxValidationResult(
          new UxValidationMessage("ERROR", babylon.translate("tenantDefsError", ex.getMessage())));
    }

    // Mutates the freshly read definitions in place; a non-null result means nothing was added or
    // replaced and nothing will be written.
    UxValidationResult error = saveOrUpdateTenant(context, definitions, tenant, revNumber);
    if (error != null) {
      return error;
    }

    try {
      // The operation label, for example "add-or-update sales", is recorded with the file
      // revision.
      marshallTenantDefinitions(context, definitions, "add-or-update " + tenant.getName());
    } catch (JAXBException | IOException | RuntimeException ex) {
      OlapLoggers.UX_REQUEST.error("[tenant] could not save tenants definitions (/SaveTenant)", ex);
      return new UxValidationResult(
          new UxValidationMessage(
              "ERROR",
              babylon.translate(
                  "tenantDefsError", babylon.translate("tenantDefsError_persist", ex.getMessage()))
          ));
    }

    OlapTenantManager service = context.getTenantManager();
    // Runs only after a successful write, so the manager and the file stay in step.
    service.setTenantDefinitions(definitions);
    service.setupTenantHomeDirectory(context.getResolvedDirectories(), tenant, false);
    return null;
  }

  @Nullable
  private static UxValidationResult saveOrUpdateTenant(
      UxQueryContext context, OlapTenantDefinitions definitions, OlapTenantDefinition tenant, int revNumber) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapTenantManager service = context.getTenantManager();
    int currentRevNumber = service.getRevisionNumber();
    if (currentRevNumber != revNumber) {
      return new UxValidationResult(
          new UxValidationMessage(
              "ERROR",
              UxErrorCode.TENANTS_REV_NUMBER_MISMATCH.asMessage(babylon,
                  new Serializable[]{currentRevNumber, revNumber})));
    }

    if (CdStringUtils.isNullOrBlank(tenant.getUUID())) {
      return new UxValidationResult(
          new UxValidationMessage("ERROR", UxErrorCode.TENANT_MISSING_UUID.asMessage(babylon, new Serializable[0])));
    } else if (CdStringUtils.isNullOrBlank(tenant.getName())) {
      return new UxValidationResult(
          new UxValidationMessage("ERROR", UxErrorCode.TENANT_MISSING_NAME.asMessage(babylon, new Serializable[0])));
    }

    // The UUID decides between adding a new tenant and replacing an existing one; the name is
    // never used to find the target.
    OlapTenantDefinition existingTenant = definitions.getTenantDefinitionByUUID(tenant.getUUID());
    if (existingTenant == null) {
      // A new tenant may not reuse a name already taken, even by a tenant with a different UUID.
      if (definitions.getTenantDefinitionByName(tenant.getName()) != null) {
        return new UxValidationResult(
            new UxValidationMessage("ERROR",
                UxErrorCode.TENANT_DUPLICATED.asMessage(babylon, new Serializable[]{tenant.getName()})));
      }

      definitions.addTenantDefinition(tenant);
    } else {
      // The name lookup runs only on a rename, because an unchanged name would find the tenant
      // itself. Example: renaming the tenant with UUID u1 from "A" to "B" fails when another
      // tenant is already named "B".
      if (!tenant.getName().equals(existingTenant.getName())
          && definitions.getTenantDefinitionByName(tenant.getName()) != null) {
        return new UxValidationResult(
            new UxValidationMessage("ERROR",
                UxErrorCode.TENANT_DUPLICATED.asMessage(babylon, new Serializable[]{tenant.getName()})));
      }

      definitions.replaceTenantDefinition(tenant);
    }

    return null;
  }

  /**
   * Same locking as the save. A UUID that matches no tenant counts as success and leaves the file
   * untouched.
   */
  @Nullable
  public static UxValidationResult deleteTenantDefinition(UxQueryContext context, String uuid)
      throws OlapDirectoriesResolvedNotSuperAdminException {
    synchronized (LOCK) {
      return deleteTenantDefinitionUnsafe(context, uuid);
    }
  }

  @Nullable
  private static UxValidationResult deleteTenantDefinitionUnsafe(UxQueryContext context, String uuid)
      throws OlapDirectoriesResolvedNotSuperAdminException {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapTenantDefinitions definitions;
    try {
      definitions = unmarshallTenantDefinitions(context, null);
    } catch (UxTenantsException ex) {
      return new UxValidationResult(
          new UxValidationMessage("ERROR", babylon.translate("tenantDefsError", ex.getMessage())));
    }

    OlapTenantDefinition deletedTenant = definitions.deleteTenantByUUID(uuid);
    if (deletedTenant == null) {
      // Nothing was removed, so the method skips the write and any change to the manager or
      // directories.
      return null;
    }

    try {
      marshallTenantDefinitions(context, definitions, "delete " + deletedTenant.getName());
    } catch (JAXBException | IOException | RuntimeException ex) {
      OlapLoggers.UX_REQUEST.error("[tenant] could not save tenants definitions (/DeleteTenant)", ex);
      return new UxValidationResult(
          new UxValidationMessage(
              "ERROR",
              babylon.translate(
                  "tenantDefsError", babylon.translate("tenantDefsError_persist", ex.getMessage()))
          ));
    }

    OlapTenantManager service = context.getTenantManager();
    service.setTenantDefinitions(definitions);
    // The home directory is removed only after the new definitions are saved and installed, so a
    // failed write keeps both the entry and its directory.
    service.deleteTenantHomeDirectory(context.getResolvedDirectories(), deletedTenant);
    return null;
  }

  /**
   * assertRoot runs before any file is touched, so a caller without the needed rights gets
   * OlapDirectoriesResolvedNotSuperAdminException instead of a read. I/O and XML errors are logged
   * in full; the caller only receives a translated, generic invalid-XML message.
   */
  private static OlapTenantDefinitions unmarshallTenantDefinitions(
      UxQueryContext context, @Nullable File xmlFile)
      throws UxTenantsException, OlapDirectoriesResolvedNotSuperAdminException {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    directories.assertRoot();

    File tenants = directories.getTenantsDirectory();
    File file = xmlFile == null ? new File(tenants, "icCubeTenants.icc-tenants") : xmlFile;

    try {
      return (OlapTenantDefinitions) CdXmlUtils.unmarshall("UTF-8", file,
          new Class[]{OlapTenantDefinitions.class});
    } catch (IOException | JAXBException ex) {
      OlapLoggers.UX_REQUEST.error("[tenant] invalid XML tenants definitions", ex);
      throw UxTenantsException.create(babylon, babylon.translate("tenantDefsError_xml"));
    }
  }

  /**
   * Serializes into memory first, so a JAXB failure never leaves a partial file on disk.
   */
  private static void marshallTenantDefinitions(
      UxQueryContext context, OlapTenantDefinitions definitions, String operation)
      throws JAXBException, IOException, OlapDirectoriesResolvedNotSuperAdminException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The writer must be closed before the bytes are used; otherwise buffered characters would
    // still be missing from the output.
    try (Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"))) {
      CdXmlUtils.marshall(writer, definitions, new Class[]{OlapTenantDefinitions.class});
    }

    marshallTenantDefinitions(context, out, operation);
  }

  /**
   * Checks the rights again and saves the bytes through the VFS under the TENANTS revision kind.
   * The tmp and multi-tenant directories go into the revision configuration.
   */
  private static void marshallTenantDefinitions(
      UxQueryContext context, ByteArrayOutputStream out, String operation)
      throws IOException, OlapDirectoriesResolvedNotSuperAdminException {
    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    directories.assertRoot();

    File dest = new File(
        directories.getTenantsDirectory(),
        "icCubeTenants.icc-tenants"
    );

    try (InputStream in = new BufferedInputStream(new ByteArrayInputStream(out.toByteArray()))) {
      // Records who made the change and the operation label as the revision action.
      CdVFileRevAction action = new CdVFileRevActionOperation(context.getUserName(), operation);
      CdVFileSystem vfs = directories.getVfs();
      CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(
          CdVFileRevManagerKind.TENANTS,
          directories.getTmpDirectory(),
          directories.getMultiTenantDirectory()
      );

      vfs.saveOrUpdateWithRevision(configuration, dest, in, action);
    }
  }
}
