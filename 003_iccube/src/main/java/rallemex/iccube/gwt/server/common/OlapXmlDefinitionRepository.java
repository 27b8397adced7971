package rallemex.iccube.gwt.server.common;

import rallemex.common.babylon.CdBabylonService;

/**
 * Base abstract class of olap Xml definition repo.
 *
 *
 * @param <PERSISTENCE_MANAGER>
 *          the olap definition persistence manager to extend
 */
public abstract class OlapXmlDefinitionRepository<PERSISTENCE_MANAGER extends OlapXmlDefinitionRepositoryPersistenceManager>
        implements IOlapDefinitionRepository {

    protected final PERSISTENCE_MANAGER persistenceManager;
    private boolean setup;

    protected OlapXmlDefinitionRepository(PERSISTENCE_MANAGER persistenceManager) {
        this.persistenceManager = persistenceManager;
    }

    /**
     * Setup the repository providing it with the necessary tooling exposed by the babylon api.
     *
     * @param babylon
     *          api tools of the server
     */
    public void setUp(CdBabylonService babylon) {
        // Setup runs at most once; later calls are ignored even with another service. The flag is
        // not synchronized, so concurrent first calls can both refresh.
        if (!setup) {
            setup = true;
            // The first refresh is forced.
            refresh(babylon, true);
        }
    }

    /**
     * Determines if repository has been setup or not.
     *
     * @return {@code true} if {@link #setUp(CdBabylonService)} as already been called
     */
    public boolean isSetup() {
        return setup;
    }

    public abstract void refresh(CdBabylonService babylon, boolean force);
}
