package rallemex.iccube.housekeeper;

/**
 * Runs the engine's periodic background chores until shut down.
 */
public interface M_HouseKeeper {

    void shutdownNow();
}
