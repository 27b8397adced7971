package rallemex.common.utils;

/**
 * A value of a fixed list shown in the UI by its value (instead of its enum name).
 */
public interface CdEnumerableForUi {

    String getValue();
}
