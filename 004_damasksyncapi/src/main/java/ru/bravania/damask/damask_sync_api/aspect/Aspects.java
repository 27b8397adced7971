/*
 * Guards methods marked with the two annotations in this package so they do not run while Ignite
 * is not ready. Both advices run the same two checks in the same order: the cluster must be in
 * ACTIVE state, then IgniteClusterService must report a non-null, non-empty database schema
 * version. The around advice handles a failed check by returning null without running the method.
 * The before advice instead throws a DamaskException carrying an English message code, so the
 * caller sees the failure.
 */
package ru.bravania.damask.damask_sync_api.aspect;

import lombok.AllArgsConstructor;
import org.apache.ignite.Ignite;
import org.apache.ignite.cluster.ClusterState;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.service.IgniteClusterService;

@Aspect
// Component enables Spring to discover this class
@Component
@AllArgsConstructor
public class Aspects {
  
  private final Ignite ignite;
  private final IgniteClusterService igniteClusterService;
  
  @Around("@annotation(ru.bravania.damask.damask_sync_api.aspect.SkipCallToIgniteIfInactive)")
  public Object skipCallToIgniteIfInactive(ProceedingJoinPoint joinPoint) throws Throwable {
    // Cluster state is checked first, so the schema version is only looked up once the cluster is
    // active.
    if (ignite.cluster().state() != ClusterState.ACTIVE) {
      return null;
    }
    String dbSchemaVersion = igniteClusterService.getDbSchemaVersion();
    if (dbSchemaVersion == null || dbSchemaVersion.isEmpty()) {
      return null;
    }
    return joinPoint.proceed();
  }
  
  @Before("@annotation(ru.bravania.damask.damask_sync_api.aspect.CheckIgnite)")
  public void checkIgnite(JoinPoint joinPoint) throws Throwable {
    if (ignite.cluster().state() != ClusterState.ACTIVE) {
      // DME0034 signals an inactive cluster and DME0038 a missing schema version.
      throw new DamaskException(Message.DME0034, Language.en);
    }
    String dbSchemaVersion = igniteClusterService.getDbSchemaVersion();
    if (dbSchemaVersion == null || dbSchemaVersion.isEmpty()) {
      throw new DamaskException(Message.DME0038, Language.en);
    }
  }
  
}
