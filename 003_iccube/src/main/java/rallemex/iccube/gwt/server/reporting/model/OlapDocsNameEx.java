/*
 * Describes a repository entry by type, uuid, path, name, optional modification date and children,
 * and the children list makes the entries into a tree. The shorter constructors fill in a null
 * date or a new empty child list. sort orders a list with folders (REPORT_FOLDER) before all other
 * entries, comparing names without regard to case within each group. isAccepting applies a
 * case-insensitive substring filter to the name.
 */
package rallemex.iccube.gwt.server.reporting.model;

import rallemex.common.olap.OlapEntityType;
import rallemex.common.utils.CdStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsNameEx
{
 /*
 ###############################################################################
 # MEMBERS
 ###############################################################################
 */
 private final String               uuid;
 private final String               path;
 private final String               name;

 @Nullable
 private final Date                 lastModified;

 private final OlapEntityType           type;
 private final List<OlapDocsNameEx> children;


 /*
 ###############################################################################
 # CONSTRUCTOR
 ###############################################################################
 */
public OlapDocsNameEx(OlapEntityType type, String uuid, String path, String name)
{
  this(type, uuid, path, name, null, new ArrayList<OlapDocsNameEx>());
}

public OlapDocsNameEx(OlapEntityType type, String uuid, String path, String name, @Nullable Date lastModified)
{
  this(type, uuid, path, name, lastModified, new ArrayList<OlapDocsNameEx>());
}

public OlapDocsNameEx(OlapEntityType type, String uuid, String path, String name, List<OlapDocsNameEx> children)
{
  this(type, uuid, path, name, null, children);
}

public OlapDocsNameEx(OlapEntityType type, String uuid, String path, String name, @Nullable Date lastModified, List<OlapDocsNameEx> children)
{
  this.type = type;
  this.uuid = uuid;
  this.path = path;
  this.name = name;
  this.lastModified = lastModified;

  // The given list is stored, not copied, so later changes the caller makes to it show through
  // getChildren.
  this.children = children;
}


 /*
 ###############################################################################
 # GETTERS/SETTERS
 ###############################################################################
 */
public OlapEntityType getType()
{
  return type;
}

public boolean isFolder()
{
  return type == OlapEntityType.REPORT_FOLDER;
}

public String getUuid()
{
  return uuid;
}

public String getName()
{
  return name;
}

public String getPath()
{
  return path;
}

public @Nullable Date getLastModified()
{
  return lastModified;
}

public List<OlapDocsNameEx> getChildren()
{
  // Read-only view over the stored list: callers cannot add to it, but they see changes made
  // through the original list.
  return Collections.unmodifiableList(children);
}
public List<OlapDocsNameEx> getSortedChildren()
{
  // Sorts a copy, leaving the stored order untouched.
  return sort(new ArrayList<OlapDocsNameEx>(children));
}

/**
 * Sorts the given list in place and returns that same list. Example: "b" (folder), "A" (file) and
 * "a" (folder) come out as "a", "b", "A".
 */
public static List<OlapDocsNameEx> sort(List<OlapDocsNameEx> names)
{
 /*
  * sort, folders first
  */
  Collections.sort(names, new Comparator<OlapDocsNameEx>()
  {
    @Override
    public int compare(OlapDocsNameEx o1, OlapDocsNameEx o2)
    {
      if (o1.isFolder())
      {
        if (o2.isFolder())
          return o1.getName().compareToIgnoreCase(o2.getName());
        else
          return -1;
      }
      else
      {
        if (o2.isFolder())
          return 1;
        else
          return o1.getName().compareToIgnoreCase(o2.getName());
      }
    }
  });

  return names;
}

 /*
 ###############################################################################
 # IMPLEMENTATION
 ###############################################################################
 */
public boolean isAccepting(String pattern)
{
  // A null or blank pattern accepts every entry.
  if (CdStringUtils.isNullOrBlank(pattern))
    return true;

  // Case-insensitive substring test: the pattern "Sal" accepts the name "Monthly sales".
  return name.toLowerCase().contains(pattern.toLowerCase());
}

@Override
public String toString()
{
  return name;
}

}
