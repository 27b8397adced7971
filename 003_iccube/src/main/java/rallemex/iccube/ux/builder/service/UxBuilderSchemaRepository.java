/*
 * Stores schema builder definitions as ".icc-schema" XML files under the builder directory. All
 * writes and revision operations go through a virtual file system that keeps revision history. A
 * save first marshals the definition into an in-memory UTF-8 buffer, then passes the bytes and an
 * action record to the file system, which writes the file and records a revision. Reads either
 * parse a file's short info, found by scanning the directory tree, or unmarshal the full
 * definition with the JAXB classes from the meta-information repository. I/O, parse and JAXB
 * failures surface as UxBuilderSchemaServiceException with error codes, and the builder directory
 * path is removed from their messages.
 */
package rallemex.iccube.ux.builder.service;

import rallemex.common.exception.CdError;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.revision.CdVFileRev;
import rallemex.common.fs.revision.CdVFileRevAction;
import rallemex.common.fs.revision.CdVFileRevActionBookmark;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevFolder;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.builder.factory.schema.OlapBuilderBaseSchemaDefFactory;
import rallemex.iccube.builder.factory.schema.OlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfoError;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfoParser;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.Nullable;

/**
 * Each revision-related method builds a fresh SCHEMA_BUILDER revision configuration from the temp
 * and builder directories, so all of them address the same revision store.
 */
class UxBuilderSchemaRepository {

    /**
     * Does every file write, revision lookup, restore and bookmark, and helps resolve builder file
     * paths.
     */
    private final CdVFileSystem                   vfs;
    private final OlapTenant                      tenant;
    /**
     * Tenant description computed once and added to scan warnings.
     */
    private final String                          tenantInfo;
    private final File                            tmpDirectory;
    /**
     * Root of the schema scan and the prefix removed from error messages; null when the repository
     * is built without directories.
     */
    private final File                            builderDirectory;
    /**
     * Supplies the persistent classes that every marshal and unmarshal call needs, and is
     * refreshed through refreshMetaInformation.
     */
    private final OlapBuilderMetaInformationRepository metaInformation;

    /**
     * A null directories argument gives a new standalone CdVFileSystem and leaves the tenant, temp
     * and builder directories null.
     */
    UxBuilderSchemaRepository(OlapDirectoriesResolved directories, OlapBuilderMetaInformationRepository metaInformation) {

        vfs = directories != null ? directories.getVfs() : new CdVFileSystem();
        tenant = directories != null ? directories.getTenant() : null;
        tenantInfo = OlapTenant.info(tenant);
        tmpDirectory = directories != null ? directories.getTmpDirectory() : null;
        builderDirectory = directories != null ? directories.getBuilderDirectory() : null;
        this.metaInformation = metaInformation;

    }

    /**
     * Delegates to the meta-information repository, so later marshalling uses the refreshed
     * persistent class set.
     */
    public void                                     refreshMetaInformation() {

        metaInformation.refreshMetaInformation();

    }

    public CdVFileSystem                            getVfs() {

        return vfs;

    }

    OlapTenant                                      getTenant() {

        return tenant;

    }

    String                                          getTenantInfo() {

        return tenantInfo;

    }

    File                                            getBuilderDirectory() {

        return builderDirectory;

    }

    /**
     * Finds the schema's XML file through its factory and asks the file system for the revision
     * named by revFileName, including its payload only when withPayload is set. A missing file is
     * raised as an IOException so it takes the same path as real I/O errors into ERROR_UNEXPECTED.
     */
    CdVFileRev                                      getSchemaRevision(UxBuilderSchemaLock lock, UxBuilderSchema definition, String revFileName, boolean withPayload) {

        try {
            OlapBuilderBaseSchemaDefFactory factory = definition.getFactory();
            File xml = factory.getXmlFile();
            if(xml == null) {
                throw new IOException("internal error: missing XML file for schema [" + definition.getName() + "]");
            }
            CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
            return vfs.getRevision(configuration, xml, revFileName, withPayload);
        } catch(IOException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.ERROR_UNEXPECTED, "could not retrieve schema def. revisions: " + fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * The file system first writes the chosen revision back over the schema's XML file. The file
     * is then read again, so the caller gets the definition as it now stands on disk, already
     * bound to that file.
     */
    UxBuilderSchema                                 restoreSchemaRevision(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema definition, String revFileName) {

        try {
            OlapBuilderBaseSchemaDefFactory factory = definition.getFactory();
            File xml = factory.getXmlFile();
            if(xml == null) {
                throw new IOException("internal error: missing XML file for schema [" + definition.getName() + "]");
            }
            CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
            vfs.restoreRevision(configuration, savedBy, xml, revFileName);
            return unmarshallSchemaDefinition(xml);
        } catch(IOException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.ERROR_UNEXPECTED, "could not restore the schema def. revision: " + fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Attaches the bookmark label to an existing revision of the schema's file without rewriting
     * the schema itself.
     */
    void                                            bookmarkSchemaRevision(UxBuilderSchemaLock lock, UxBuilderSchema definition, String revFileName, String bookmark) {

        try {
            OlapBuilderBaseSchemaDefFactory factory = definition.getFactory();
            File xml = factory.getXmlFile();
            if(xml == null) {
                throw new IOException("internal error: missing XML file for schema [" + definition.getName() + "]");
            }
            CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
            vfs.bookmarkRevision(configuration, xml, revFileName, bookmark);
        } catch(IOException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.ERROR_UNEXPECTED, "could not bookmark the schema def. revision: " + fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Passes each stored revision of the schema's XML file to the consumer.
     */
    void                                            forEachSchemaRevision(UxBuilderSchemaLock lock, UxBuilderSchema definition, Consumer<CdVFileRev> consumer) {

        try {
            OlapBuilderBaseSchemaDefFactory factory = definition.getFactory();
            File xml = factory.getXmlFile();
            if(xml == null) {
                throw new IOException("internal error: missing XML file for schema [" + definition.getName() + "]");
            }
            CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
            vfs.forEachRevisions(configuration, xml, consumer);
        } catch(IOException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.ERROR_UNEXPECTED, "could not retrieve schema def. revisions: " + fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Returns null when the file system finds no revision folder for relPath.
     */
    @Nullable
    CdVFileRevFolder                                 getRevDirectory(String relPath) {

        CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
        // The name resolver parses each revision payload's short info to obtain the schema name. A
        // payload that fails to parse is logged and gives a null name, so one bad revision does
        // not abort the lookup.
        return vfs.getRevDirectory(configuration, ((name, payload) -> {
            try {
                OlapSchemaFactoryInfo info = OlapSchemaFactoryInfoParser.parse(payload);
                return info.getName();
            } catch(OlapSchemaFactoryInfoError ex) {
                OlapLoggers.VFS.error("[vfs] could not unmarshall the payload of schema def. revision for : " + name, ex);
            }
            return null;
        }), relPath);

    }

    void                                            forEachRevDirectory(Consumer<CdVFileRevFolder> consumer) {

        CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
        // Uses the same payload-to-name resolver as getRevDirectory, so names shown per folder
        // come from the stored payloads.
        vfs.forEachRevDirectory(configuration, ((name, payload) -> {
            try {
                OlapSchemaFactoryInfo info = OlapSchemaFactoryInfoParser.parse(payload);
                return info.getName();
            } catch(OlapSchemaFactoryInfoError ex) {
                OlapLoggers.VFS.error("[vfs] could not unmarshall the payload of schema def. revision for : " + name, ex);
            }
            return null;
        }), consumer);

    }

    /**
     * The file system reports which XML file it restored from the revision folder, and that file
     * is unmarshalled so the result is bound to it.
     */
    UxBuilderSchema                                 restoreRevDirectory(String savedBy, String relPath) {

        try {
            CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
            File xml = vfs.restoreRevDirectory(configuration, savedBy, relPath);
            return unmarshallSchemaDefinition(xml);
        } catch(IOException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.ERROR_UNEXPECTED, "could not restore the schema def. revision: " + fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * The predicate acts as a visitor: returning false asks the scan to stop. I/O errors from
     * listing directories become ERROR_UNEXPECTED.
     */
    void                                            forEachSchemaShortInfo(Predicate<OlapSchemaFactoryInfo> consumer) {

        try {
            forEachSchemaShortInfo(builderDirectory.toPath(), consumer);
        } catch(IOException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.ERROR_UNEXPECTED, "could not retrieve schema definitions: " + fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Walks the directory tree depth first. Returning false from the predicate ends only the loop
     * of the directory currently being listed. A parent level then goes on with its remaining
     * entries, so the predicate can be called again after it returned false.
     */
    private void                                    forEachSchemaShortInfo(Path path, Predicate<OlapSchemaFactoryInfo> consumer) throws IOException {

        try(DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
            for(Path entry : stream) {
                File file = entry.toFile();
                String name = file.getName();
                // Only the extension decides whether an entry is treated as a schema file.
                if(name.endsWith(".icc-schema")) {
                    File schemaFile = entry.toFile();
                    try {
                        OlapSchemaFactoryInfo info = OlapSchemaFactoryInfoParser.parse(schemaFile);
                        // The predicate runs inside the same try as the parse. A runtime exception
                        // it throws is therefore logged as a warning for this file, and the scan
                        // continues.
                        if(!consumer.test(info)) {
                            break;
                        }
                    } catch(OlapSchemaFactoryInfoError | RuntimeException ex) {
                        OlapLoggers.UX_REQUEST_BUILDER.warn("[ux.builder]" + tenantInfo + " could not retrieve schema information [" + schemaFile.getName() + "]", ex);
                    }
                } else if(file.isDirectory() && !CdVFileSystem.isRevFolder(file)) {
                    forEachSchemaShortInfo(entry, consumer);
                }
            }
        }

    }

    /**
     * The target file name comes from the schema name, and an existing file of that name is
     * rejected with SCHEMA_FILE_EXISTING. Optimistic locking is off because no earlier revision is
     * expected on disk. The revision is recorded with the action "created".
     */
    void                                            saveSchemaDefForCreate(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema createdSchema) {

        String schemaName = createdSchema.getName();
        File file = createFile(schemaName);
        if(file.exists()) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_FILE_EXISTING, file.getName()));
        }
        OlapBuilderBaseSchemaDefFactory factory = createdSchema.getFactory();
        factory.setXmlFile(file);
        try {
            unsafeMarshallSchemaDef(lock, createdSchema, false, new CdVFileRevActionOperation(savedBy, "created"));
        } catch(JAXBException | IOException ex) {
            throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.FILE_IO_ERROR, file.getName(), fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Unlike create, this does not check whether the file exists, so an upload with the name of an
     * existing schema writes over that file, as a new revision marked "uploaded".
     */
    void                                            saveSchemaDefForUpload(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema uploadedSchema) {

        String schemaName = uploadedSchema.getName();
        File file = createFile(schemaName);
        OlapBuilderBaseSchemaDefFactory factory = uploadedSchema.getFactory();
        factory.setXmlFile(file);
        try {
            unsafeMarshallSchemaDef(lock, uploadedSchema, false, new CdVFileRevActionOperation(savedBy, "uploaded"));
        } catch(JAXBException | IOException ex) {
            throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.FILE_IO_ERROR, file.getName(), fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Keeps the file the definition is already bound to. Optimistic locking is on, so the revision
     * number on disk must still match the one the edited definition carries.
     */
    void                                            saveSchemaDefForXmlEdition(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema editedSchema) {

        String schemaName = editedSchema.getName();
        try {
            unsafeMarshallSchemaDef(lock, editedSchema, true, new CdVFileRevActionOperation(savedBy, "manually edited"));
        } catch(JAXBException | IOException ex) {
            throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.FILE_IO_ERROR, schemaName, fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Reads the source file into a new definition and rebinds it to the file derived from the new
     * name. Its revision number is reset to 0, and the name, description and group are replaced,
     * with nulls passed through as given. The definition is reached through a local READ lock. It
     * is saved without optimistic locking and returned.
     */
    UxBuilderSchema                                 saveSchemaDefForDuplicate(String savedBy, File file, String schemaName, @Nullable String schemaDescription, @Nullable String schemaGroup) {

        File fileNew = createFile(schemaName);
        if(fileNew.exists()) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_FILE_EXISTING, fileNew.getName()));
        }

        UxBuilderSchema schemaNew = unmarshallSchemaDefinition(file);
        // The lock object only gives access to the definition of the freshly read copy.
        UxBuilderSchemaLock lock = new UxBuilderSchemaLock(UxBuilderSchemaLockKind.READ, schemaNew);
        OlapBuilderBaseSchemaDefFactory factoryNew = schemaNew.getFactory();
        factoryNew.setXmlFile(fileNew);
        factoryNew.setRevisionNumber(0);
        OlapBuilderSchema definitionNew = schemaNew.getDefinition(lock);
        definitionNew.setName(schemaName);
        definitionNew.setDescription(schemaDescription);
        definitionNew.setGroup(schemaGroup);

        try {
            unsafeMarshallSchemaDef(lock, schemaNew, false, new CdVFileRevActionOperation(savedBy, "duplicated"));
        } catch(JAXBException | IOException ex) {
            throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.FILE_IO_ERROR, fileNew.getName(), fixErrorMessageForBuilderPath(ex)));
        }

        return schemaNew;
    }

    /**
     * Saves with optimistic locking and records the revision as a bookmark action carrying the
     * label, rather than as a named operation.
     */
    void                                            saveSchemaDefForBookmark(UxBuilderSchemaLock lock, UxBuilderSchema schema, String savedBy, String bookmark) {

        try {
            unsafeMarshallSchemaDef(lock, schema, true, new CdVFileRevActionBookmark(savedBy, bookmark));
        } catch(JAXBException | IOException ex) {
            throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.FILE_IO_ERROR, schema.getName(), fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * General save with optimistic locking; the operation text becomes the label of the recorded
     * revision.
     */
    void                                            saveSchemaDef(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema schema, String operation) {

        try {
            unsafeMarshallSchemaDef(lock, schema, true, new CdVFileRevActionOperation(savedBy, operation));
        } catch(JAXBException | IOException ex) {
            throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.FILE_IO_ERROR, schema.getName(), fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Produces a deep copy by marshalling the factory to UTF-8 bytes and unmarshalling them again.
     * The copy is given the source's XML file, so saving it targets the same file.
     */
    OlapBuilderSchemaDefFactory                     copySchemaDef(OlapBuilderSchemaDefFactory schema) throws IOException, JAXBException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The writer must be closed before the buffer is read, so the buffered characters are
        // flushed into the byte array.
        try(Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"))) {
            CdXmlUtils.marshall(writer, schema, metaInformation.getPersistentClasses());
        }
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        try(Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            OlapBuilderSchemaDefFactory definition = (OlapBuilderSchemaDefFactory) CdXmlUtils.unmarshall(schema.getXmlFile(), reader, metaInformation.getPersistentClasses());
            return definition;
        }

    }

    /**
     * Performs the actual save for all save methods. It checks the revision number, buffers the
     * XML, then stores it through the file system with a revision entry. It throws JAXB and I/O
     * errors unwrapped so each caller can attach its own error code and file name.
     */
    private void                                    unsafeMarshallSchemaDef(UxBuilderSchemaLock lock, UxBuilderSchema definition, boolean optimisticLocking, CdVFileRevAction action) throws JAXBException, IOException {

        OlapBuilderBaseSchemaDefFactory factory = definition.getFactory();
        File xml = factory.getXmlFile();
        if(xml == null) {
            throw new IOException("internal error: missing XML file for schema [" + definition.getName() + "]");
        }

        // The check applies only when a file is already on disk; it reads the on-disk revision
        // number from the file's short info. For example, an in-memory definition loaded at
        // revision 4 and a file already at 5 give SCHEMA_REV_NUMBER_MISMATCH with the name, 5 and
        // 4.
        if(optimisticLocking && xml.exists()) {
            OlapSchemaFactoryInfo info = getSchemaShortInfo(xml, false);
            int expectedRevNumber = definition.getRevNumber();
            int revNumber = info.getRevNumber();
            if(expectedRevNumber != revNumber) {
                throw new UxBuilderSchemaServiceException(
                    CdError.create(UxErrorCode.SCHEMA_REV_NUMBER_MISMATCH, definition.getName(), revNumber, expectedRevNumber));
            }
        }

        // Marshalling into memory first means a marshalling failure leaves the file on disk
        // untouched.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            try(Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"))) {

                // The number is raised before marshalling so the written XML carries the next
                // revision, for example 4 becoming 5. This is what the next optimistic check
                // compares against.
                if(optimisticLocking) {
                    factory.setRevisionNumber(factory.getRevisionNumber() + 1);
                }
                try {
                    OlapLoggers.UX_REQUEST_BUILDER.debug("[ux.builder] marshall schema def.: started");
                    CdXmlUtils.marshall(writer, factory, metaInformation.getPersistentClasses());
                } catch(JAXBException | RuntimeException ex) {
                    // Undoes the increment when marshalling fails, so the in-memory definition
                    // still carries the number that matches the file.
                    if(optimisticLocking) {
                        factory.setRevisionNumber(factory.getRevisionNumber() - 1);
                    }
                    throw ex;
                }
            }

            // Hands the complete byte buffer to the file system, which writes the XML file and
            // records the revision with the given action.
            try(InputStream in = new ByteArrayInputStream(out.toByteArray())) {
                OlapLoggers.UX_REQUEST_BUILDER.debug("[ux.builder] marshall schema def.: revision");
                CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_BUILDER, tmpDirectory, builderDirectory);
                vfs.saveOrUpdateWithRevision(configuration, xml, in, action);
            }
        } finally {
            // Runs on both success and failure, so the debug trace always shows the end of the
            // save.
            OlapLoggers.UX_REQUEST_BUILDER.debug("[UX] marshall schema def.: completed");
        }

    }

    /**
     * Compares the name from each file's short info and asks the scan to stop at the first match.
     * The flag stays true once set, even if later entries are visited.
     */
    boolean                                         isExisting(String schemaName) {

        MutableBoolean existing = new MutableBoolean();
        forEachSchemaShortInfo(factory -> {
            if(schemaName.equals(factory.getName())) {
                existing.setValue(true);
                return false;
            }
            return true;
        });
        return existing.booleanValue();

    }

    /**
     * Parse errors and runtime failures both become SCHEMA_DEF_ERROR with the file name. When
     * withDef is set, the whole file text, read as UTF-8, is attached as the definition content.
     */
    OlapSchemaFactoryInfo                           getSchemaShortInfo(File file, boolean withDef) {

        OlapSchemaFactoryInfo info;
        try {
            info = OlapSchemaFactoryInfoParser.parse(file);
        } catch(OlapSchemaFactoryInfoError | RuntimeException ex) {
            throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.SCHEMA_DEF_ERROR, file.getName(), ex.getMessage()));
        }
        if(withDef) {
            try {
                String content = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                info.setContentDef(content);
            } catch(IOException | RuntimeException ex) {
                throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.SCHEMA_DEF_ERROR, file.getName(), ex.getMessage()));
            }
        }
        return info;

    }

    /**
     * A schemaFile in the id takes precedence over schemaName, and null is returned when the id
     * has neither. Any runtime failure, including the service exceptions raised while parsing, is
     * logged and turned into null.
     */
    @Nullable
    OlapSchemaFactoryInfo                           getSchemaShortInfo(UxSchemaId schemaId, boolean withDef) {

        try {
            if(schemaId.schemaFile != null) {
                File file = UxBuilderSchemaRepositoryHelper.createBuilderFile(vfs, builderDirectory, schemaId.schemaFile);
                return getSchemaShortInfo(file, withDef);
            }
            if(schemaId.schemaName == null) {
                return null;
            }
            // A one-element array holds the result because the lambda cannot assign a local
            // variable.
            OlapSchemaFactoryInfo[] found = new OlapSchemaFactoryInfo[1];
            forEachSchemaShortInfo(factory -> {
                if(schemaId.schemaName.equals(factory.getName())) {
                    // A failure while reading this file is thrown inside the scan's predicate. The
                    // scan's per-file handler logs it and continues, so the method can end up
                    // returning null.
                    found[0] = getSchemaShortInfo(factory.getFile(), withDef);
                    return false;
                }
                return true;
            });
            return found[0];
        } catch(RuntimeException ex) {
            OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] could not retrieve the schema short info " + schemaId, ex);
            return null;
        }

    }

    /**
     * Returns null when the id matches no readable schema.
     */
    @Nullable
    UxBuilderSchema                                 unmarshallSchemaDefinition(UxSchemaId schemaId) {

        OlapSchemaFactoryInfo info = getSchemaShortInfo(schemaId, false);
        if(info != null) {
            File file = info.getFile();
            return unmarshallSchemaDefinition(file);
        }
        return null;

    }

    /**
     * Reads the file as UTF-8 and binds it to the factory, so a later save writes back to the same
     * file.
     */
    UxBuilderSchema                                 unmarshallSchemaDefinition(File file) {

        try {
            OlapBuilderBaseSchemaDefFactory definition = (OlapBuilderBaseSchemaDefFactory) CdXmlUtils.unmarshall("UTF-8", file, metaInformation.getPersistentClasses());
            definition.setXmlFile(file);
            return new UxBuilderSchema(definition);
        } catch(IOException | JAXBException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.SCHEMA_DEF_ERROR, file.getName(), fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Reads the uploaded request body as UTF-8. The result has no XML file bound;
     * saveSchemaDefForUpload assigns one from the schema name.
     */
    UxBuilderSchema                                 unmarshallSchemaDefForUpload(String fileName, UxServerRequestParams params) {

        try {
            Reader reader = new InputStreamReader(params.getInputStream(), StandardCharsets.UTF_8);
            OlapBuilderBaseSchemaDefFactory definition = (OlapBuilderBaseSchemaDefFactory) CdXmlUtils.unmarshall(null, reader, metaInformation.getPersistentClasses());
            return new UxBuilderSchema(definition);
        } catch(IOException | JAXBException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.SCHEMA_DEF_ERROR, fileName, fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Parses XML text supplied by the editor. No file is bound here, so the caller must carry over
     * the target file before saving.
     */
    UxBuilderSchema                                 unmarshallSchemaDefXmlEdition(String schemaName, String content) {

        try {
            Reader reader = new StringReader(content);
            OlapBuilderBaseSchemaDefFactory definition = (OlapBuilderBaseSchemaDefFactory) CdXmlUtils.unmarshall(null, reader, metaInformation.getPersistentClasses());
            return new UxBuilderSchema(definition);
        } catch(JAXBException ex) {
            throw new UxBuilderSchemaServiceException(ex,
                CdError.create(UxErrorCode.SCHEMA_DEF_ERROR, schemaName, fixErrorMessageForBuilderPath(ex)));
        }

    }

    /**
     * Returns false when the id has neither a file nor a name.
     */
    boolean                                         deleteSchema(UxSchemaId schemaId) {

        if(schemaId.schemaFile != null) {
            // With a file id, the result is that of File.delete, which is false when the file does
            // not exist.
            File file = UxBuilderSchemaRepositoryHelper.createBuilderFile(vfs, builderDirectory, schemaId.schemaFile);
            return file.delete();
        } else if(schemaId.schemaName != null) {
            MutableBoolean deleted = new MutableBoolean();
            // With a name id, every schema file is fully unmarshalled and compared by its
            // definition name. The predicate always returns true, so every file with that name is
            // deleted, not only the first. Unreadable files are skipped.
            forEachSchemaShortInfo(factory -> {
                try {
                    UxBuilderSchema definition = unmarshallSchemaDefinition(factory.getFile());
                    if(schemaId.schemaName.equals(definition.getName())) {
                        if(factory.getFile().delete()) {
                            deleted.setValue(true);
                        }
                    }
                    return true;
                } catch(RuntimeException ignored) {
                    return true;
                }
            });
            return deleted.booleanValue();
        }
        return false;

    }

    private File                                    createFile(String schemaName) {

        // The schema name is turned into a file name by the file system's own rule, and the
        // extension is added. The helper then resolves the result under the builder directory.
        String fileName = CdVFileSystem.toFileName(schemaName);
        String fileNameExt = fileName + ".icc-schema";
        File file = UxBuilderSchemaRepositoryHelper.createBuilderFile(vfs, builderDirectory, fileNameExt);

        return file;

    }

    /**
     * Strips the builder directory path from the error message; falls back to the raw message on failure.
     */
    private String fixErrorMessageForBuilderPath(Exception error) {

        final String message = error.getMessage();
        // For example, with a builder path of "/data/builder", the message "cannot write
        // /data/builder/sales.icc-schema" becomes "cannot write /sales.icc-schema". A null message
        // or null builder directory raises NullPointerException, and the catch returns the message
        // as it is.
        try {
            String path = builderDirectory.getPath();
            String fixed = message.replace(path, "");
            return fixed;
        } catch(RuntimeException e) {
            return message;
        }

    }

}
