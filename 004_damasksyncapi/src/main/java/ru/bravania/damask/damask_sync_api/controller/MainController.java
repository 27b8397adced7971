/*
 * REST endpoints under v1 that tokenize and detokenize values in named token groups, search them,
 * rewrite SQL queries through RewriteSQL, and issue JWT access and refresh tokens. Each data
 * endpoint reads the caller's user details from the request's JWT, looks up the token group by
 * name and checks the caller's access to it through TokenGroupService before calling
 * IgniteTokenService. The detokenizing endpoints also load the masking rule linked to the caller's
 * detokenize permission and pass the plain values through the masking rule type it names. Data
 * endpoints report failures as DamaskException with a message code, while auth and refresh answer
 * bad request with an ApiResponse body.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.EnumUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.bravania.damask.damask_sync_api.aspect.CheckIgnite;
import ru.bravania.damask.damask_sync_api.config.ApplicationConfig;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.ApiResponse;
import ru.bravania.damask.damask_sync_api.model.api.AuthRequest;
import ru.bravania.damask.damask_sync_api.model.api.DataSet;
import ru.bravania.damask.damask_sync_api.model.api.DetokenizeDataSetRequest;
import ru.bravania.damask.damask_sync_api.model.api.DetokenizeRequest;
import ru.bravania.damask.damask_sync_api.model.api.JwtAuthResponse;
import ru.bravania.damask.damask_sync_api.model.api.RefreshTokenRequest;
import ru.bravania.damask.damask_sync_api.model.api.RewriteSQLManyRequest;
import ru.bravania.damask.damask_sync_api.model.api.RewriteSQLManyResponse;
import ru.bravania.damask.damask_sync_api.model.api.RewriteSQLRequest;
import ru.bravania.damask.damask_sync_api.model.api.RewriteSQLResponse;
import ru.bravania.damask.damask_sync_api.model.api.SearchRequest;
import ru.bravania.damask.damask_sync_api.model.api.SearchResponse;
import ru.bravania.damask.damask_sync_api.model.api.TokenizeColumn;
import ru.bravania.damask.damask_sync_api.model.api.TokenizeDataSetRequest;
import ru.bravania.damask.damask_sync_api.model.api.TokenizeDataSetResponse;
import ru.bravania.damask.damask_sync_api.model.api.TokenizeRequest;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRule;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRuleSchema;
import ru.bravania.damask.damask_sync_api.model.system.ObjectPermission;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;
import ru.bravania.damask.damask_sync_api.service.IgniteTokenService;
import ru.bravania.damask.damask_sync_api.service.JwtService;
import ru.bravania.damask.damask_sync_api.service.MaskingRuleService;
import ru.bravania.damask.damask_sync_api.service.MaskingRuleTypeService;
import ru.bravania.damask.damask_sync_api.service.TokenGroupService;
import ru.bravania.damask.damask_sync_api.service.UserService;
import ru.bravania.damask.damask_sync_api.service.maskingRuleType.IMaskingRuleType;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;
import ru.bravania.damask.damask_sync_api.utils.RewriteSQL;

@RestController
@CrossOrigin
@RequestMapping("v1")
public class MainController {
    private static final Logger log = LoggerFactory.getLogger(MainController.class);

    private final IgniteTokenService igniteTokenService;
    private final JwtService jwtService;
    private final UserService userService;
    private final PasswordEncoder passwordEncoder;
    private final TokenGroupService tokenGroupService;
    private final MaskingRuleService maskingRuleService;
    private final MaskingRuleTypeService maskingRuleTypeService;
    /**
     * Supplies the minimum and maximum thread counts of the per-request pool in tokenizeDataset.
     */
    private final ApplicationConfig applicationConfig;

    /**
     * Tokenizes several named columns in one request, one pool task per column, and returns a
     * column list in which each value is replaced by its token. Columns whose data class is name
     * or name_lat, in a group whose default template is dictionary, are split into name parts and
     * tokenized part by part; all other columns are sent to the token service as a whole list.
     */
    @RequestMapping(value = "/tokenize_dataset", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<TokenizeDataSetResponse> tokenizeDataset(@RequestBody TokenizeDataSetRequest request,
                                                                   JwtAuthenticationToken principal) throws DamaskException {

        // The uid used for the access check comes from the JWT claims, so only the token decides
        // whose permissions apply.
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        // Both checks run before the pool is built: an unknown group gives DME1001 and a group
        // without tokenize access for this uid gives DME1003.
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupByName(request.getGroup());
        if (tokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, request.getGroup());
        if (!tokenGroupService.hasTokenizeAccess(ud.getUid(), tokenGroup.get().getId()))
            throw new DamaskException(Message.DME1003, Language.en, request.getGroup());

        // A SynchronousQueue holds no tasks, so each submit hands its task straight to a thread,
        // creating threads up to the configured maximum. When all threads are busy the handler
        // below blocks the submitting request thread until a worker takes the task, so no column
        // is dropped for lack of room; threads above the core count exit after 5 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                applicationConfig.getControllerTokenizeDatasetMinThreads(),            // core size
                applicationConfig.getControllerTokenizeDatasetMaxThreads(),             // max size
                5,            // idle timeout
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),  // hand-off queue, no capacity
                (runnable, pool) -> {
                    // After shutdown no worker will take from the queue, so blocking there would
                    // hang the caller; the handler throws instead.
                    if (pool.isShutdown()) {
                        throw new RejectedExecutionException("pool already shutdown");
                    }
                    try {
                        // put waits until a free worker polls the hand-off queue, which slows
                        // submission to the speed of the workers.
                        pool.getQueue().put(runnable);
                    } catch (InterruptedException ie) {
                        // The interrupt flag is set again so later code on this thread can see it;
                        // the task is not queued in that case.
                        Thread.currentThread().interrupt();
                    }
                });

        // One response object is shared by all column tasks, and each task appends its column when
        // it ends, so the columns come back in the order the tasks finish, which need not be the
        // order of the request; callers match them by name.
        TokenizeDataSetResponse response = new TokenizeDataSetResponse();
        // Futures are kept so that, once the pool ends, an exception thrown inside any task can be
        // rethrown to the caller.
        List<Future<?>> futures = new LinkedList<>();
        request.getColumns().stream().forEach(c -> {
            try {
                futures.add(executor.submit(() -> {
                    // The template id is compared case-sensitively here, unlike the
                    // case-insensitive test in the other branch below.
                    if (tokenGroup.get().getDefaultTemplateId() != null && tokenGroup.get().getDefaultTemplateId().equals("dictionary") &&
                            c.getDataClass() != null && (c.getDataClass().equals("name") || c.getDataClass().equals("name_lat"))) {
                        // Name_lat only adds a _lat suffix to each part's data class, for example
                        // first_name_lat instead of first_name.
                        String suffix = c.getDataClass().equals("name_lat") ? "_lat" : "";
                        // map keeps each distinct input string with its parts; the three sets hold
                        // distinct part strings per kind, so a repeated surname is tokenized once
                        // per request column.
                        Map<String, String[]> map = new HashMap<>();
                        Set<String> fnames = new HashSet<>();
                        Set<String> mnames = new HashSet<>();
                        Set<String> lnames = new HashSet<>();
                        Map<String, String> res_map = new HashMap<>();

                        for (String s : c.getValues()) {
                            if (s != null && !s.isEmpty()) {
                                // The limit of 3 keeps everything after the second gap in the
                                // third part: "Smith John Paul Jr" gives Smith, John and "Paul
                                // Jr", and "Smith" alone gives one part.
                                String[] parts = s.split("\\s+", 3);
                                if (parts.length >= 1) {
                                    lnames.add(parts[0]);
                                }
                                if (parts.length >= 2) {
                                    fnames.add(parts[1]);
                                }
                                if (parts.length >= 3) {
                                    mnames.add(parts[2]);
                                }
                                // Repeated input strings overwrite the same entry with equal
                                // parts, so they later get the same token string.
                                map.put(s, parts);
                            }
                        }
                        if (!fnames.isEmpty()) {
                            // The set is turned into a list once and that same list is used both
                            // for the call and for the index mapping below, so the arbitrary
                            // HashSet order does no harm.
                            List<String> lst = fnames.stream().collect(Collectors.toList());
                            // Results are read back by index, so the i-th returned token is taken
                            // as the token of the i-th list element.
                            List<String> res_lst = igniteTokenService.tokenize(lst, tokenGroup.get(), null, Map.of("data_class", "first_name" + suffix));
                            for (int i = 0; i < res_lst.size(); i++) {
                                // All three part kinds share one result map, with keys prefixed by
                                // the part kind, so the same string as a first and a last name
                                // keeps a separate token for each position.
                                res_map.put("f:" + lst.get(i), res_lst.get(i));
                            }
                        }
                        if (!mnames.isEmpty()) {
                            List<String> lst = mnames.stream().collect(Collectors.toList());
                            List<String> res_lst = igniteTokenService.tokenize(lst, tokenGroup.get(), null, Map.of("data_class", "middle_name" + suffix));
                            for (int i = 0; i < res_lst.size(); i++) {
                                res_map.put("m:" + lst.get(i), res_lst.get(i));
                            }
                        }
                        if (!lnames.isEmpty()) {
                            List<String> lst = lnames.stream().collect(Collectors.toList());
                            List<String> res_lst = igniteTokenService.tokenize(lst, tokenGroup.get(), null, Map.of("data_class", "last_name" + suffix));
                            for (int i = 0; i < res_lst.size(); i++) {
                                res_map.put("l:" + lst.get(i), res_lst.get(i));
                            }
                        }

                        // Rebuilds each whole name from its part tokens in the original part
                        // order, joined by single spaces.
                        Map<String, String> resMap = new HashMap<>();
                        for (String k : map.keySet()) {
                            String r = "";
                            String[] parts = map.get(k);
                            for (int p = 0; p < parts.length; p++) {
                                // Position 0 is looked up under l:, 1 under f: and 2 under m:; for
                                // "Smith John Paul" with tokens A, B and C the result is "A B C",
                                // and a one-part input yields one token.
                                r += (r.length() > 0 ? " " : "") + res_map.get((p == 0 ? "l:" : p == 1 ? "f:" : "m:") + parts[p]);
                            }
                            resMap.put(k, r);
                        }

                        // The output follows the input column entry by entry: null stays null, an
                        // empty string stays empty, and other values take the rebuilt string from
                        // resMap.
                        List<String> resList = new LinkedList<>();
                        for (String s : c.getValues()) {
                            if (s == null) {
                                resList.add(null);
                            } else if (s.isEmpty()) {
                                resList.add("");
                            } else {
                                resList.add(resMap.get(s));
                            }
                        }

                        // The column keeps its request name so callers can match the result to the
                        // request column.
                        TokenizeColumn rc = new TokenizeColumn();
                        rc.setName(c.getName());
                        rc.setValues(resList);

                        response.getColumns().add(rc);
                    } else {
                        // A data_class template parameter is sent only for dictionary groups and
                        // only when the column states a non-empty data class; otherwise the
                        // parameter map stays empty.
                        Map<String, String> requestTemplateParams = new HashMap<>();
                        if (tokenGroup.get().getDefaultTemplateId() != null && tokenGroup.get().getDefaultTemplateId().equalsIgnoreCase("dictionary") && c.getDataClass() != null && !c.getDataClass().isEmpty()) {
                            requestTemplateParams.put("data_class", c.getDataClass());
                        }

                        TokenizeColumn rc = new TokenizeColumn();
                        rc.setName(c.getName());
                        // The whole column is tokenized in one call with a null template, so the
                        // group's own default template applies as far as the token service uses
                        // it.
                        rc.setValues(igniteTokenService.tokenize(c.getValues(), tokenGroup.get(), null, requestTemplateParams));

                        response.getColumns().add(rc);
                    }
                }));
            }
            catch (Exception ex) {
                // The whole request, including its values, is written to the error log.
                log.error("ERROR in tokenize dataset: " + request.toString());
                log.error(ex.getMessage());
                log.error(ExceptionUtils.getStackTrace(ex));
                // Only failures of execute() itself land here (for example rejection after
                // shutdown); exceptions thrown inside a task are rethrown after the pool ends.
                throw ex;
            }
        });

        // shutdown stops new submissions; tasks already running keep going until they end.
        executor.shutdown();
        try {
            // Waits with no practical limit until every column task ends. An exception inside a
            // task is rethrown below once the tasks have ended.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            log.error(e.getMessage());
            log.error(org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
        }
        // Futures are checked in submission order, so when several columns fail, the exception of
        // the first failed column in request order is the one reported.
        for (Future<?> f : futures) {
            if (f.isDone()) {
                try {
                    f.get();
                } catch (ExecutionException | InterruptedException e) {
                    // Wraps the task's failure, with its message and cause, into the endpoint's
                    // DamaskException.
                    throw new DamaskException(e.getMessage(), e);
                }
            }
        }

        return ResponseEntity.ok(response);
    }

    /**
     * Tokenizes a flat list of values and returns the tokens in input order. With a dictionary
     * group and a data_class template parameter of name or name_lat, each value is split into
     * last, first and middle name parts that are tokenized separately, as in tokenizeDataset;
     * otherwise the request's template and parameters go to the token service unchanged.
     */
    @RequestMapping(value = "/tokenize", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<List<String>> tokenize(@RequestBody TokenizeRequest request,
                                                 JwtAuthenticationToken principal) throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupByName(request.getGroup());
        if(tokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, request.getGroup());
        if(!tokenGroupService.hasTokenizeAccess(ud.getUid(), tokenGroup.get().getId()))
            throw new DamaskException(Message.DME1003, Language.en, request.getGroup());

        // Each condition is checked before the next, so a null parameter map or a null data_class
        // value falls through to the plain branch rather than failing.
        if (tokenGroup.get().getDefaultTemplateId() != null && tokenGroup.get().getDefaultTemplateId().equals("dictionary") &&
                request.getTemplateParams() != null && !request.getTemplateParams().isEmpty() &&
                request.getTemplateParams().containsKey("data_class") && request.getTemplateParams().get("data_class") != null &&
                (request.getTemplateParams().get("data_class").equals("name") || request.getTemplateParams().get("data_class").equals("name_lat"))) {
            // name_lat selects the _lat data classes for all three parts.
            String suffix = request.getTemplateParams().get("data_class").equals("name_lat") ? "_lat" : "";
            Map<String, String[]> map = new HashMap<>();
            Set<String> fnames = new HashSet<>();
            Set<String> mnames = new HashSet<>();
            Set<String> lnames = new HashSet<>();
            Map<String, String> res_map = new HashMap<>();

            for (String s : request.getValues()) {
                if (s != null && !s.isEmpty()) {
                    // Same split as in tokenizeDataset: at most three parts, with anything after
                    // the second gap kept in the middle name part.
                    String[] parts = s.split("\\s+", 3);
                    if (parts.length >= 1) {
                        lnames.add(parts[0]);
                    }
                    if (parts.length >= 2) {
                        fnames.add(parts[1]);
                    }
                    if (parts.length >= 3) {
                        mnames.add(parts[2]);
                    }
                    map.put(s, parts);
                }
            }
            if (!fnames.isEmpty()) {
                // One list serves both the service call and the index lookup, so tokens line up
                // with their part strings.
                List<String> lst = fnames.stream().collect(Collectors.toList());
                List<String> res_lst = igniteTokenService.tokenize(lst, tokenGroup.get(), null, Map.of("data_class", "first_name" + suffix));
                for (int i = 0; i < res_lst.size(); i++) {
                    // Shared map with keys prefixed by part kind: a string appearing as several
                    // kinds of part keeps a separate token for each kind.
                    res_map.put("f:" + lst.get(i), res_lst.get(i));
                }
            }
            if (!mnames.isEmpty()) {
                List<String> lst = mnames.stream().collect(Collectors.toList());
                List<String> res_lst = igniteTokenService.tokenize(lst, tokenGroup.get(), null, Map.of("data_class", "middle_name" + suffix));
                for (int i = 0; i < res_lst.size(); i++) {
                    res_map.put("m:" + lst.get(i), res_lst.get(i));
                }
            }
            // Last names are the first part of each value and are tokenized with the last_name
            // data class.
            if (!lnames.isEmpty()) {
                List<String> lst = lnames.stream().collect(Collectors.toList());
                List<String> res_lst = igniteTokenService.tokenize(lst, tokenGroup.get(), null, Map.of("data_class", "last_name" + suffix));
                for (int i = 0; i < res_lst.size(); i++) {
                    res_map.put("l:" + lst.get(i), res_lst.get(i));
                }
            }

            // Joins part tokens back in the original order: "Smith John" with tokens A and B
            // becomes "A B".
            Map<String, String> resMap = new HashMap<>();
            for (String k : map.keySet()) {
                String r = "";
                String[] parts = map.get(k);
                for (int p = 0; p < parts.length; p++) {
                    r += (r.length() > 0 ? " " : "") + res_map.get((p == 0 ? "l:" : p == 1 ? "f:" : "m:") + parts[p]);
                }
                resMap.put(k, r);
            }

            // Preserves input order and count, passing null and empty values through untouched.
            List<String> resList = new LinkedList<>();
            for (String s : request.getValues()) {
                if (s == null) {
                    resList.add(null);
                } else if (s.isEmpty()) {
                    resList.add("");
                } else {
                    resList.add(resMap.get(s));
                }
            }
            return ResponseEntity.ok(resList);
        } else {
            // Unlike the dataset endpoint, this branch forwards the caller's own template and
            // template parameters.
            List<String> res = igniteTokenService.tokenize(request.getValues(), tokenGroup.get(), request.getTemplate(), request.getTemplateParams());
            return ResponseEntity.ok(res);
        }

    }

    /**
     * Searches a token group with a LIKE or NOT LIKE pattern and returns the matching values. The
     * request is validated in this order: group exists, type is non-empty, type is exactly LIKE or
     * NOT LIKE, query is non-empty and not the single wildcard, and the caller has search access.
     */
    @RequestMapping(value = "/search", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<SearchResponse> search(@RequestBody SearchRequest request,
                                                 JwtAuthenticationToken principal) throws DamaskException {


        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupByName(request.getGroup());
        if(tokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, request.getGroup());
        if(request.getType() == null || request.getType().isEmpty())
            throw new DamaskException(Message.DME2501, Language.en, request.getGroup());
        // The comparison is exact and case-sensitive, so "like" is rejected with DME2502.
        if(!request.getType().equals("LIKE") && !request.getType().equals("NOT LIKE"))
            throw new DamaskException(Message.DME2502, Language.en, request.getGroup());
        if(request.getQuery() == null || request.getQuery().isEmpty())
            throw new DamaskException(Message.DME2503, Language.en, request.getGroup());
        // A query of only "%" would match every entry, so it is refused with DME2504; patterns
        // that merely contain % are allowed.
        if(request.getQuery().equals("%"))
            throw new DamaskException(Message.DME2504, Language.en, request.getGroup());
        if (!tokenGroupService.hasSearchAccess(ud.getUid(), tokenGroup.get().getId()))
            throw new DamaskException(Message.DME1010, Language.en, request.getGroup());

        // The service receives the group name rather than its id, along with the caller's optional
        // limit.
        List<String> res = igniteTokenService.search(request.getQuery(), request.getType(), request.getGroup(), request.getLimit());
        return ResponseEntity.ok(new SearchResponse(res));

    }

    /**
     * Detokenizes a table of token rows and returns it with the request's header. When the
     * caller's detokenize permission links to a masking rule that has a default type, each column
     * is masked using either a schema whose entity name matches the column header or the rule's
     * default type.
     */
    @RequestMapping(value = "/detokenize_dataset", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DataSet> detokenizeDataset(@RequestBody DetokenizeDataSetRequest request,
                                                     JwtAuthenticationToken principal) throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        // Rows must be present and the first row non-empty, since the column count below is read
        // from the first row of the result.
        if (request.getRows() == null || request.getRows().length == 0) {
            throw new DamaskException(Message.DME0032, Language.en);
        }
        if (request.getRows()[0].length == 0) {
            throw new DamaskException(Message.DME0033, Language.en);
        }

        // Fails with DME1001 for an unknown group and DME1002 when the caller has no detokenize
        // permission; the permission also carries the masking rule id.
        TokenGroup tokenGroup = validateTokenGroup(request.getGroup());
        ObjectPermission permission = validateTokeGroupPermission(tokenGroup.getId(), ud);
        MaskingRule maskingRule = getMaskingRule(permission);
        Object[][] res = igniteTokenService.detokenizeDataset(request.getRows(), request.getGroup());

        if (maskingRule != null && maskingRule.getDefaultMaskingRuleTypeId() != null) {
            // Masking is done column by column: i walks columns and j walks rows.
            for (int i = 0; i < res[0].length; i++) {
                List<String> values = new LinkedList<>();
                List<String> masked = null;
                for (int j = 0; j < res.length; j++) {
                    // Only String cells are gathered for masking; other cells keep their place and
                    // are handled when writing back.
                    if (res[j][i] instanceof String && res[j][i] != null) {
                        values.add((String) res[j][i]);
                    }
                }

                String maskingRuleTypeId = maskingRule.getDefaultMaskingRuleTypeId();
                Map<String, Object> maskingRuleTypeParams = maskingRule.getDefaultMaskingRuleParams();
                // Columns without a matching schema are masked under the entity name __default__
                // with the rule's default type and parameters.
                String entityName = "__default__";
                // A schema is looked up only when the rule has schemas and this column has a
                // non-empty header entry; a header shorter than the row width leaves the extra
                // columns on the default.
                if (maskingRule.getMaskingSchemas() != null && !maskingRule.getMaskingSchemas().isEmpty()
                        && request.getHeader() != null && request.getHeader().size() >= i+1 &&
                        request.getHeader().get(i) != null && !request.getHeader().get(i).isEmpty()) {
                    int finalI = i;
                    // Entity names match headers ignoring case, and the first matching schema
                    // wins.
                    MaskingRuleSchema s = maskingRule.getMaskingSchemas().stream().filter(x->x.getEntityName().equalsIgnoreCase(request.getHeader().get(finalI))).findFirst().orElse(null);
                    if (s != null) {
                        maskingRuleTypeId = s.getMaskingRuleTypeId();
                        maskingRuleTypeParams = s.getMaskingRuleParams();
                        // The entity name passed to the mask type is the header upper-cased, so
                        // headers differing only in case share one name.
                        entityName = request.getHeader().get(i).toUpperCase();
                    }
                }
                // An unknown masking rule type id leaves masked null, and the column stays as
                // returned by the token service.
                Optional<IMaskingRuleType> algo = maskingRuleTypeService.getById(maskingRuleTypeId);
                if (algo.isPresent()) {
                    masked = algo.get().mask(values, maskingRuleTypeParams, ud.getUid(), tokenGroup.getId(), entityName);
                }
                if (masked != null) {
                    // c walks the masked list in step with the String cells, which works because
                    // the mask type got those cells in the same row order; for cells 1 and 3 of a
                    // column, masked values 0 and 1 go back to rows 1 and 3.
                    int c = 0;
                    for (int j = 0; j < res.length; j++) {
                        if (res[j][i] instanceof String && res[j][i] != null) {
                            res[j][i] = masked.get(c++);
                        } else {
                            // A non-String cell in a masked column is replaced by the request's
                            // original cell at the same position.
                            res[j][i] = request.getRows()[j][i];
                        }
                    }
                }
            }
        }
        return ResponseEntity.ok(new DataSet(request.getHeader(), res));
    }

    /**
     * Detokenizes a list of tokens in one group and returns the plain values in the same order.
     * When the caller's permission links to a masking rule, a schema matching the optional field
     * parameter is tried first and the rule's default type is used when no schema type applies.
     */
    @RequestMapping(value = "/detokenize", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<List<String>> detokenize(@RequestBody DetokenizeRequest request,
                                                   @RequestParam(value = "field", defaultValue = "") String field,
                                                   JwtAuthenticationToken principal) throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        TokenGroup tokenGroup = validateTokenGroup(request.getGroup());
        ObjectPermission permission = validateTokeGroupPermission(tokenGroup.getId(), ud);
        log.info("Permission: " + permission.toString());
        MaskingRule maskingRule = getMaskingRule(permission);
        // Values are detokenized before masking; without a masking rule they are returned as is.
        List<String> res = igniteTokenService.detokenize(request.getTokens(), request.getGroup());

        if (maskingRule != null) {
            log.info("Masking rule present, id: " + maskingRule.getId());
            Optional<IMaskingRuleType> algo = Optional.empty();
            // An empty field, the default when the parameter is absent, skips schema lookup and
            // goes straight to the default rule.
            if (field != null && !field.isEmpty() && maskingRule.getMaskingSchemas() != null) {
                log.info("Masking schemas present");
                // Schema entity names are compared with the field ignoring case; the first match
                // is used.
                MaskingRuleSchema s = maskingRule.getMaskingSchemas().stream().filter(x -> x.getEntityName().equalsIgnoreCase(field)).findFirst().orElse(null);
                log.info("Schema " + s);
                if (s != null) {
                    algo = maskingRuleTypeService.getById(s.getMaskingRuleTypeId());
                    // no matching schema or type falls through to the default rule below
                    if (algo.isPresent()) {
                        // upper-cased as the dataset's headers are, so a mapping kept per field is the same for both
                        res = algo.get().mask(res, s.getMaskingRuleParams(), ud.getUid(), tokenGroup.getId(), field.toUpperCase());
                    }
                }
            }
            log.info("Algo: " + algo);
            // The default applies only when no schema type was found, so a matching schema
            // replaces the default rather than adding to it.
            if (algo.isEmpty() && maskingRule.getDefaultMaskingRuleTypeId() != null) {
                log.info("Alog is empty getting default");
                algo = maskingRuleTypeService.getById(maskingRule.getDefaultMaskingRuleTypeId());
                // an unknown default rule type id leaves the values unmasked, as in detokenize_dataset
                if (algo.isPresent()) {
                    // __default__ is the same entity name the dataset endpoint uses for columns
                    // without a schema.
                    res = algo.get().mask(res, maskingRule.getDefaultMaskingRuleParams(), ud.getUid(), tokenGroup.getId(), "__default__");
                }
            }
        }
        return ResponseEntity.ok(res);
    }

    /**
     * Detokenizes a single token taken from the URL and returns the plain value as text. Empty
     * group or token path values are refused before the JWT is read.
     */
    @RequestMapping(value = "/detokenize/{group}/{token}", method = RequestMethod.GET, produces = MediaType.TEXT_PLAIN_VALUE)
    @CheckIgnite
    public ResponseEntity<String> detokenizeGet(@PathVariable("group") String group,
                                                @PathVariable("token") String token,
                                                JwtAuthenticationToken principal) throws DamaskException {

        if(group == null || group.isEmpty())
            throw new DamaskException(Message.DME1005, Language.en, group);
        if(token == null || token.isEmpty())
            throw new DamaskException(Message.DME0029, Language.en, group);
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupByName(group);
        if(tokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, group);
        // This checks the group-level detokenize access; the call below looks up the detokenize
        // permission again to find the masking rule.
        if(!tokenGroupService.hasDetokenizeAccess(ud.getUid(), tokenGroup.get().getId()))
            throw new DamaskException(Message.DME1002, Language.en, group);
        // The value goes through the user's masking rule, as with POST /detokenize.
        return ResponseEntity.ok(detokenize(new DetokenizeRequest(group, List.of(token)), "", principal).getBody().get(0));

    }

    /**
     * Rewrites one SQL query with RewriteSQL for the data group and the metadata group, returning
     * the rewritten text. The caller needs tokenize access on both groups, checked data group
     * first.
     */
    @RequestMapping(value = "/rewrite_sql", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<RewriteSQLResponse> rewriteSQL(@RequestBody RewriteSQLRequest request,
                                                         JwtAuthenticationToken principal) throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupByName(request.getGroup());
        if(tokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, request.getGroup());
        if(!tokenGroupService.hasTokenizeAccess(ud.getUid(), tokenGroup.get().getId()))
            throw new DamaskException(Message.DME1003, Language.en, request.getGroup());

        // The metadata group must exist and be tokenizable by the caller even when the request
        // does not ask for metadata tokenizing.
        Optional<TokenGroup> metadataTokenGroup = tokenGroupService.findTokenGroupByName(request.getMetadataGroup());
        if(metadataTokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, request.getMetadataGroup());
        if(!tokenGroupService.hasTokenizeAccess(ud.getUid(), metadataTokenGroup.get().getId()))
            throw new DamaskException(Message.DME1003, Language.en, request.getMetadataGroup());

        try {
            // RewriteSQL receives the user details and both services, so it can tokenize names and
            // values under this user's identity while it rewrites.
            RewriteSQL rewriteSQL = new RewriteSQL(request.isTokenizeMetadata(), request.isTokenizeSchemas(), request.getGroup(), request.getMetadataGroup(), request.getSkipTokenizePrefix(), ud, igniteTokenService, tokenGroupService);
            String result = rewriteSQL.rewrite(request.getQuery());
            return ResponseEntity.ok(new RewriteSQLResponse(result));
        } catch (Throwable t) {
            log.error("Errored REWRITE_SQL group: " + request.getGroup());
            log.error("Errored REWRITE_SQL meta group: " + request.getMetadataGroup());
            log.error("Errored REWRITE_SQL query: [" + request.getQuery() + "]");
            throw new DamaskException(t.getMessage(), t);
        }

    }

    /**
     * Rewrites a map of named queries with one RewriteSQL instance and returns the rewritten
     * queries under the same keys. Access checks match rewriteSQL.
     */
    @RequestMapping(value = "/rewrite_sql_many", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<RewriteSQLManyResponse> rewriteSQLMany(@RequestBody RewriteSQLManyRequest request,
                                                                 JwtAuthenticationToken principal) throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupByName(request.getGroup());
        if(tokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, request.getGroup());
        if(!tokenGroupService.hasTokenizeAccess(ud.getUid(), tokenGroup.get().getId()))
            throw new DamaskException(Message.DME1003, Language.en, request.getGroup());

        Optional<TokenGroup> metadataTokenGroup = tokenGroupService.findTokenGroupByName(request.getMetadataGroup());
        if(metadataTokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, request.getMetadataGroup());
        if(!tokenGroupService.hasTokenizeAccess(ud.getUid(), metadataTokenGroup.get().getId()))
            throw new DamaskException(Message.DME1003, Language.en, request.getMetadataGroup());

        try {
            RewriteSQL rewriteSQL = new RewriteSQL(request.isTokenizeMetadata(),
                    request.isTokenizeSchemas(),
                    request.getGroup(), request.getMetadataGroup(),
                    request.getSkipTokenizePrefix(),
                    ud,
                    igniteTokenService,
                    tokenGroupService);
            // filled from a parallel stream, so access must be synchronized
            Map<String, String> responseQueries = Collections.synchronizedMap(new HashMap<>());
            // Queries are rewritten in parallel on the common fork-join pool; a checked exception
            // from rewrite is wrapped so it can leave the lambda, and the first failure ends the
            // whole request.
            request.getQueries().entrySet().parallelStream().forEach(e->{
                try {
                    responseQueries.put(e.getKey(), rewriteSQL.rewrite(e.getValue()));
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
            return ResponseEntity.ok(new RewriteSQLManyResponse(responseQueries));
        } catch (Throwable t) {
            // The wrapped RuntimeException from the stream is wrapped again here, so its message
            // is the one reported.
            throw new DamaskException(t.getMessage(), t);
        }

    }

    /**
     * Exchanges an access token and a refresh token for a new pair. The checks run in order: body
     * present, access token non-empty, refresh token non-empty, access token decodable, refresh
     * token validated for the token's uid, user exists, user enabled; the first failure answers
     * bad request with an English message.
     */
    @RequestMapping(value = "/refresh", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<?> refresh(@RequestBody(required = false) RefreshTokenRequest refreshTokenRequest) throws DamaskException {

        if (refreshTokenRequest == null) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0019, "en")));
        }
        if (refreshTokenRequest.getAccessToken() == null || refreshTokenRequest.getAccessToken().isEmpty()) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0020, "en")));
        }
        if (refreshTokenRequest.getRefreshToken() == null || refreshTokenRequest.getRefreshToken().isEmpty()) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0021, "en")));
        }

        // The access token is decoded with decodeJwtIgniteExpiry, and a null result gives DME0022;
        // its uid claim identifies the user for the rest of the method.
        Jwt jwt = jwtService.decodeJwtIgniteExpiry(refreshTokenRequest.getAccessToken());
        if (jwt == null) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0022, "en")));
        }

        // The refresh token is checked against the uid from the access token; its return value is
        // not used here.
        jwtService.validateRefreshToken(refreshTokenRequest.getRefreshToken(), jwt.getClaimAsString("uid"));
        DamaskUser damaskUser = userService.findUserById(jwt.getClaimAsString("uid"));
        if (damaskUser == null) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0001, "en", "")));
        }
        if (!damaskUser.getEnabled()) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0023, "en", damaskUser.getUsername())));
        }
        // Roles are re-read from the stored user, so role changes since the last login appear in
        // the new token; unlike auth, no language is set on these details.
        UserDetails userDetails = new UserDetails();
        userDetails.setUid(damaskUser.getId());
        userDetails.setUsername(damaskUser.getUsername());
        userDetails.setRoles(damaskUser.getRoles().stream().collect(Collectors.toList()));
        String accessToken = jwtService.createJwtForClaims(userDetails);
        String refreshToken = jwtService.createRefreshToken(userDetails);
        // The old refresh token's session is deleted only after the new pair has been created.
        jwtService.deleteSession(refreshTokenRequest.getRefreshToken());

        return ResponseEntity.ok(new JwtAuthResponse(accessToken, refreshToken));
    }

    /**
     * Logs a user in and returns a new access token and refresh token. Credentials come from the
     * JSON body when it has a username, otherwise from a Basic Authorization header; the optional
     * language from the body picks the message language of any error reply.
     */
    @RequestMapping(value = "/auth", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<?> auth(@RequestBody(required = false) AuthRequest authRequest,
                                  HttpServletRequest httpRequest,
                                  @RequestHeader Map headers,
                                  Locale locale) throws DamaskException {

        String username = null;
        String password = null;
        Language language = Language.en;
        if (authRequest != null) {
            if (authRequest.getLanguage() != null && !authRequest.getLanguage().isEmpty()) {
                // The language must be the exact name of a Language constant, else DME0052 is
                // returned in English.
                if (!EnumUtils.isValidEnum(Language.class, authRequest.getLanguage())) {
                    return ResponseEntity.badRequest().body(
                            new ApiResponse(false, Message.format(Message.DME0052, "en")));
                }
                language = Language.valueOf(authRequest.getLanguage());
            }
        }

        // A body with a username wins over the header, even when its password is null, which is
        // then refused below with DME0002.
        if (authRequest != null && authRequest.getUsername() != null) {
            username = authRequest.getUsername();
            password = authRequest.getPassword();
        } else {
            String authorization = httpRequest.getHeader("Authorization");
            // The scheme prefix is matched ignoring case, then the five characters of "Basic" are
            // cut and the rest trimmed before decoding.
            if (authorization != null && authorization.toLowerCase().startsWith("basic")) {
                String base64Credentials = authorization.substring("Basic".length()).trim();
                // Base64.getDecoder throws IllegalArgumentException on text that is not valid
                // Base64.
                byte[] credDecoded = Base64.getDecoder().decode(base64Credentials);
                String credentials = new String(credDecoded, StandardCharsets.UTF_8);
                // The limit of 2 splits at the first colon only, so "user:pa:ss" gives the
                // username user and the password pa:ss; text with no colon leaves both null.
                final String[] values = credentials.split(":", 2);
                if (values.length == 2) {
                    username = values[0];
                    password = values[1];
                }
            }
        }

        if (username == null || password == null) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0002, language.name())));
        }

        DamaskUser damaskUser = userService.findUserByUsername(username);
        if (damaskUser == null) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0001, language.name(), username)));
        }
        // A locked-out user is refused before the password is checked, so no failed attempt is
        // recorded during the lockout.
        if (damaskUser.getLockoutEnd() != null && damaskUser.getLockoutEnd().isAfter(LocalDateTime.now())) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0037, language.name(), username)));
        }

        UserDetails userDetails = new UserDetails();

        // A wrong password answers with DME0001, the same message as an unknown username, after
        // the failed attempt is recorded through the user service.
        if (!passwordEncoder.matches(password, damaskUser.getPasswordHash())) {
            userService.processFailedAuthAttempt(damaskUser);
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0001, language.name(), username)));
        }

        // The enabled flag is checked only after the password matches.
        if (!damaskUser.getEnabled()) {
            return ResponseEntity.badRequest().body(
                    new ApiResponse(false, Message.format(Message.DME0023, language.name(), username)));
        }

        // The successful attempt is recorded before the tokens are issued.
        userService.processSuccessfulAuthAttempt(damaskUser);

        userDetails.setUid(damaskUser.getId());
        userDetails.setUsername(damaskUser.getUsername());
        userDetails.setRoles(damaskUser.getRoles().stream().collect(Collectors.toList()));
        // The chosen language goes into the user details used for the token claims.
        userDetails.setLanguage(language.name());

        String accessToken = jwtService.createJwtForClaims(userDetails);
        String refreshToken = jwtService.createRefreshToken(userDetails);

        return ResponseEntity.ok(new JwtAuthResponse(accessToken, refreshToken));
    }

    /**
     * Returns the group with the given name or fails with DME1001; used by the detokenize
     * endpoints.
     */
    private TokenGroup validateTokenGroup(String groupName) throws DamaskException {
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupByName(groupName);
        if(tokenGroup.isEmpty())
            throw new DamaskException(Message.DME1001, Language.en, groupName);
        return tokenGroup.get();
    }

    /**
     * Returns the caller's detokenize permission on the group id, or fails with DME1002 when there
     * is none; the permission is what links the caller to a masking rule.
     */
    private ObjectPermission validateTokeGroupPermission(String groupId, UserDetails ud) throws DamaskException {
        ObjectPermission p = tokenGroupService.getDetokenizePermission(ud.getUid(), groupId);
        if (p == null) {
            throw new DamaskException(Message.DME1002, Language.en, groupId);
        }
        return p;
    }

    /**
     * Returns null when the permission has no masking rule id or when no rule with that id exists,
     * and callers then skip masking.
     */
    private MaskingRule getMaskingRule(ObjectPermission p) {
        MaskingRule maskingRule = null;
        if(p.getMaskingRuleId() != null && !p.getMaskingRuleId().isEmpty()) {
            Optional<MaskingRule> omr = maskingRuleService.findById(p.getMaskingRuleId());
            if(omr.isPresent())
                maskingRule = omr.get();
        }
        return maskingRule;
    }

    /**
     * Every collaborator is passed in through this constructor, which Spring uses to inject them.
     */
    public MainController(final IgniteTokenService igniteTokenService,
                          final JwtService jwtService,
                          final UserService userService,
                          final PasswordEncoder passwordEncoder,
                          final TokenGroupService tokenGroupService,
                          final MaskingRuleService maskingRuleService,
                          final MaskingRuleTypeService maskingRuleTypeService,
                          final ApplicationConfig applicationConfig) {
        this.igniteTokenService = igniteTokenService;
        this.jwtService = jwtService;
        this.userService = userService;
        this.passwordEncoder = passwordEncoder;
        this.tokenGroupService = tokenGroupService;
        this.maskingRuleService = maskingRuleService;
        this.maskingRuleTypeService = maskingRuleTypeService;
        this.applicationConfig = applicationConfig;
    }

}
