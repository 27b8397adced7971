/*
 * Lists the two access levels and converts them to and from the text stored through JDBC, which is
 * the constant's name.
 */
package rallemex.iccube.gwt.server.reporting.model;

public enum OlapDocsPermissions
{
 /*
 ###############################################################################
 # MEMBERS
 ###############################################################################
 */
 READ,
 WRITE,
 ;

 /*
 ###############################################################################
 # UTILITIES
 ###############################################################################
 */
public static OlapDocsPermissions fromJdbc(String absPath, String value)
{
  // Matching is exact and case-sensitive, so any other value, such as "read", throws with the path
  // in the message; a null value makes the switch throw NullPointerException.
  switch (value)
  {
    case "READ":
      return OlapDocsPermissions.READ;
    case "WRITE":
      return OlapDocsPermissions.WRITE;
    default:
      throw new RuntimeException("unexpected file permission [" + value + "] for : " + absPath);
  }
}
public String toJdbc()
{
  return name();
}


}
