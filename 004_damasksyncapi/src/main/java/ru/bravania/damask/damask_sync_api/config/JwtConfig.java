package ru.bravania.damask.damask_sync_api.config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;

/**
 * Token lifetimes and the RSA key pair that signs and checks the access tokens. The key pair is
 * made at start, so tokens issued before a restart are no longer accepted.
 */
@Data
@Configuration
public class JwtConfig {

    /**
     * Access token lifetime in milliseconds
     */
    @Value("${damask.security.jwt.expiration:900000}")
    private Integer jwtExpiration;

    /**
     * Refresh token lifetime in hours
     */
    @Value("${damask.security.jwt.refresh-expiration:24}")
    private Long refreshTokenExpiration;

    @Value("${damask.security.jwt.key-size:2048}")
    private Integer keySize;

    @Bean
    public KeyPair jwtKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keySize);
        return generator.generateKeyPair();
    }

    @Bean
    public RSAPrivateKey jwtPrivateKey(KeyPair jwtKeyPair) {
        return (RSAPrivateKey) jwtKeyPair.getPrivate();
    }

    @Bean
    public RSAPublicKey jwtPublicKey(KeyPair jwtKeyPair) {
        return (RSAPublicKey) jwtKeyPair.getPublic();
    }

    /**
     * Decoder of the resource server: checks signature and expiry of the access tokens.
     */
    @Bean
    public JwtDecoder jwtDecoder(RSAPublicKey jwtPublicKey) {
        return NimbusJwtDecoder.withPublicKey(jwtPublicKey).build();
    }
}
