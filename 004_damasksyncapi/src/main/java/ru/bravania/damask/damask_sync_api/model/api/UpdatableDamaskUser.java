package ru.bravania.damask.damask_sync_api.model.api;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;

// Обновляемый пользователь: поля пользователя и новый пароль.

@EqualsAndHashCode(callSuper = false)
@ToString(exclude = "password")
@Data
public class UpdatableDamaskUser extends DamaskUser {

    protected String password;
}
