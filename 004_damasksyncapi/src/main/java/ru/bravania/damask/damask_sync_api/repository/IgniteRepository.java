/*
 * Class whose only member is a post-construction hook with an empty body.
 */
package ru.bravania.damask.damask_sync_api.repository;

import javax.annotation.PostConstruct;

public class IgniteRepository {

    @PostConstruct
    void init(){
    }
}
