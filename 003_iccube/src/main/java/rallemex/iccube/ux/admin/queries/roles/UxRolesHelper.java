/*
 * Loads, edits and stores the role definitions kept in the icCubeRoles.icc-roles XML file of the
 * roles directory, then pushes the resulting definitions to the permissions service. Each public
 * entry point (save, delete, apply) takes the class-wide LOCK and hands off to an unlocked
 * variant, so within this JVM one request's read-modify-write of the file cannot interleave with
 * another's. The usual flow is: load the file (or parse the uploaded text), change it in memory,
 * write UTF-8 XML through the VFS with a ROLES revision entry naming the user and the operation,
 * and then call applyPermissions. Save and delete report failures as a UxValidationResult; apply
 * throws UxRolesException.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.revision.CdVFileRevAction;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinitions;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.validation.UxValidationMessage;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public abstract class UxRolesHelper {

    /**
     * The one monitor shared by save, delete and apply, so two requests cannot both load the file
     * and then overwrite each other's changes.
     */
    private static final Object LOCK = new Object();

    /**
     * Never instantiated; every member is static.
     */
    private UxRolesHelper() {
        /* Empty */
    }

    /**
     * Returns null on success, or a result holding error messages. revNumber is the definitions
     * revision that the caller's edit was based on.
     */
    @Nullable
    public static UxValidationResult saveRoleDefinition(UxQueryContext context,
            OlapRoleDefinition role, int revNumber) {
        synchronized (LOCK) {
            return saveRoleDefinitionUnsafe(context, role, revNumber);
        }
    }

    @Nullable
    private static UxValidationResult saveRoleDefinitionUnsafe(
            UxQueryContext context,
            OlapRoleDefinition role, int revNumber) {
        UxBabylonService babylon = context.getUxBabylonService();
        OlapDirectoriesResolved directories = context.getResolvedDirectories();
        // The same fixed file name is built in delete, marshall and apply. Changing it in only one
        // place would make reads and writes go to different files.
        File xml = new File(directories.getRolesDirectory(),
                "icCubeRoles.icc-roles");
        OlapRoleDefinitions definitions;
        try {
            // Load
            definitions = unmarshallRoleDefinitions(context, xml);
        } catch (UxRolesException ex) {
            // Load failures, whether IO or unparseable XML, end here as one error message, and
            // nothing is written.
            return new UxValidationResult(
                    new UxValidationMessage("ERROR",
                            babylon.translate("roleDefsError",
                                    ex.getMessage())));
        }
        {
            // Save or update
            UxValidationResult error = saveOrUpdateRole(context, definitions,
                    role, revNumber);
            // Definitions may already hold the added or replaced role at this point. They are the
            // local object loaded above, so returning drops them unwritten.
            if (error != null) {
                return error;
            }
        }
        try {
            String info = role.getName();
            // Label for the revision entry: the role name, or the UUID when the name is null or
            // blank. For example, a role named "Sales" gives "add-or-update Sales".
            if (CdStringUtils.isNullOrBlank(info)) {
                info = role.getUUID();
            }
            marshallRoleDefinitions(context, "add-or-update " + info,
                    definitions);
        } catch (JAXBException | IOException | RuntimeException ex) {
            // If writing fails, applyPermissions is never reached, so the service keeps the
            // definitions it had before.
            OlapLoggers.UX_REQUEST.error(
                    "[roles] could not save roles definitions (/SaveRole)", ex);
            return new UxValidationResult(
                    new UxValidationMessage("ERROR",
                            babylon.translate("roleDefsError",
                                    babylon.translate("roleDefsError_persist",
                                            ex.getMessage()))));
        }
        {
            try {
                IOlapPermissionsService service = context
                        .getRolePermissionsService();
                // Applies the whole definitions set, not only the changed role. If the service
                // reports errors, the file stays written and each error comes back as its own
                // message.
                service.applyPermissions(context.getOlapEngineRequestContext(),
                        definitions);
                return null;
            } catch (OlapContextualBigException ex) {
                return onPermissionsServiceException(context, ex);
            }
        }
    }

    /**
     * Runs the checks in order: revision match, non-blank UUID, non-blank name, unique name. It
     * then adds or replaces the role in definitions and returns the first error found, or null.
     * For example, if the service is at revision 7 and the client sent 6, the result is
     * ROLES_REV_NUMBER_MISMATCH with the values (7, 6).
     */
    @Nullable
    private static UxValidationResult saveOrUpdateRole(UxQueryContext context,
            OlapRoleDefinitions definitions,
            OlapRoleDefinition role, int revNumber) {
        UxBabylonService babylon = context.getUxBabylonService();
        IOlapPermissionsService service = context.getRolePermissionsService();
        // Check revision (policies definitions change)
        int currentRevNumber = service.getRevisionNumber();
        // Optimistic concurrency. An edit based on an older revision of the definitions is
        // rejected instead of overwriting newer changes.
        if (currentRevNumber != revNumber) {
            return new UxValidationResult(
                    new UxValidationMessage("ERROR",
                            UxErrorCode.ROLES_REV_NUMBER_MISMATCH
                                    .asMessage(babylon,
                                            new Serializable[]{currentRevNumber, revNumber})));
        }
        // Check uuid/name basics
        if (CdStringUtils.isNullOrBlank(role.getUUID())) {
            return new UxValidationResult(
                    new UxValidationMessage("ERROR",
                            UxErrorCode.ROLE_MISSING_UUID
                                    .asMessage(babylon, new Serializable[0])));
        }
        if (CdStringUtils.isNullOrBlank(role.getName())) {
            return new UxValidationResult(
                    new UxValidationMessage("ERROR",
                            UxErrorCode.ROLE_MISSING_NAME
                                    .asMessage(babylon, new Serializable[0])));
        }
        // Retrieve role matching uuid
        OlapRoleDefinition existingRole = getRoleDefinitionByUUID(definitions,
                role.getUUID());
        // No role has this UUID, so the role is treated as new.
        if (existingRole == null) {
            // Add new role
            {
                // Check for duplicated name
                if (getRoleDefinitionByName(definitions, role.getName()) != null) {
                    return new UxValidationResult(
                            new UxValidationMessage("ERROR",
                                    UxErrorCode.ROLE_DUPLICATED
                                            .asMessage(babylon,
                                                    new Serializable[]{role.getName()})));
                }
            }
            definitions.addRoleDefinition(role);
        } else {
            // Update role
            {
                // Check for duplicated name
                if (!role.getName().equals(existingRole.getName())
                        && getRoleDefinitionByName(definitions,
                                role.getName()) != null) {
                    return new UxValidationResult(
                            new UxValidationMessage("ERROR",
                                    UxErrorCode.ROLE_DUPLICATED
                                            .asMessage(babylon,
                                                    new Serializable[]{role.getName()})));
                }
            }
            definitions.replaceRoleDefinition(role);
        }
        {
            // Advanced validation
            UxValidationResult error = validate(context, definitions, role);
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    @Nullable
    private static UxValidationResult validate(UxQueryContext context,
            OlapRoleDefinitions roles,
            OlapRoleDefinition role) {
        /*
         * No advanced validation is performed here.
         */
        return null;
    }

    /**
     * Returns null both when the role was deleted and when no role has this UUID. In the second
     * case the file is not rewritten and the permissions are not applied again.
     */
    @Nullable
    public static UxValidationResult deleteRoleDefinition(UxQueryContext context,
            String uuid) {
        synchronized (LOCK) {
            return deleteRoleDefinitionUnsafe(context, uuid);
        }
    }

    @Nullable
    private static UxValidationResult deleteRoleDefinitionUnsafe(
            UxQueryContext context,
            String uuid) {
        UxBabylonService babylon = context.getUxBabylonService();
        OlapDirectoriesResolved directories = context.getResolvedDirectories();
        File xml = new File(directories.getRolesDirectory(),
                "icCubeRoles.icc-roles");
        OlapRoleDefinitions definitions;
        try {
            // Load
            definitions = unmarshallRoleDefinitions(context, xml);
        } catch (UxRolesException ex) {
            return new UxValidationResult(
                    new UxValidationMessage("ERROR",
                            babylon.translate("roleDefsError",
                                    ex.getMessage())));
        }
        // Delete
        OlapRoleDefinition status = deleteRole(context, definitions, uuid);
        if (status == null) {
            return null;
        }
        try {
            // Revision label uses the removed role's name, or the requested UUID when that name is
            // null.
            String operation = "delete role " + (status.getName() != null
                    ? status.getName()
                    : uuid);
            marshallRoleDefinitions(context, operation, definitions);
        } catch (JAXBException | IOException | RuntimeException ex) {
            OlapLoggers.UX_REQUEST.error(
                    "[roles] could not save roles definitions (/DeleteRole)",
                    ex);
            return new UxValidationResult(
                    new UxValidationMessage("ERROR",
                            babylon.translate("roleDefsError",
                                    babylon.translate("roleDefsError_persist",
                                            ex.getMessage()))));
        }
        {
            try {
                IOlapPermissionsService service = context
                        .getRolePermissionsService();
                service.applyPermissions(context.getOlapEngineRequestContext(),
                        definitions);
                return null;
            } catch (OlapContextualBigException ex) {
                return onPermissionsServiceException(context, ex);
            }
        }
    }

    /**
     * Returns the removed definition. Returns null when the list is null, when the UUID matches no
     * role, or when remove reports that nothing changed.
     */
    private static OlapRoleDefinition deleteRole(UxQueryContext context,
            OlapRoleDefinitions definitions, String uuid) {
        List<OlapRoleDefinition> roleDefinitions = definitions
                .getRoleDefinitions();
        if (roleDefinitions != null) {
            // Retrieve definition by uuid
            OlapRoleDefinition toRemove = getRoleDefinitionByUUID(definitions,
                    uuid);
            if (toRemove != null) {
                if (roleDefinitions.remove(toRemove)) {
                    return toRemove;
                } else {
                    // Should actually never happened
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Serializes to an in-memory UTF-8 buffer first, so a marshalling failure throws before the
     * stored file is touched. It then writes through the VFS as a ROLES revision whose action
     * records the user name and the operation label.
     */
    private static void marshallRoleDefinitions(UxQueryContext context,
            String operation, OlapRoleDefinitions definitions)
            throws JAXBException, IOException {
        {
            // Serialize as XML
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // try-with-resources closes, and so flushes, the buffered writer before
            // out.toByteArray() is read. Without it the end of the XML could be missing.
            try (Writer writer = new BufferedWriter(
                    new OutputStreamWriter(out, "UTF-8"))) {
                CdXmlUtils.marshall(writer, definitions,
                        new Class[]{OlapRoleDefinitions.class});
            }
            // Save
            OlapDirectoriesResolved directories = context
                    .getResolvedDirectories();
            File dest = new File(directories.getRolesDirectory(),
                    "icCubeRoles.icc-roles");
            try (InputStream in = new BufferedInputStream(
                    new ByteArrayInputStream(out.toByteArray()))) {
                CdVFileRevAction action = new CdVFileRevActionOperation(
                        context.getUserName(),
                        operation);
                CdVFileSystem vfs = directories.getVfs();
                CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(
                        CdVFileRevManagerKind.ROLES,
                        directories.getTmpDirectory(),
                        directories.getRolesDirectory());
                vfs.saveOrUpdateWithRevision(configuration, dest, in, action);
            }
        }
    }

    /**
     * Replaces the whole roles file with the uploaded content instead of editing one role. Unlike
     * save, it does not check the revision number. Any failure is thrown as UxRolesException.
     */
    public static void applyRoleDefinitions(UxQueryContext context,
            InputStream in, String operation)
            throws UxRolesException {
        synchronized (LOCK) {
            applyRoleDefinitionsUnsafe(context, in, operation);
        }
    }

    private static void applyRoleDefinitionsUnsafe(UxQueryContext context,
            InputStream in, String operation)
            throws UxRolesException {
        UxBabylonService babylon = context.getUxBabylonService();
        String content;
        OlapRoleDefinitions roles;
        try {
            // Reads the whole stream as UTF-8. It parses the text only to check it and to get
            // definitions for the service; the stored file is this original text, not a
            // re-marshalled copy.
            content = IOUtils.toString(in, "UTF-8");
            // Parse
            roles = (OlapRoleDefinitions) CdXmlUtils.unmarshall(content,
                    new Class[]{OlapRoleDefinitions.class});
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("roles definition IO error", ex);
            throw UxRolesException.create(babylon,
                    babylon.translate("roleDefsError_io", ex.getMessage()), ex);
        } catch (JAXBException | RuntimeException ex) {
            OlapLoggers.UX_REQUEST.error("invalid XML roles definitions", ex);
            throw UxRolesException.create(babylon,
                    babylon.translate("roleDefsError_xml"));
        }
        {
            // Save
            OlapDirectoriesResolved directories = context
                    .getResolvedDirectories();
            File dest = new File(directories.getRolesDirectory(),
                    "icCubeRoles.icc-roles");
            // Re-encodes as UTF-8, so the stored bytes use the same encoding the stream was read
            // with.
            try (InputStream contentStream = new ByteArrayInputStream(
                    content.getBytes("UTF-8"))) {
                CdVFileRevAction action = new CdVFileRevActionOperation(
                        context.getUserName(),
                        operation);
                CdVFileSystem vfs = directories.getVfs();
                CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(
                        CdVFileRevManagerKind.ROLES,
                        directories.getTmpDirectory(),
                        directories.getRolesDirectory());
                vfs.saveOrUpdateWithRevision(configuration, dest,
                        contentStream, action);
            } catch (IOException ex) {
                OlapLoggers.UX_REQUEST.error(
                        "[roles] could not persist roles definitions", ex);
                throw UxRolesException.create(babylon,
                        babylon.translate("roleDefsError_persist",
                                ex.getMessage()));
            }
        }
        {
            try {
                IOlapPermissionsService service = context
                        .getRolePermissionsService();
                service.applyPermissions(context.getOlapEngineRequestContext(),
                        roles);
                return;
            } catch (OlapContextualBigException ex) {
                // The per-error messages built here are only logged. The caller gets a generic
                // refresh error, and the new file stays saved.
                onPermissionsServiceException(context, ex);
                throw UxRolesException.create(babylon,
                        babylon.translate("roleDefsError_refresh"));
            }
        }
    }

    /**
     * Logs the exception and each of its contextual errors, and turns every error into an ERROR
     * message rendered in English whatever the request's language. The result holds one message
     * per error, so an empty error list gives an empty result.
     */
    private static UxValidationResult onPermissionsServiceException(
            UxQueryContext context, OlapContextualBigException ex) {
        OlapLoggers.UX_REQUEST.error(
                "[roles] permissions service setup error(s)", ex);
        List<UxValidationMessage> messages = new ArrayList<>();
        List<? extends OlapContextualError> errors = ex.getErrors();
        for (OlapContextualError error : errors) {
            OlapLoggers.UX_REQUEST.error("[roles] - " + error);
            String message = error.asFullMessage(OlapBabylonService.ENGLISH);
            messages.add(new UxValidationMessage("ERROR", message));
        }
        return new UxValidationResult(messages);
    }

    /**
     * Reads the file fully as UTF-8 text before parsing it, which keeps the two failure kinds
     * apart. IO errors keep their cause and message; parse errors give a generic invalid-XML
     * message. The finally block closes the reader on every path, including when the open fails
     * and reader is still null.
     */
    private static OlapRoleDefinitions unmarshallRoleDefinitions(
            UxQueryContext context, File xmlFile)
            throws UxRolesException {
        UxBabylonService babylon = context.getUxBabylonService();
        Reader reader = null;
        String content = null;
        OlapRoleDefinitions definitions;
        try {
            {
                // Load as raw text
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(xmlFile), "UTF-8"));
                    content = IOUtils.toString(reader);
                } catch (IOException ex) {
                    OlapLoggers.UX_REQUEST.error("roles definition IO error",
                            ex);
                    throw UxRolesException
                            .create(babylon,
                                    babylon.translate(
                                            "roleDefsError_io",
                                            ex.getMessage()),
                                    ex);
                }
            }
            {
                // Parse
                try {
                    // content is non-null here, because a failed read throws above.
                    definitions = (OlapRoleDefinitions) CdXmlUtils.unmarshall(content,
                            new Class[]{OlapRoleDefinitions.class});
                } catch (JAXBException | RuntimeException ex) {
                    OlapLoggers.UX_REQUEST.error(
                            "invalid XML roles definitions", ex);
                    throw UxRolesException.create(babylon,
                            babylon.translate("roleDefsError_xml"));
                }
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return definitions;
    }

    /**
     * Linear scan where the first match wins. A null UUID or a null list gives null.
     */
    @Nullable
    private static OlapRoleDefinition getRoleDefinitionByUUID(
            OlapRoleDefinitions definitions, String uuid) {
        List<OlapRoleDefinition> roleDefinitions = definitions
                .getRoleDefinitions();
        if (uuid != null && roleDefinitions != null) {
            for (OlapRoleDefinition roleDefinition : roleDefinitions) {
                if (uuid.equals(roleDefinition.getUUID())) {
                    return roleDefinition;
                }
            }
        }
        return null;
    }

    @Nullable
    private static OlapRoleDefinition getRoleDefinitionByName(
            OlapRoleDefinitions definitions, String name) {
        List<OlapRoleDefinition> roleDefinitions = definitions
                .getRoleDefinitions();
        // Roles with a null name are skipped, and the match is exact and case-sensitive.
        if (name != null && roleDefinitions != null) {
            for (OlapRoleDefinition roleDefinition : roleDefinitions) {
                String roleDefinitionName = roleDefinition.getName();
                if (roleDefinitionName != null
                        && roleDefinitionName.equals(name)) {
                    return roleDefinition;
                }
            }
        }
        return null;
    }

}
