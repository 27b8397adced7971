/*
 * Token template with id "dbmeta" that produces 33-character tokens: the letter b followed by the
 * 32 hex digits of a random UUID. It ignores the token group and both parameter maps and reports
 * an empty regex.
 */
package ru.bravania.damask.damask_sync_api.service.tokenTemplate;

import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.Token;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;

@Service
public class DbMetaTokenTemplate implements ITokenTemplate {
    @Override
    public String getId() {
        return "dbmeta";
    }

    @Override
    public String getName() {
        return "Damask dbmeta";
    }

    @Override
    public Token newToken(TokenGroup tokenGroup, Map<String, Object> templateParameters, Map<String, String> requestParameters) {
        // "b" followed by a uuid without dashes
        return new Token("b"+UUID.randomUUID().toString().replaceAll("-",""),true);
    }

    @Override
    public String getRegex() {
        return "";
    }

    @Override
    public void validateParams(Map<String, Object> params) throws DamaskException {

    }
}
