/*
 * Lists where a docs entity is stored, and each constant carries a flag that tells whether its
 * repository is web-based; FILE_SYSTEM is the only non-web one.
 */
package rallemex.iccube.gwt.server.reporting.model;

public enum OlapDocsEntityRepositoryType
{
 /*
 ###############################################################################
 # MEMBERS
 ###############################################################################
 */
 FILE_SYSTEM(false),
 /**
  * This is the value OlapDocsEntity.isWebPub tests, and it makes such entities read-only.
  */
 WEB_PUB(true),
 WEB_DOCS(true);
 ;

/*
###############################################################################
# MEMBERS
###############################################################################
*/
private final boolean web;


/*
###############################################################################
# CONSTRUCTOR
###############################################################################
*/
private OlapDocsEntityRepositoryType(boolean web)
{
  this.web = web;
}


 /*
 ###############################################################################
 # GETTERS/SETTERS
 ###############################################################################
 */
public boolean isWeb()
{
  return web;
}

}
