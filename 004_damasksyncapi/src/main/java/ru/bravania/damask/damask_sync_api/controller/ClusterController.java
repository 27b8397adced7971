/*
 * Exposes two POST endpoints for preparing the cluster behind IgniteClusterService: one activates
 * it, the other initializes its database only after activation. Both answer with an ApiResponse
 * whose success flag is true, and failures surface as DamaskException from the service or the
 * guard. SecurityConfig leaves both paths open without a token.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import lombok.AllArgsConstructor;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.ApiResponse;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.service.IgniteClusterService;

@AllArgsConstructor
@RequestMapping(value = { "v1/cluster" })
@RestController
@CrossOrigin
public class ClusterController {

	private final static Logger log = LoggerFactory.getLogger(ClusterController.class);

	private final IgniteClusterService igniteClusterService;

	// Serves /v1/cluster/activate; a DamaskException from activation propagates to the caller
	// instead of the success body.
	@PostMapping(value = { "/activate" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<?> auth()
			throws DamaskException {
		igniteClusterService.activateCluster();
		return ResponseEntity.ok(ApiResponse.builder().success(true).build());
	}

	@PostMapping(value = { "/initdb" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<?> initDb()
			throws DamaskException, IOException {
		// Initialization is refused until the cluster reports itself activated, so callers must
		// call activate first and then initdb; the error uses message DME0034 in English whatever
		// the client's language.
		if (!igniteClusterService.isClusterActivated()) throw new DamaskException(Message.DME0034, Language.en);

		igniteClusterService.initDb();
		return ResponseEntity.ok(ApiResponse.builder().success(true).build());
	}
}
