/*
 * Names the console's use cases; ConsoleHome is the only one.
 */
package rallemex.iccube.ux.console.usecase;

import rallemex.iccube.ux.common.usecase.UxUseCaseName;

public enum UxConsoleUseCaseName implements UxUseCaseName {
    ConsoleHome
}
