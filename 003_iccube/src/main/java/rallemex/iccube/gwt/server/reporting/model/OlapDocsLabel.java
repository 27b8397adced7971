/*
 * Models a label, the kind of node that OlapDocsLabelPath entries are built from. Its uuid and
 * caption are reached through label-named aliases of the base fields. ghost() returns the label
 * itself when it is already a ghost, and otherwise a new ghost copy holding only uuid, caption and
 * parent path.
 */
package rallemex.iccube.gwt.server.reporting.model;

public class OlapDocsLabel
    extends OlapDocsEntity
{
 /*
 ###############################################################################
 # CONSTRUCTOR
 ###############################################################################
 */
protected OlapDocsLabel()
{
}

public OlapDocsLabel(OlapDocsEntityRepositoryType repositoryType)
{
  super(repositoryType);
}


 /*
 ###############################################################################
 # GETTERS/SETTERS
 ###############################################################################
 */
@Override
public boolean isLabel()
{
  return true;
}

@Override
public boolean isDoc()
{
  return false;
}

/**
 * There is no matching label setter; the uuid is set through the base setUuid.
 */
public String getLabelUuid()
{
  return super.getUuid();
}

public String getLabelCaption()
{
  return super.getCaption();
}
public void setLabelCaption(String labelCaption)
{
  super.setCaption(labelCaption);
}


 /*
 ###############################################################################
 # IMPLEMENTATION
 ###############################################################################
 */
@Override
public OlapDocsLabel ghost()
{
  if (isGhost())
    return this;

 /*
  * allocation
  */
  OlapDocsLabel ghost = new OlapDocsLabel(repositoryType);
  restoreGhost(ghost);

  return ghost;
}

}
