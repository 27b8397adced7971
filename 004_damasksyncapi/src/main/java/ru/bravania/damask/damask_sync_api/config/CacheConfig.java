/*
 * Builds the Apache Ignite node configuration from damask.* Spring properties and starts a node
 * from it. The nodeConfigurer bean returns a lambda that fills an IgniteConfiguration with these
 * parts: optional TLS, persistent storage plus an in-memory region, optional master-key
 * encryption, SQL schemas, a cache template, static-address discovery and authentication.
 * igniteConfiguration runs that lambda on a fresh object, and ignite starts the node from the
 * result. Properties with a #{null} default are applied only when set, so Ignite's own defaults
 * hold otherwise. When a master store path is configured but no file exists there, a key store is
 * generated before the encryption SPI is set up.
 */
package ru.bravania.damask.damask_sync_api.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Scanner;

import javax.crypto.KeyGenerator;

import org.apache.ignite.Ignite;
import org.apache.ignite.Ignition;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.configuration.AtomicConfiguration;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.ClientConnectorConfiguration;
import org.apache.ignite.configuration.DataRegionConfiguration;
import org.apache.ignite.configuration.DataStorageConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.configuration.SqlConfiguration;
import org.apache.ignite.events.EventType;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;
import org.apache.ignite.spi.encryption.keystore.KeystoreEncryptionSpi;
import org.apache.ignite.ssl.SslContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.bravania.damask.damask_sync_api.event.DamaskEventPublisher;

/**
 * Spring configuration that keeps each damask.* setting in a field; equals, hashCode and toString
 * below cover every one of them.
 */
@Configuration
public class CacheConfig {
    private static final Logger log = LoggerFactory.getLogger(CacheConfig.class);
    /**
     * This has no default, unlike the optional settings, so the damask.workDirectory property must
     * be defined for the bean to be built.
     */
    @Value("${damask.workDirectory}")
    private String workDirectory;
    /**
     * The #{null} default makes the field null when the property is absent, and nodeConfigurer
     * then leaves Ignite's instance name unset.
     */
    @Value("${damask.instanceName:#{null}}")
    private String instanceName;
    /**
     * Maximum size of the default, persistent data region in bytes; when null, Ignite's default
     * size stays in force.
     */
    @Value("${damask.maxDataRegionSize:#{null}}")
    private Long maxDataRegionSize;
    /**
     * Checkpoint page buffer size of the default data region in bytes, set only when given.
     */
    @Value("${damask.checkpointBufferSize:#{null}}")
    private Long checkpointBufferSize;
    /**
     * Number of checkpoint threads for the data storage, set only when given.
     */
    @Value("${damask.checkpointThreads:#{null}}")
    private Integer checkpointThreads;
    /**
     * Consistent id handed to the node only when set; otherwise Ignite picks one itself.
     */
    @Value("${damask.consistentId:#{null}}")
    private String consistentId;
    /**
     * Path of the node's PKCS#12 key store; TLS is switched on only when both this and trustStore
     * are set.
     */
    @Value("${damask.security.nodeStore:#{null}}")
    private String nodeStore;
    /**
     * When TLS is on and this is null, the password is read from standard input instead.
     */
    @Value("${damask.security.nodePassword:#{null}}")
    private String nodePassword;
    /**
     * Path of the PKCS#12 trust store used together with nodeStore.
     */
    @Value("${damask.security.trustStore:#{null}}")
    private String trustStore;
    /**
     * Must be set whenever nodeStore and trustStore are both set, because it is converted with
     * toCharArray in that branch.
     */
    @Value("${damask.security.trustPassword:#{null}}")
    private String trustPassword;

    /**
     * Path of the key store read by Ignite's KeystoreEncryptionSpi; setting it enables the SPI and
     * the template's cache encryption, and the file is generated on first start.
     */
    @Value("${damask.security.masterStore:#{null}}")
    private String masterStore;
    /**
     * Protects both the key store file and the master key entry inside it; it is needed whenever
     * masterStore is set.
     */
    @Value("${damask.security.masterPassword:#{null}}")
    private String masterPassword;
    /**
     * Alias of the master key entry; when null, the generated entry uses
     * KeystoreEncryptionSpi.DEFAULT_MASTER_KEY_NAME, so it matches the name the SPI looks up by
     * default.
     */
    @Value("${damask.security.masterKeyName:#{null}}")
    private String masterKeyName;
    /**
     * Passed to the SPI as its key size; it does not change the generated master key, which is
     * always 256-bit AES.
     */
    @Value("${damask.security.masterKeySize:#{null}}")
    private Integer masterKeySize;
    /**
     * WAL segment size in bytes, applied only when set.
     */
    @Value("${damask.storage.walSegmentSize:#{null}}")
    private Integer storageWalSegmentSize;
    /**
     * Directory for persistent data files, overriding Ignite's default location under the work
     * directory when set.
     */
    @Value("${damask.storage.storagePath:#{null}}")
    private String storageStoragePath;
    /**
     * Directory for the active WAL segments, applied only when set.
     */
    @Value("${damask.storage.walPath:#{null}}")
    private String storageWalPath;
    /**
     * Directory where completed WAL segments are archived, applied only when set.
     */
    @Value("${damask.storage.walArchivePath:#{null}}")
    private String storageWalArchivePath;
    /**
     * Page size in bytes for the data storage, applied only when set.
     */
    @Value("${damask.storage.pageSize:#{null}}")
    private Integer storagePageSize;
    /**
     * Required list of discovery addresses; Spring splits a comma-separated property value into
     * this array.
     */
    @Value("${damask.network.nodeAddresses}")
    String[] networkNodeAddresses;

    /**
     * The lambda reads the fields when it runs, not when this bean is created, so setter calls
     * made before igniteConfiguration applies it still take effect.
     */
    @Bean
    public CacheConfigurer nodeConfigurer() {
        return cfg -> {
            // Without a configured name the node keeps Ignite's default instance name.
            if (instanceName != null) cfg.setIgniteInstanceName(instanceName);
            AtomicConfiguration atomicConfiguration = new AtomicConfiguration();
            atomicConfiguration.setCacheMode(CacheMode.REPLICATED);
            // Stays null unless both stores are set; the check after this block relies on that to
            // decide whether the thin-client connector uses TLS.
            SslContextFactory factory = null;
            if (nodeStore != null && trustStore != null) {
                factory = new SslContextFactory();
                factory.setKeyStoreFilePath(nodeStore);
                // Ask for the node store password on the console when it is not configured
                if (nodePassword == null) {
                    System.out.println("Enter node store password: ");
                    // Scanner.next blocks until a token arrives and returns only the first
                    // whitespace-delimited word, so a password containing spaces would be cut at
                    // the first space.
                    Scanner in = new Scanner(System.in);
                    factory.setKeyStorePassword(in.next().toCharArray());
                } else {
                    factory.setKeyStorePassword(nodePassword.toCharArray());
                }
                // Both stores are read as PKCS#12, so files in another format fail to load when
                // the node starts.
                factory.setKeyStoreType("pkcs12");
                factory.setTrustStoreFilePath(trustStore);
                factory.setTrustStorePassword(trustPassword.toCharArray());
                factory.setTrustStoreType("pkcs12");
                // Only TLS 1.3 is requested, so every peer and client must support it.
                factory.setProtocol("TLSv1.3");
                // The factory on the node configuration is the one Ignite uses for the node's own
                // network connections.
                cfg.setSslContextFactory(factory);
            }
            // The connector gets no factory of its own, so with SSL enabled it relies on the
            // node's factory; the fresh object keeps Ignite's defaults for all other connector
            // settings.
            if (factory != null) {
                ClientConnectorConfiguration clientCfg = new ClientConnectorConfiguration();
                clientCfg.setSslEnabled(true);
                cfg.setClientConnectorConfiguration(clientCfg);
            }
            DataStorageConfiguration storageCfg = new DataStorageConfiguration();
            // Persistence keeps data across restarts; a persistent cluster also starts inactive
            // and must be activated, which ties in with the activation events recorded below.
            storageCfg.getDefaultDataRegionConfiguration().setPersistenceEnabled(true);
            // Each storage override applies only when its property is set, so the matching Ignite
            // default is kept otherwise.
            if (storageWalSegmentSize!=null) storageCfg.setWalSegmentSize(storageWalSegmentSize);
            if (storageWalPath!=null) storageCfg.setWalPath(storageWalPath);
            if (storageStoragePath!=null) storageCfg.setStoragePath(storageStoragePath);
            if (storageWalArchivePath!=null) storageCfg.setWalArchivePath(storageWalArchivePath);
            if (storagePageSize!=null) storageCfg.setPageSize(storagePageSize);
            // Throttling slows writers as the checkpoint buffer fills, so writes slow down instead
            // of piling up until the next checkpoint.
            storageCfg.setWriteThrottlingEnabled(true);
            // The getters return the same fields, so these three lines behave like the direct
            // field checks above.
            if (getMaxDataRegionSize() != null) storageCfg.getDefaultDataRegionConfiguration().setMaxSize(getMaxDataRegionSize());
            if (getCheckpointBufferSize() != null) storageCfg.getDefaultDataRegionConfiguration().setCheckpointPageBufferSize(getCheckpointBufferSize());
            if (getCheckpointThreads() != null) storageCfg.setCheckpointThreads(getCheckpointThreads());
            // Compaction compresses archived WAL segments, saving space in the archive directory.
            storageCfg.setWalCompactionEnabled(true);
            // In-memory region for caches that need no persistence, such as the load test cache.
            storageCfg.setDataRegionConfigurations(new DataRegionConfiguration().setName("inmem").setPersistenceEnabled(false));
            cfg.setDataStorageConfiguration(storageCfg);

            // Encryption is configured only for a master store path; without one no encryption SPI
            // is set and the cache template stays unencrypted.
            if (masterStore != null) {
                // This must run before the SPI reads the store at node start, because the file has
                // to exist by then.
                createMasterKeyStoreIfMissing();
                KeystoreEncryptionSpi encSpi = new KeystoreEncryptionSpi();
                encSpi.setKeyStorePath(masterStore);
                // The same password opens the store file and, through
                // createMasterKeyStoreIfMissing, the key entry inside it.
                encSpi.setKeyStorePassword(masterPassword.toCharArray());
                // When no key name is set, the SPI keeps its default name, which is also the alias
                // the generator uses.
                if (masterKeyName != null) encSpi.setMasterKeyName(masterKeyName);
                if (masterKeySize != null) encSpi.setKeySize(masterKeySize);
                cfg.setEncryptionSpi(encSpi);
            }
            SqlConfiguration sqlCfg = new SqlConfiguration();
            // DAMASK here is the same name as Constants.SYSTEM_SCHEMA; the schemas are created at
            // node start so SQL tables can be placed in them.
            sqlCfg.setSqlSchemas("DAMASK", "DICT", "METRICS", "PROFILER");
            cfg.setSqlConfiguration(sqlCfg);
            // Template for caches whose names match the pattern: replicated and, with a master store, encrypted
            CacheConfiguration cacheCfg = new CacheConfiguration("ENCRYPTED_AND_REPLICATED*");
            cacheCfg.setCacheMode(CacheMode.REPLICATED);
            // Cache encryption needs the encryption SPI, which is configured only when masterStore
            // is set, so the caches are encrypted only then.
            cacheCfg.setEncryptionEnabled(masterStore != null);
            cfg.setCacheConfiguration(cacheCfg);
            TcpDiscoverySpi spi = new TcpDiscoverySpi();
            // 60000 ms, so discovery waits up to 60 seconds on a network operation before treating
            // it as failed.
            spi.setNetworkTimeout(60000);
            TcpDiscoveryVmIpFinder ipFinder = new TcpDiscoveryVmIpFinder();
            // The node finds the cluster only through these static addresses; no multicast or
            // other finder is set.
            ipFinder.setAddresses(Arrays.asList(networkNodeAddresses));
            spi.setIpFinder(ipFinder);
            cfg.setDiscoverySpi(spi);
            // Ignite records only the event types listed here, so local listeners can receive just
            // cluster activation and state changes.
            cfg.setIncludeEventTypes(EventType.EVT_CLUSTER_ACTIVATED, EventType.EVT_CLUSTER_STATE_CHANGED);

            // Authentication requires native persistence, which the default data region provides
            // above.
            cfg.setAuthenticationEnabled(true);
            // Ignite keeps its working files here, and persistent data too unless storagePath
            // overrides it.
            cfg.setWorkDirectory(workDirectory);
            // A fixed consistent id lets a restarted node match the persistent data it wrote
            // before.
            if (consistentId!=null) cfg.setConsistentId(consistentId);
        };
    }

    /**
     * Makes the master key store with a new AES master key, protected by the master password, when
     * no file exists at masterStore yet (first start).
     */
    private void createMasterKeyStoreIfMissing() {
        File file = new File(masterStore);
        // An existing file is left as it is, so changing masterKeyName or masterPassword later
        // does not rewrite the stored key.
        if (file.exists()) return;
        try {
            // Creates any missing parent directories; a bare file name has no parent, hence the
            // null check.
            if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // The master key is always 256-bit AES, regardless of masterKeySize.
            generator.init(256);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with a null stream starts an empty key store, which must happen before
            // setEntry can be called.
            keyStore.load(null, null);
            char[] password = masterPassword.toCharArray();
            // The entry is protected with the store password, so one password opens both the file
            // and the key.
            keyStore.setEntry(masterKeyName != null ? masterKeyName : KeystoreEncryptionSpi.DEFAULT_MASTER_KEY_NAME,
                    new KeyStore.SecretKeyEntry(generator.generateKey()), new KeyStore.PasswordProtection(password));
            // The stream is closed even when store throws, and the catch below then reports that
            // failure.
            try (OutputStream out = new FileOutputStream(file)) {
                keyStore.store(out, password);
            }
            log.info("Created master key store " + file.getAbsolutePath());
        } catch (Exception e) {
            // Any failure (no AES provider, unwritable path, store error) becomes an unchecked
            // exception that escapes the configurer lambda and aborts creation of the
            // igniteConfiguration bean.
            throw new IllegalStateException("Cannot create master key store " + masterStore, e);
        }
    }

    /**
     * This bean is skipped when another IgniteConfiguration bean exists, and then the configurer
     * is not applied here.
     */
    @ConditionalOnMissingBean
    @Bean
    public IgniteConfiguration igniteConfiguration(CacheConfigurer configurer) {
        IgniteConfiguration cfg = new IgniteConfiguration();
        // The configurer fills the empty configuration in place, so the returned object carries
        // every setting from nodeConfigurer.
        configurer.accept(cfg);
        return cfg;
    }

    /**
     * The node is started only when both an IgniteConfiguration bean and a DamaskEventPublisher
     * bean are present.
     */
    @ConditionalOnBean({IgniteConfiguration.class, DamaskEventPublisher.class})
    @Bean
    public Ignite ignite(IgniteConfiguration cfg) {
        // Starts the node and joins the cluster found through the discovery addresses; with
        // persistence the cluster may still be inactive afterwards.
        Ignite ignite = Ignition.start(cfg);
        return ignite;
    }

    public String getWorkDirectory() {
        return this.workDirectory;
    }

    public String getInstanceName() {
        return this.instanceName;
    }

    public Long getMaxDataRegionSize() {
        return this.maxDataRegionSize;
    }

    public Long getCheckpointBufferSize() {
        return this.checkpointBufferSize;
    }

    public Integer getCheckpointThreads() {
        return this.checkpointThreads;
    }

    public String getConsistentId() {
        return this.consistentId;
    }

    public String getNodeStore() {
        return this.nodeStore;
    }

    public String getNodePassword() {
        return this.nodePassword;
    }

    public String getTrustStore() {
        return this.trustStore;
    }

    public String getTrustPassword() {
        return this.trustPassword;
    }

    public String getMasterStore() {
        return this.masterStore;
    }

    public String getMasterPassword() {
        return this.masterPassword;
    }

    public String getMasterKeyName() {
        return this.masterKeyName;
    }

    public Integer getMasterKeySize() {
        return this.masterKeySize;
    }

    public Integer getStorageWalSegmentSize() {
        return this.storageWalSegmentSize;
    }

    public String getStorageStoragePath() {
        return this.storageStoragePath;
    }

    public String getStorageWalPath() {
        return this.storageWalPath;
    }

    public String getStorageWalArchivePath() {
        return this.storageWalArchivePath;
    }

    public Integer getStoragePageSize() {
        return this.storagePageSize;
    }

    public String[] getNetworkNodeAddresses() {
        return this.networkNodeAddresses;
    }

    /**
     * Setters change only the fields; they affect the node only if called before the configurer
     * lambda runs.
     */
    public void setWorkDirectory(final String workDirectory) {
        this.workDirectory = workDirectory;
    }

    public void setInstanceName(final String instanceName) {
        this.instanceName = instanceName;
    }

    public void setMaxDataRegionSize(final Long maxDataRegionSize) {
        this.maxDataRegionSize = maxDataRegionSize;
    }

    public void setCheckpointBufferSize(final Long checkpointBufferSize) {
        this.checkpointBufferSize = checkpointBufferSize;
    }

    public void setCheckpointThreads(final Integer checkpointThreads) {
        this.checkpointThreads = checkpointThreads;
    }

    public void setConsistentId(final String consistentId) {
        this.consistentId = consistentId;
    }

    public void setNodeStore(final String nodeStore) {
        this.nodeStore = nodeStore;
    }

    public void setNodePassword(final String nodePassword) {
        this.nodePassword = nodePassword;
    }

    public void setTrustStore(final String trustStore) {
        this.trustStore = trustStore;
    }

    public void setTrustPassword(final String trustPassword) {
        this.trustPassword = trustPassword;
    }

    public void setMasterStore(final String masterStore) {
        this.masterStore = masterStore;
    }

    public void setMasterPassword(final String masterPassword) {
        this.masterPassword = masterPassword;
    }

    public void setMasterKeyName(final String masterKeyName) {
        this.masterKeyName = masterKeyName;
    }

    public void setMasterKeySize(final Integer masterKeySize) {
        this.masterKeySize = masterKeySize;
    }

    public void setStorageWalSegmentSize(final Integer storageWalSegmentSize) {
        this.storageWalSegmentSize = storageWalSegmentSize;
    }

    public void setStorageStoragePath(final String storageStoragePath) {
        this.storageStoragePath = storageStoragePath;
    }

    public void setStorageWalPath(final String storageWalPath) {
        this.storageWalPath = storageWalPath;
    }

    public void setStorageWalArchivePath(final String storageWalArchivePath) {
        this.storageWalArchivePath = storageWalArchivePath;
    }

    public void setStoragePageSize(final Integer storagePageSize) {
        this.storagePageSize = storagePageSize;
    }

    public void setNetworkNodeAddresses(final String[] networkNodeAddresses) {
        this.networkNodeAddresses = networkNodeAddresses;
    }

    /**
     * Two instances are equal when every setting matches, with nulls equal to nulls and the
     * address arrays compared element by element.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CacheConfig)) return false;
        final CacheConfig other = (CacheConfig) o;
        // Asking the other object as well keeps equals symmetric when a subclass overrides
        // canEqual to refuse plain CacheConfig instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$maxDataRegionSize = this.getMaxDataRegionSize();
        final Object other$maxDataRegionSize = other.getMaxDataRegionSize();
        if (this$maxDataRegionSize == null ? other$maxDataRegionSize != null : !this$maxDataRegionSize.equals(other$maxDataRegionSize))
            return false;
        final Object this$checkpointBufferSize = this.getCheckpointBufferSize();
        final Object other$checkpointBufferSize = other.getCheckpointBufferSize();
        if (this$checkpointBufferSize == null ? other$checkpointBufferSize != null : !this$checkpointBufferSize.equals(other$checkpointBufferSize))
            return false;
        final Object this$checkpointThreads = this.getCheckpointThreads();
        final Object other$checkpointThreads = other.getCheckpointThreads();
        if (this$checkpointThreads == null ? other$checkpointThreads != null : !this$checkpointThreads.equals(other$checkpointThreads))
            return false;
        final Object this$masterKeySize = this.getMasterKeySize();
        final Object other$masterKeySize = other.getMasterKeySize();
        if (this$masterKeySize == null ? other$masterKeySize != null : !this$masterKeySize.equals(other$masterKeySize))
            return false;
        final Object this$storageWalSegmentSize = this.getStorageWalSegmentSize();
        final Object other$storageWalSegmentSize = other.getStorageWalSegmentSize();
        if (this$storageWalSegmentSize == null ? other$storageWalSegmentSize != null : !this$storageWalSegmentSize.equals(other$storageWalSegmentSize))
            return false;
        final Object this$storagePageSize = this.getStoragePageSize();
        final Object other$storagePageSize = other.getStoragePageSize();
        if (this$storagePageSize == null ? other$storagePageSize != null : !this$storagePageSize.equals(other$storagePageSize))
            return false;
        final Object this$workDirectory = this.getWorkDirectory();
        final Object other$workDirectory = other.getWorkDirectory();
        if (this$workDirectory == null ? other$workDirectory != null : !this$workDirectory.equals(other$workDirectory))
            return false;
        final Object this$instanceName = this.getInstanceName();
        final Object other$instanceName = other.getInstanceName();
        if (this$instanceName == null ? other$instanceName != null : !this$instanceName.equals(other$instanceName))
            return false;
        final Object this$consistentId = this.getConsistentId();
        final Object other$consistentId = other.getConsistentId();
        if (this$consistentId == null ? other$consistentId != null : !this$consistentId.equals(other$consistentId))
            return false;
        final Object this$nodeStore = this.getNodeStore();
        final Object other$nodeStore = other.getNodeStore();
        if (this$nodeStore == null ? other$nodeStore != null : !this$nodeStore.equals(other$nodeStore)) return false;
        final Object this$nodePassword = this.getNodePassword();
        final Object other$nodePassword = other.getNodePassword();
        if (this$nodePassword == null ? other$nodePassword != null : !this$nodePassword.equals(other$nodePassword))
            return false;
        final Object this$trustStore = this.getTrustStore();
        final Object other$trustStore = other.getTrustStore();
        if (this$trustStore == null ? other$trustStore != null : !this$trustStore.equals(other$trustStore))
            return false;
        final Object this$trustPassword = this.getTrustPassword();
        final Object other$trustPassword = other.getTrustPassword();
        if (this$trustPassword == null ? other$trustPassword != null : !this$trustPassword.equals(other$trustPassword))
            return false;
        final Object this$masterStore = this.getMasterStore();
        final Object other$masterStore = other.getMasterStore();
        if (this$masterStore == null ? other$masterStore != null : !this$masterStore.equals(other$masterStore))
            return false;
        final Object this$masterPassword = this.getMasterPassword();
        final Object other$masterPassword = other.getMasterPassword();
        if (this$masterPassword == null ? other$masterPassword != null : !this$masterPassword.equals(other$masterPassword))
            return false;
        final Object this$masterKeyName = this.getMasterKeyName();
        final Object other$masterKeyName = other.getMasterKeyName();
        if (this$masterKeyName == null ? other$masterKeyName != null : !this$masterKeyName.equals(other$masterKeyName))
            return false;
        final Object this$storageStoragePath = this.getStorageStoragePath();
        final Object other$storageStoragePath = other.getStorageStoragePath();
        if (this$storageStoragePath == null ? other$storageStoragePath != null : !this$storageStoragePath.equals(other$storageStoragePath))
            return false;
        final Object this$storageWalPath = this.getStorageWalPath();
        final Object other$storageWalPath = other.getStorageWalPath();
        if (this$storageWalPath == null ? other$storageWalPath != null : !this$storageWalPath.equals(other$storageWalPath))
            return false;
        final Object this$storageWalArchivePath = this.getStorageWalArchivePath();
        final Object other$storageWalArchivePath = other.getStorageWalArchivePath();
        if (this$storageWalArchivePath == null ? other$storageWalArchivePath != null : !this$storageWalArchivePath.equals(other$storageWalArchivePath))
            return false;
        // deepEquals counts two null arrays as equal and compares the addresses in order, so the
        // same addresses in a different order differ.
        if (!Arrays.deepEquals(this.getNetworkNodeAddresses(), other.getNetworkNodeAddresses())) return false;
        return true;
    }

    /**
     * Subclasses can override this to return false for objects that are not of their own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CacheConfig;
    }

    /**
     * Combines the same settings as equals, so equal instances get equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $maxDataRegionSize = this.getMaxDataRegionSize();
        // Each step multiplies by 59 and adds the field hash, or 43 for null; for example, a null
        // first field gives 1*59+43=102, and a null second field then gives 102*59+43=6061.
        result = result * PRIME + ($maxDataRegionSize == null ? 43 : $maxDataRegionSize.hashCode());
        final Object $checkpointBufferSize = this.getCheckpointBufferSize();
        result = result * PRIME + ($checkpointBufferSize == null ? 43 : $checkpointBufferSize.hashCode());
        final Object $checkpointThreads = this.getCheckpointThreads();
        result = result * PRIME + ($checkpointThreads == null ? 43 : $checkpointThreads.hashCode());
        final Object $masterKeySize = this.getMasterKeySize();
        result = result * PRIME + ($masterKeySize == null ? 43 : $masterKeySize.hashCode());
        final Object $storageWalSegmentSize = this.getStorageWalSegmentSize();
        result = result * PRIME + ($storageWalSegmentSize == null ? 43 : $storageWalSegmentSize.hashCode());
        final Object $storagePageSize = this.getStoragePageSize();
        result = result * PRIME + ($storagePageSize == null ? 43 : $storagePageSize.hashCode());
        final Object $workDirectory = this.getWorkDirectory();
        result = result * PRIME + ($workDirectory == null ? 43 : $workDirectory.hashCode());
        final Object $instanceName = this.getInstanceName();
        result = result * PRIME + ($instanceName == null ? 43 : $instanceName.hashCode());
        final Object $consistentId = this.getConsistentId();
        result = result * PRIME + ($consistentId == null ? 43 : $consistentId.hashCode());
        final Object $nodeStore = this.getNodeStore();
        result = result * PRIME + ($nodeStore == null ? 43 : $nodeStore.hashCode());
        final Object $nodePassword = this.getNodePassword();
        result = result * PRIME + ($nodePassword == null ? 43 : $nodePassword.hashCode());
        final Object $trustStore = this.getTrustStore();
        result = result * PRIME + ($trustStore == null ? 43 : $trustStore.hashCode());
        final Object $trustPassword = this.getTrustPassword();
        result = result * PRIME + ($trustPassword == null ? 43 : $trustPassword.hashCode());
        final Object $masterStore = this.getMasterStore();
        result = result * PRIME + ($masterStore == null ? 43 : $masterStore.hashCode());
        final Object $masterPassword = this.getMasterPassword();
        result = result * PRIME + ($masterPassword == null ? 43 : $masterPassword.hashCode());
        final Object $masterKeyName = this.getMasterKeyName();
        result = result * PRIME + ($masterKeyName == null ? 43 : $masterKeyName.hashCode());
        final Object $storageStoragePath = this.getStorageStoragePath();
        result = result * PRIME + ($storageStoragePath == null ? 43 : $storageStoragePath.hashCode());
        final Object $storageWalPath = this.getStorageWalPath();
        result = result * PRIME + ($storageWalPath == null ? 43 : $storageWalPath.hashCode());
        final Object $storageWalArchivePath = this.getStorageWalArchivePath();
        result = result * PRIME + ($storageWalArchivePath == null ? 43 : $storageWalArchivePath.hashCode());
        // deepHashCode matches deepEquals above, and a null array contributes 0.
        result = result * PRIME + Arrays.deepHashCode(this.getNetworkNodeAddresses());
        return result;
    }

    /**
     * Lists every setting in declaration order, rendering the address array with deepToString.
     */
    @Override
    public String toString() {
        return "CacheConfig(workDirectory=" + this.getWorkDirectory() + ", instanceName=" + this.getInstanceName() + ", maxDataRegionSize=" + this.getMaxDataRegionSize() + ", checkpointBufferSize=" + this.getCheckpointBufferSize() + ", checkpointThreads=" + this.getCheckpointThreads() + ", consistentId=" + this.getConsistentId() + ", nodeStore=" + this.getNodeStore() + ", nodePassword=" + this.getNodePassword() + ", trustStore=" + this.getTrustStore() + ", trustPassword=" + this.getTrustPassword() + ", masterStore=" + this.getMasterStore() + ", masterPassword=" + this.getMasterPassword() + ", masterKeyName=" + this.getMasterKeyName() + ", masterKeySize=" + this.getMasterKeySize() + ", storageWalSegmentSize=" + this.getStorageWalSegmentSize() + ", storageStoragePath=" + this.getStorageStoragePath() + ", storageWalPath=" + this.getStorageWalPath() + ", storageWalArchivePath=" + this.getStorageWalArchivePath() + ", storagePageSize=" + this.getStoragePageSize() + ", networkNodeAddresses=" + Arrays.deepToString(this.getNetworkNodeAddresses()) + ")";
    }
}
