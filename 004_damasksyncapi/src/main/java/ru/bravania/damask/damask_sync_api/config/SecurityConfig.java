/*
 * Builds the web security setup: a stateless filter chain that accepts bearer JWTs as an OAuth2
 * resource server, a bcrypt password encoder bean, and the converter that maps a JWT claim to
 * authorities. The chain lets preflight OPTIONS requests, the auth, refresh, cluster activation
 * and initdb endpoints and actuator paths through without a token, and requires authentication
 * everywhere else. Authorities are read from the "roles" claim without a prefix, so method-level
 * checks such as hasAuthority('admin') match the claim values directly; @EnableMethodSecurity
 * turns those checks on. Failures on either authentication path go to the shared entry point
 * handler.
 */
package ru.bravania.damask.damask_sync_api.config;

import java.security.SecureRandom;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter;
import org.springframework.security.web.SecurityFilterChain;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import ru.bravania.damask.damask_sync_api.component.JwtAuthenticationEntryPoint;

/**
 * Security configuration for Spring application.
 *  
 */
@RequiredArgsConstructor
@EnableMethodSecurity()
@ToString
@Data
@EnableWebSecurity
@Configuration
public class SecurityConfig {

    /**
     * The claim name for authorities in a JWT.
     */
    public static final String AUTHORITIES_CLAIM_NAME = "roles";

    /**
     * Handler for unauthorized requests.
     */
    private final JwtAuthenticationEntryPoint unauthorizedHandler;

    /**
     * Lockout settings are bound from configuration; these placeholders have no default, so the
     * properties must be defined for this configuration bean to be created.
     */
    @Value("${damask.security.lockout.max-failed-attempts}")
    private Integer lockoutMaxFailedAttempts;

    @Value("${damask.security.lockout.default-lockout-time}")
    private Integer lockoutDefaultLockoutTime;

    @Value("${damask.security.lockout.enabled}")
    private Boolean lockoutEnabled;
    

    /**
     * Configures the security filter chain.
     * 
     * @param http the HttpSecurity to modify
     * @return the configured SecurityFilterChain
     * @throws Exception if an error occurs while configuring
     */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {

        // CSRF protection is off and no session is created, since each request authenticates with
        // its own bearer token. Matchers are evaluated in order, so the permitAll rules must stay
        // ahead of anyRequest().authenticated().
        http.csrf(csrf -> csrf.disable())
                .cors().and()
                .authorizeRequests(
                        auth -> auth.antMatchers(HttpMethod.OPTIONS, "/**")
                                .permitAll()
                                .mvcMatchers("/v1/auth")
                                .permitAll()
                                .mvcMatchers("/v1/cluster/activate")
                                .permitAll()
                                .mvcMatchers("/v1/cluster/initdb")
                                .permitAll()
                                .mvcMatchers("/v1/refresh")
                                .permitAll()
                                .mvcMatchers("/actuator/**")
                                .permitAll()
                                .anyRequest()
                                .authenticated())
                .sessionManagement(session -> session
                        .sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .exceptionHandling(ex -> ex.authenticationEntryPoint(unauthorizedHandler))
                .oauth2ResourceServer(oauth2 -> oauth2
                        .authenticationEntryPoint(unauthorizedHandler)
                        .jwt(jwt -> jwt
                                .jwtAuthenticationConverter(authenticationConverter())))
                .httpBasic().disable()
                .formLogin().disable();

        return http.build();
    }

    /**
     * Configures the password encoder to use for encoding passwords.
     * 
     * @return the configured PasswordEncoder
     */
    @Bean
    public PasswordEncoder encoder() {
        SecureRandom secureRandom = new SecureRandom();
        // Strength 10 makes bcrypt run 2^10 = 1024 key-expansion rounds per hash; the SecureRandom
        // only feeds salt generation for new hashes and plays no part in matching existing ones.
        return new BCryptPasswordEncoder(10, secureRandom);
    }

    /**
     * Creates a JwtAuthenticationConverter to extract authorities from the JWT
     * claim.
     * 
     * @return the configured JwtAuthenticationConverter
     */
    protected JwtAuthenticationConverter authenticationConverter() {
        JwtGrantedAuthoritiesConverter authoritiesConverter = new JwtGrantedAuthoritiesConverter();
        // The default prefix would turn a claim value "admin" into "SCOPE_admin"; an empty prefix
        // keeps it as "admin", which is what hasAuthority('admin') in the controllers expects.
        authoritiesConverter.setAuthorityPrefix("");
        authoritiesConverter.setAuthoritiesClaimName(AUTHORITIES_CLAIM_NAME);

        JwtAuthenticationConverter converter = new JwtAuthenticationConverter();
        // Only the authorities extraction is replaced; the rest of the converter keeps its
        // defaults.
        converter.setJwtGrantedAuthoritiesConverter(authoritiesConverter);

        return converter;
    }

}
