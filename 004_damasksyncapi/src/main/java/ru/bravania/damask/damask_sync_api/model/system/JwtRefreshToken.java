package ru.bravania.damask.damask_sync_api.model.system;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Refresh token session of a user, a row of DAMASK.JWT_REFRESH_TOKEN
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class JwtRefreshToken {

    protected String id;

    protected String userId;

    protected LocalDateTime issuedAt;

    protected LocalDateTime validTill;
}
