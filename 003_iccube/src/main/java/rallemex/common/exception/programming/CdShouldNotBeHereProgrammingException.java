package rallemex.common.exception.programming;

/**
 * Thrown from code that must never be reached.
 */
public class CdShouldNotBeHereProgrammingException extends CdProgrammingException {
    private static final long serialVersionUID = -4019838432553519946L;

    public CdShouldNotBeHereProgrammingException() {
        super("internal error: should not be here");
    }

    public CdShouldNotBeHereProgrammingException(String message) {
        super("internal error: should not be here : " + message);
    }
}
