package rallemex.iccube.server.repository;

/**
 * Named node kinds with two shared instances, LABEL and DOC; isNodeType compares names with an
 * exact, case-sensitive match.
 */
public class NodeType {
  public static final NodeType LABEL = new NodeType("report:Label");
  public static final NodeType DOC = new NodeType("report:Doc");

  private final String name;

  protected NodeType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean isNodeType(String nodeTypeName) {
    return name.equals(nodeTypeName);
  }
}
