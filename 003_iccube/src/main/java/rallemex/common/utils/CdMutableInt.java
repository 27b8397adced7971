package rallemex.common.utils;

/**
 * A mutable int, e.g. for counting from lambdas.
 */
public class CdMutableInt {

    public int value;

    public CdMutableInt(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
