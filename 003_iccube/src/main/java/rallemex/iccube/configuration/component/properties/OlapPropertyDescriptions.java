package rallemex.iccube.configuration.component.properties;

import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationMode;

import java.util.List;
import java.util.function.Function;

/**
 * Every property of the OLAP engine (the "properties" of olapEngineComponentConfiguration in
 * icCube.xml) with its default. Thread counts of 0 or less mean one per available processor; the
 * file sizes are powers of two (the exponent is given).
 */
public final class OlapPropertyDescriptions {

    private static final Function<String, Integer> INT = Integer::valueOf;
    private static final Function<String, String> STRING = s -> s;

    public static final OlapPropertyDescription<Integer> olapEngineSimultaneousRequestCount = new OlapPropertyDescription<>(
        "olapEngineSimultaneousRequestCount", "number of requests run at the same time (0: one per processor)", INT, 0);

    public static final OlapPropertyDescription<Integer> loadReadingThreadCount = new OlapPropertyDescription<>(
        "loadReadingThreadCount", "number of threads reading the data of a schema load (0: one per processor)", INT, 0);

    public static final OlapPropertyDescription<Integer> loadProcessingThreadCount = new OlapPropertyDescription<>(
        "loadProcessingThreadCount", "number of threads processing the data of a schema load (0: one per processor)", INT, 0);

    public static final OlapPropertyDescription<Integer> factsMetaIndexThreadCount = new OlapPropertyDescription<>(
        "factsMetaIndexThreadCount", "number of threads indexing the facts (0: one per processor)", INT, 0);

    public static final OlapPropertyDescription<Integer> factFileSize = new OlapPropertyDescription<>(
        "factFileSize", "size of a fact file as a power of two (-1: no limit)", INT, 26);

    public static final OlapPropertyDescription<Integer> factFileBufferSize = new OlapPropertyDescription<>(
        "factFileBufferSize", "buffer size of the fact files as a power of two", INT, 16);

    public static final OlapPropertyDescription<Integer> cleanerFileCount = new OlapPropertyDescription<>(
        "cleanerFileCount", "number of files the cleaner keeps (-1: no limit)", INT, -1);

    public static final OlapPropertyDescription<Integer> activeMdxRequestCount = new OlapPropertyDescription<>(
        "activeMdxRequestCount", "number of MDX requests evaluated at the same time (0: one per processor)", INT, 0);

    public static final OlapPropertyDescription<Integer> singleMdxEvalThreadCount = new OlapPropertyDescription<>(
        "singleMdxEvalThreadCount", "number of threads evaluating the cells of an MDX request (0: one per processor)", INT, 0);

    public static final OlapPropertyDescription<Integer> singleMdxEvalQueueSize = new OlapPropertyDescription<>(
        "singleMdxEvalQueueSize", "queue size of the cell evaluation of an MDX request", INT, 1024);

    public static final OlapPropertyDescription<Integer> singleMdxExtraEvalThreadCount = new OlapPropertyDescription<>(
        "singleMdxExtraEvalThreadCount", "number of extra threads of an MDX request (0: one per processor)", INT, 0);

    public static final OlapPropertyDescription<Integer> singleMdxExtraEvalQueueSize = new OlapPropertyDescription<>(
        "singleMdxExtraEvalQueueSize", "queue size of the extra evaluation of an MDX request", INT, 1024);

    public static final OlapPropertyDescription<Integer> maxBufferSizeForCachingIterator = new OlapPropertyDescription<>(
        "maxBufferSizeForCachingIterator", "number of items a caching iterator keeps in memory", INT, 100_000);

    public static final OlapPropertyDescription<String> mdxSumAlgo = new OlapPropertyDescription<>(
        "mdxSumAlgo", "algorithm summing the double facts", STRING, "default");

    public static final OlapPropertyDescription<Integer> factsResolveMemberLruCacheSize = new OlapPropertyDescription<>(
        "factsResolveMemberLruCacheSize", "number of fact pages whose members are kept resolved", INT, 1024);

    public static final OlapPropertyDescription<Integer> pivotTableCellVectorFValueGviSize = new OlapPropertyDescription<>(
        "pivotTableCellVectorFValueGviSize", "number of vector items sent with a cell", INT, 16);

    public static final OlapPropertyDescription<String> defaultHierarchyAllLevelName = new OlapPropertyDescription<>(
        "defaultHierarchyAllLevelName", "name of the 'all' level of the hierarchies", STRING, "(All)");

    public static final OlapPropertyDescription<String> defaultHierarchyAllMemberName = new OlapPropertyDescription<>(
        "defaultHierarchyAllMemberName", "name of the 'all' member of the hierarchies", STRING, "All");

    public static final OlapPropertyDescription<OlapBuilderJavaViewCompilationMode> javaViewCompilationMode = new OlapPropertyDescription<>(
        "javaViewCompilationMode", "whether the Java views of the schemas are compiled (ENABLED, DISABLED)", OlapBuilderJavaViewCompilationMode::valueOf, OlapBuilderJavaViewCompilationMode.DISABLED);

    public static final OlapPropertyDescription<String> nonEmptyBehaviorSetupMode = new OlapPropertyDescription<>(
        "nonEmptyBehaviorSetupMode", "how the non-empty behavior of the calculated members is set up", STRING, "auto");

    public static final List<OlapPropertyDescription<?>> ALL = List.of(
        olapEngineSimultaneousRequestCount, loadReadingThreadCount, loadProcessingThreadCount, factsMetaIndexThreadCount,
        factFileSize, factFileBufferSize, cleanerFileCount,
        activeMdxRequestCount, singleMdxEvalThreadCount, singleMdxEvalQueueSize, singleMdxExtraEvalThreadCount, singleMdxExtraEvalQueueSize,
        maxBufferSizeForCachingIterator, mdxSumAlgo, factsResolveMemberLruCacheSize, pivotTableCellVectorFValueGviSize,
        defaultHierarchyAllLevelName, defaultHierarchyAllMemberName, javaViewCompilationMode, nonEmptyBehaviorSetupMode
    );

    private OlapPropertyDescriptions() {
    }
}
