package rallemex.common.utils;

/**
 * Marks how the values of an enum property are edited in the UI.
 */
public abstract class CdUiEnums {

    private CdUiEnums() {
    }

    /**
     * A drop-down list.
     */
    public static final class CdEnumSelect extends CdUiEnums {
        private CdEnumSelect() {
        }
    }

    /**
     * Radio buttons.
     */
    public static final class CdEnumRadio extends CdUiEnums {
        private CdEnumRadio() {
        }
    }

    /**
     * Buttons (each value an action).
     */
    public static final class CdEnumActionable extends CdUiEnums {
        private CdEnumActionable() {
        }
    }
}
