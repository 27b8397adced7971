/*
 * Iterator over repository nodes, typed by the node subclass, that is also Closeable.
 */
package rallemex.iccube.server.repository;

import java.io.Closeable;

public abstract class NodeIterator<NODE extends Node> implements Closeable {

  public abstract boolean hasNext();

  public abstract NODE nextNode();
}
