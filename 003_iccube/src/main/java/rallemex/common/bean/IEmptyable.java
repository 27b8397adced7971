package rallemex.common.bean;

/**
 * A bean that can set itself up as the empty model a UI form starts from.
 */
public interface IEmptyable<T> {

    /**
     * The bean set up as an empty model (this one or a new one).
     */
    T setupForEmptyModel();
}
