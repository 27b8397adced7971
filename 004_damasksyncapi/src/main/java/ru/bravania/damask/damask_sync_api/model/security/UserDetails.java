package ru.bravania.damask.damask_sync_api.model.security;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The signed-in user as carried in the JWT: id, login, roles and language.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserDetails {

    protected String uid;

    protected String username;

    protected List<String> roles;

    protected String language;
}
