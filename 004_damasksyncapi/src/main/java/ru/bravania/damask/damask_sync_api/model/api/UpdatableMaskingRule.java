package ru.bravania.damask.damask_sync_api.model.api;

import ru.bravania.damask.damask_sync_api.model.system.MaskingRule;

// Обновляемое правило маскирования.

public class UpdatableMaskingRule extends MaskingRule {

}
