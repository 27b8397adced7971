package rallemex.iccube.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A phone number an SMS can be sent to: an optional leading +, then digits (spaces, dots, dashes
 * and parentheses are dropped), 6 to 15 of them.
 */
public final class OlapPhoneNumber implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Pattern NUMBER = Pattern.compile("\\+?[0-9]{6,15}");

    private final String number;

    private OlapPhoneNumber(String number) {
        this.number = number;
    }

    public static OlapPhoneNumber parse(String text) throws OlapPhoneNumberException {
        final String number = text.trim().replaceAll("[\\s.()\\-]", "");
        if (!NUMBER.matcher(number).matches()) {
            throw new OlapPhoneNumberException("invalid phone number [" + text + "]");
        }
        return new OlapPhoneNumber(number);
    }

    /**
     * Numbers separated by commas or semicolons; at least one.
     */
    public static OlapPhoneNumber[] parseList(String text) throws OlapPhoneNumberException {
        final List<OlapPhoneNumber> numbers = new ArrayList<>();
        for (String part : text.split("[,;]")) {
            if (!part.isBlank()) {
                numbers.add(parse(part));
            }
        }
        if (numbers.isEmpty()) {
            throw new OlapPhoneNumberException("no phone number [" + text + "]");
        }
        return numbers.toArray(new OlapPhoneNumber[0]);
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OlapPhoneNumber that && that.number.equals(number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }

    @Override
    public String toString() {
        return number;
    }
}
