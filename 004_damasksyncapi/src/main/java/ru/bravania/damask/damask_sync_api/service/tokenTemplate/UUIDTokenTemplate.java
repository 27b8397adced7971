/*
 * Token template with id "uuid" that returns the standard 36-character string form of a random
 * UUID for every request. It ignores the token group and both parameter maps, declares no
 * parameters, accepts any map in validateParams and reports an empty regex.
 */
package ru.bravania.damask.damask_sync_api.service.tokenTemplate;

import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.Token;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;

@Service
public class UUIDTokenTemplate implements ITokenTemplate {
    @Override
    public String getId() {
        return "uuid";
    }

    @Override
    public String getName() {
        return "Damask UUID";
    }

    @Override
    public Token newToken(TokenGroup tokenGroup, Map<String, Object> templateParameters, Map<String, String> requestParameters) {
        return new Token(UUID.randomUUID().toString(),true);
    }

    @Override
    public String getRegex() {
        return "";
    }

    @Override
    public void validateParams(Map<String, Object> params) throws DamaskException {

    }
}
