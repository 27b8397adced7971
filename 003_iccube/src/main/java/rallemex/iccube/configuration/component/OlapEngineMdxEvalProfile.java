package rallemex.iccube.configuration.component;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Limits and resources of the MDX requests a selector sends to this profile. Counts of -1 mean no
 * limit, thread counts of 0 one per available processor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapEngineMdxEvalProfile {

    @XmlAttribute(name = "name", required = true)
    private String name;

    @XmlAttribute(name = "activeMdxRequestCount")
    private int activeMdxRequestCount = -1;

    @XmlAttribute(name = "materializedSetTupleCount")
    private long materializedSetTupleCount = -1;

    @XmlAttribute(name = "tidyMaterializedAxisTupleCount")
    private long tidyMaterializedAxisTupleCount = -1;

    @XmlAttribute(name = "internalTupleListCount")
    private long internalTupleListCount = -1;

    @XmlAttribute(name = "internalTupleListCountCJ")
    private long internalTupleListCountCJ = -1;

    @XmlAttribute(name = "tidyRowCount")
    private long tidyRowCount = -1;

    @XmlAttribute(name = "tidyColumnCount")
    private long tidyColumnCount = -1;

    @XmlAttribute(name = "tidyCellCount")
    private long tidyCellCount = -1;

    @XmlAttribute(name = "tidyCellCountNE")
    private long tidyCellCountNE = -1;

    @XmlAttribute(name = "cellCount")
    private long cellCount = -1;

    @XmlAttribute(name = "timeoutS")
    private int timeoutS = -1;

    @XmlAttribute(name = "threadCount")
    private int cellThreadCount;

    @XmlAttribute(name = "queueSize")
    private int cellQueueSize = 1024;

    @XmlAttribute(name = "extraThreadCount")
    private int extraThreadCount;

    @XmlAttribute(name = "extraQueueSize")
    private int extraQueueSize = 1024;

    @XmlAttribute(name = "neCjIndexCacheLimit")
    private long neCjIndexCacheLimit = -1;

    @XmlAttribute(name = "neCjParallelActivated")
    private boolean neCjParallelActivated;

    @XmlAttribute(name = "neCjThreadCount")
    private int neCjThreadCount;

    @XmlAttribute(name = "neCjMaxPrefetchedTuples")
    private int neCjMaxPrefetchedTuples = 10_000;

    @XmlAttribute(name = "neCjMaxPrefetchedQueueSize")
    private int neCjMaxPrefetchedQueueSize = 16;

    @XmlAttribute(name = "neCjMaxBatchCount")
    private int neCjMaxBatchCount = 16;

    @XmlAttribute(name = "neCjBatchSize")
    private int neCjBatchSize = 1_000;

    public OlapEngineMdxEvalProfile() {
    }

    /**
     * The profile of the MDX requests no selector picks, from the engine properties.
     */
    OlapEngineMdxEvalProfile(String name, int activeMdxRequestCount, int cellThreadCount, int cellQueueSize, int extraThreadCount, int extraQueueSize) {
        this.name = name;
        this.activeMdxRequestCount = activeMdxRequestCount;
        this.cellThreadCount = cellThreadCount;
        this.cellQueueSize = cellQueueSize;
        this.extraThreadCount = extraThreadCount;
        this.extraQueueSize = extraQueueSize;
    }

    void validate() throws OlapConfigurationException {
        if (name == null || name.isBlank()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "mdxEvalConfiguration/profile@name");
        }
        if (cellThreadCount <= 0) {
            cellThreadCount = Runtime.getRuntime().availableProcessors();
        }
        if (extraThreadCount <= 0) {
            extraThreadCount = Runtime.getRuntime().availableProcessors();
        }
        if (neCjThreadCount <= 0) {
            neCjThreadCount = Runtime.getRuntime().availableProcessors();
        }
        if (cellQueueSize <= 0 || extraQueueSize <= 0) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "mdxEvalConfiguration/profile[" + name + "] queue size", Math.min(cellQueueSize, extraQueueSize));
        }
    }

    public String getName() {
        return name;
    }

    public int getActiveMdxRequestCount() {
        return activeMdxRequestCount;
    }

    public long getMaterializedSetTupleCount() {
        return materializedSetTupleCount;
    }

    public long getTidyMaterializedAxisTupleCount() {
        return tidyMaterializedAxisTupleCount;
    }

    public long getInternalTupleListCount() {
        return internalTupleListCount;
    }

    public long getInternalTupleListCountCJ() {
        return internalTupleListCountCJ;
    }

    public long getTidyRowCount() {
        return tidyRowCount;
    }

    public long getTidyColumnCount() {
        return tidyColumnCount;
    }

    public long getTidyCellCount() {
        return tidyCellCount;
    }

    public long getTidyCellCountNE() {
        return tidyCellCountNE;
    }

    public long getCellCount() {
        return cellCount;
    }

    public int getTimeoutS() {
        return timeoutS;
    }

    public int getCellThreadCount() {
        return cellThreadCount;
    }

    public int getCellQueueSize() {
        return cellQueueSize;
    }

    public int getExtraThreadCount() {
        return extraThreadCount;
    }

    public int getExtraQueueSize() {
        return extraQueueSize;
    }

    public long getNeCjIndexCacheLimit() {
        return neCjIndexCacheLimit;
    }

    public boolean isNeCjParallelActivated() {
        return neCjParallelActivated;
    }

    public int getNeCjThreadCount() {
        return neCjThreadCount;
    }

    public int getNeCjMaxPrefetchedTuples() {
        return neCjMaxPrefetchedTuples;
    }

    public int getNeCjMaxPrefetchedQueueSize() {
        return neCjMaxPrefetchedQueueSize;
    }

    public int getNeCjMaxBatchCount() {
        return neCjMaxBatchCount;
    }

    public int getNeCjBatchSize() {
        return neCjBatchSize;
    }
}
