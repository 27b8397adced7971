/*
 * Serves the profiler workflow under v1/profiler. Projects are listed, read and saved, a task
 * group is created from a project, and workers claim tasks from a group, update them and post
 * errors back. Every handler first unpacks the caller's JWT. Most then check that the referenced
 * project, table, task group or task exists through ProfilerService before delegating to it,
 * turning a blank or unknown id into a DamaskException with an English message code. Three private
 * validators share these checks; each either throws or returns a present Optional, so callers may
 * call get on the result without a further check.
 */
package ru.bravania.damask.damask_sync_api.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.bravania.damask.damask_sync_api.aspect.CheckIgnite;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.ApiResponse;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ObtainProfilerTaskResponse;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerProject;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTable;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTableResponse;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTask;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskError;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroup;
import ru.bravania.damask.damask_sync_api.model.api.profiler.UpdatableProfilerTask;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.service.ProfilerService;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;

@Slf4j
@RestController
@CrossOrigin
@AllArgsConstructor
@RequestMapping("v1/profiler")
public class ProfilerController {
    private final ProfilerService profilerService;

    /**
     * The defaults give the first ten projects with no filter and empty sort settings. The
     * caller's details are passed to the service's getProjectsPaginaged method.
     */
    @CheckIgnite
    @RequestMapping(value = "/project", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<PaginatedList<ProfilerProject>> getProjectsPaginated(@RequestParam(value="limit", defaultValue="10") Integer limit,
                                                                               @RequestParam(value="offset", defaultValue="0") Integer offset,
                                                                               @RequestParam(value="query", defaultValue="") String query,
                                                                               @RequestParam(value="sort_by", defaultValue="") String sortBy,
                                                                               @RequestParam(value="sort_order", defaultValue="") String sortOrder,
                                                                               JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(profilerService.getProjectsPaginaged(limit, offset, query, sortBy, sortOrder, ud));
    }

    @CheckIgnite
    @RequestMapping(value = "/project/{project_id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ProfilerProject> getProjectById(@PathVariable("project_id") String projectId,
                                                          JwtAuthenticationToken principal) throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        // validateProjectById throws for a blank id or an unknown project, so the Optional it
        // returns is always present and get cannot fail.
        Optional<ProfilerProject> profilerProject = validateProjectById(projectId);
        return ResponseEntity.ok(profilerProject.get());
    }

    /**
     * Although it is mapped to POST on /project, this handler hands the body to updateProject and
     * returns only a success flag, not the saved project. A JsonProcessingException from the
     * service propagates.
     */
    @CheckIgnite
    @RequestMapping(value = "/project", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ApiResponse> updateProject(
            @RequestBody ProfilerProject project,
            JwtAuthenticationToken principal
    ) throws DamaskException, JsonProcessingException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        profilerService.updateProject(project);
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }

    @CheckIgnite
    @RequestMapping(value = "/table/{table_id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ProfilerTableResponse> getTableById(@PathVariable("table_id") String tableId,
                                                              @RequestParam(value = "include_columns", defaultValue = "false") Boolean includeColumns,
                                                              JwtAuthenticationToken principal) throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        // The table is looked up twice. The single-argument findTableById raises DME3001 when the
        // table is absent. The two-argument form then builds the response, and it includes columns
        // only when include_columns is true.
        validateTableById(tableId);
        var resp = profilerService.findTableById(tableId, includeColumns);
        return ResponseEntity.ok(resp);
    }

    @CheckIgnite
    @RequestMapping(value = "/task_group/{task_group_id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ProfilerTaskGroup> getTaskById(@PathVariable("task_group_id") String taskGroupId,
                                                         @RequestParam(value = "include_tasks", defaultValue = "false") Boolean includeTasks,
                                                         @RequestParam(value = "include_stats", defaultValue = "false") Boolean includeStats,
                                                         JwtAuthenticationToken principal) throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        // The includeTasks flag goes to the service lookup, so tasks are loaded with the group
        // only when include_tasks=true.
        Optional<ProfilerTaskGroup> profilerTask = profilerService.findTaskGroupById(taskGroupId, includeTasks);
        if (!profilerTask.isPresent())
            throw new DamaskException(Message.DME3002, Language.en, taskGroupId);
        // Stats come from a separate service call and are set on the returned group just before
        // responding. With the default include_stats=false, the group is sent without them.
        if (includeStats)
            profilerTask.get().setStats(profilerService.getTaskGroupStats(taskGroupId));
        return ResponseEntity.ok(profilerTask.get());
    }

    /**
     * project_id defaults to an empty string. A POST without it therefore reaches
     * validateProjectById and fails with DME3004, rather than with a Spring missing-parameter
     * error.
     */
    @CheckIgnite
    @RequestMapping(value = "/task_group", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ProfilerTaskGroup> createTaskFromProject(
            @RequestParam(value = "project_id", defaultValue = "") String projectId,
            JwtAuthenticationToken principal
    ) throws DamaskException, JsonProcessingException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        // The validated project is not used here; the service receives only the id.
        validateProjectById(projectId);
        return ResponseEntity.ok(profilerService.createTaskFromProject(projectId));
    }

    @CheckIgnite
    @RequestMapping(value = "/task/{task_id}", method = RequestMethod.PATCH, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ProfilerTask> updateTask(@PathVariable("task_id") String taskId,
                                                   @RequestBody UpdatableProfilerTask updatableProfilerTask,
                                                   JwtAuthenticationToken principal)
            throws DamaskException, JsonProcessingException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        // A missing task raises DME3009 before the body is applied. The service's updateTask is
        // called only with an id that was found just before.
        validateTaskById(taskId);
        return ResponseEntity.ok(profilerService.updateTask(taskId, updatableProfilerTask));
    }

    @CheckIgnite
    @RequestMapping(value = "/task/{task_id}/error", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ApiResponse> postTaskError(@PathVariable("task_id") String taskId,
                                                     @RequestBody ProfilerTaskError profilerTaskError,
                                                     JwtAuthenticationToken principal)
            throws DamaskException, JsonProcessingException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        // No lookup of the task or its group is made in this controller before the error is handed
        // to the service.
        profilerService.postTaskError(taskId, profilerTaskError);
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }

    @CheckIgnite
    @RequestMapping(value = "/task/obtain", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ObtainProfilerTaskResponse> obtainTask(@RequestParam(value = "task_group_id", defaultValue = "") String taskGroupId,
                                                                 @RequestParam(value = "state", required = false) String state,
                                                                 @RequestParam(value = "worker_id", defaultValue = "") String workerId,
                                                                 @RequestParam(value = "count", defaultValue = "1") Integer count,
                                                                 JwtAuthenticationToken principal) throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        // state is optional. When present it must be exactly NOT_STARTED, STALLED or ALL, compared
        // case-sensitively, so stalled in lower case is rejected with DME3007. A null state is
        // passed through to the service unchanged.
        if(state != null && !state.equals("NOT_STARTED") && !state.equals("STALLED") && !state.equals("ALL"))
            throw new DamaskException(Message.DME3007, Language.en, state);
        // The checks run state first, then group id, then worker id. When task_group_id is
        // omitted, its default empty string lands in the else branch and DME3005 is raised, even
        // if worker_id is also missing.
        if (taskGroupId != null && !taskGroupId.isEmpty()) {
            // Tasks are not loaded here, because only the group object itself is handed to the
            // claim.
            Optional<ProfilerTaskGroup> taskGroup = profilerService.findTaskGroupById(taskGroupId, false);
            if (!taskGroup.isPresent())
                throw new DamaskException(Message.DME3002, Language.en, taskGroupId);
            if (workerId != null && !workerId.isEmpty()) {
                // count defaults to 1 and is forwarded with no bound check. It goes together with
                // the group object rather than the group id.
                ObtainProfilerTaskResponse response = profilerService.obtainTask(taskGroup.get(), state, workerId, count);
                return ResponseEntity.ok(response);
            } else {
                throw new DamaskException(Message.DME3008, Language.en);
            }
        } else {
            throw new DamaskException(Message.DME3005, Language.en, taskGroupId);
        }
    }

    /**
     * Used by getProjectById and createTaskFromProject. A null or empty id gives DME3004, an
     * unknown one gives DME3001, and otherwise the present Optional is returned.
     */
    private Optional<ProfilerProject> validateProjectById(String projectId) throws DamaskException {
        if (projectId != null && !projectId.isEmpty()) {
            Optional<ProfilerProject> profilerProject = profilerService.findProjectById(projectId);
            if (!profilerProject.isPresent())
                throw new DamaskException(Message.DME3001, Language.en, projectId);
            return profilerProject;
        } else {
            throw new DamaskException(Message.DME3004, Language.en, projectId);
        }
    }

    /**
     * Unlike the project check, this one does not screen a null or empty id first; the id goes
     * straight to the service. An empty result raises DME3001, the same code the project lookup
     * uses.
     */
    private Optional<ProfilerTable> validateTableById(String tableId) throws DamaskException {
        Optional<ProfilerTable> profilerTable = profilerService.findTableById(tableId);
        if (!profilerTable.isPresent())
            throw new DamaskException(Message.DME3001, Language.en, tableId);
        return profilerTable;
    }

    /**
     * Returns a present Optional or throws DME3009. updateTask discards the returned value and
     * relies only on the throw.
     */
    private Optional<ProfilerTask> validateTaskById(String taskId) throws DamaskException {
        Optional<ProfilerTask> profilerTask = profilerService.findTaskById(taskId);
        if (!profilerTask.isPresent())
            throw new DamaskException(Message.DME3009, Language.en, taskId);
        return profilerTask;
    }
}
