/*
 * Stores profiler projects as schema, table and column trees, turns them into tokenization tasks,
 * and hands those tasks out to workers. updateProject stores a tree or reconciles it by name, and
 * createTaskFromProject builds a NOT_STARTED task group with one task per table that has at least
 * one actionable data-class column. Workers claim tasks through obtainTask, which marks the tasks
 * and their group PROCESSING, then report progress through updateTask; a FINISHED report that
 * leaves no unfinished tasks closes the group. A scheduled job re-examines stalled tasks of
 * processing groups. Named Ignite semaphores per group keep claims for one group, and scans of one
 * group, to one at a time across the cluster.
 */
package ru.bravania.damask.damask_sync_api.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.EnumUtils;
import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteSemaphore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.config.ApplicationConfig;
import ru.bravania.damask.damask_sync_api.aspect.SkipCallToIgniteIfInactive;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DataClass;
import ru.bravania.damask.damask_sync_api.model.DataClassActionType;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ObtainProfilerTaskResponse;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerColumn;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerProject;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerSchema;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTable;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTableResponse;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTask;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskError;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroup;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroupState;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroupStats;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroupType;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskMode;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskResponse;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskState;
import ru.bravania.damask.damask_sync_api.model.api.profiler.UpdatableProfilerTask;
import ru.bravania.damask.damask_sync_api.model.api.profiler.UpdatableProfilerTaskGroup;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.repository.IProfilerRepository;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;
import ru.bravania.damask.damask_sync_api.utils.QueryUtils;

@Service
public class ProfilerService {
    private final static Logger log = LoggerFactory.getLogger(ProfilerService.class);
    
    /**
     * Read only in createTaskFromProject, for the row limit that separates SEQUENTIAL from
     * PARALLEL tasks.
     */
    private final ApplicationConfig applicationConfig;
    private final IProfilerRepository profilerRepository;
    /**
     * Supplies the data class list and map used to decide which columns count as classified and
     * which are cleared before a task is handed out.
     */
    private final DataClassService dataClassService;
    /**
     * Used only to create the named cluster semaphores in obtainTask and processStalledTasks.
     */
    private final Ignite ignite;

    /**
     * Holds one lock object per task id for updateTask. Entries are added only inside
     * synchronized(tasksMap), so every thread asking for the same id gets the same object. Being
     * plain intrinsic locks, they order updates of a task only within this JVM.
     */
    Map<String, Object> tasksMap = new ConcurrentHashMap<>();

    public ProfilerService(final ApplicationConfig applicationConfig, 
        final IProfilerRepository profilerRepository,
        final DataClassService dataClassService,
        final Ignite ignite) {
        this.applicationConfig = applicationConfig;
        this.profilerRepository = profilerRepository;
        this.dataClassService = dataClassService;
        this.ignite = ignite;
    }

    public Optional<ProfilerProject> findProjectById(String projectId){
        return profilerRepository.findProjectById(projectId);
    }

    public Optional<ProfilerProject> findProjectByName(String name){
        return profilerRepository.findProjectByName(name);
    }

    /**
     * Both the search filter and the sort column are checked against the same list of project
     * fields that the repository declares searchable; limit and offset go straight to the
     * repository.
     */
    public PaginatedList<ProfilerProject> getProjectsPaginaged(Integer limit, Integer offset, String query, String sortBy, String sortOrder, final UserDetails userDetails) throws DamaskException {
        SearchQuery searchQuery = QueryUtils.parseSearchQuery(query, Arrays.asList(profilerRepository.getSearchableProjectFields()));
        OrderBy orderBy = QueryUtils.parseOrderBy(sortBy, sortOrder, Arrays.asList(profilerRepository.getSearchableProjectFields()));
        return profilerRepository.getProjectsPaginated(limit, offset, searchQuery, orderBy);
    }

    /**
     * Upserts a project tree, matching project, schemas, tables and columns by name at every
     * level, never by id. For an existing project, a first pass over the stored items deletes or
     * updates them and copies stored ids into the incoming objects; a second pass over the
     * incoming items creates whatever is missing. Example: stored schema A has tables t1 and t2,
     * incoming A has t2 and t3; the first pass deletes t1 with its columns and updates t2, the
     * second creates t3 with all its columns.
     */
    public void updateProject(ProfilerProject project){
        Optional<ProfilerProject> currentProject = findProjectByName(project.getName());
        if(currentProject.isPresent()){
            // Taking the stored id makes the update below, and later child lookups, target the
            // existing project record.
            project.setId(currentProject.get().getId());
            profilerRepository.updateProject(project.getId(), project);
            List<ProfilerSchema> currentSchemas = profilerRepository.findSchemasByProjectId(project.getId());
            for(ProfilerSchema currentSchema : currentSchemas){
                // When incoming schemas share a name, the first one in the list is the one
                // matched.
                ProfilerSchema schema = project.getSchemas().stream().filter(x->x.getName().equals(currentSchema.getName())).findFirst().orElse(null);
                List<ProfilerTable> currentTables = profilerRepository.findTablesBySchemaId(currentSchema.getId());
                // Deletion goes bottom-up: columns, then the table, then the schema, so no child
                // row is left pointing at a deleted parent.
                if(schema==null){
                    //we have this schema in db but not in incoming project - so delete it together with the tables
                    currentTables.forEach(currentTable->{
                        List<ProfilerColumn> currentColumns =  profilerRepository.findColumnsByTableId(currentTable.getId());
                        currentColumns.forEach(currentColumn->{
                            profilerRepository.deleteColumn(currentColumn.getId());
                        });
                        profilerRepository.deleteTable(currentTable.getId());
                    });
                    profilerRepository.deleteSchema(currentSchema.getId());
                }else{
                    // The incoming schema receives the stored id so the update targets the
                    // existing row and the caller's object ends up carrying real ids.
                    schema.setId(currentSchema.getId());
                    profilerRepository.updateSchema(currentSchema.getId(), schema);
                    for(ProfilerTable currentTable : currentTables){
                        ProfilerTable table = schema.getTables().stream().filter(x->x.getName().equals(currentTable.getName())).findFirst().orElse(null);
                        List<ProfilerColumn> currentColumns =  profilerRepository.findColumnsByTableId(currentTable.getId());
                        if(table==null){
                            currentColumns.forEach(currentColumn->{
                                profilerRepository.deleteColumn(currentColumn.getId());
                            });
                            profilerRepository.deleteTable(currentTable.getId());
                        }else{
                            table.setId(currentTable.getId());
                            profilerRepository.updateTable(currentTable.getId(), table);
                            // Existing columns are only updated or deleted here; columns that
                            // exist only in the incoming table are created in the second pass.
                            for(ProfilerColumn currentColumn : currentColumns){
                                ProfilerColumn column = table.getColumns().stream().filter(x->x.getName().equals(currentColumn.getName())).findFirst().orElse(null);
                                if(column==null){
                                    profilerRepository.deleteColumn(currentColumn.getId());
                                }else{
                                    column.setId(currentColumn.getId());
                                    profilerRepository.updateColumn(currentColumn.getId(), column);
                                }
                                
                            }
                        }
                        
                    }
                }            
            }
            // Second pass, creation only. currentSchemas was read before the deletions above, but
            // a deleted schema is by definition absent from the incoming list, so it is never
            // matched here.
            for(ProfilerSchema schema : project.getSchemas()){
                ProfilerSchema currentSchema = currentSchemas.stream().filter(x->x.getName().equals(schema.getName())).findFirst().orElse(null);
                if(currentSchema==null){//we have a new schema - create it with all children deeply
                    schema.setProjectId(currentProject.get().getId());
                    String newSchemaId = profilerRepository.createSchema(schema);
                    schema.setId(newSchemaId);
                    schema.getTables().forEach(table->{
                        table.setSchemaId(schema.getId());
                        String newTableId = profilerRepository.createTable(table);
                        table.setId(newTableId);
                        table.getColumns().forEach(column->{
                            column.setTableId(table.getId());
                            String newColumnId = profilerRepository.createColumn(column);
                            column.setId(newColumnId);
                        });
                    });
                }else{
                    for(ProfilerTable table : schema.getTables()){
                        // Tables are re-read for each incoming table, so the lookup reflects the
                        // deletions of the first pass and tables created earlier in this loop.
                        List<ProfilerTable> currentTables = profilerRepository.findTablesBySchemaId(currentSchema.getId());
                        ProfilerTable currentTable = currentTables.stream().filter(x->x.getName().equals(table.getName())).findFirst().orElse(null);
                        if(currentTable==null){//we have a new table - create it with all children deeply
                            table.setSchemaId(currentSchema.getId());
                            String newTableId = profilerRepository.createTable(table);
                            table.setId(newTableId);
                            table.getColumns().forEach(column->{
                                column.setTableId(table.getId());
                                String newColumnId = profilerRepository.createColumn(column);
                                column.setId(newColumnId);
                            });
                        }else{
                            for(ProfilerColumn column : table.getColumns()){
                                // Columns are likewise re-read for each incoming column; a column
                                // that matches by name was already updated in the first pass, so
                                // only unmatched columns are created.
                                List<ProfilerColumn> currentColumns = profilerRepository.findColumnsByTableId(currentTable.getId());
                                ProfilerColumn currentColumn = currentColumns.stream().filter(x->x.getName().equals(column.getName())).findFirst().orElse(null);
                                if(currentColumn==null){
                                    column.setTableId(table.getId());
                                    String newColumnId = profilerRepository.createColumn(column);
                                    column.setId(newColumnId);
                                }           
                            }
                        }
                        
                    }
                }
                
            }
        }else{//just create whole project deeply
            // A new project is created top-down, so each schema, table and column receives its
            // parent's fresh id before it is created itself.
            String newProjectId = profilerRepository.createProject(project);
            project.setId(newProjectId);
            project.getSchemas().forEach(schema->{
                schema.setProjectId(project.getId());
                String newSchemaId = profilerRepository.createSchema(schema);
                schema.setId(newSchemaId);
                schema.getTables().forEach(table->{
                    table.setSchemaId(schema.getId());
                    String newTableId = profilerRepository.createTable(table);
                    table.setId(newTableId);
                    table.getColumns().forEach(column->{
                        column.setTableId(table.getId());
                        String newColumnId = profilerRepository.createColumn(column);
                        column.setId(newColumnId);
                    });
                });
            });
        }
    }

    public List<ProfilerColumn> findColumnsByTableId(String tableId){
        return profilerRepository.findColumnsByTableId(tableId);
    }

    public Optional<ProfilerTable> findTableById(String tableId){
        return profilerRepository.findTableById(tableId);
    }

    /**
     * Returns null, not an empty response, when the table is not found; the columns are loaded
     * only when includeColumns is set.
     */
    public ProfilerTableResponse findTableById(String tableId, boolean includeColumns){
        ProfilerTableResponse resp = null;
        Optional<ProfilerTable> res = findTableById(tableId);
        if(res.isPresent()){
            resp = new ProfilerTableResponse(res.get());
            if(includeColumns) resp.setColumns(findColumnsByTableId(tableId));
        }
        return resp;
    }

    public Optional<ProfilerSchema> findSchemaById(String schemaId){
        return profilerRepository.findSchemaById(schemaId);
    }

    /**
     * Tasks are attached only when requested and only when the group exists; otherwise the
     * Optional is returned as read.
     */
    public Optional<ProfilerTaskGroup> findTaskGroupById(String taskGroupId, boolean includeTasks){
        Optional<ProfilerTaskGroup> res = profilerRepository.findTaskGroupById(taskGroupId);
        if(res!=null && res.isPresent() && includeTasks){
            res.get().setTasks(profilerRepository.findTasksByGroupId(taskGroupId));
        }
        return res;
    }

    public ProfilerTaskGroupStats getTaskGroupStats(String taskGroupId){
        return profilerRepository.getTaskGroupStats(taskGroupId);
    }

    public Optional<ProfilerTask> findTaskById(String taskId){
        return profilerRepository.findTaskById(taskId);
    }

    /**
     * Returns the group as read back from the repository by its new id; get() throws
     * NoSuchElementException if that read finds nothing.
     */
    public ProfilerTaskGroup createTaskGroup(ProfilerTaskGroup newTaskGroup){
        String newTaskGroupId = profilerRepository.createTaskGroup(newTaskGroup);
        return findTaskGroupById(newTaskGroupId, false).get();
    }

    public ProfilerTask createTask(ProfilerTask newTask){
        String newTaskId = profilerRepository.createTask(newTask);
        return findTaskById(newTaskId).get();
    }

    /**
     * Writes the partial update and returns the re-read group, so the result shows the stored
     * state rather than the input.
     */
    public ProfilerTaskGroup updateTaskGroup(String taskGroupId, UpdatableProfilerTaskGroup u) throws DamaskException{
        profilerRepository.updateTaskGroup(taskGroupId, u);
        return findTaskGroupById(taskGroupId, false).get();
    }

    /**
     * Applies one worker progress report to a task while holding that task's lock, so two reports
     * for the same task in this JVM cannot interleave their read, add and write of rowsProcessed.
     * After the write it may close the task's group, and it returns the task as re-read.
     */
    public ProfilerTask updateTask(String taskId, UpdatableProfilerTask u) throws DamaskException, JsonProcessingException{
        Object lock = null;
        // The lock object is looked up or created under the map's own monitor; this makes the
        // check-and-put a single step, so two threads can never install different locks for one
        // id.
        synchronized(tasksMap) {
            if(!tasksMap.containsKey(taskId)) {
                tasksMap.put(taskId, new Object());                
            }
            lock = tasksMap.get(taskId);
        }
        synchronized(lock) {
            Optional<ProfilerTask> current = findTaskById(taskId);            
            // EnumUtils.isValidEnum returns false for null and for any name that is not a
            // ProfilerTaskState constant, so both are rejected here with DME3010.
            if(!EnumUtils.isValidEnum(ProfilerTaskState.class, u.getState())){
                throw new DamaskException(Message.DME3010, Language.en, u.getState());
            }
            // Narrows the accepted states to the three a worker may report: FINISHED, PROCESSING
            // and ERROR.
            if(u.getState()!=null && !u.getState().equals(ProfilerTaskState.FINISHED.name()) && !u.getState().equals(ProfilerTaskState.PROCESSING.name())  && !u.getState().equals(ProfilerTaskState.ERROR.name())){
                throw new DamaskException(Message.DME3010, Language.en, u.getState());
            }
            // ERROR must carry a non-empty error text; PROCESSING must carry a non-zero row delta
            // and non-empty last keys (DME3012, DME3013).
            if(u.getState().equals(ProfilerTaskState.ERROR.name()) && (u.getLastError()==null || u.getLastError().isEmpty())){
                throw new DamaskException(Message.DME3011, Language.en, u.getState());
            }
            if(u.getState().equals(ProfilerTaskState.PROCESSING.name()) && (u.getRowsProcessed()==null || u.getRowsProcessed()==0 )){
                throw new DamaskException(Message.DME3012, Language.en, u.getState());
            }
            if(u.getState().equals(ProfilerTaskState.PROCESSING.name()) && (u.getLastKeys()==null || u.getLastKeys().isEmpty())){
                throw new DamaskException(Message.DME3013, Language.en, u.getState());
            }
            // A fresh task object holds only the fields this report writes, rather than a modified
            // copy of the current task.
            ProfilerTask profilerTask = new ProfilerTask();
            profilerTask.setState(ProfilerTaskState.valueOf(u.getState()));
            // rowsProcessed in the report is a delta: stored 500 plus reported 200 gives 700. When
            // the report has no count, the field is left unset.
            if(u.getRowsProcessed()!=null) {//add the delta to db
                profilerTask.setRowsProcessed(current.get().getRowsProcessed()+u.getRowsProcessed());
            }
            profilerTask.setLastError(u.getLastError());
            // Last keys are copied into a new map, and an absent value becomes an empty map rather
            // than null.
            profilerTask.setLastKeys(u.getLastKeys() != null ? new HashMap<String,Object>(u.getLastKeys()) : new HashMap<String,Object>());
            profilerTask.setLastRownum(u.getLastRownum());
            profilerTask.setStateChangedAt(LocalDateTime.now());
            profilerRepository.updateTask(taskId, profilerTask);
            // The group is closed only when this report is FINISHED, the task belongs to a group,
            // that group is PROCESSING and the repository finds no unfinished tasks left in it.
            if(current.isPresent() && current.get().getTaskGroupId()!=null && !current.get().getTaskGroupId().isEmpty() && u.getState().equals(ProfilerTaskState.FINISHED.name())){
                Optional<ProfilerTaskGroup> tg = findTaskGroupById(current.get().getTaskGroupId(), false);
                if(tg.isPresent() && tg.get().getState().equals(ProfilerTaskGroupState.PROCESSING)){//we have no more unfinished tasks in this task group - so set it to FINISHED
                    if(!profilerRepository.hasUnfinishedTasks(tg.get().getId())){
                        UpdatableProfilerTaskGroup utg = new UpdatableProfilerTaskGroup();
                        utg.setState(ProfilerTaskGroupState.FINISHED);
                        utg.setStateChangedAt(LocalDateTime.now());
                        utg.setFinishedAt(LocalDateTime.now());
                        profilerRepository.updateTaskGroup(tg.get().getId(), utg);
                    }
                }
            }
            return findTaskById(taskId).get();
        }
    }

    /**
     * Waits up to the given time for the permits and returns false if they were not obtained in
     * time.
     */
    private static boolean tryAcquire(IgniteSemaphore semaphore, int permits, int timeout, TimeUnit tu) {
        return semaphore.tryAcquire(permits, timeout, tu);
    }

    /**
     * The error is saved only for an existing task; an unknown task id is ignored without an
     * exception.
     */
    public void postTaskError(String taskId, ProfilerTaskError profilerTaskError) throws JsonProcessingException, DamaskException{
        Optional<ProfilerTask> task = findTaskById(taskId);
        if(task.isPresent()){
            profilerRepository.saveTaskError(taskId, profilerTaskError);
        }
    }

    /**
     * Claims up to count tasks of one group for a worker and returns them with their table,
     * columns, schema, group and project attached. Searching for a task and marking it PROCESSING
     * both happen while the group's obtain semaphore is held, so a task already found cannot be
     * found again by another claim for the same group before it is marked. Error ids: 10001
     * timeout, 10002 nothing available, 10000 task vanished.
     */
    public ObtainProfilerTaskResponse obtainTask(ProfilerTaskGroup taskGroup, String state, String workerId, Integer count) throws DamaskException{
        ObtainProfilerTaskResponse response = null;
        // One semaphore per group, with a single permit; the Ignite call creates it if absent and
        // makes it failover-safe.
        String semaphoreName = "sem_obtain_tg_"+taskGroup.getId();
        IgniteSemaphore semaphore = ignite.semaphore(semaphoreName, 1, true, true);
        boolean acquired = false;
        try {
            // Waits at most 60 seconds; on timeout the method returns at once, so the group state
            // check at the end is skipped, and the finally block releases nothing because acquired
            // is false.
            acquired = tryAcquire(semaphore, 1, 60000, TimeUnit.MILLISECONDS);
            if(!acquired){
                return new ObtainProfilerTaskResponse(null, "Failed to obtain task semaphone within timeout", 10001);
            }
            //obtain data classes for updatabe tasks
            List <DataClass> dataClasses = dataClassService.getDataClasses();
            response = new ObtainProfilerTaskResponse();
            // Each iteration claims at most one task. An iteration whose table is missing still
            // uses up a slot: with count 3 and the second candidate's table gone, at most two
            // tasks are returned.
            for(int i=0; i<count; i++){
                // The repository picks the next task of this group in the requested state; null or
                // empty means none is left.
                String newTaskId = profilerRepository.findObtainableTask(taskGroup.getId(), state);
                if(newTaskId!=null && !newTaskId.isEmpty()){
                    Optional<ProfilerTask> task = profilerRepository.findTaskById(newTaskId);
                    if(task.isPresent()){
                        ProfilerTaskResponse profilerTaskResponse = new ProfilerTaskResponse(task.get());
                        ProfilerTableResponse table = findTableById(profilerTaskResponse.getTableId(), true);
                        if(table == null){
                            // the task's table no longer exists - mark the task as ERROR so it is not handed out again
                            ProfilerTask errorTask = new ProfilerTask();
                            errorTask.setState(ProfilerTaskState.ERROR);
                            errorTask.setLastError("Table "+profilerTaskResponse.getTableId()+" not found");
                            errorTask.setStateChangedAt(LocalDateTime.now());
                            errorTask.setLastKeys(new HashMap<String, Object>());
                            profilerRepository.updateTask(task.get().getId(), errorTask);
                            // The task is already ERROR in storage and is not added to the
                            // response, so it cannot be handed out on the next iteration.
                            continue;
                        }
                        //Clear the data class of columns whose data class is unknown or has action type SKIP
                        table.getColumns().forEach(c -> {
                            if (c.getDataClass()!= null) {
                                DataClass dc = dataClasses.stream()
                                .filter(x -> x.getCode().equals(c.getDataClass()))
                                .findFirst().orElse(null);
                                if ((dc == null) || (dc.getActionType().equals(DataClassActionType.SKIP))) {
                                    c.setDataClass(null);
                                }
                            }
                        });
                        profilerTaskResponse.setTable(table);
                        // get() throws if the table's schema is missing; the catch below turns
                        // that into a DamaskException.
                        profilerTaskResponse.setSchema(findSchemaById(table.getSchemaId()).get());
                        Optional<ProfilerTaskGroup> profilerTaskGroup = findTaskGroupById(task.get().getTaskGroupId(), false);
                        if(profilerTaskGroup.isPresent()){
                            profilerTaskResponse.setTaskGroup(profilerTaskGroup.get());
                            Optional<ProfilerProject> profilerProject = findProjectById(profilerTaskGroup.get().getProjectId());
                            if(profilerProject.isPresent()){
                                profilerTaskResponse.setProject(profilerProject.get());
                            }
                        }
                        // The message becomes success for every added task; an errorId of 10000
                        // set in an earlier iteration stays as it was.
                        response.getTasks().add(profilerTaskResponse);
                        response.setMessage("success");
                        // mark the task as PROCESSING, record the worker id and the timestamp
                        ProfilerTask updateTask = new ProfilerTask();
                        updateTask.setWorkerId(workerId);
                        updateTask.setObtainedAt(LocalDateTime.now());
                        updateTask.setState(ProfilerTaskState.PROCESSING);
                        updateTask.setStateChangedAt(LocalDateTime.now());
                        updateTask.setLastKeys(new HashMap<String, Object>());
                        // Last keys are reset to an empty map, so a re-claimed task starts without
                        // keys left by a previous worker.
                        profilerRepository.updateTask(task.get().getId(), updateTask);                        
                    }else{
                        response.setMessage("Error while obtaining task");
                        response.setErrorId(10000);
                    }
                }else{
                    // The no-tasks message is set only when the very first search finds nothing;
                    // running out later keeps the message already set.
                    if(i<=0){
                        response.setMessage("No tasks available for task group "+taskGroup.getId());
                        response.setErrorId(10002);
                    }
                }         
            }
        } catch(Exception ex) {
            // Any failure, NoSuchElementException from the get() calls included, is wrapped in a
            // DamaskException, and the finally block still releases a held permit.
            throw new DamaskException("Error while obtaining task: " + ex.getMessage(), ex);
        } finally {
            if(acquired){
                semaphore.release();
            }
        }
        // Runs after the permit is released: re-reads the group and moves it from NOT_STARTED to
        // PROCESSING, setting its start time, once at least one task has been claimed.
        Optional<ProfilerTaskGroup> currentTaskGroup = findTaskGroupById(taskGroup.getId(), false);
        if(currentTaskGroup.get().getState().equals(ProfilerTaskGroupState.NOT_STARTED) && !response.getTasks().isEmpty()){
            //we have obtained tasks in this task group - mark the group as PROCESSING
            UpdatableProfilerTaskGroup u = new UpdatableProfilerTaskGroup();
            u.setState(ProfilerTaskGroupState.PROCESSING);
            u.setStateChangedAt(LocalDateTime.now());
            u.setStartedAt(LocalDateTime.now());
            updateTaskGroup(taskGroup.getId(), u);
        }
        return response;
    }

    /**
     * Builds a new task group for a project and one task for each table that has at least one
     * column whose data class is non-empty, not "undefined", present in the data class map and not
     * SKIP. Returns the local group object, or null when the project has no schemas.
     */
    public ProfilerTaskGroup createTaskFromProject(String projectId) throws DamaskException{
        ProfilerTaskGroup newTaskGroup = null;
        // get() throws NoSuchElementException when the project does not exist.
        ProfilerProject profilerProject = findProjectById(projectId).get();
        List<ProfilerSchema> schemas = profilerRepository.findSchemasByProjectId(projectId);
        //create new task group
        String newTaskGroupId = UUID.randomUUID().toString();
        // The group is stored only when there are schemas; with none, the loop below does nothing
        // and null is returned.
        if(!schemas.isEmpty()){
            newTaskGroup = new ProfilerTaskGroup();
            newTaskGroup.setId(newTaskGroupId);
            newTaskGroup.setTaskGroupType(ProfilerTaskGroupType.TOKENIZE_DATABASE.name());
            newTaskGroup.setProjectId(projectId);
            newTaskGroup.setName("Tokenize database of project "+profilerProject.getName());
            newTaskGroup.setState(ProfilerTaskGroupState.NOT_STARTED);
            createTaskGroup(newTaskGroup);
        }
        for(ProfilerSchema schema : schemas){
            List<ProfilerTable> tables = profilerRepository.findTablesBySchemaId(schema.getId());
            for(ProfilerTable table : tables){
                List<ProfilerColumn> columns = profilerRepository.findColumnsByTableId(table.getId());
                if(columns!=null && !columns.isEmpty() && columns.stream().anyMatch(
                    x->(x.getDataClass()!=null) && !(x.getDataClass().isEmpty()) && !(x.getDataClass().equals("undefined")) 
                      && dataClassService.dataClassesMap.containsKey(x.getDataClass())
                      && dataClassService.dataClassesMap.get(x.getDataClass()).getActionType()!= DataClassActionType.SKIP
                )){//we have at least one column with data class - create a Profiler task
                    ProfilerTask newTask = new ProfilerTask();                
                    newTask.setId(UUID.randomUUID().toString());
                    newTask.setTaskGroupId(newTaskGroupId);
                    newTask.setTableName(table.getName());
                    newTask.setTableId(table.getId());
                    newTask.setRowsTotal(table.getTotalRows());
                    newTask.setRowsProcessed(0l);
                    newTask.setState(ProfilerTaskState.NOT_STARTED);
                    newTask.setStateChangedAt(LocalDateTime.now());
                    // Mode choice. Example with a row limit of 1,000,000: a table whose classified
                    // columns are all STUB or SKIP gets COLUMN_UPDATE at any size; with any other
                    // action type, 2,500,000 rows gives PARALLEL and exactly 1,000,000 gives
                    // SEQUENTIAL, because the comparison is strict.
                    ProfilerTaskMode taskMode = ProfilerTaskMode.SEQUENTIAL;
                    //examine columns, if all of them have data classes with action type STUB or SKIP
                    if (columns.stream().filter(
                            x -> (x.getDataClass() != null) && !(x.getDataClass().isEmpty()) && !(x.getDataClass().equals("undefined")))
                        .map(x -> {
                            DataClass dc = dataClassService.getDataClassesMap().getOrDefault(x.getDataClass(), null);
                            return dc == null ? DataClassActionType.SKIP : dc.getActionType();
                        })
                        .allMatch(x -> x == DataClassActionType.STUB || x == DataClassActionType.SKIP)
                    ) {
                        taskMode = ProfilerTaskMode.COLUMN_UPDATE;
                    } else if (table.getTotalRows()>applicationConfig.getProfilerSequentialTaskRowLimit()){
                        taskMode = ProfilerTaskMode.PARALLEL;
                    }
                    newTask.setMode(taskMode);
                    // The re-read task returned by createTask is not used; the task is built fully
                    // before it is stored.
                    createTask(newTask);
                }                
            }
        }
        return newTaskGroup;
    }
    
    /**
     * Runs with a one-minute delay between runs and checks the stalled tasks of task groups in PROCESSING state.
     * An unfinished stalled task is marked as STALLED so it can be taken by a worker again;
     * a stalled task with all rows processed is marked as FINISHED.
     */
    @Scheduled(fixedDelay = 60000)
    @SkipCallToIgniteIfInactive
    public void processStalledTasks() throws InterruptedException{
        log.info("Starting processing profiler task groups for stalled tasks");
        // Only groups in PROCESSING are examined; NOT_STARTED and finished groups are left alone.
        List<ProfilerTaskGroup> taskGroups = profilerRepository.findTaskGroupsByState(Collections.singletonList(ProfilerTaskGroupState.PROCESSING));
        if(taskGroups!=null){
            for(ProfilerTaskGroup tg : taskGroups){
                // The scan semaphore has a different name from the obtain semaphore, so a scan
                // does not block claims for the same group.
                String semaphoreName = "sem_scan_tg_"+tg.getId();
                IgniteSemaphore semaphore = ignite.semaphore(semaphoreName, 1, true, true);
                boolean acquired = false;
                try {
                    // Waits only 500 ms; if another node is already scanning this group, the group
                    // is skipped until the next run.
                    acquired = tryAcquire(semaphore, 1, 500, TimeUnit.MILLISECONDS);
                    if(acquired){
                        List<ProfilerTask> stalledTasks = profilerRepository.findStalledTasks(tg.getId());
                        for(ProfilerTask task : stalledTasks){
                            // A stalled task is put back as STALLED while rows remain, and marked
                            // FINISHED once rowsProcessed reaches rowsTotal, for example 1,000 of
                            // 1,000.
                            if(task.getRowsProcessed()<task.getRowsTotal()){//task is not finished yet
                                log.info("Found stalled task "+task.getId()+" in task group "+task.getTaskGroupId());
                            profilerRepository.setTaskState(task.getId(), ProfilerTaskState.STALLED, true);
                            }else if(task.getRowsProcessed()>=task.getRowsTotal()){//all rows are processed - the task is actually finished
                                log.info("Found finished task "+task.getId()+" in task group "+task.getTaskGroupId());
                                profilerRepository.setTaskState(task.getId(), ProfilerTaskState.FINISHED, false);
                            }
                        }
                    }
                } catch(Exception ex) {
                    // Failures are logged for each group separately, so one failing group does not
                    // stop the scan of the rest.
                    log.error(ex.getMessage());
                    log.error(ExceptionUtils.getStackTrace(ex));
                } finally {
                    if(acquired){
                        semaphore.release();
                    }
                }
            }
        }
        log.info("Finished processing profiler task groups for stalled tasks");
    }

}
