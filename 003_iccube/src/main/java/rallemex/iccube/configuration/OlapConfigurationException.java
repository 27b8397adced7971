package rallemex.iccube.configuration;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdException;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A configuration error (code and message parameters), thrown while reading and validating the
 * server configuration.
 */
public class OlapConfigurationException extends CdException {
    private static final long serialVersionUID = 1L;

    public OlapConfigurationException(OlapConfigurationErrorCode code, Serializable... params) {
        this(null, code, params);
    }

    public OlapConfigurationException(@Nullable Throwable cause, OlapConfigurationErrorCode code, Serializable... params) {
        super(cause, CdError.create(code, params));
    }
}
