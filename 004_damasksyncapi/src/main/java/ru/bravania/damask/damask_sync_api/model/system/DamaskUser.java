package ru.bravania.damask.damask_sync_api.model.system;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Пользователь Damask
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DamaskUser {

    protected String id;

    protected String username;

    protected String displayName;

    protected String description;

    protected String email;

    /**
     * bcrypt hash of the password; never read from or written to JSON.
     */
    @JsonIgnore
    protected String passwordHash;

    protected Boolean enabled;

    protected Boolean blockDelete;

    protected Integer accessFailedCount;

    protected Boolean lockoutEnabled;

    protected LocalDateTime lockoutEnd;

    /**
     * Derived when read: true while lockoutEnd lies in the future.
     */
    protected Boolean locked;

    /**
     * ids of the user's roles
     */
    protected Set<String> roles;
}
