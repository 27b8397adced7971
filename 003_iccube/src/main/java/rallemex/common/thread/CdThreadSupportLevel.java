package rallemex.common.thread;

public enum CdThreadSupportLevel {
    THREAD_SAFE,
    NOT_THREAD_SAFE,
    IMMUTABLE
}
