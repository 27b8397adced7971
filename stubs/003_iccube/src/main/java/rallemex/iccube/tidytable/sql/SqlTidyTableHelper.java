// Stand-in for the OLAP engine's SqlTidyTableHelper: the engine is not part of this build.
package rallemex.iccube.tidytable.sql;

public class SqlTidyTableHelper {
}
