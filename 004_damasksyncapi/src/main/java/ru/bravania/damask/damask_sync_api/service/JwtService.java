/*
 * Issues and checks the tokens of a login session. Access tokens are RS256-signed JWTs carrying
 * the user's name, uid, roles and language, and they expire after a configured number of
 * milliseconds. Refresh tokens are random UUIDs stored as sessions through the repository, with an
 * issue time and a valid-till time in hours. The same RSA key pair both signs and decodes tokens,
 * and create, validate and delete all work on the same session store.
 */
package ru.bravania.damask.damask_sync_api.service;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.oauth2.core.OAuth2Error;
import org.springframework.security.oauth2.core.OAuth2TokenValidator;
import org.springframework.security.oauth2.core.OAuth2TokenValidatorResult;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtException;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.config.JwtConfig;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.JwtRefreshToken;
import ru.bravania.damask.damask_sync_api.repository.IJwtSessionRepository;

@Service
@RequiredArgsConstructor
public class JwtService {

    private final static Logger log = LoggerFactory.getLogger(JwtService.class);

    private final IJwtSessionRepository jwtSessionRepository;

    /**
     * The private key signs new access tokens, and the public key verifies their signatures in
     * both signing and decoding.
     */
    private final RSAPrivateKey privateKey;
    private final RSAPublicKey publicKey;
    private final JwtConfig jwtConfig;
    /**
     * Creates a JWT token for the given claims.
     *
     * @param userDetails    the information about the user
     * @return the JWT token
     */
    public String createJwtForClaims(UserDetails userDetails) {
        // Expiry is now plus the configured milliseconds, so a setting of 3600000 makes the token
        // expire one hour after it is issued.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Instant.now().toEpochMilli());
        calendar.add(Calendar.MILLISECOND, jwtConfig.getJwtExpiration());

        JWTCreator.Builder jwtBuilder = JWT.create().withSubject(userDetails.getUsername());
        jwtBuilder
                .withClaim("uid",userDetails.getUid())
                .withClaim("roles", userDetails.getRoles())
                .withClaim("language", userDetails.getLanguage()) ;
        // Not-before is set to the moment of signing, so the token is usable at once and until the
        // calendar time above.
        return jwtBuilder
                .withNotBefore(new Date())
                .withExpiresAt(calendar.getTime())
                .sign(Algorithm.RSA256(publicKey, privateKey));
    }

    public String createRefreshToken(UserDetails userDetails) {
        // The random UUID is itself the session key: the repository stores it with the uid and
        // later looks it up by the same string.
        String refreshToken = UUID.randomUUID().toString();
        jwtSessionRepository.createSession(refreshToken,
                userDetails.getUid(),
                LocalDateTime.now(),
                LocalDateTime.now().plusHours(jwtConfig.getRefreshTokenExpiration().intValue()));
        return refreshToken;
    }

    /**
     * Returns normally only when every check passes. The first failure decides the message: an
     * empty token, an unknown token, an empty userId, a different owner, an issue time in the
     * future, or a past valid-till.
     */
    public void validateRefreshToken(String refreshToken, String userId) throws DamaskException {
        if(refreshToken==null || refreshToken.isEmpty()){
            throw new DamaskException(Message.DME0021, Language.en);
        }
        JwtRefreshToken rt = jwtSessionRepository.findRefreshTokenById(refreshToken);
        if(rt==null){
            throw new DamaskException(Message.DME0024, Language.en);
        }
        if(userId==null || userId.isEmpty()){
            throw new DamaskException(Message.DME0025, Language.en);
        }
        if(!userId.equals(rt.getUserId())){
            throw new DamaskException(Message.DME0026, Language.en);
        }else{
            LocalDateTime ldtNow = LocalDateTime.now();
            if(ldtNow.isBefore(rt.getIssuedAt())){
                throw new DamaskException(Message.DME0027,Language.en);
            }else if(ldtNow.isAfter(rt.getValidTill())){
                throw new DamaskException(Message.DME0028,Language.en);
            }
        }
    }

    /**
     * The id is the refresh token string returned by createRefreshToken.
     */
    public void deleteSession(String id) {
        jwtSessionRepository.deleteSession(id);
    }


    /**
     * A new decoder is built on each call with the public key, so the signature is still checked.
     * Its default validation is replaced, so an expired token still decodes. Any JwtException,
     * such as a malformed token or a bad signature, yields null instead of an exception.
     */
    public Jwt decodeJwtIgniteExpiry(String token){
        OAuth2TokenValidator<Jwt> myCustomJwtValidator = new IgnoreExpiryJwtValidator();
        NimbusJwtDecoder refreshJwtDecoder = NimbusJwtDecoder.withPublicKey(publicKey).build();
        refreshJwtDecoder.setJwtValidator(myCustomJwtValidator);
        try {
            return refreshJwtDecoder.decode(token);
        } catch (JwtException e) {
            return null;
        }
    }

    /**
     * Used as the decoder's only validator, so no time or claim checks are applied after the
     * signature is verified.
     */
    static class IgnoreExpiryJwtValidator implements OAuth2TokenValidator<Jwt> {

        OAuth2Error error = new OAuth2Error("custom_code", "Custom error message", null);

        @Override
        public OAuth2TokenValidatorResult validate(Jwt jwt) {
            // accepts every token, so expiry is not checked
            return OAuth2TokenValidatorResult.success();
        }
    }

}
