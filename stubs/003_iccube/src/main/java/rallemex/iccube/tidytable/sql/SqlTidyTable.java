// Stand-in for the OLAP engine's SqlTidyTable: the engine is not part of this build.
package rallemex.iccube.tidytable.sql;

public class SqlTidyTable {
}
