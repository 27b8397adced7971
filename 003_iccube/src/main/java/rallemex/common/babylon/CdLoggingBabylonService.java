package rallemex.common.babylon;

import java.util.Locale;

/**
 * English translations for the log files.
 */
public class CdLoggingBabylonService extends CdBabylonService {

    public static final CdLoggingBabylonService INSTANCE = new CdLoggingBabylonService();

    private CdLoggingBabylonService() {
        super(Locale.ENGLISH);
    }
}
