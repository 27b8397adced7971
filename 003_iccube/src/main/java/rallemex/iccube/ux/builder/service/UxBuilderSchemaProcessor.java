package rallemex.iccube.ux.builder.service;

import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;

/**
 * An abstract schema processor
 *
 * @param <R> The return type of the processor
 */
@FunctionalInterface
public interface UxBuilderSchemaProcessor<R>
{
    /**
     * Processing
     *
     * @param lock   (NotNull) The current (pending) lock
     * @param schema (NotNull) The schema
     * @return (Null-able) The return type
     * @throws UxBuilderSchemaServiceException (If the processing fails)
     */
    R process(UxBuilderSchemaLock lock, UxBuilderSchema schema) throws UxBuilderSchemaServiceException;
}
