/*
 * Holds an ordered list of label entries (class, uuid, name), running from the topmost label to
 * the deepest one. It renders the list as a uuid, an escaped slash path or a plain path for error
 * messages. Instances come from an OlapPath, from labels, or from trimming another path with
 * truncate; add and addFirst extend a path in place. toUUID reports the last entry, so the order
 * of the entries decides which label a path points to.
 */
package rallemex.iccube.gwt.server.reporting.model;

import rallemex.common.utils.CdPathEscapeUtils;
import rallemex.iccube.fs.OlapPath;

import java.util.ArrayList;
import java.util.List;

public class OlapDocsLabelPath
{
 /*
 ###############################################################################
 # MEMBERS
 ###############################################################################
 */
 private final List<Entry>            entries = new ArrayList<Entry>();


 /*
 ###############################################################################
 # CONSTRUCTOR
 ###############################################################################
 */
public OlapDocsLabelPath()
{
}

public OlapDocsLabelPath(OlapPath path)
{
  // Walks from the given path up through its parents and inserts each one at the front, so the
  // topmost ancestor ends up first; the walk stops at null or at an empty path. For a path a/b/c
  // the entries become a, b, c.
  for (OlapPath parent = path; parent != null && !parent.isEmpty(); parent = parent.getParent())
  {
    String uuid = parent.toUUID();
    String name = parent.getName().getName();

    entries.add(0, new Entry(OlapDocsLabel.class, uuid, name));
  }
}

public OlapDocsLabelPath(OlapDocsLabel... labels)
{
  // Null varargs give an empty path, and each entry records the label's runtime class.
  if (labels != null)
  {
    for (OlapDocsLabel label : labels)
      entries.add(new Entry(label.getClass(), label.getLabelUuid(), label.getLabelCaption()));
  }
}

private OlapDocsLabelPath(List<Entry> entries)
{
  this.entries.addAll(entries);
}


 /*
 ###############################################################################
 # GETTERS/SETTERS
 ###############################################################################
 */
public OlapDocsLabelPath truncate(String identifier)
{
  // Scans from the deepest entry upward and keeps the entries below the first one whose uuid
  // equals the identifier, in their original order. For entries A, B, C, truncating at A yields B,
  // C; if no uuid matches, the result is a full copy.
  List<Entry> truncated = new ArrayList<Entry>();
  for (int idx = entries.size() - 1; idx >= 0; idx--)
  {
    Entry entry = entries.get(idx);
    if (entry.getUuid().equals(identifier))
      break;

    truncated.add(0, entry);
  }

  return new OlapDocsLabelPath(truncated);
}

 /*
 ###############################################################################
 # DELEGATES
 ###############################################################################
 */
public int size()
{
  return entries.size();
}

public Entry getEntry(int index)
{
  Entry entry = entries.get(index);
  return entry;
}

public void add(Class<? extends OlapDocsLabel> clazz, String uuid, String name)
{
  entries.add(new Entry(clazz, uuid, name));
}

public void addFirst(Class<? extends OlapDocsLabel> clazz, String uuid, String name)
{
  entries.add(0, new Entry(clazz, uuid, name));
}

public String toUUID()
{
  // An empty path yields an empty string rather than failing.
  if (entries.isEmpty())
    return "";

  return entries.get(entries.size() - 1).getUuid();
}

public String toSimplePath()
{
  if (entries.isEmpty())
    return "";

  StringBuilder sb = new StringBuilder();

  for (Entry entry : entries)
  {
    String name = entry.getName();
    // Each name is escaped with CdPathEscapeUtils and given a leading slash, so two entries x and
    // y that need no escaping give "/x/y".
    String name_ = CdPathEscapeUtils.escapeSimplePathName(name);

      sb.append("/").append(name_);
  }

  return sb.toString();
}

public String toErrorPath()
{
  // Unlike toSimplePath, an empty path gives "/" here, and names are not escaped.
  if (entries.isEmpty())
    return "/";

  StringBuilder sb = new StringBuilder();

  for (Entry entry : entries)
    sb.append("/").append(entry.getName());

  return sb.toString();
}

@Override
public String toString()
{
  return toErrorPath();
}


/*
###############################################################################
# Entry
###############################################################################
*/
public static class Entry
{
/*
###############################################################################
# MEMBERS
###############################################################################
*/
private final Class<? extends OlapDocsLabel>     clazz;
private final String                             uuid;
private final String                             name;


/*
###############################################################################
# CONSTRUCTOR
###############################################################################
*/
public Entry(Class<? extends OlapDocsLabel> clazz, String uuid, String name)
{
  this.clazz = clazz;
  this.uuid = uuid;
  this.name = name;
}


/*
###############################################################################
# GETTERS/SETTERS
###############################################################################
*/
public Class<? extends OlapDocsLabel> getClazz()
{
  return clazz;
}

public String getUuid()
{
  return uuid;
}

public String getName()
{
  return name;
}

 /*
 ###############################################################################
 # IMPLEMENTATION
 ###############################################################################
 */
@Override
public String toString()
{
  return name;
}

}

}
