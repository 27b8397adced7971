/*
 * Spring service with tokenize and detokenize entry points that take a list of values or tokens
 * and a token group name, plus a template for tokenizing. It is built with a TokenGroupService.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class TokenService {

    private final TokenGroupService tokenGroupService;

    // Not implemented yet: always returns null
    public List<String> tokenize(final List<String> values, final String tokenGroup, final String tokenTemplate) {
        return null;
    }

    // Not implemented yet: always returns null
    public List<String> detokenize(final List<String> tokens, final String tokenGroup) {
        return null;
    }

}
