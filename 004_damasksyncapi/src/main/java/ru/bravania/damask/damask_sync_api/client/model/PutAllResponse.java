/*
 * Jackson-mapped reply to a put-all call, with Lombok generating accessors and both constructors.
 * Unknown JSON fields are ignored, so extra server properties do not break deserialization.
 */
package ru.bravania.damask.damask_sync_api.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class PutAllResponse {
    private String sessionToken;
    private Integer successStatus;
    private Boolean response;
}
