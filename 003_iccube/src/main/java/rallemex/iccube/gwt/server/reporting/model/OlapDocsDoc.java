/*
 * Models a document node of the docs tree. It adds document-only state on top of the shared entity
 * base: an inherited-permissions flag, a MIME type, an editable flag, an attached file and a fixed
 * charset. Every accessor of that extra state first calls assertNotGhost, so a copy made by
 * ghost() exposes only the uuid, caption and parent path that restoreGhost copies; reading or
 * writing anything else on it throws. The uuid and caption aliases delegate to the base fields and
 * have no ghost check.
 */
package rallemex.iccube.gwt.server.reporting.model;

public class OlapDocsDoc
       extends OlapDocsEntity
{
 /*
 ###############################################################################
 # STATIC MEMBERS
 ###############################################################################
 */
 public static final String DEFAULT_CHARSET = "UTF-8";

 /*
 ###############################################################################
 # MEMBERS
 ###############################################################################
 */
 private boolean             applyInheritedPermissions;
 /**
  * Always the default charset: the field is final and has no setter, so getCharset cannot report
  * any other value.
  */
 private final String        charset = DEFAULT_CHARSET;
 private String              docMimeType;
 private boolean             fileEditable;
 private OlapDocsDocFile     file;


 /*
 ###############################################################################
 # CONSTRUCTOR
 ###############################################################################
 */
protected OlapDocsDoc()
{
}

/**
 * Leaves uuid, caption, parent path and all document state unset; callers fill them in through the
 * setters.
 */
public OlapDocsDoc(OlapDocsEntityRepositoryType repositoryType)
{
  super(repositoryType);
}

 /*
 ###############################################################################
 # GETTERS / SETTERS
 ###############################################################################
 */
@Override
public boolean isLabel()
{
  return false;
}

@Override
public boolean isDoc()
{
  return true;
}

/**
 * Alias of the base uuid; unlike the document-specific accessors it also works on a ghost.
 */
public String getDocUuid()
{
  return super.getUuid();
}
public void setDocUuid(String docUuid)
{
  super.setUuid(docUuid);
}

public String getDocCaption()
{
  return super.getCaption();
}
public void setDocCaption(String docCaption)
{
  super.setCaption(docCaption);
}

public boolean isApplyInheritedPermissions()
{
  assertNotGhost();
  return applyInheritedPermissions;
}
public void setApplyInheritedPermissions(boolean applyInheritedPermissions)
{
  assertNotGhost();
  this.applyInheritedPermissions = applyInheritedPermissions;
}

public String getCharset()
{
  assertNotGhost();
  return charset;
}

public String getMimeType()
{
  assertNotGhost();
  return docMimeType;
}
public void setMimeType(String docMimeType)
{
  assertNotGhost();
  this.docMimeType = docMimeType;
}

public boolean isFileEditable()
{
  assertNotGhost();
  return fileEditable;
}
public void setFileEditable(boolean fileEditable)
{
  assertNotGhost();
  this.fileEditable = fileEditable;
}

/**
 * Overrides the base version, which throws; here it returns null until setDocFile has been called.
 */
@Override
public OlapDocsDocFile getDocFile()
{
  assertNotGhost();
  return file;
}
public void setDocFile(OlapDocsDocFile file)
{
  assertNotGhost();
  this.file = file;
}


 /*
 ###############################################################################
 # IMPLEMENTATION
 ###############################################################################
 */
@Override
public OlapDocsDoc ghost()
{
  // A ghost is returned as it is rather than copied again, so calling ghost() on a ghost yields
  // the same object.
  if (isGhost())
    return this;

 /*
  * allocation
  */
  OlapDocsDoc ghost = new OlapDocsDoc(repositoryType);
  // Copies only uuid, caption and parent path, and marks the copy as ghost and read-only; the MIME
  // type, file, flags and sharings stay at their defaults.
  restoreGhost(ghost);

  return ghost;
}

}
