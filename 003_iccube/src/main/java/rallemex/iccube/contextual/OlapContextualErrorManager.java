package rallemex.iccube.contextual;

import rallemex.common.exception.CdErrorCode;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.property.CdProperty;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Collects the errors found in a definition (name: which kind of definitions), each one located at
 * the current context: the path of objects pushed so far (pushContext / popContext). With
 * stopOnError, validation stops at the first error (see isStopped).
 */
public abstract class OlapContextualErrorManager<C extends CdErrorCode, E extends OlapContextualError<C>> {

    private final String name;
    private final boolean stopOnError;
    private final Deque<IOlapContextual> context = new ArrayDeque<>();
    private final List<E> errors = new ArrayList<>();

    protected OlapContextualErrorManager(String name) {
        this(name, false);
    }

    protected OlapContextualErrorManager(String name, boolean stopOnError) {
        this.name = name;
        this.stopOnError = stopOnError;
    }

    protected OlapContextualErrorManager(String name, Iterable<IOlapContextual> context, boolean stopOnError) {
        this(name, stopOnError);
        for (IOlapContextual contextual : context) {
            pushContext(contextual);
        }
    }

    protected abstract OlapContextualErrorException createErrorException(E error);

    protected abstract E createError(C errorCode, Serializable... params);

    protected abstract E createUnexpectedError(RuntimeException exception);

    public String getName() {
        return name;
    }

    public void pushContext(IOlapContextual contextual) {
        context.addLast(contextual);
    }

    public void popContext() {
        context.removeLast();
    }

    /**
     * The current context, the given property and the location within its value.
     */
    public OlapContextualErrorLocation createLocation(@Nullable CdProperty<?> property, @Nullable CdErrorLocation propertyLocation) {
        return new OlapContextualErrorLocation(context.toArray(new IOlapContextual[0]), property, propertyLocation);
    }

    /**
     * An error without location is located at the current context.
     */
    public void addError(E error) {
        error.setupLocation(createLocation(null, null));
        errors.add(error);
    }

    /**
     * An error without location is located at the given property of the current context.
     */
    public void addError(CdProperty<?> property, E error) {
        error.setupLocation(createLocation(property, null));
        errors.add(error);
    }

    public void addError(C errorCode, Serializable... params) {
        addError(createError(errorCode, params));
    }

    public void addError(CdProperty<?> property, @Nullable CdErrorLocation propertyLocation, C errorCode, Serializable... params) {
        final E error = createError(errorCode, params);
        error.setupLocation(createLocation(property, propertyLocation));
        errors.add(error);
    }

    public void addException(RuntimeException exception) {
        addError(createUnexpectedError(exception));
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * True once an error is found when stopping on the first error.
     */
    public boolean isStopped() {
        return stopOnError && hasErrors();
    }

    public List<E> getErrors() {
        return new ArrayList<>(errors);
    }

    /**
     * Every error found, the first one (as its exception) the cause.
     */
    public OlapContextualBigException asException() {
        return new OlapContextualBigException(name, errors, errors.isEmpty() ? null : createErrorException(errors.get(0)));
    }
}
