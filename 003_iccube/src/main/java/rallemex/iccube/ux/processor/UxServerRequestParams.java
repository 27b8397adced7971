/*
 * Gives typed access to the parameters of a UX request, backed by a
 * UxServerDecompressedRequestParams built from an optional HttpServletRequest. Raw lookups go to
 * that object, and the typed getters are layered on top of them in a fixed pattern: the nullable
 * form returns null or a default when the value is absent (and, for most types, when it is blank),
 * the "Existing" form throws PARAM_MISSING, and a value that cannot be converted throws
 * PARAM_UNEXPECTED_VALUE or PARAM_TYPE_MISMATCH. Without an HTTP request, stream, path and header
 * access return empty values instead of failing. The request id must be set before it is read.
 */
package rallemex.iccube.ux.processor;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.docs.UxDocsEntryPath;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderEntityUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.filter.UxFilterValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableSortType;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxServerRequestParams {

    /**
     * May be null; each method that calls it directly checks for null first.
     */
    @Nullable
    private final HttpServletRequest httpRequest;
    /**
     * Source of every parameter value; built in the constructor from the same request.
     */
    private final UxServerDecompressedRequestParams params;

    /**
     * Volatile so that an id set on one thread is seen by another; null until setRequestId is
     * called.
     */
    private volatile OlapRequestId requestId;

    public UxServerRequestParams(final @Nullable HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
        this.params = new UxServerDecompressedRequestParams(httpRequest);
    }

    public void logout() {
        if (httpRequest != null) {
            // A failed logout is only logged, and the session is still invalidated afterwards.
            try {
                httpRequest.logout();
            } catch (ServletException ex) {
                OlapLoggers.REQUESTS.error("HTTP request logout error", ex);
            }
            // getSession() returns the current session, creating one if none exists, and that
            // session is then invalidated.
            final HttpSession session = httpRequest.getSession();
            if (session != null) {
                session.invalidate();
            }
        }
    }

    public OlapRequestId getRequestId() {
        // Reading the id before setRequestId is treated as an internal error.
        if (requestId == null) {
            throw new RuntimeException("internal error: missing request-id");
        }
        return requestId;
    }

    public void setRequestId(final OlapRequestId requestId) {
        this.requestId = requestId;
    }

    public InputStream getInputStream() throws IOException {
        if (httpRequest == null) {
            // Without an HTTP request the caller reads zero bytes instead of failing.
            return new ByteArrayInputStream(new byte[0]);
        }
        return httpRequest.getInputStream();
    }

    public String getPathInfo() {
        if (httpRequest == null) {
            // Without an HTTP request an empty string is returned; with one, the servlet value is
            // returned as is, and the servlet API allows it to be null.
            return "";
        }
        return httpRequest.getPathInfo();
    }

    @Nullable
    public String getHeader(final String name) {
        if (httpRequest == null) {
            return null;
        }
        return httpRequest.getHeader(name);
    }

    // ========================

    public UxModel getExistingModelParameter(final String name) throws UxQueryParserException {
        final UxModel value = getModelParameter(name);
        // Only a null model counts as missing; the error carries the parameter name.
        if (value == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return value;
    }

    @Nullable
    public UxModel getModelParameter(final String name) throws UxQueryParserException {
        return params.getModelParameter(name);
    }

    @Nullable
    public UxDocsEntryPath getPathParameter(final String path) throws UxQueryParserException {
        return params.getPathParameter(path);
    }

    // ========================

    @Nullable
    public UxSchemaId getSchemaIdParameter() {
        // Either name alone is enough, and the other is passed on as it is. For example,
        // schemaName "Sales" with no schemaFile gives UxSchemaId("Sales", null); null is returned
        // only when both are blank or absent.
        final String schemaName = getStringParameter("schemaName");
        final String schemaFile = getStringParameter("schemaFile");
        if (CdStringUtils.isNullOrBlank(schemaName) && CdStringUtils.isNullOrBlank(schemaFile)) {
            return null;
        }
        return new UxSchemaId(schemaName, schemaFile);
    }

    public UxSchemaId getExistingSchemaIdParameter() throws UxQueryParserException {
        final UxSchemaId schemaId = getSchemaIdParameter();
        if (schemaId == null) {
            // The error names both alternatives, because either one would have satisfied the
            // check.
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "schemaName|schemaFile");
        }
        return schemaId;
    }

    // ========================

    @Nullable
    public UxBuilderTablePathName getTableNameParameter(final String key) throws UxQueryParserException {
        // A blank value is treated exactly like an absent one; only a non-blank value is parsed,
        // with the key passed along to createFromUrlParam. The cube, measure group, measure,
        // dimension, hierarchy and level getters below follow the same pattern.
        final String value = getStringParameter(key);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return UxBuilderTablePathName.createFromUrlParam(key, value);
    }

    public UxBuilderTablePathName getExistingTableNameParameter(final String key) throws UxQueryParserException {
        // Because the nullable getter already folds blank into null, a blank value is reported
        // here as missing, not as invalid.
        final UxBuilderTablePathName tableName = getTableNameParameter(key);
        if (tableName == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, key);
        }
        return tableName;
    }

    @Nullable
    public UxBuilderCubeUniqueName getCubeNameParameter(final String key) throws UxQueryParserException {
        final String value = getStringParameter(key);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return UxBuilderCubeUniqueName.createFromUrlParam(key, value);
    }

    public UxBuilderCubeUniqueName getExistingCubeNameParameter(final String key) throws UxQueryParserException {
        // A blank or absent key throws PARAM_MISSING; a parse failure comes from
        // createFromUrlParam instead.
        final UxBuilderCubeUniqueName tableName = getCubeNameParameter(key);
        if (tableName == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, key);
        }
        return tableName;
    }

    @Nullable
    public UxBuilderMeasureGroupUniqueName getMeasureGroupNameParameter(final String key) throws UxQueryParserException {
        final String value = getStringParameter(key);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return UxBuilderMeasureGroupUniqueName.createFromUrlParam(key, value);
    }

    public UxBuilderMeasureGroupUniqueName getExistingMeasureGroupNameParameter(final String key) throws UxQueryParserException {
        // Same missing rule as the other builder names: blank or absent throws with the key.
        final UxBuilderMeasureGroupUniqueName tableName = getMeasureGroupNameParameter(key);
        if (tableName == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, key);
        }
        return tableName;
    }

    @Nullable
    public UxBuilderMeasureUniqueName getMeasureNameParameter(final String key) throws UxQueryParserException {
        final String value = getStringParameter(key);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return UxBuilderMeasureUniqueName.createFromUrlParam(key, value);
    }

    public UxBuilderMeasureUniqueName getExistingMeasureNameParameter(final String key) throws UxQueryParserException {
        // Missing and blank both end here as PARAM_MISSING.
        final UxBuilderMeasureUniqueName tableName = getMeasureNameParameter(key);
        if (tableName == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, key);
        }
        return tableName;
    }

    @Nullable
    public UxBuilderDimensionUniqueName getDimensionNameParameter(final String key) throws UxQueryParserException {
        final String value = getStringParameter(key);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return UxBuilderDimensionUniqueName.createFromUrlParam(key, value);
    }

    public UxBuilderDimensionUniqueName getExistingDimensionNameParameter(final String key) throws UxQueryParserException {
        // Missing and blank both end here as PARAM_MISSING.
        final UxBuilderDimensionUniqueName tableName = getDimensionNameParameter(key);
        if (tableName == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, key);
        }
        return tableName;
    }

    @Nullable
    public UxBuilderHierarchyUniqueName getHierarchyNameParameter(final String key) throws UxQueryParserException {
        final String value = getStringParameter(key);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return UxBuilderHierarchyUniqueName.createFromUrlParam(key, value);
    }

    public UxBuilderHierarchyUniqueName getExistingHierarchyNameParameter(final String key) throws UxQueryParserException {
        // Missing and blank both end here as PARAM_MISSING.
        final UxBuilderHierarchyUniqueName tableName = getHierarchyNameParameter(key);
        if (tableName == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, key);
        }
        return tableName;
    }

    @Nullable
    public UxBuilderLevelUniqueName getLevelNameParameter(final String key) throws UxQueryParserException {
        final String value = getStringParameter(key);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return UxBuilderLevelUniqueName.createFromUrlParam(key, value);
    }

    public UxBuilderLevelUniqueName getExistingLevelNameParameter(final String key) throws UxQueryParserException {
        // Missing and blank both end here as PARAM_MISSING.
        final UxBuilderLevelUniqueName tableName = getLevelNameParameter(key);
        if (tableName == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, key);
        }
        return tableName;
    }

    // ========================

    @Nullable
    public List<UxBuilderEntityUniqueName> getSchemaEntityNamesParameter(final String key) throws UxQueryParserException {
        // The value must be a list of maps with string "type" and "uuid" entries. Items that fail
        // this are skipped without error, so the result can be empty. For example,
        // [{"type":"cube","uuid":"a1"}, "x", {"type":"dim"}] yields one name.
        final Object value = getParameter(key);
        if (value == null) {
            return null;
        }
        if (value instanceof List<?> values) {
            final List<UxBuilderEntityUniqueName> names = new ArrayList<>();
            for (Object obj : values) {
                if (obj instanceof Map<?, ?> fields) {
                    final Object type = fields.get("type");
                    final Object uuid = fields.get("uuid");
                    if ((type instanceof String) && (uuid instanceof String)) {
                        names.add(new UxBuilderEntityUniqueName((String) type, (String) uuid));
                    }
                }
            }
            return names;
        }
        // Any non-list value, even a single string, is rejected, and the error names its actual
        // class.
        throw new UxQueryParserException(UxErrorCode.PARAM_TYPE_MISMATCH, key, value.getClass().getSimpleName(), "list");
    }

    // ========================

    @Nullable
    public Object getParameter(final String name) {
        // Returns the raw value without conversion, so its Java type depends on how the parameters
        // were supplied.
        return params.getParameter(name);
    }

    @Nullable
    public Object getExistingParameter(final String name) throws UxQueryParserException {
        final Object param = getParameter(name);
        // Only null counts as missing here; an empty or blank string is returned unchanged, unlike
        // getExistingStringParameter.
        if (param == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return param;
    }

    // ========================

    @Nullable
    public String getInfoParameter() {
        return getStringParameter("ic3_Info");
    }

    public String getStringParameter(final String name, final String defaultValue) {
        final String param = getStringParameter(name);
        // Blank and absent both fall back to the default, so "   " returns defaultValue.
        if (CdStringUtils.isNullOrBlank(param)) {
            return defaultValue;
        }
        return param;
    }

    @Nullable
    public String getStringParameter(final String name) {
        return params.getStringParameter(name);
    }

    public String getExistingStringParameter(final String name) throws UxQueryParserException {
        final String value = getStringParameter(name);
        // A blank string is reported as missing, not returned.
        if (CdStringUtils.isNullOrBlank(value)) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return value;
    }

    public List<String> getExistingStringsParameter(final String name) throws UxQueryParserException {
        final List<String> strs = getStringsParameter(name);
        // Both a null and an empty list count as missing; blank items inside the list are not
        // checked.
        if ((strs == null) || strs.isEmpty()) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return strs;
    }

    @Nullable
    public List<String> getStringsParameter(final String name) {
        return params.getStringsParameter(name);
    }

    public boolean getBooleanParameter(final String name) throws UxQueryParserException {
        final String param = getStringParameter(name);
        // Blank or absent gives false. parseBoolean returns true only for "true" in any letter
        // case, so "yes" or "1" also give false.
        if (CdStringUtils.isNotNullAndNotBlank(param)) {
            try {
                return Boolean.parseBoolean(param);
            } catch (RuntimeException ex) {
                throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, param);
            }
        }
        return false;
    }

    public boolean getBooleanParameter(final String name, final boolean defaultValue) throws UxQueryParserException {
        final String param = getStringParameter(name);
        // The default applies only when the value is blank or absent; a present value such as "no"
        // gives false, not the default.
        if (CdStringUtils.isNotNullAndNotBlank(param)) {
            try {
                return Boolean.parseBoolean(param);
            } catch (RuntimeException ex) {
                throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, param);
            }
        }
        return defaultValue;
    }

    public int getExistingIntegerParameter(final String name) throws UxQueryParserException {
        final Integer value = getIntegerParameter(name);
        // A blank or absent value is missing; a malformed one has already thrown
        // PARAM_UNEXPECTED_VALUE inside getIntegerParameter.
        if (value == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return value;
    }

    @Nullable
    public Integer getIntegerParameter(final String name) throws UxQueryParserException {
        final String param = getStringParameter(name);
        // Conversion goes through asIntValue, so "3.0" is accepted as 3 while "3.5" is rejected.
        if (CdStringUtils.isNotNullAndNotBlank(param)) {
            return asIntValue(name, param);
        }
        return null;
    }

    public int getIntegerParameter(final String name, final int defaultValue) throws UxQueryParserException {
        final Integer value = getIntegerParameter(name);
        // The default covers only a blank or absent value; a malformed value still throws.
        return (value != null) ? value : defaultValue;
    }

    public List<Integer> getExistingIntegersParameter(final String name) throws UxQueryParserException {
        final List<Integer> ints = getIntegersParameter(name);
        // Both a null and an empty list count as missing.
        if ((ints == null) || ints.isEmpty()) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return ints;
    }

    @Nullable
    public List<Integer> getIntegersParameter(final String name) throws UxQueryParserException {
        // Element conversion and its errors are handled by the decompressed params object, not by
        // asIntValue here.
        return params.getIntegersParameter(name);
    }

    public long getExistingLongParameter(final String name) throws UxQueryParserException {
        final Long value = getLongParameter(name);
        if (value == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return value;
    }

    @Nullable
    public Long getLongParameter(final String name) throws UxQueryParserException {
        final String param = getStringParameter(name);
        // Same rules as the integer getter, with conversion done by asLongValue.
        if (CdStringUtils.isNotNullAndNotBlank(param)) {
            return asLongValue(name, param);
        }
        return null;
    }

    @Nullable
    public <T extends Enum<T>> T getEnumParameter(final Class<T> clazz, final String name) throws UxQueryParserException {
        final String param = getStringParameter(name);
        // Unlike most getters, only an absent value gives null; an empty string reaches
        // Enum.valueOf and fails as PARAM_UNEXPECTED_VALUE. Matching requires the exact constant
        // name, including case.
        if (param == null) {
            return null;
        }
        try {
            return Enum.valueOf(clazz, param);
        } catch (IllegalArgumentException ex) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, param);
        }
    }

    @Nullable
    public <T extends Enum<T>> T getEnumParameter(final Class<T> clazz, final String name, final T defaultValue) throws UxQueryParserException {
        final String param = getStringParameter(name);
        // The default is used only when the parameter is absent, not when it is blank.
        if (param == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(clazz, param);
        } catch (IllegalArgumentException ex) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, param);
        }
    }

    public <T extends Enum<T>> T getExistingEnumParameter(final Class<T> clazz, final String name) throws UxQueryParserException {
        final T value = getEnumParameter(clazz, name);
        // Null here means the parameter was absent; an invalid name has already thrown inside
        // getEnumParameter.
        if (value == null) {
            throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, name);
        }
        return value;
    }

    // ========================

    public UxTableOptions getTableOptions() throws UxQueryParserException {
        // Every table option is optional. An invalid order, page or pageSize throws
        // PARAM_UNEXPECTED_VALUE naming that parameter, and an absent or blank one becomes null.
        final String orderBy = getStringParameter("orderBy");

        final String order_ = getStringParameter("order");
        final UxTableSortType order;
        try {
            // Sort order must match a UxTableSortType constant name exactly.
            order = CdStringUtils.isNotNullAndNotBlank(order_) ? UxTableSortType.valueOf(order_) : null;
        } catch (RuntimeException ex) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, "order", order_);
        }

        final String page_ = getStringParameter("page");
        final Integer page;
        try {
            // Integer.valueOf is strict, so "2.0" is rejected here although asIntValue would
            // accept it.
            page = CdStringUtils.isNotNullAndNotBlank(page_) ? Integer.valueOf(page_) : null;
        } catch (RuntimeException ex) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, "page", page_);
        }

        final String pageSize_ = getStringParameter("pageSize");
        final Integer pageSize;
        try {
            pageSize = CdStringUtils.isNotNullAndNotBlank(pageSize_) ? Integer.valueOf(pageSize_) : null;
        } catch (RuntimeException ex) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, "pageSize", pageSize_);
        }

        final String searchText = getStringParameter("searchText");

        List<UxFilterValue> filters = null;
        // Filter strings for which UxFilterValue.create returns null are dropped. The list is
        // created only when one filter is kept, so the options get null, not an empty list, when
        // none remain.
        final List<String> filters_ = getStringsParameter("filter");
        if (filters_ != null) {
            for (String filter_ : filters_) {
                final UxFilterValue filter = UxFilterValue.create(filter_);
                if (filter != null) {
                    if (filters == null) {
                        filters = new ArrayList<>();
                    }
                    filters.add(filter);
                }
            }
        }

        // The fifth option is always passed as null by this method.
        return UxTableOptions.create(orderBy, order, page, pageSize, null, searchText, filters);
    }

    // ========================

    public static int asIntValue(final String name, final String value) throws UxQueryParserException {
        try {
            // The text is parsed as a double and then checked for a whole number: "42" gives 42,
            // "4.0" gives 4 and "1e3" gives 1000. "4.5" casts to 4, which differs, so it is
            // rejected. "3e10" casts to Integer.MAX_VALUE, which also differs, so it is rejected.
            // Non-numeric text fails in parseDouble and ends with the same error code.
            final double asDouble = Double.parseDouble(value);
            final int asInt = (int) asDouble;
            if (asDouble != asInt) {
                throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, value);
            }
            return asInt;
        } catch (RuntimeException ex) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, value);
        }
    }

    public static long asLongValue(final String name, final String value) throws UxQueryParserException {
        try {
            // Same whole-number check as asIntValue, but against the long range; for example
            // "1.5e3" gives 1500 and "2.5" is rejected.
            final double asDouble = Double.parseDouble(value);
            final long asInt = (long) asDouble;
            if (asDouble != asInt) {
                throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, value);
            }
            return asInt;
        } catch (RuntimeException ex) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, name, value);
        }
    }
}
