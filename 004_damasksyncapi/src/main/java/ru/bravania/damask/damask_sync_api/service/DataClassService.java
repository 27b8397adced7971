/*
 * Loads the list of data classes from the classpath resource config/data_classes.json once, after
 * Spring builds the bean, and keeps it both as a list and as a map keyed by each class's code.
 */
package ru.bravania.damask.damask_sync_api.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DataClass;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;

@Service
public class DataClassService {
    
    private final static Logger log = LoggerFactory.getLogger(DataClassService.class); 
    
    private List<DataClass> dataClasses;
    
    /**
     * Public and assigned only in init. If two classes share a code, the later one replaces the
     * earlier in the map, while the list keeps both.
     */
    public Map<String, DataClass> dataClassesMap;    
    
    public List<DataClass> getDataClasses(){
        return dataClasses;
    }
    
    public Map<String, DataClass> getDataClassesMap(){
        return dataClassesMap;
    }
    
    @PostConstruct
    void init() {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("config/data_classes.json") )   {
            ObjectMapper mapper = new ObjectMapper();
            dataClasses = mapper.readValue(in, new TypeReference<List<DataClass>>(){});
            dataClassesMap = new HashMap<>();
            dataClasses.stream().forEach( c -> {
                dataClassesMap.put(c.getCode(), c);
            });
            log.info("Data classes loaded successfully");
        }catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ExceptionUtils.getStackTrace(ex));
        }
    }
}
