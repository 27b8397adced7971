package ru.bravania.damask.damask_sync_api.model.api;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;

// Группа токенизации в ответе API, с разрешениями, если они запрошены.

@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
public class TokenGroupResponse extends TokenGroup {

    public TokenGroupResponse(TokenGroup tokenGroup) {
        super(tokenGroup.getId(), tokenGroup.getName(), tokenGroup.getDescription(), tokenGroup.getDefaultTemplateId(),
                tokenGroup.getDefaultTemplateParams(), tokenGroup.getStoreFields(), tokenGroup.getPermissions());
    }
}
