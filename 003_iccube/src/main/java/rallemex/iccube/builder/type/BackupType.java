package rallemex.iccube.builder.type;

/**
 * Whether the schema definition is backed up when saved.
 */
public enum BackupType {
    NONE,
    ON_SAVE,
}
