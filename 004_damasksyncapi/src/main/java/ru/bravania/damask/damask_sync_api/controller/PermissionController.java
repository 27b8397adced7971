/*
 * Returns, under GET v1/permission, the list of permission types supplied by SecurityService,
 * wrapped in a 200 response.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import ru.bravania.damask.damask_sync_api.aspect.CheckIgnite;
import ru.bravania.damask.damask_sync_api.model.api.PermissionResponse;
import ru.bravania.damask.damask_sync_api.service.SecurityService;

@Slf4j
@RestController
@CrossOrigin
@AllArgsConstructor
@RequestMapping("v1/permission")
public class PermissionController {
    private final SecurityService securityService;

    @CheckIgnite
    @RequestMapping(value = "", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<List<PermissionResponse>> getPermissions() {
        return ResponseEntity.ok(securityService.getPermissionTypes());
    }
}
