/*
 * Declares storage for profiling work. It holds a project hierarchy of projects, schemas, tables
 * and columns, and a task model of task groups that contain tasks worked on by workers. Each level
 * of the hierarchy has create, update and delete plus lookup by id, and children are listed by
 * their parent's id. Task groups are created, listed by state and summarised in stats. Tasks are
 * created, claimed through findObtainableTask, updated, given errors or new states, and checked
 * for stalls or unfinished work.
 */
package ru.bravania.damask.damask_sync_api.repository;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.Optional;

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerColumn;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerProject;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerSchema;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTable;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTask;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskError;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroup;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroupState;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroupStats;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskState;
import ru.bravania.damask.damask_sync_api.model.api.profiler.UpdatableProfilerTaskGroup;

public interface IProfilerRepository {

    String[] getSearchableProjectFields();

    /**
     * Project lookups return Optional; projects can also be listed in pages with optional search
     * and ordering.
     */
    Optional<ProfilerProject> findProjectById(String id);

    Optional<ProfilerProject> findProjectByName(String name);

    String createProject(ProfilerProject project);

    void updateProject(String id, ProfilerProject project);

    String createSchema(ProfilerSchema schema);

    void updateSchema(String id, ProfilerSchema schema);

    void deleteSchema(String id);

    String createTable(ProfilerTable table);

    void updateTable(String id, ProfilerTable table);

    void deleteTable(String id);

    String createColumn(ProfilerColumn column);

    void updateColumn(String id, ProfilerColumn column);

    void deleteColumn(String id);

    PaginatedList<ProfilerProject> getProjectsPaginated(Integer page, Integer size);

    PaginatedList<ProfilerProject> getProjectsPaginated(Integer page, Integer size, SearchQuery searchQuery, OrderBy orderBy);

    String createTask(ProfilerTask task);

    Optional<ProfilerTaskGroup> findTaskGroupById(String id);

    Optional<ProfilerTask> findTaskById(String id);

    List<ProfilerTask> findTasksByGroupId(String id);

    Optional<ProfilerSchema> findSchemaById(String schemaId);

    /**
     * Child listings descend one level per call: schemas by project id, tables by schema id,
     * columns by table id.
     */
    List<ProfilerSchema> findSchemasByProjectId(String projectId);

    Optional<ProfilerTable> findTableById(String tableId);

    List<ProfilerTable> findTablesBySchemaId(String schemaId);

    List<ProfilerColumn> findColumnsByTableId(String tableId);

    String createTaskGroup(ProfilerTaskGroup taskGroup);

    /**
     * Takes a task group id and a worker id and returns a task id as a String.
     */
    String findObtainableTask(String taskGroupId, String workerId);

    /**
     * saveTaskError and updateTask declare JsonProcessingException, so callers must handle a
     * serialisation failure.
     */
    void saveTaskError(String id, ProfilerTaskError error) throws JsonProcessingException;

    void updateTask(String id, ProfilerTask task) throws JsonProcessingException;

    /**
     * The sendNotification flag lets a caller change a task's state with or without notification.
     */
    void setTaskState(String id, ProfilerTaskState state, boolean sendNotification);

    void updateTaskGroup(String id, UpdatableProfilerTaskGroup taskGroup);

    /**
     * hasUnfinishedTasks, findStalledTasks and getTaskGroupStats all take a task group id.
     */
    boolean hasUnfinishedTasks(String id);

    /**
     * Accepts a list of states, so one call can fetch groups in several states at once.
     */
    List<ProfilerTaskGroup> findTaskGroupsByState(List<ProfilerTaskGroupState> states);

    List<ProfilerTask> findStalledTasks(String taskGroupId);

    ProfilerTaskGroupStats getTaskGroupStats(String taskGroupId);
}
