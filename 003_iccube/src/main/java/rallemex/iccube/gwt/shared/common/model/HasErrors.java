/*
 * Contract for objects that collect engine errors, one at a time or in bulk, with a check for
 * whether any exist and read access to the list.
 */
package rallemex.iccube.gwt.shared.common.model;

import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.EngineErrorResult;

import java.util.Collection;
import java.util.List;

/**
 * Error container object
 */
public interface HasErrors {

    public boolean hasErrors();

    public void addError(EngineErrorResult error);

    public void addErrors(Collection<? extends EngineErrorResult> errors);

    public List<EngineErrorResult> getErrors();
}
