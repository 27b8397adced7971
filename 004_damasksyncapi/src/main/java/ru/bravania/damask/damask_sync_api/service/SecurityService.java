/*
 * Returns the permission types held by ISecurityRepository as PermissionResponse entries, with no
 * filtering or caching of its own.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.api.PermissionResponse;
import ru.bravania.damask.damask_sync_api.repository.ISecurityRepository;

@Service
@AllArgsConstructor
@Slf4j
public class SecurityService {

    private final ISecurityRepository securityRepository;

    public List<PermissionResponse> getPermissionTypes(){
        return securityRepository.getPermissionTypes();
    }

}
