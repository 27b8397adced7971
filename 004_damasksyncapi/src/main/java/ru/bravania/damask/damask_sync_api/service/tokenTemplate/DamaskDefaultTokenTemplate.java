/*
 * Token template with id "damask" that builds UUID-like tokens from a fresh random UUID. It
 * appends a check group: a CRC-64 of the UUID's hex form, XORed with the licence customer id that
 * is read from ApplicationConfig once at construction. The token is four hex groups of 6, 10, 16
 * and 10 digits joined by dashes.
 */
package ru.bravania.damask.damask_sync_api.service.tokenTemplate;

import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.config.ApplicationConfig;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.Token;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;
import ru.bravania.damask.damask_sync_api.utils.Crc;

@Service
public class DamaskDefaultTokenTemplate implements ITokenTemplate {
    private final ApplicationConfig config;

    private long customerId;

    @Autowired
    public DamaskDefaultTokenTemplate(ApplicationConfig applicationConfig) {
        this.config = applicationConfig;
        // Parsed once here; a non-numeric licence customer id makes construction fail with
        // NumberFormatException.
        this.customerId = Long.parseLong(config.getLicenseCustomerId());
    }

    @Override
    public String getId() {
        return "damask";
    }

    @Override
    public String getName() {
        return "Damask default";
    }

    /**
     * Keeps the low digits*4 bits of val and renders them as exactly that many hex digits, leading
     * zeros included. The marker bit set at position digits*4 forces a leading 1, which
     * substring(1) drops. Example: val 0xAB with digits 6 gives "10000ab", then "0000ab". The
     * marker must fit in a long, so digits must stay below 16.
     */
    private static String digits(long val, int digits) {
        long hi = 1L << (digits * 4);
        return Long.toHexString(hi | (val & (hi - 1))).substring(1);
    }

    @Override
    public Token newToken(TokenGroup tokenGroup, Map<String, Object> templateParameters, Map<String, String> requestParameters) {
        // uuid like token
        UUID uuid = UUID.randomUUID();
        // The first two groups split the most significant half: bits 40-63 give 6 digits and bits
        // 0-39 give 10 digits, so together they spell all 64 bits. The third group is the least
        // significant half, and the last ties the token to customerId.
        return new Token(
                digits(uuid.getMostSignificantBits() >> 40, 6) + "-" +
                digits(uuid.getMostSignificantBits(), 10) + "-" +
                String.format("%016x", uuid.getLeastSignificantBits()) + "-" +
                digits(Crc.crc64(String.format("%016x", uuid.getMostSignificantBits())+
                        String.format("%016x", uuid.getLeastSignificantBits())) ^ customerId,10)
                ,true);
    }

    @Override
    public String getRegex() {
        return "";
    }

    @Override
    public void validateParams(Map<String, Object> params) throws DamaskException {

    }
}
