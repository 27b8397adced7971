/*
 * Token template with id "dictionary" that generates a replacement token shaped like the data it
 * stands for, chosen by the data_class request parameter. Name classes draw from frequency-keyed
 * tables loaded from classpath resources in init, with optional Latin transliteration. Fixed
 * classes such as inn, phone or passport come from Faker or constant text. Any other class is
 * looked up in templateParameters as the id of a stored dictionary, whose values are taken in turn
 * through an Ignite counter per token group and dictionary. Anything unmatched falls back to a
 * random UUID string.
 */
package ru.bravania.damask.damask_sync_api.service.tokenTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteAtomicLong;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.Token;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.system.Dictionary;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;
import ru.bravania.damask.damask_sync_api.service.DictionaryService;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;
import ru.bravania.damask.damask_sync_api.utils.Faker;
import ru.homyakin.iuliia.Schemas;
import ru.homyakin.iuliia.Translator;

@Service
public class DictionaryTokenTemplate implements ITokenTemplate {
    private static final Logger log = LoggerFactory.getLogger(DictionaryTokenTemplate.class);
    /**
     * Hosts the shared counters that getNextCounter creates per token group and dictionary.
     */
    private final Ignite ignite;
    private final DictionaryService dictionaryService;
    /**
     * Set in init rather than the constructor, so it stays null until the PostConstruct method has
     * run.
     */
    private Random random;
    private Faker faker;
    /**
     * Each table maps the number in the second |-separated column of a resource line to the name
     * in the first column.
     */
    private TreeMap<Double,String> fNames;
    private TreeMap<Double,String> mNames;
    private TreeMap<Double,String> allNames;
    private TreeMap<Double,String> fMidNames;
    private TreeMap<Double,String> mMidNames;
    private TreeMap<Double,String> allMidNames;
    private TreeMap<Double,String> fSurNames;
    private TreeMap<Double,String> mSurNames;
    private TreeMap<Double,String> allSurNames;

    @Override
    public String getId() {
        return "dictionary";
    }

    @Override
    public String getName() {
        return "Generate token by dictionary";
    }

    @Override
    public Token newToken(TokenGroup tokenGroup, Map<String, Object> templateParameters, Map<String, String> requestParameters) {
        // Without request parameters, or with a missing or empty data_class, the method goes
        // straight to the UUID fallback.
        if (requestParameters != null) {
            String dataClass = requestParameters.getOrDefault("data_class",null);
            if (dataClass != null && !dataClass.isEmpty()) {
                if (dataClass.equals("first_name")) {
                    Double key = null;
                    // ceilingKey picks the smallest key at or above a random number in [0,
                    // 100000). Example: with keys 30000.0 and 100000.0, a draw of 42000 selects
                    // the second name. If every key is below the draw, key is null and the method
                    // ends in the UUID fallback.
                    key = allNames.ceilingKey(random.nextDouble()*100000);
                    if (key != null) {
                        return new Token(allNames.get(key), true);
                    }
                } else if (dataClass.equals("last_name")) {
                    Double key = null;
                    key = allSurNames.ceilingKey(random.nextDouble()*100000);
                    if (key != null) {
                        return new Token(allSurNames.get(key), true);
                    }
                } else if (dataClass.equals("middle_name")) {
                    Double key = null;
                    key = allMidNames.ceilingKey(random.nextDouble()*100000);
                    if (key != null) {
                        return new Token(allMidNames.get(key), true);
                    }
                } else if (dataClass.equals("first_name_lat")) {
                    // The _lat classes draw exactly like their plain counterparts and then
                    // transliterate the name with the ICAO Doc 9303 scheme.
                    Double key = null;
                    key = allNames.ceilingKey(random.nextDouble()*100000);
                    if (key != null) {
                        return new Token(transliterate(allNames.get(key)), true);
                    }
                } else if (dataClass.equals("last_name_lat")) {
                    Double key = null;
                    key = allSurNames.ceilingKey(random.nextDouble()*100000);
                    if (key != null) {
                        return new Token(transliterate(allSurNames.get(key)), true);
                    }
                } else if (dataClass.equals("middle_name_lat")) {
                    Double key = null;
                    key = allMidNames.ceilingKey(random.nextDouble()*100000);
                    if (key != null) {
                        return new Token(transliterate(allMidNames.get(key)), true);
                    }
                } else if (dataClass.equals("inn")) {
                    return new Token(faker.generateInnFl(), true);
                } else if (dataClass.equals("postcode")) {
                    return new Token(faker.generatePostCode(), true);
                } else if (dataClass.equals("phone")) {
                    return new Token(faker.generateRussianPhone(), true);
                } else if (dataClass.equals("credit_card")) {
                    return new Token(faker.generateCreditCard(), true);
                } else if (dataClass.equals("ip_address")) {
                    return new Token(faker.generateIpAddress(), true);
                } else if (dataClass.equals("passport") || dataClass.equals("driver_license_number")) {
                    return new Token(faker.generatePassportOrDriverLicense(), true);
                } else if (dataClass.equals("date_of_birth")) {
                    return new Token(faker.generateRandomBirthDate(), true);
                } else if (dataClass.equals("comment")) {
                    // The free-text classes comment, xml, json, nazn and passport_who get fixed
                    // placeholder text with false as the second Token argument. Every generated
                    // value, the UUID fallback included, passes true.
                    return new Token("Комментарий", false);
                } else if (dataClass.equals("xml")) {
                    return new Token("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data></data>", false);
                } else if (dataClass.equals("json")) {
                    return new Token("{}", false);
                } else if (dataClass.equals("nazn")) {
                    return new Token("Назначение", false);
                } else if (dataClass.equals("passport_ser")) {
                    return new Token(faker.generatePassportSerie(), true);
                } else if (dataClass.equals("passport_number")) {
                    return new Token(faker.generatePassportNumber(), true);
                } else if (dataClass.equals("passport_code")) {
                    return new Token(faker.generatePassportCode(), true);
                } else if (dataClass.equals("passport_date")) {
                    return new Token(faker.generateRandomPassportDate(), true);
                } else if (dataClass.equals("passport_who")) {
                    return new Token("Паспортный отдел", false);
                } else if (dataClass.equals("snils")) {
                    return new Token(faker.generateSnils(), true);
                } else if (dataClass.equals("rba")) {
                    return new Token(faker.generateRba(), true);
                } else {
                    // check other dictionary
                    String dictionaryId = (String) templateParameters.getOrDefault(dataClass,null);
                    if (dictionaryId != null && !dictionaryId.isEmpty()) {
                        // The counter is bounded by the dictionary's max counter, so successive
                        // tokens for one token group walk the dictionary values in counter order
                        // rather than at random.
                        Long counter = getNextCounter(tokenGroup.getId(),dictionaryId,dictionaryService.getMaxCounter(dictionaryId));
                        String value = dictionaryService.getValueByCounter(dictionaryId, counter);
                        if (value != null) {
                            return new Token(value, true);
                        }
                    }
                }
            }
        }
        // default fallback UUID
        return new Token(UUID.randomUUID().toString(), true);
    }

    @Override
    public String getRegex() {
        return "";
    }

    @Override
    public void validateParams(Map<String, Object> params) throws DamaskException {
        // At least one data class to dictionary mapping is required; a null or empty map fails
        // with DME2004.
        if (params == null || params.isEmpty()) {
            throw new DamaskException(Message.DME2004,Language.en);
        }
        for (String key: params.keySet()) {
            // Every value must be a String naming an existing dictionary. A non-String value, null
            // included since instanceof is false for null, fails with DME2002. An empty string
            // fails with DME2003, and an unknown id fails with DME1402.
            if (!(params.get(key) instanceof String)) {
                throw new DamaskException(Message.DME2002, Language.en, key);
            }
            String dictionaryId = (String) params.get(key);
            if (dictionaryId == null || dictionaryId.isEmpty()) {
                throw new DamaskException(Message.DME2003,Language.en, key);
            }
            Optional<Dictionary> dictionary = dictionaryService.findById(dictionaryId);
            if (dictionary.isEmpty()) {
                throw new DamaskException(Message.DME1402, Language.en, dictionaryId);
            }
        }
    }

    private Long getNextCounter(String tokenGroupId, String dictionaryId, Long maxValue) {
        // The Ignite atomic long named from both ids is created with value 1 if it does not exist,
        // so all cluster nodes share one sequence per token group and dictionary.
        IgniteAtomicLong atomicLong = ignite.atomicLong(String.format("COUNTER_TG_%s_DICT_%s",tokenGroupId, dictionaryId), 1L, true);
        Long res = atomicLong.getAndIncrement();
        // Once the fetched value exceeds maxValue, the stored counter is set back to 1 and 1 is
        // returned. Example with maxValue 3: calls return 1, 2 and 3; the fourth call fetches 4
        // and returns 1.
        if (res > maxValue) {
            atomicLong.getAndSet(1L);
            res = 1L;
        }
        return res;
    }

    /**
     * Lines are name|number, and a later line with the same number replaces the earlier name. A
     * malformed line is logged and skipped. An IOException is logged and leaves the map with
     * whatever was read so far, possibly nothing.
     */
    private TreeMap<Double,String> loadDictWithFreqFromResource(String dictPath) {
        TreeMap<Double,String> res = new TreeMap<>();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(dictPath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line = reader.readLine();
            while (line != null) {
                try {
                    String[] fields = line.split("\\|");
                    res.put(Double.parseDouble(fields[1]),fields[0]);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    log.error(ExceptionUtils.getStackTrace(e));
                }
                line = reader.readLine();
            }
        } catch (IOException ex) {
            log.error(ex.getMessage());
            log.error(ExceptionUtils.getStackTrace(ex));
        }
        log.info("Loaded female names dict from resource: " + dictPath);
        return res;
    }

    private String transliterate(String s){
        Translator translator = new Translator(Schemas.ICAO_DOC_9303);
        return translator.translate(s);
    }

    @PostConstruct
    void init() {
        this.random = new Random();
        this.faker = new Faker();
        this.fNames = loadDictWithFreqFromResource("dicts/names_f.txt");
        this.mNames = loadDictWithFreqFromResource("dicts/names_m.txt");
        this.allNames = loadDictWithFreqFromResource("dicts/names_all.txt");
        this.fMidNames = loadDictWithFreqFromResource("dicts/midnames_f.txt");
        this.mMidNames = loadDictWithFreqFromResource("dicts/midnames_m.txt");
        this.allMidNames = loadDictWithFreqFromResource("dicts/midnames_all.txt");
        this.fSurNames = loadDictWithFreqFromResource("dicts/surnames_f.txt");
        this.mSurNames = loadDictWithFreqFromResource("dicts/surnames_m.txt");
        this.allSurNames = loadDictWithFreqFromResource("dicts/surnames_all.txt");
    }

    public DictionaryTokenTemplate(final Ignite ignite, final DictionaryService dictionaryService) {
        this.ignite = ignite;
        this.dictionaryService = dictionaryService;
    }
}
