/*
 * Serves the dictionary REST API: listing and fetching dictionaries, creating and updating them
 * from JSON or a multipart file upload, and adding or paging through their string items. Every
 * handler first turns the caller's JWT into UserDetails through JwtUtils and passes it to
 * DictionaryService, which does the work, so the service receives the caller's identity on each
 * call. Reads are open to any authenticated caller, while create, update and add-items handlers
 * also require the 'admin' authority taken from the token's roles claim. Each handler carries
 * @CheckIgnite ahead of its mapping.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import lombok.AllArgsConstructor;
import ru.bravania.damask.damask_sync_api.aspect.CheckIgnite;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.ApiResponse;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDictionary;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.Dictionary;
import ru.bravania.damask.damask_sync_api.service.DictionaryService;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;

@AllArgsConstructor
@RequestMapping(value = { "v1/dictionary" })
@RestController
@CrossOrigin
public class DictionaryController {

	private final static Logger log = LoggerFactory.getLogger(DictionaryController.class);

	private final DictionaryService dictionaryService;

	// limit and offset default to 10 and 0, so a bare GET asks for the first ten; the third page
	// of ten is limit=10&offset=20. Empty query and sort parameters reach the service as empty
	// strings.
	@CheckIgnite
	@GetMapping(value = { "" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<PaginatedList<Dictionary>> getDictionariesPaginated(
			@RequestParam(value = "limit", defaultValue = "10") Integer limit,
			@RequestParam(value = "offset", defaultValue = "0") Integer offset,
			@RequestParam(value = "query", defaultValue = "") String query,
			@RequestParam(value = "sort_by", defaultValue = "") String sortBy,
			@RequestParam(value = "sort_order", defaultValue = "") String sortOrder,
			JwtAuthenticationToken principal)
			throws DamaskException {

		// The principal arrives as a JwtAuthenticationToken because the resource server
		// authenticated the request from a bearer JWT; its raw token is what JwtUtils reads.
		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		return ResponseEntity.ok(dictionaryService.getAllPaginated(limit, offset, query, sortBy, sortOrder, ud));
	}

	@CheckIgnite
	@GetMapping(value = { "/{dictionary_id}" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<Dictionary> getDictionaryById(
			@PathVariable(value = "dictionary_id") String dictionaryId,
			JwtAuthenticationToken principal)
			throws DamaskException {

		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		return ResponseEntity.ok(dictionaryService.getDictionaryById(dictionaryId, ud));
	}

	// hasAuthority('admin') matches the raw value in the roles claim because the converter in
	// SecurityConfig adds no prefix; a token without it is rejected before the method body runs.
	@PreAuthorize("hasAuthority('admin')")
	@CheckIgnite
	@PostMapping(value = { "" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<Dictionary> createDictionary(@RequestBody UpdatableDictionary newDictionary,
			JwtAuthenticationToken principal)
			throws DamaskException {

		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		return ResponseEntity.ok(dictionaryService.createDictionary(newDictionary, ud));
	}

	// The path id selects the dictionary and the JSON body supplies the fields to change, using
	// the same UpdatableDictionary type as creation.
	@PreAuthorize("hasAuthority('admin')")
	@CheckIgnite
	@PatchMapping(value = { "/{dictionary_id}" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<Dictionary> updateDictionary(@PathVariable(value = "dictionary_id") String dictionaryId,
			@RequestBody UpdatableDictionary updatableDictionary,
			JwtAuthenticationToken principal)
			throws DamaskException {

		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		return ResponseEntity.ok(dictionaryService.updateDictionary(dictionaryId, updatableDictionary, ud));
	}

	// Multipart variant of creation: name and description arrive as form fields next to the file,
	// since the request body is not JSON.
	@PreAuthorize("hasAuthority('admin')")
	@CheckIgnite
	@PostMapping(value = { "file" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<Dictionary> createDictionaryWithFile(
			@RequestParam("name") String name,
			@RequestParam("description") String description,
			@RequestParam("file") MultipartFile file,
			JwtAuthenticationToken principal)
			throws DamaskException {

		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		// The form fields are packed into an UpdatableDictionary so the service gets the same
		// shape as from the JSON endpoints, plus the raw uploaded file.
		UpdatableDictionary dict = new UpdatableDictionary();
		dict.setName(name);
		dict.setDescription(description);

		return ResponseEntity.ok(dictionaryService.createDictionaryWithFile(dict, file, ud));
	}

	// Update counterpart of the file upload; name, description and file are all required request
	// parameters, so a missing one fails binding before the handler runs.
	@PreAuthorize("hasAuthority('admin')")
	@CheckIgnite
	@PatchMapping(value = { "file/{dictionary_id}" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<Dictionary> updateDictionaryWithFile(
			@PathVariable(value = "dictionary_id") String dictionaryId,
			@RequestParam("name") String name,
			@RequestParam("description") String description,
			@RequestParam("file") MultipartFile file,
			JwtAuthenticationToken principal)
			throws DamaskException {

		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		UpdatableDictionary dict = new UpdatableDictionary();
		dict.setName(name);
		dict.setDescription(description);

		return ResponseEntity.ok(dictionaryService.updateDictionaryWithFile(dictionaryId, dict, file, ud));
	}

	// The body is a JSON array of strings, such as ["red","green"], added to the dictionary named
	// in the path; only a success flag is returned, not the updated items.
	@PreAuthorize("hasAuthority('admin')")
	@CheckIgnite
	@PostMapping(value = { "{dictionary_id}/items" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<ApiResponse> addDictionaryItems(@PathVariable(value = "dictionary_id") String dictionaryId,
			@RequestBody List<String> items,
			JwtAuthenticationToken principal)
			throws DamaskException {

		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		dictionaryService.addDictionaryItems(dictionaryId, items, ud);

		return ResponseEntity.ok(ApiResponse.builder().success(true).build());
	}

	// Items are paged with the same limit and offset defaults as dictionaries, and this read needs
	// no admin authority.
	@CheckIgnite
	@GetMapping(value = { "{dictionary_id}/items" }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<PaginatedList<String>> getDictionaryItemsPaginated(
			@PathVariable(value = "dictionary_id") String dictionaryId,
			@RequestParam(value = "limit", defaultValue = "10") Integer limit,
			@RequestParam(value = "offset", defaultValue = "0") Integer offset,
			JwtAuthenticationToken principal)
			throws DamaskException {

		UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

		return ResponseEntity.ok(dictionaryService.getItemsPaginaged(dictionaryId, limit, offset, ud));
	}
}
