/*
 * Serves token templates under v1/token_template, both as a full list and as a single lookup by
 * id. Both handlers take ITokenTemplate values from TokenTemplateService and pass them through the
 * private convert method, so clients see only each template's id, name and regex. Neither handler
 * reads a JWT principal or carries @PreAuthorize, so no caller details reach the service.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import ru.bravania.damask.damask_sync_api.aspect.CheckIgnite;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.TokenTemplateResponse;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.service.TokenTemplateService;
import ru.bravania.damask.damask_sync_api.service.tokenTemplate.ITokenTemplate;

@RestController
@CrossOrigin
@RequestMapping("v1/token_template")
public class TokenTemplateController {

    private static final Logger log = LoggerFactory.getLogger(TokenTemplateController.class);


    /**
     * Set once by the constructor and used by both handlers.
     */
    private final TokenTemplateService tokenTemplateService;


    @RequestMapping(value = "",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<List<TokenTemplateResponse>> getTokenTemplates() {

        // Maps each template returned by getAll into a response object. An empty result from the
        // service yields an empty JSON array rather than an error.
        return ResponseEntity.ok(tokenTemplateService.getAll().stream()
            .map(x -> convert(x))
                .collect(Collectors.toList()));
    }

    @RequestMapping(value = "{token_template_id}",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<TokenTemplateResponse> getTokenTemplateById(
            @PathVariable("token_template_id") String tokenTemplateId) throws DamaskException {
        Optional<ITokenTemplate> tt = tokenTemplateService.getById(tokenTemplateId);
        // An empty Optional raises DamaskException with code DME2001 in English, carrying the
        // requested id as its argument.
        if (!tt.isPresent()) {
            throw new DamaskException(Message.DME2001, Language.en, tokenTemplateId);
        }
        return ResponseEntity.ok(convert(tt.get()));
    }

    /**
     * Copies only id, name and regex into the builder; anything else ITokenTemplate exposes stays
     * out of the response.
     */
    private TokenTemplateResponse convert(ITokenTemplate iTokenTemplate) {
        return TokenTemplateResponse.builder()
                .id(iTokenTemplate.getId())
                .name(iTokenTemplate.getName())
                .regex(iTokenTemplate.getRegex())
            .build();
    }

    /**
     * Single constructor, so Spring injects TokenTemplateService through it.
     */
    public TokenTemplateController(final TokenTemplateService tokenTemplateService) {
        this.tokenTemplateService = tokenTemplateService;
    }
}
