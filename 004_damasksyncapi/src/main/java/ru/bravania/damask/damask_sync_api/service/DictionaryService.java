/*
 * Validates dictionary requests and hands them to IDictionaryRepository, which holds the data.
 * validateName requires a non-empty, unused name, and validateDictionaryById requires an existing
 * id before updates and item operations. parseMultipartFile reduces an uploaded file to its
 * distinct non-empty lines. createDictionaryWithFile inserts the dictionary and then loads those
 * lines on the TaskExecutor through DictionaryLoadTask, while updateDictionaryWithFile replaces
 * the items on the calling thread. Because the load runs in the background, a dictionary returned
 * from a create with a file may not have its items yet; the state and progress set by the task
 * show when it is READY or in ERROR.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DictionaryState;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDictionary;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.Dictionary;
import ru.bravania.damask.damask_sync_api.repository.IDictionaryRepository;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;
import ru.bravania.damask.damask_sync_api.utils.QueryUtils;

@Service
public class DictionaryService {
    
    private final static Logger log = LoggerFactory.getLogger(DictionaryService.class);
    
    private final IDictionaryRepository dictionaryRepository;
    
    /**
     * Runs on the TaskExecutor after the dictionary row exists. It marks the dictionary
     * FILE_PROCESSING at 0, adds all lines, then marks it READY at 100. Any exception is logged
     * and the state becomes ERROR at 0, so a failed load shows in the stored state rather than
     * reaching the caller, who has already returned.
     */
    private class DictionaryLoadTask implements Runnable {
        
        private final IDictionaryRepository repository;
        private final List<String> lines;
        private final String dictionaryId;        
        
        public DictionaryLoadTask(IDictionaryRepository repository, List<String> lines, String dictionaryId){
            this.repository = repository;
            this.lines = lines;
            this.dictionaryId = dictionaryId;
        }
        
        @Override
        public void run() {
            try {
                log.info("Loading data to dictionary " + dictionaryId + "...");
                repository.setStateAndProgress(dictionaryId, DictionaryState.FILE_PROCESSING.name(), "0");
                repository.addItems(dictionaryId, lines, true);
                repository.setStateAndProgress(dictionaryId, DictionaryState.READY.name(), "100");
                log.info("Loading data to dictionary " + dictionaryId + " done");
            }catch(Exception e) {
                log.error(e.getMessage());
                log.error(ExceptionUtils.getStackTrace(e));
                repository.setStateAndProgress(dictionaryId, DictionaryState.ERROR.name(), "0");
            }        
        }
    }
    
    private final TaskExecutor taskExecutor;
    
    /**
     * Search and sort fields are checked against the same searchable-field list from the
     * repository; QueryUtils turns the raw strings into SearchQuery and OrderBy before the
     * repository query runs.
     */
    public PaginatedList<Dictionary> getAllPaginated(Integer limit, Integer offset, String query, String sortBy, String sortOrder, UserDetails userDetails) throws DamaskException{
        SearchQuery searchQuery = QueryUtils.parseSearchQuery(query, Arrays.asList(dictionaryRepository.getSearchableDictionaryFields()));
        OrderBy orderBy = QueryUtils.parseOrderBy(sortBy, sortOrder, Arrays.asList(dictionaryRepository.getSearchableDictionaryFields()));
        return dictionaryRepository.getAllPaginated(limit, offset, searchQuery, orderBy);
    }
    
    /**
     * A null or empty id fails with DME1409, and an unknown id fails with DME1402;
     * validateDictionaryById uses DME1404 for the empty case instead.
     */
    public Dictionary getDictionaryById(String id, UserDetails ud) throws DamaskException {
        if (id == null || id.isEmpty()) {
            throw new DamaskException(Message.DME1409, Language.en);
        }
        Optional<Dictionary> dictionary = dictionaryRepository.findById(id);
        if (dictionary.isEmpty()) {
            throw new DamaskException(Message.DME1402, Language.en, id);
        }
        return dictionary.get();
    }
    
    public Optional<Dictionary> findByName(String name) {
        return dictionaryRepository.findByName(name);
    }
    
    public Optional<Dictionary> findById(String id) {
        return dictionaryRepository.findById(id);
    }
    
    @PostConstruct
    void init() {
    }    

    public DictionaryService(final IDictionaryRepository dictionaryRepository, final TaskExecutor taskExecutor) {
        this.dictionaryRepository = dictionaryRepository;
        this.taskExecutor = taskExecutor;
    }
    
    /**
     * Reads the upload as UTF-8 and keeps each distinct non-empty line. The HashSet drops repeats
     * and does not keep file order: lines a, empty, b, a give two items, a and b, in any order.
     * Lines are not trimmed, so a with a trailing space and a both stay. An IOException is
     * rethrown as a DamaskException.
     */
    private List<String> parseMultipartFile(MultipartFile file) throws DamaskException {
        try {
            InputStream inputStream = file.getInputStream();  
            Set<String> lines = new HashSet<>();
            new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)).lines().forEach( x -> {
                if (x != null && !x.isEmpty()) {
                    lines.add(x);
                } 
            });
            return new ArrayList<>(lines);
        }catch(IOException ex) {
            throw new DamaskException(ex.getMessage(), ex);
        }
    }

    /**
     * A null name leaves the name unchanged. An empty name fails with DME1405, and a name held by
     * a different dictionary fails with DME1406, while keeping the dictionary's own name passes.
     * The file is parsed and checked before any write, so a file with no usable lines fails
     * without changing anything. The row is updated only when the name or description is
     * non-empty, and the method returns null if the dictionary cannot be read back.
     */
    public Dictionary updateDictionaryWithFile(final String dictionaryId, final UpdatableDictionary dict, MultipartFile file, final UserDetails ud) throws DamaskException {
        validateDictionaryById(dictionaryId);
        if (dict.getName() != null) {
            if(dict.getName().isEmpty()) {
                throw new DamaskException(Message.DME1405, Language.en);
            }
            Optional<Dictionary> d = findByName(dict.getName());
            if (d.isPresent() && !d.get().getId().equals(dictionaryId)) {
                throw new DamaskException(Message.DME1406, Language.en, dict.getName());
            }
        }
        // парсим файл; если файл null - элементы словаря не трогаем
        List<String> lines = null;
        if (file != null) {
            lines = parseMultipartFile(file);
            if (lines.isEmpty()) {
                throw new DamaskException(Message.DME1407, Language.en, dictionaryId);
            }
        }
        if ((dict.getName() != null && !dict.getName().isEmpty()) || (dict.getDescription() != null && !dict.getDescription().isEmpty())) {
            dictionaryRepository.update(dictionaryId, dict);
        }
        if (lines != null) {
            // Items are replaced: old ones are cleared first. A file with only empty lines
            // was already rejected above, before anything was written.
            clearDictionaryItems(dictionaryId);
            addDictionaryItems(dictionaryId, lines, ud);
        }
        return findById(dictionaryId).orElse(null);
    }
    
    /**
     * The name is checked first, then the row is created, then the file is parsed, so a parse
     * failure is thrown after the dictionary already exists. No empty-file check is made here, so
     * an empty list can reach DictionaryLoadTask. The method returns right after scheduling the
     * load, with the dictionary as just read back.
     */
    public Dictionary createDictionaryWithFile(final UpdatableDictionary newDictionary, MultipartFile file, final UserDetails ud) throws DamaskException {
        validateName(newDictionary.getName());
        String newDictionaryId = dictionaryRepository.create(newDictionary);
        List<String> lines = parseMultipartFile(file);
        log.info("Multipart file parsed");
        taskExecutor.execute(new DictionaryLoadTask(dictionaryRepository, lines, newDictionaryId));
        return dictionaryRepository.findById(newDictionaryId).orElse(null);
    }
    
    /**
     * Rejects a null or empty name with DME1405 and a name already in use with DME1406.
     */
    private void validateName(String name) throws DamaskException {
        if (name != null && !name.isEmpty()) {
            Optional<Dictionary> existingDictionary = findByName(name);
            if (existingDictionary.isPresent()) {
                throw new DamaskException(Message.DME1406, Language.en, name);
            }
        } else {
            throw new DamaskException(Message.DME1405, Language.en);
        }        
    }
    
    public Dictionary createDictionary(final UpdatableDictionary newDictionary, final UserDetails ud) throws DamaskException {
        validateName(newDictionary.getName());
        String newDictionaryId = dictionaryRepository.create(newDictionary);
        Dictionary dictionary = dictionaryRepository.findById(newDictionaryId).orElse(null);
        return dictionary;
    }
    
    /**
     * Same name rules as updateDictionaryWithFile, but the repository update always runs, even
     * when the request changes nothing.
     */
    public Dictionary updateDictionary(final String dictionaryId, final UpdatableDictionary updatableDictionary, final UserDetails ud) throws DamaskException {
        validateDictionaryById(dictionaryId);
        
        if (updatableDictionary.getName() != null) {
            if(updatableDictionary.getName().isEmpty()) {
                throw new DamaskException(Message.DME1405, Language.en);
            }
            
            Optional<Dictionary> existingDictionary = findByName(updatableDictionary.getName());
            if (existingDictionary.isPresent() && !existingDictionary.get().getId().equals(dictionaryId)) {
                throw new DamaskException(Message.DME1406, Language.en, updatableDictionary.getName());
            }
        }
        
        dictionaryRepository.update(dictionaryId, updatableDictionary);
        return findById(dictionaryId).orElse(null); 
    }
    
    /**
     * Adds to the existing items; a null or empty list fails with DME1407 before the repository is
     * called. The flag passed here is false, while DictionaryLoadTask passes true.
     */
    public void addDictionaryItems(final String dictionaryId, final List<String> items, final UserDetails ud) throws DamaskException {
        validateDictionaryById(dictionaryId);
        if (items == null || items.isEmpty()) {
            throw new DamaskException(Message.DME1407, Language.en, dictionaryId);
        }
        dictionaryRepository.addItems(dictionaryId, items, false);
    }
    
    public List<String> getTokenGroupMappings(final List<String> values, final String tokenGroupId, final String dictionaryId, final String fieldName) {
        return dictionaryRepository.getTokenGroupMappings(values, tokenGroupId, dictionaryId, fieldName);
    }
    
    public String getRandomValue( final String dictionaryId) {
        return dictionaryRepository.getRandomValue(dictionaryId);
    }
    
    public List<String> getRandomValues(final String dictionaryId, final Integer count) {
        return dictionaryRepository.getRandomValues(dictionaryId, count);
    }
    
    public PaginatedList<String> getItemsPaginaged(final String dictionaryId, final Integer limit, final Integer offset, final UserDetails userDetails) throws DamaskException {
        validateDictionaryById(dictionaryId);
        return dictionaryRepository.getItemsPaginated(dictionaryId, limit, offset);
    }
    
    /**
     * The id is validated first, so an unknown dictionary fails with DME1402 rather than silently
     * clearing nothing.
     */
    public void clearDictionaryItems(final String dictionaryId) throws DamaskException {
        validateDictionaryById(dictionaryId);
        dictionaryRepository.clearItems(dictionaryId);
    }
    
    public Long getMaxCounter(String dictionaryId){
        return dictionaryRepository.getMaxCounter(dictionaryId);
    }
    
    public String getValueByCounter(String dictionaryId, Long counter){
        return dictionaryRepository.getValueByCounter(dictionaryId, counter);
    }
    
    /**
     * Precondition used by updates, item adds, item listing and clearing: DME1404 for a null or
     * empty id, DME1402 when no dictionary has that id.
     */
    private void validateDictionaryById(String dictionaryId) throws DamaskException {
        if (dictionaryId == null || dictionaryId.isEmpty()) {
            throw new DamaskException(Message.DME1404, Language.en);
        }
        
        Optional<Dictionary> existingDictionary = findById(dictionaryId);
        if (existingDictionary.isEmpty()) {
            throw new DamaskException(Message.DME1402, Language.en, dictionaryId);
        }        
    }
}
