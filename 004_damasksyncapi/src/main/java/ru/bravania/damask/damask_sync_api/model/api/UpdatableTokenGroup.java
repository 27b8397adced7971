/*
 * Extends TokenGroup with lists of user identifiers, one list per operation. Equals and hashCode
 * compare only these added fields and ignore the inherited ones.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;

// Обновляемая группа токенизации.

@EqualsAndHashCode(callSuper = false)
@Data
public class UpdatableTokenGroup extends TokenGroup {

    /**
     * Lombok gives these lists no default, so each stays null until it is set.
     */
    protected List<String> tokenizePermittedUsers;
    protected List<String> detokenizePermittedUsers;
    protected List<String> searchPermittedUsers;
    protected List<UserWithMaskingRule> detokenizePermittedUsersWithMaskingRules; // id пользователя и id правила маскирования
}
