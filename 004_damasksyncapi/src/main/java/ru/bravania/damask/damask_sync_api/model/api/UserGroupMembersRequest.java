/*
 * Groups LDAP group names and user identifiers under the snake_case JSON keys ldap_groups and
 * user_identifiers. Objects are created through the Lombok builder, since no no-args constructor
 * is declared.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class UserGroupMembersRequest {

    protected List<String> ldapGroups;
    protected List<String> userIdentifiers;
}
