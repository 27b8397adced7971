/*
 * Declares a Spring service that holds only its class logger and defines no operations.
 */
package ru.bravania.damask.damask_sync_api.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ValidationService {

    private static final Logger log = LoggerFactory.getLogger(ValidationService.class);

}
