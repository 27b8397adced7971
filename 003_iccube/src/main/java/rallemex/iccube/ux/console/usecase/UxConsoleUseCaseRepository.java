/*
 * Builds the console's use-case repository, registering at construction the single console use
 * case, ConsoleHome, against its query meta.
 */
package rallemex.iccube.ux.console.usecase;

import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.usecase.repository.UxUseCaseRepository;
import rallemex.iccube.ux.console.queries.init.UxConsoleHomeQueryMeta;

public class UxConsoleUseCaseRepository extends UxUseCaseRepository {

    public UxConsoleUseCaseRepository(UxQueryContext queryContext) {
        super(queryContext);

        register(UxConsoleUseCaseName.ConsoleHome, UxConsoleHomeQueryMeta.ConsoleHome);
    }

    @Override
    protected String getType() {
        // Reports "console" as this repository's type string.
        return "console";
    }

}
