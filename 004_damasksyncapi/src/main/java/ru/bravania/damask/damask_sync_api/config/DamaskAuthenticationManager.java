/*
 * Authenticates a username and password against users loaded from a repository, keeping them in a
 * map keyed by username. On each call it reloads all users, merges them into the shared concurrent
 * map and drops keys that were not returned. It then looks up the caller and checks the password
 * against the stored hash with the injected encoder. Success returns a new token with no
 * authorities, and an unknown user or a wrong password both raise the same
 * BadCredentialsException.
 */
package ru.bravania.damask.damask_sync_api.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.crypto.password.PasswordEncoder;

import lombok.AllArgsConstructor;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.repository.IDamaskUserRepository;

@AllArgsConstructor
public class DamaskAuthenticationManager implements AuthenticationManager {
    private final IDamaskUserRepository userRepository;
    private final PasswordEncoder passwordEncoder;

    private static final Logger log = LoggerFactory.getLogger(DamaskAuthenticationManager.class);

    private final Map<String, DamaskUser> usersCache = new ConcurrentHashMap<String, DamaskUser>();

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {

        final var username = authentication.getName();
        final var password = authentication.getCredentials().toString();

        // Users are reloaded from the repository on every authentication
        final Map<String, DamaskUser> loadedUsers = new ConcurrentHashMap<String, DamaskUser>();
        userRepository.getAllUsers().stream().forEach(u -> loadedUsers.put(u.getUsername(), u));
        usersCache.putAll(loadedUsers);
        // Removing keys missing from the fresh load means a user no longer returned by the
        // repository can no longer authenticate, even though the map outlives each call.
        usersCache.keySet().retainAll(loadedUsers.keySet());
        log.debug("Filled users cache");

        var damaskUser = usersCache.get(username);

        if (damaskUser != null) {
            if (passwordEncoder.matches(authentication.getCredentials().toString(), damaskUser.getPasswordHash())) {
                // The list stays empty, so the returned token carries no authorities; the
                // principal and credentials are passed through from the incoming token.
                List<GrantedAuthority> grantedAuthorityList = new ArrayList<>();
                return new UsernamePasswordAuthenticationToken(authentication.getPrincipal(),
                        authentication.getCredentials(), grantedAuthorityList);
            } else  {
                throw new BadCredentialsException("Bad credentials");
            }

            
        }

        // Reached only when the username is absent from the map; the message is the same as for a
        // wrong password, so the response does not reveal which part failed.
        throw new BadCredentialsException("Bad credentials");
    }


}
