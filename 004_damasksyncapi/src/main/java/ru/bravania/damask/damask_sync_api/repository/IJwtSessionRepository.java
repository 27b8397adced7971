/*
 * Declares session persistence for JWT handling: create a session from a client id, an expiry and
 * the caller's current time, look up a refresh token by id, and delete a session.
 */
package ru.bravania.damask.damask_sync_api.repository;

import java.time.LocalDateTime;

import ru.bravania.damask.damask_sync_api.model.system.JwtRefreshToken;

public interface IJwtSessionRepository {

    void createSession(String sessionId, String clientId, LocalDateTime expiration, LocalDateTime now);
    JwtRefreshToken findRefreshTokenById(String jwtId);

    void deleteSession(String sessionId);
}
