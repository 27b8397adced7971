/*
 * Abstract base for the nodes of the docs tree, labels and documents. It holds identity (uuid,
 * caption, parent path), sharings, URL parts, read-only state and a tenant marker for cache
 * busting. A ghost is a stripped copy built by a subclass's ghost() through restoreGhost: it keeps
 * uuid, caption and parent path, is forced read-only, and throws from any accessor guarded by
 * assertNotGhost. Equality and hash code depend only on the runtime class and the uuid, so two
 * entities of the same class with equal uuids match whatever their other fields hold.
 */
package rallemex.iccube.gwt.server.reporting.model;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.fs.OlapPath;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class OlapDocsEntity
{
 /*
 ###############################################################################
 # MEMBERS
 ###############################################################################
 */
 protected OlapDocsEntityRepositoryType         repositoryType;

 //--
 private String                                 uuid;
 private String                                 caption;
 @Nullable
 private Date                                   lastModified;

 //--
 private List<OlapDocsSharing>                  sharings;

 //--
 private String                                 nameUrl; // URL name part
 /**
  * Path form of the URL name, set through setNameUrlX and kept separately from the string nameUrl;
  * nothing here keeps the two in step.
  */
 private OlapPath                               nameUrl_; // URL name part
 private String                                 idUrl; // URL uuid

 //--
 private OlapDocsLabelPath                      parentPath;
 private boolean                                readOnly;
 /**
  * When true, the entity is read-only and every property guarded by assertNotGhost throws.
  */
 private boolean                                ghost; // ghost mode

 //--
 @Nullable
 private String                                 requireTenantCacheBusting;


 /*
 ###############################################################################
 # CONSTRUCTOR
 ###############################################################################
 */
protected OlapDocsEntity()
{
}

protected OlapDocsEntity(OlapDocsEntityRepositoryType repositoryType)
{
  this.repositoryType = repositoryType;
}

/**
 * The only constructor that sets the parent path directly, and it stores null as given, unlike
 * setParentPath.
 */
protected OlapDocsEntity(OlapDocsEntityRepositoryType repositoryType, String uuid, OlapDocsLabelPath parentPath, String caption)
{
  this.repositoryType = repositoryType;
  this.uuid = uuid;
  this.parentPath = parentPath;
  this.caption = caption;
}


 /*
 ###############################################################################
 # GETTERS/SETTERS
 ###############################################################################
 */
public abstract boolean isLabel();
public abstract boolean isDoc();

public @Nullable Date getLastModified()
{
  return lastModified;
}
public void setLastModified(Date lastModified)
{
  this.lastModified = lastModified;
}

/**
 * Only subclasses that carry a file override this; on any other entity, such as a label, the call
 * throws.
 */
public OlapDocsDocFile getDocFile()
{
  throw new CdShouldNotBeHereProgrammingException();
}

/**
 * Null here means no parent path was ever assigned, since setParentPath never stores null; an
 * entity built without one fails on first access.
 */
public OlapDocsLabelPath getParentPath()
{
  if (parentPath == null)
    throw new RuntimeException("internal error: label path not setup [uuid:" + getUuid() + "]!");

  return parentPath;
}
public void setParentPath(@Nullable OlapDocsLabelPath parentPath)
{
  // Null is replaced by an empty path with no entries, so getParentPath will not fail afterwards.
  if (parentPath == null)
    parentPath = new OlapDocsLabelPath();

  this.parentPath = parentPath;
}

public String getUuid()
{
  return uuid;
}
public void setUuid(String uuid)
{
  this.uuid = uuid;
}

public String getCaption()
{
  return caption;
}
public void setCaption(String caption)
{
  this.caption = caption;
}

public List<OlapDocsSharing> getSharings()
{
  assertNotGhost();

  // Without sharings, a fresh empty list is returned, and additions to it never reach the entity;
  // otherwise the stored list itself is returned.
  return sharings == null ? new ArrayList<OlapDocsSharing>() : sharings;
}
public void setSharings(List<OlapDocsSharing> sharings)
{
  assertNotGhost();
  this.sharings = sharings;
}
/**
 * If a list already exists, it is replaced by a new list holding the old items followed by the new
 * ones, and the previous list object is left unchanged; duplicates are kept. Otherwise the given
 * list is stored as is, not copied.
 */
public void addSharings(List<OlapDocsSharing> sharings)
{
  assertNotGhost();
  if (this.sharings != null)
  {
    List<OlapDocsSharing> sharings_ = new ArrayList<OlapDocsSharing>();
    sharings_.addAll(this.sharings);
    sharings_.addAll(sharings);

    this.sharings = sharings_;
  }
  else
    this.sharings = sharings;
}

public String getNameUrl()
{
  assertNotGhost();
  return nameUrl;
}
public void setNameUrl(String nameUrl)
{
  assertNotGhost();
  this.nameUrl = nameUrl;
}

public OlapPath getNameUrlX()
{
  assertNotGhost();
  return nameUrl_;
}
public void setNameUrlX(OlapPath nameUrl)
{
  assertNotGhost();
  nameUrl_ = nameUrl;
}

public String getIdUrl()
{
  assertNotGhost();
  return idUrl;
}
public void setIdUrl(String idUrl)
{
  assertNotGhost();
  this.idUrl = idUrl;
}

public boolean isReadOnly()
{
  // Web-publishing entities and ghosts are always read-only, whatever the flag says.
  return isWebPub() || readOnly || ghost;
}
public void setReadOnly(boolean readOnly)
{
  // Turning read-only off is refused for a ghost; turning it on is always allowed.
  if (!readOnly && isGhost())
    throw new CdProgrammingException("internal error: a ghost cannot be read/write");

  this.readOnly = readOnly;
}

public boolean isWebPub()
{
  return repositoryType == OlapDocsEntityRepositoryType.WEB_PUB;
}

public boolean isFileSystem()
{
  return repositoryType == OlapDocsEntityRepositoryType.FILE_SYSTEM;
}


public boolean isGhost()
{
  return ghost;
}
/**
 * Setting true also sets read-only; setting false clears the ghost flag but leaves readOnly as it
 * was.
 */
public void setGhost(boolean value)
{
  this.ghost = value;

  if (value)
    setReadOnly(true);
}
protected void assertNotGhost()
{
  if (isGhost())
    throw new CdProgrammingException("internal error : accessing a ghost's property!");
}

 /*
 ###############################################################################
 # GHOST TREE
 ###############################################################################
 */
public abstract OlapDocsEntity ghost();

protected void restoreGhost(OlapDocsEntity ghost)
{
  // The setters used below carry no ghost check, so they still work after the ghost flag is set.
  ghost.setGhost(true);

  ghost.setUuid(uuid);
  ghost.setCaption(caption);
  // A null parent path on the source becomes an empty path on the ghost, through setParentPath.
  ghost.setParentPath(parentPath);
}

 /*
 ###############################################################################
 # BUSTING
 ###############################################################################
 */
public void setRequireTenantCacheBusting(@Nullable String tenant)
{
  this.requireTenantCacheBusting = tenant;
}

public @Nullable String getRequireTenantCacheBusting()
{
  return requireTenantCacheBusting;
}

 /*
 ###############################################################################
 # IMPLEMENTATION
 ###############################################################################
 */
@Override
public boolean equals(Object o)
{
  // self check
  if (this == o)
    return true;

  // null check
  if (o == null)
    return false;

  // type check and cast
  if (getClass() != o.getClass())
    return false;

  OlapDocsEntity that = (OlapDocsEntity) o;
  // A null uuid is equal only to another null uuid.
  if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null)
    return false;

  return true;
}

@Override
public int hashCode()
{
  return uuid != null ? uuid.hashCode() : 0;
}

@Override
public String toString()
{
  return caption + " : " + uuid;
}

}
