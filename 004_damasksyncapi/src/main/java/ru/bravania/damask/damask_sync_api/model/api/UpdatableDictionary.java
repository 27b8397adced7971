package ru.bravania.damask.damask_sync_api.model.api;

import ru.bravania.damask.damask_sync_api.model.system.Dictionary;

// Обновляемый токенизируемый атрибут.

public class UpdatableDictionary extends Dictionary {

}
