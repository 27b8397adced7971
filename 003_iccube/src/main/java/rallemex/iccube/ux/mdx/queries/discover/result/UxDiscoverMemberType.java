/*
 * Kinds of discovered member; each UxDiscoverMember carries one of these.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.ux.UxSerializable;

public enum UxDiscoverMemberType implements UxSerializable
{
  MEMBER,
  MEASURE,
  USER_MEASURE,
  CAlCULATED;
}
