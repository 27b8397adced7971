package ru.bravania.damask.damask_sync_api.component;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import lombok.extern.slf4j.Slf4j;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.HttpStatus;
import ru.bravania.damask.damask_sync_api.model.api.ApiResponse;

/**
 * Turns a DamaskException into the response: its http status and an ApiResponse with its message.
 */
@Slf4j
@RestControllerAdvice
public class DamaskExceptionHandler {

    @ExceptionHandler(DamaskException.class)
    public ResponseEntity<ApiResponse> handleDamaskException(DamaskException e) {
        HttpStatus status = e.getHttpStatusCode() != null ? e.getHttpStatusCode() : HttpStatus.INTERNAL_ERROR;
        if (status == HttpStatus.INTERNAL_ERROR) {
            log.error(e.getMessage(), e);
        }
        return ResponseEntity.status(status.getCode()).body(new ApiResponse(false, e.getMessage()));
    }
}
