package ru.bravania.damask.damask_sync_api.model;

import java.util.Arrays;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;

/**
 * Exception carrying an http status, an error code and a message number with its arguments.
 *
 * @see ru.bravania.damask.damask_sync_api.model.i18n.Message
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class DamaskException extends Exception {

    /**
     * The status, error code, message id and arguments are exposed through Lombok accessors.
     * Lombok equality leaves out the Throwable state.
     */
    private HttpStatus httpStatusCode;
    private ErrorCode errorCode;
    private Message msgId;
    private Object[] msgArgs;


    public DamaskException(final HttpStatus status, final Message msgId, final Throwable cause, Object... msgArgs) {
        this(status, null, msgId, cause, msgArgs);
    }

    public DamaskException(final HttpStatus status, final ErrorCode code, final Message msgId, final Throwable cause, final Object... msgArgs) {
        // The detail message is null here, so getMessage falls back to the cause's message when
        // there is a cause.
        super((String) null, cause);
        this.httpStatusCode = status;
        this.errorCode = code;
        this.msgId = msgId;
        this.msgArgs = msgArgs;
    }

    /**
     * Constructs a new Exception with {@code null} as its error detail message.
     */
    public DamaskException() {
        // With no arguments, the status is INTERNAL_ERROR and the message is null.
        this(HttpStatus.INTERNAL_ERROR, (String) null);
    }

    /**
     * Constructs a new Exception with the specified detail message.
     *
     * @param message the detail message
     */
    public DamaskException(final String message) {
        this(message, (Throwable) null);
    }

    /**
     * Constructs a new Exception with the specified cause and a
     * detail message.
     *
     * @param message the detail message
     * @param cause   the cause
     */
    public DamaskException(final String message, final Throwable cause) {
        this(HttpStatus.INTERNAL_ERROR, message, cause);
    }

    /**
     * Constructs a new Exception with the specified detail message.
     *
     * @param status the http status code
     * @param msgId  the message number
     */
    public DamaskException(final HttpStatus status, Message msgId) {
        // The message is formatted in English first. msgId is set afterwards because the
        // constructor it delegates to does not store it.
        this(status, Message.format(msgId, Language.en.name()));
        this.msgId = msgId;
    }

    /**
     * Constructs a new Exception with the specified message number and message arguments.
     * The message is formatted in English.
     *
     * @param status  the http status code
     * @param msgId   the message number
     * @param msgArgs the message arguments
     */
    public DamaskException(final HttpStatus status, Message msgId, final Object... msgArgs) {
        this(status, Message.format(msgId, Language.en.name(), msgArgs));
        this.msgId = msgId;
    }

    /**
     * Constructs a new Exception with the specified message number and message arguments.
     * The message is formatted in the language provided.
     *
     * @param status   the http status code
     * @param msgId    the message number
     * @param language language for the error message
     * @param msgArgs  the message arguments
     */
    public DamaskException(final HttpStatus status, Message msgId, final Language language, final Object... msgArgs) {
        this(status, Message.format(msgId, language.name(), msgArgs));
        this.msgId = msgId;
    }

    /**
     * Constructs a new Exception with the specified message number, the http status taken from it
     * and the message formatted in the language provided.
     *
     * @param msgId    the message number
     * @param language language for the error message
     * @param msgArgs  the message arguments
     */
    public DamaskException(final Message msgId, Language language, final Object... msgArgs) {
        // The HTTP status comes from the Message itself. The text is formatted in the given
        // language, which must not be null.
        this(msgId.getStatus(), Message.format(msgId, language.name(), msgArgs));
        this.msgId = msgId;
    }

    /**
     * Constructs a new Exception with the specified detail message.
     *
     * @param status  the http status code
     * @param message the detail message
     */
    public DamaskException(final HttpStatus status, final String message) {
        this(status, message, (Throwable) null);
    }

    /**
     * Constructs a new Exception with the specified cause and a
     * detail message.
     *
     * @param status  the http status code
     * @param message the detail message
     * @param cause   the cause
     */
    public DamaskException(final HttpStatus status, final String message, final Throwable cause) {
        // The error code is worked out from the status, so callers do not pass one.
        this(status, ErrorCode.fromStatus(status), message, cause);
    }

    /**
     * Constructs a new Exception with the specified detail message.
     *
     * @param status  the http status code
     * @param code    error code
     * @param message the detail message
     */
    public DamaskException(final HttpStatus status, final ErrorCode code, final String message) {
        this(status, code, message, (Throwable) null);
    }

    /**
     * Constructs a new Exception with the specified cause and a
     * detail message.
     *
     * @param status  the http status code
     * @param code    error code
     * @param message the detail message
     * @param cause   the cause
     */
    public DamaskException(final HttpStatus status, final ErrorCode code,
                           final String message, final Throwable cause) {
        super(message, cause);
        this.errorCode = code;
        this.httpStatusCode = status;
    }

    /**
     * Returns the detail message string
     *
     * @return the detail message string of this {@code DamaskException}
     * instance (which may be {@code null}).
     */
    @Override
    public String getMessage() {
        String msg = super.getMessage();

        // When there is no message but msgId is set, the result stays null, and the cause is not
        // consulted.
        if ((msg == null) && (msgId != null)) {
            // Nothing yet
        } else if ((msg == null) && (super.getCause() != null)) {
            msg = super.getCause().getMessage();
        }

        return msg;
    }

    /**
     * Creates a localized description of this throwable.
     * Subclasses may override this method in order to produce a
     * locale-specific message.  For subclasses that do not override this
     * method, the default implementation returns the same result as
     * {@code getMessage()}.
     *
     * @return The localized description of this throwable.
     */
    @Override
    public String getLocalizedMessage() {

        String msg = super.getLocalizedMessage();

        // Uses the same fallback as getMessage, but takes the cause's localized text.
        if ((msg == null) && (msgId != null)) {
            // Nothing yet
        } else if ((msg == null) && (super.getCause() != null)) {
            msg = super.getCause().getLocalizedMessage();
        }

        return msg;
    }
}
