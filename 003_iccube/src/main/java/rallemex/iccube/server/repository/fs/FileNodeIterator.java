/*
 * Binds the generic node iterator to FileNode elements for file sessions.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.iccube.server.repository.NodeIterator;

public abstract class FileNodeIterator extends NodeIterator<FileNode> {
}
