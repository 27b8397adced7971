package ru.bravania.damask.damask_sync_api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A token made by a token template; store tells whether the token is kept in the token group
 * (placeholders that are the same for every value are not).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Token {

    protected String value;

    protected boolean store;
}
