package ru.bravania.damask.damask_sync_api.model.api;

import lombok.Data;
import lombok.EqualsAndHashCode;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUserGroup;

// Обновляемая LDAP-группа.

@EqualsAndHashCode(callSuper = false)
@Data
public class UpdatableDamaskUserGroup extends DamaskUserGroup {

}
