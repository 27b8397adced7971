package rallemex.iccube.builder.model.def;

import rallemex.iccube.contextual.IOlapContextual;

/**
 * Root of every schema-definition bean: notified once the UI has copied new values into it.
 */
public interface IOlapBuilderObject extends IOlapContextual {

    /**
     * Called after the bean has been updated from the UI model; the default has nothing to recompute.
     */
    default void onUpdated() {
    }
}
