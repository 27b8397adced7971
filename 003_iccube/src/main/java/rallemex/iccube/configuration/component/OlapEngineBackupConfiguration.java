package rallemex.iccube.configuration.component;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * The "backupConfiguration" element of icCube.xml: whether loaded schemas are backed up, the size
 * of the backup files (MB, -1: no limit) and of their buffers (KB), the compression (none or
 * deflate, by blocks of KB) and which history is kept.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapEngineBackupConfiguration {

    private static final List<String> COMPRESSIONS = List.of("none", "deflate");

    @XmlAttribute(name = "active", required = false)
    private boolean active;

    @XmlElement(name = "maxFileSizeMB", required = false)
    private long maxFileSize = -1;

    @XmlElement(name = "outBufferSizeKB", required = false)
    private int outBufferSize = 64;

    @XmlElement(name = "inBufferSizeKB", required = false)
    private int inBufferSize = 64;

    @XmlElement(name = "compression", required = false)
    private String compression = "none";

    @XmlElement(name = "compressionBlockSizeKB", required = false)
    private int compressionBlockSize = 1024;

    @XmlElement(name = "withPartitionHistory", required = false)
    private boolean withPartitionHistory;

    @XmlElement(name = "serverWithBackupHistory", required = false)
    private boolean serverWithBackupHistory;

    public void validate() throws OlapConfigurationException {
        if (maxFileSize == 0 || maxFileSize < -1) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "backupConfiguration/maxFileSizeMB", maxFileSize);
        }
        if (outBufferSize <= 0) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "backupConfiguration/outBufferSizeKB", outBufferSize);
        }
        if (inBufferSize <= 0) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "backupConfiguration/inBufferSizeKB", inBufferSize);
        }
        if (compression == null || !COMPRESSIONS.contains(compression.trim().toLowerCase())) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "backupConfiguration/compression", String.valueOf(compression));
        }
        compression = compression.trim().toLowerCase();
        if (isCompressing() && compressionBlockSize <= 0) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "backupConfiguration/compressionBlockSizeKB", compressionBlockSize);
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * In MB; -1: no limit.
     */
    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMaxFileSizeB() {
        return maxFileSize == -1 ? -1 : maxFileSize * 1024 * 1024;
    }

    /**
     * In KB.
     */
    public int getOutBufferSize() {
        return outBufferSize;
    }

    public int getOutBufferSizeB() {
        return outBufferSize * 1024;
    }

    /**
     * In KB.
     */
    public int getInBufferSize() {
        return inBufferSize;
    }

    public int getInBufferSizeB() {
        return inBufferSize * 1024;
    }

    public String getCompression() {
        return compression;
    }

    public boolean isCompressing() {
        return !"none".equals(compression);
    }

    public int getCompressionBlockSizeB() {
        return compressionBlockSize * 1024;
    }

    public boolean isWithPartitionHistory() {
        return withPartitionHistory;
    }

    public boolean isServerWithBackupHistory() {
        return serverWithBackupHistory;
    }
}
