/*
 * Contract for token generators: an id and name, creation of a Token for a token group from
 * template parameters and per-request parameters, a regex string, and validation of template
 * parameters.
 */
package ru.bravania.damask.damask_sync_api.service.tokenTemplate;

import java.util.Map;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.Token;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;

public interface ITokenTemplate {
    String getId();
    String getName();
    Token newToken(TokenGroup tokenGroup, Map<String, Object> templateParameters, Map<String, String> requestParameters);
    String getRegex();
    void validateParams(Map<String, Object> params) throws DamaskException;
}
