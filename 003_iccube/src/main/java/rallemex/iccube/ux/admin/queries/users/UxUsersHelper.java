/*
 * Serializes every change to the users definition file through one static lock: saving or updating
 * a user, deleting a user, setting or clearing a user's photo, and replacing the whole file from a
 * stream. Each edit follows the same order: read and unmarshal the XML file from the users
 * directory, change the in-memory definitions, push them into the authentication service with
 * refresh, and only then write them back through the virtual file system as a new revision tagged
 * with the caller and an operation text. The result-returning entry points turn failures at each
 * step into a UxValidationResult of ERROR messages, and null means success or nothing to do; the
 * stream import throws UxUsersException instead. In multi-tenant mode, users of another tenant are
 * refused on save and left untouched on delete or photo edits.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.revision.CdVFileRevAction;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.authentication.definition.OlapUserDefinitions;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.pub.tenant.OlapTenant;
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

/**
 * Abstract with a private constructor, so it is never instantiated and only its static methods are
 * used.
 */
public abstract class UxUsersHelper {
  /**
   * Shared by all five public entry points so that one read, modify, refresh and write cycle
   * finishes before another starts; without it two concurrent edits could both read the same file
   * and the later write would drop the earlier change.
   */
  private static final Object LOCK = new Object();

  private UxUsersHelper() {
  }

  /**
   * @param context    UI query context
   * @param user       submitted user definition
   * @param revNumber  submitted user definition revision number
   * @return error, <code>null</code> if everything is ok
   */
  @Nullable
  public static UxValidationResult saveUserDefinition(UxQueryContext context, OlapUserDefinition user, int revNumber) {
    // Holding LOCK here is the precondition of every *Unsafe method; they must not be called
    // without it.
    synchronized (LOCK) {
      return saveUserDefinitionUnsafe(context, user, revNumber);
    }
  }

  @Nullable
  private static UxValidationResult saveUserDefinitionUnsafe(UxQueryContext context, OlapUserDefinition user, int revNumber) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapDirectoriesResolved directories = context.getResolvedDirectories();

    File xml = new File(directories.getUsersDirectory(), "icCubeUsers.icc-users");
    OlapUserDefinitions definitions;
    try {
      // The definitions are re-read from disk on each call rather than cached, so each edit starts
      // from the last persisted state.
      definitions = unmarshallUserDefinitions(context, xml);
    } catch (UxUsersException ex) {
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", ex.getMessage())));
    }

    IOlapAuthenticationService service = context.getAuthenticationService();
    // saveOrUpdateUser changes definitions in place; a non-null text ends the call before refresh,
    // so nothing is written.
    String error = saveOrUpdateUser(context, definitions, service.isUserNameCaseSensitive(), user, revNumber);
    if (error != null) {
      return new UxValidationResult(new UxValidationMessage("ERROR", error));
    }

    try {
      // Refresh comes before persisting, so a set the authentication service rejects is never
      // written and the file keeps its previous content.
      service.refresh(definitions);
    } catch (OlapAuthenticationServiceException ex) {
      return onAuthenticationServiceException(context, ex);
    }

    try {
      String operation = "edit user " + user.getName();
      // The operation text becomes the revision label, e.g. "edit user alice".
      marshallUserDefinitions(context, definitions, operation);
    } catch (JAXBException | IOException | RuntimeException ex) {
      OlapLoggers.UX_REQUEST.error("[users] could not save users definitions (/SaveUser)", ex);
      // The persist failure text is wrapped in the same "userDefsError" message as read failures,
      // so the client sees one message shape.
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", babylon.translate("userDefsError_persist"))));
    }
    return null;
  }

  /**
   * @param context                 UI query context
   * @param definitions             current definitions
   * @param userNameCaseSensitive   is username case sensitive
   * @param user                    submitted user definition
   * @param revNumber               submitted user definition revision number
   * @return error, <code>null</code> if everything is ok
   */
  @Nullable
  private static String saveOrUpdateUser(UxQueryContext context, OlapUserDefinitions definitions, boolean userNameCaseSensitive, OlapUserDefinition user, int revNumber) {
    UxBabylonService babylon = context.getUxBabylonService();
    // The submitted user must carry the current tenant's name: with tenant "acme", a user
    // submitted with tenant "other" is refused. A null tenant skips the check.
    if (context.isWithMultiTenant()) {
      OlapTenant tenant = context.asRuntimeContext().getDirectoriesResolved().getTenant();
      if (tenant != null && !tenant.getName().equals(user.getTenant())) {
        return UxErrorCode.USER_INVALID_TENANT.asMessage(babylon, tenant.getName(), user.getTenant());
      }
    }

    IOlapAuthenticationService service = context.getAuthenticationService();
    // The revision number the client loaded must equal the service's current one, e.g. client read
    // at 6, another edit moved it to 7, so the save is refused with a message carrying 7 and 6.
    int currentRevNumber = service.getRevisionNumber();
    if (currentRevNumber != revNumber) {
      return UxErrorCode.USERS_REV_NUMBER_MISMATCH.asMessage(babylon, currentRevNumber, revNumber);
    }

    // Checked before the lookup because the UUID is the key used to find an existing entry.
    if (CdStringUtils.isNullOrBlank(user.getUUID())) {
      return UxErrorCode.USER_MISSING_UUID.asMessage(babylon);
    }

    OlapUserDefinition existingUser = getUserDefinitionByUUID(definitions, user.getUUID());

    // Also checks the stored entry, so a UUID belonging to another tenant cannot be overwritten by
    // submitting it with the own tenant's name.
    if (existingUser != null && context.isWithMultiTenant()) {
      OlapTenant tenant = context.asRuntimeContext().getDirectoriesResolved().getTenant();
      if (tenant != null && !tenant.getName().equals(existingUser.getTenant())) {
        return UxErrorCode.USER_INVALID_TENANT.asMessage(babylon, tenant.getName(), existingUser.getTenant());
      }
    }

    String error = validate(context, existingUser, user);
    if (error != null) {
      return error;
    }

    // A known UUID updates the stored entry through refreshForUX. An unknown UUID adds a new
    // entry, but only if no other entry has the same name under the service's case rule.
    if (existingUser != null) {
      existingUser.refreshForUX(user);
    } else if (getUserDefinitionByName(definitions, userNameCaseSensitive, user.getName()) != null) {
      return UxErrorCode.USER_DUPLICATED.asMessage(babylon, user.getName());
    } else {
      definitions.addUserDefinition(user);
    }
    return null;
  }

  /**
   * @param context       UI query context
   * @param existingUser  current user definition
   * @param user          submitted user definition
   * @return error, <code>null</code> if everything is ok
   */
  @Nullable
  private static String validate(UxQueryContext context, @Nullable OlapUserDefinition existingUser, OlapUserDefinition user) {
    UxBabylonService babylon = context.getUxBabylonService();
    if (CdStringUtils.isNullOrBlank(user.getUUID())) {
      return UxErrorCode.USER_MISSING_UUID.asMessage(babylon);
    } else if (CdStringUtils.isNullOrBlank(user.getName())) {
      return UxErrorCode.USER_MISSING_NAME.asMessage(babylon);
    }

    // Passwords are only enforced when the context asks for them; otherwise the password fields
    // are not examined at all.
    boolean requiredPassword = context.isUserDefinitionWithPassword();
    if (requiredPassword) {
      String password = user.getPassword();
      // An existing user submitted with a blank password keeps the stored one; a new user must
      // always provide one.
      if (existingUser != null && CdStringUtils.isNullOrBlank(password)) {
        // ok, we keep password unchanged
      } else {
        String passwordConfirm = user.getPasswordConfirm();
        // Missing password is reported before missing confirmation, then mismatch, then length.
        if (password == null || CdStringUtils.isNullOrBlank(password)) {
          return UxErrorCode.USER_MISSING_PASSWORD.asMessage(babylon);
        } else if (passwordConfirm == null || CdStringUtils.isNullOrBlank(passwordConfirm)) {
          return UxErrorCode.USER_MISSING_PASSWORD_CONFIRM.asMessage(babylon);
        } else if (!password.equals(passwordConfirm)) {
          return UxErrorCode.USER_PASSWORD_MISMATCH.asMessage(babylon);
        }

        IOlapAuthenticationService service = context.getAuthenticationService();
        // With a minimum of 8, "secret1" (7 characters) is refused with a message carrying 8.
        int passwordMinLength = service.getPasswordMinLength();
        if (password.length() < passwordMinLength) {
          return UxErrorCode.USER_PASSWORD_INVALID_LEN.asMessage(babylon, passwordMinLength);
        }
      }
      // hashPassword runs whenever passwords are required, including the keep-unchanged branch,
      // and before the roles check, so a user later refused for missing roles has already been
      // hashed.
      user.hashPassword();
    }

    // At least one role is required; a null or empty list gives the missing-roles message.
    List<String> roles = user.getRoles();
    if (roles != null && !roles.isEmpty()) {
      return null;
    }
    return UxErrorCode.USER_MISSING_ROLES.asMessage(babylon);
  }

  @Nullable
  public static UxValidationResult deleteUserDefinition(UxQueryContext context, String uuid) {
    synchronized (LOCK) {
      return deleteUserDefinitionUnsafe(context, uuid);
    }
  }

  @Nullable
  private static UxValidationResult deleteUserDefinitionUnsafe(UxQueryContext context, String uuid) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    File xml = new File(directories.getUsersDirectory(), "icCubeUsers.icc-users");
    OlapUserDefinitions definitions;
    try {
      definitions = unmarshallUserDefinitions(context, xml);
    } catch (UxUsersException ex) {
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", ex.getMessage())));
    }

    // A null status covers an unknown UUID, a user of another tenant, or a failed removal; each
    // returns success without refreshing or writing.
    OlapUserDefinition status = deleteUser(context, definitions, uuid);
    if (status == null) {
      // nothing removed, nothing to report
      return null;
    }

    /*
     * user has been deleted, we must force users reload, then update file
     */
    try {
      IOlapAuthenticationService service = context.getAuthenticationService();
      service.refresh(definitions);
    } catch (OlapAuthenticationServiceException ex) {
      return onAuthenticationServiceException(context, ex);
    }

    try {
      // The revision label falls back to the UUID when the removed entry has no name.
      String operation = "delete user " + (status.getName() != null ? status.getName() : uuid);
      marshallUserDefinitions(context, definitions, operation);
    } catch (JAXBException | IOException | RuntimeException ex) {
      OlapLoggers.UX_REQUEST.error("[users] could not save users definitions (/DeleteUser)", ex);
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", babylon.translate("userDefsError_persist"))));
    }
    return null;
  }

  /**
   * Returns the removed entry, or null when nothing was removed.
   */
  private static OlapUserDefinition deleteUser(UxQueryContext context, OlapUserDefinitions definitions, String uuid) {
    List<OlapUserDefinition> userDefinitions = definitions.getUserDefinitions();
    if (userDefinitions != null) {
      OlapUserDefinition toRemove = getUserDefinitionByUUID(definitions, uuid);
      if (toRemove != null) {
        if (context.isWithMultiTenant()) {
          OlapTenant tenant = context.asRuntimeContext().getDirectoriesResolved().getTenant();
          // A user of another tenant is left in place and reported as not found.
          if (tenant != null && !tenant.getName().equals(toRemove.getTenant())) {
            return null;
          }
        }
        // Returns the entry only if the list actually removed it.
        if (userDefinitions.remove(toRemove)) {
          return toRemove;
        }
      }
    }
    return null;
  }

  /**
   * Serializes the definitions in memory first, so a marshalling failure throws before the
   * destination file is touched.
   */
  private static void marshallUserDefinitions(UxQueryContext context, OlapUserDefinitions definitions, String operation) throws JAXBException, IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The writer must be closed by the try block to flush buffered characters into out before
    // toByteArray reads it.
    try (Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"))) {
      CdXmlUtils.marshall(writer, definitions, OlapUserDefinitions.class);
    }

    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    File dest = new File(directories.getUsersDirectory(), "icCubeUsers.icc-users");
    try (InputStream in = new BufferedInputStream(new ByteArrayInputStream(out.toByteArray()))) {
      CdVFileRevAction action = new CdVFileRevActionOperation(context.getUserName(), operation);
      CdVFileSystem vfs = directories.getVfs();
      // Saves as a USERS revision, using the temp directory and the users directory as given by
      // the resolved directories.
      CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.USERS, directories.getTmpDirectory(), directories.getUsersDirectory());
      vfs.saveOrUpdateWithRevision(configuration, dest, in, action);
    }
  }

  /**
   * Replaces all user definitions from a stream under LOCK; failures are thrown as
   * UxUsersException instead of returned.
   */
  public static void applyUserDefinitions(UxQueryContext context, InputStream in, String operation) throws UxUsersException {
    synchronized (LOCK) {
      applyUserDefinitionsUnsafe(context, in, operation);
    }
  }

  private static void applyUserDefinitionsUnsafe(UxQueryContext context, InputStream in, String operation) throws UxUsersException {
    UxBabylonService babylon = context.getUxBabylonService();
    String content;
    OlapUserDefinitions users;

    /*
     * read & unmarshall input stream
     */
    try {
      // The whole stream is read into a string so that the exact input text, not a re-marshalled
      // copy, is what gets persisted later.
      content = IOUtils.toString(in, "UTF-8");
      users = (OlapUserDefinitions) CdXmlUtils.unmarshall(content, OlapUserDefinitions.class);
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("users definition IO error", ex);
      throw UxUsersException.create(babylon, babylon.translate("userDefsError_io", ex.getMessage()), ex);
    } catch (JAXBException | RuntimeException ex) {
      OlapLoggers.UX_REQUEST.error("invalid XML users definitions", ex);
      throw UxUsersException.create(babylon, babylon.translate("userDefsError_xml"));
    }

    /*
     * refresh users authentication service
     */
    IOlapAuthenticationService service = context.getAuthenticationService();
    try {
      // Refresh happens before the write, so input the service rejects is never persisted.
      service.refresh(users);
    } catch (OlapAuthenticationServiceException ex) {
      /*
       * ignore returned validation result, logged in 'onAuthenticationServiceException()' method
       */
      onAuthenticationServiceException(context, ex);
      throw UxUsersException.create(babylon, babylon.translate("userDefsError_refresh"));
    }

    /*
     * if success, we persist file with revision
     */
    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    File dest = new File(directories.getUsersDirectory(), "icCubeUsers.icc-users");
    // The raw input text is encoded as UTF-8 again and saved as the new revision.
    try (InputStream contentStream = new ByteArrayInputStream(content.getBytes("UTF-8"))) {
      CdVFileRevAction action = new CdVFileRevActionOperation(context.getUserName(), operation);
      CdVFileSystem vfs = directories.getVfs();
      CdVFileRevHelperConf configuration = new CdVFileRevHelperConf(CdVFileRevManagerKind.USERS, directories.getTmpDirectory(), directories.getUsersDirectory());
      vfs.saveOrUpdateWithRevision(configuration, dest, contentStream, action);
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[users] could not persist users definitions", ex);
      throw UxUsersException.create(babylon, babylon.translate("userDefsError_persist"));
    }
  }

  /**
   * Logs the exception and each error line, and returns one ERROR message per error string.
   */
  private static UxValidationResult onAuthenticationServiceException(UxQueryContext context, OlapAuthenticationServiceException ex) {
    OlapLoggers.UX_REQUEST.error("[users] authentication service setup error(s)", ex);
    List<UxValidationMessage> messages = new ArrayList<>();
    List<String> errors = ex.getErrors();
    for (String error : errors) {
      OlapLoggers.UX_REQUEST.error("[users] - " + error);
      messages.add(new UxValidationMessage("ERROR", error));
    }
    return new UxValidationResult(messages);
  }

  /*
   * helpers
   */

  private static OlapUserDefinitions unmarshallUserDefinitions(UxQueryContext context, File xmlFile) throws UxUsersException {
    UxBabylonService babylon = context.getUxBabylonService();
    Reader reader = null;
    String content = null;

    OlapUserDefinitions definitions;
    try {
      try {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), "UTF-8"));
        content = IOUtils.toString(reader);
      } catch (IOException ex) {
        OlapLoggers.UX_REQUEST.error("users definition IO error", ex);
        throw UxUsersException.create(babylon, babylon.translate("userDefsError_io", ex.getMessage()), ex);
      }

      try {
        definitions = (OlapUserDefinitions) CdXmlUtils.unmarshall(content, OlapUserDefinitions.class);
      } catch (JAXBException | RuntimeException ex) {
        OlapLoggers.UX_REQUEST.error("invalid XML users definitions", ex);
        throw UxUsersException.create(babylon, babylon.translate("userDefsError_xml"));
      }
    } finally {
      // Runs whatever happened above; the reader may still be null when opening the file failed.
      IOUtils.closeQuietly(reader);
    }

    return definitions;
  }

  @Nullable
  private static OlapUserDefinition getUserDefinitionByUUID(OlapUserDefinitions definitions, String uuid) {
    // Linear scan returning the first entry whose UUID matches; a null UUID or a null list gives
    // null.
    List<OlapUserDefinition> userDefinitions = definitions.getUserDefinitions();
    if (uuid != null && userDefinitions != null) {
      for (OlapUserDefinition userDefinition : userDefinitions) {
        if (uuid.equals(userDefinition.getUUID())) {
          return userDefinition;
        }
      }
    }
    return null;
  }

  @Nullable
  private static OlapUserDefinition getUserDefinitionByName(OlapUserDefinitions definitions, boolean userNameCaseSensitive, String name) {
    // Entries without a name are skipped. When names are not case-sensitive, "Alice" matches a
    // stored "alice", so such a name counts as a duplicate on save.
    List<OlapUserDefinition> userDefinitions = definitions.getUserDefinitions();
    if (name != null && userDefinitions != null) {
      for (OlapUserDefinition userDefinition : userDefinitions) {
        String userDefinitionName = userDefinition.getName();
        if (userDefinitionName == null) {
          continue;
        }

        if (userNameCaseSensitive) {
          if (userDefinitionName.equals(name)) {
            return userDefinition;
          }
        } else if (userDefinitionName.equalsIgnoreCase(name)) {
          return userDefinition;
        }
      }
    }
    return null;
  }

  /**
   * @param context    UI query context
   * @param uuid       target user definition identifier
   * @return error, <code>null</code> if everything is ok
   */
  @Nullable
  public static UxValidationResult deleteUserPhoto(UxQueryContext context, String uuid) {
    synchronized (LOCK) {
      return deleteUserPhotoUnsafe(context, uuid);
    }
  }

  @Nullable
  private static UxValidationResult deleteUserPhotoUnsafe(UxQueryContext context, String uuid) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    File xml = new File(directories.getUsersDirectory(), "icCubeUsers.icc-users");
    OlapUserDefinitions definitions;
    try {
      definitions = unmarshallUserDefinitions(context, xml);
    } catch (UxUsersException ex) {
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", ex.getMessage())));
    }

    OlapUserDefinition status = deleteUserPhoto(context, definitions, uuid);
    // Null covers an unknown UUID or a user of another tenant; both report success with nothing
    // written.
    if (status == null) {
      // nothing updated, nothing to report
      return null;
    }

    /*
     * user has been updated, we must force users reload, then update file
     */
    try {
      IOlapAuthenticationService service = context.getAuthenticationService();
      service.refresh(definitions);
    } catch (OlapAuthenticationServiceException ex) {
      return onAuthenticationServiceException(context, ex);
    }

    try {
      String operation = "delete photo " + (status.getName() != null ? status.getName() : uuid);
      marshallUserDefinitions(context, definitions, operation);
    } catch (JAXBException | IOException | RuntimeException ex) {
      OlapLoggers.UX_REQUEST.error("[users] could not save users definitions (/DeleteUserPhoto)", ex);
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", babylon.translate("userDefsError_persist"))));
    }
    return null;
  }

  /**
   * Clears the photo by setting it to null and returns the entry even if it had no photo, so
   * refresh and write still happen.
   */
  private static OlapUserDefinition deleteUserPhoto(UxQueryContext context, OlapUserDefinitions definitions, String uuid) {
    List<OlapUserDefinition> userDefinitions = definitions.getUserDefinitions();
    if (userDefinitions != null) {
      OlapUserDefinition user = getUserDefinitionByUUID(definitions, uuid);
      if (user != null) {
        if (context.isWithMultiTenant()) {
          OlapTenant tenant = context.asRuntimeContext().getDirectoriesResolved().getTenant();
          // A user of another tenant is left unchanged and treated as not found.
          if (tenant != null && !tenant.getName().equals(user.getTenant())) {
            return null;
          }
        }

        user.setPhoto(null);
        return user;
      }
    }
    return null;
  }

  /**
   * @param context      UI query context
   * @param uuid         target user definition identifier
   * @param photoBase64  base 64 representation of an image(file)
   * @return error, <code>null</code> if everything is ok
   */
  @Nullable
  public static UxValidationResult saveUserPhoto(UxQueryContext context, String uuid, String photoBase64) {
    synchronized (LOCK) {
      return saveUserPhotoUnsafe(context, uuid, photoBase64);
    }
  }

  @Nullable
  private static UxValidationResult saveUserPhotoUnsafe(UxQueryContext context, String uuid, String photoBase64) {
    UxBabylonService babylon = context.getUxBabylonService();
    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    File xml = new File(directories.getUsersDirectory(), "icCubeUsers.icc-users");
    OlapUserDefinitions definitions;
    try {
      definitions = unmarshallUserDefinitions(context, xml);
    } catch (UxUsersException ex) {
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", ex.getMessage())));
    }

    OlapUserDefinition status = saveUserPhoto(context, definitions, uuid, photoBase64);
    if (status == null) {
      // nothing updated, nothing to report
      return null;
    }

    /*
     * user has been updated, we must force users reload, then update file
     */
    try {
      IOlapAuthenticationService service = context.getAuthenticationService();
      service.refresh(definitions);
    } catch (OlapAuthenticationServiceException ex) {
      return onAuthenticationServiceException(context, ex);
    }

    try {
      String operation = "edit photo " + (status.getName() != null ? status.getName() : uuid);
      marshallUserDefinitions(context, definitions, operation);
    } catch (JAXBException | IOException | RuntimeException ex) {
      OlapLoggers.UX_REQUEST.error("[users] could not save users definitions (/SaveUserPhoto)", ex);
      return new UxValidationResult(new UxValidationMessage("ERROR", babylon.translate("userDefsError", babylon.translate("userDefsError_persist"))));
    }
    return null;
  }

  /**
   * Stores photoBase64 on the entry as given, without checking its content, and returns the
   * updated entry.
   */
  private static OlapUserDefinition saveUserPhoto(UxQueryContext context, OlapUserDefinitions definitions, String uuid, String photoBase64) {
    List<OlapUserDefinition> userDefinitions = definitions.getUserDefinitions();
    if (userDefinitions != null) {
      OlapUserDefinition user = getUserDefinitionByUUID(definitions, uuid);
      if (user != null) {
        if (context.isWithMultiTenant()) {
          OlapTenant tenant = context.asRuntimeContext().getDirectoriesResolved().getTenant();
          // A user of another tenant is left unchanged and treated as not found.
          if (tenant != null && !tenant.getName().equals(user.getTenant())) {
            return null;
          }
        }

        user.setPhoto(photoBase64);
        return user;
      }
    }
    return null;
  }
}
