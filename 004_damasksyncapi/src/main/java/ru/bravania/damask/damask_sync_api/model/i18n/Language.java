/*
 * Two language codes as lowercase constants, so name() gives ru or en.
 */
package ru.bravania.damask.damask_sync_api.model.i18n;

public enum Language {

    ru,

    en
}
