/*
 * Gathers request parameters into one name-to-value map, first from the servlet parameter map and
 * then from the map built by UxServerRequestJsonParams. Any parameter sent as Base64 LZ4 data
 * under the _ic3_gz_ prefix is decompressed into a UTF-8 string on the way in. Stored values are a
 * String, a String[], or whatever the JSON map held, and a JSON entry overwrites a servlet entry
 * with the same name. Typed getters read that map and convert on demand.
 */
package rallemex.iccube.ux.processor;

import com.google.gson.Gson;

import rallemex.common.lz4.CdLz4;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.ux.admin.queries.docs.UxDocsEntryPath;
import rallemex.iccube.ux.common.json.UxJsonUtils;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import jakarta.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.jetbrains.annotations.Nullable;

public class UxServerDecompressedRequestParams {

  private static final String GZ = "_ic3_gz_";
  private static final String GZ_LEN = "_ic3_gz_len_";

  // the LZ4 format cannot decompress to more than 255 bytes per compressed byte
  private static final int LZ4_MAX_EXPANSION = 255;

  /**
   * Holds the prefix-stripped names of all compressed parameters seen, including those whose value
   * was blank.
   */
  private final Set<String> compressedParamNames = new HashSet<>();
  private final Map<String, Object> params = new HashMap<>();

  /**
   * A null request leaves both collections empty.
   */
  public UxServerDecompressedRequestParams(@Nullable HttpServletRequest httpRequest) {
    if (httpRequest!=null) {
      // This local map shadows the field; it is passed to addParam only so the length companion
      // can be looked up, while values go into the field. Single values are unwrapped to String,
      // and empty or multi-valued arrays stay String[].
      Map<String, String[]> params = httpRequest.getParameterMap();
      for (Map.Entry<String, String[]> entry : params.entrySet()) {
        String name = entry.getKey();
        String[] values = entry.getValue();
        if (values.length==1) {
          addParam(params, name, values[0]);
        } else {
          addParam(params, name, values);
        }
      }
    }
    if (httpRequest!=null) {
      // JSON values are stored as they come, without unwrapping.
      Map<String, ?> params = UxServerRequestJsonParams.create(httpRequest);
      for (Map.Entry<String, ?> entry : params.entrySet()) {
        String name = entry.getKey();
        Object values = entry.getValue();
        addParam(params, name, values);
      }
    }
  }

  // a compressed parameter comes as GZ+name (Base64 LZ4 data) with its decompressed length in GZ_LEN+name
  private void addParam(Map<String, ?> requestParams, String name, Object value) {
    // The GZ_LEN test must come first because "_ic3_gz_len_x" also starts with GZ; length entries
    // are never stored and are read only through getCompressedParamLen.
    if (name.startsWith(GZ_LEN)) {
      return;
    }
    if (!name.startsWith(GZ)) {
      params.put(name, value);
      return;
    }
    // For example, "_ic3_gz_query" is stored as "query".
    String paramName = name.substring(GZ.length());
    compressedParamNames.add(paramName);
    // A compressed parameter must be one string; a repeated form parameter arrives as String[] and
    // fails here.
    if (!(value instanceof String)) {
      throw new RuntimeException("internal error : compressed parameter type mismatch ["+name+"]");
    }
    String sValue = (String)value;
    // A blank compressed value is stored unchanged and needs no length parameter.
    if (CdStringUtils.isNullOrBlank(sValue)) {
      params.put(paramName, value);
      return;
    }
    int decompressedLen = getCompressedParamLen(requestParams, paramName);
    byte[] compressedUTF8 = Base64.decodeBase64(sValue);
    // With 4 decoded bytes the declared length may be at most 4*255 = 1020; the long
    // multiplication keeps the bound from overflowing int for large inputs, and negative lengths
    // are rejected.
    if (decompressedLen<0 || decompressedLen>(long)compressedUTF8.length*LZ4_MAX_EXPANSION) {
      throw new RuntimeException("internal error : unexpected parameter ["+GZ_LEN+paramName+"] value ["+decompressedLen+"]");
    }
    byte[] decompressedUTF8 = CdLz4.decompress(compressedUTF8, decompressedLen);
    try {
      String decompressed = new String(decompressedUTF8, "UTF-8");
      params.put(paramName, decompressed);
    } catch (UnsupportedEncodingException unlikely) {
      throw new RuntimeException("internal error : UTF-8 not supported", unlikely);
    }
  }

  /**
   * Form parameters arrive as one-element String[] and are unwrapped first; arrays of another size
   * fall through to the type mismatch. JSON numbers are truncated by intValue, so 12.7 gives 12.
   */
  private int getCompressedParamLen(Map<String, ?> requestParams, String name) {
    Object value = requestParams.get(GZ_LEN+name);
    if (value instanceof String[] && ((String[])value).length==1) {
      value = ((String[])value)[0];
    }
    if (value==null) {
      throw new RuntimeException("internal error : missing parameter ["+GZ_LEN+name+"]");
    }
    if (value instanceof String) {
      String decompressedLenValue = (String)value;
      try {
        int decompressedLen = Integer.parseInt(decompressedLenValue);
        return decompressedLen;
      } catch (NumberFormatException ex) {
        throw new RuntimeException("internal error : unexpected parameter ["+GZ_LEN+name+"] integer value ["+decompressedLenValue+"]", ex);
      }
    }
    if (value instanceof Number) {
      return ((Number)value).intValue();
    }
    throw new RuntimeException("internal error : parameter ["+GZ_LEN+name+"] type mismatch (expecting string|integer)");
  }

  @Nullable
  public Object getParameter(String name) {
    return params.get(name);
  }

  @Nullable
  public String getStringParameter(String name) {
    Object param = getParameter(name);
    return param!=null ? param.toString() : null;
  }

  @Nullable
  public UxModel getModelParameter(String name) throws UxQueryParserException {
    Object param = getParameter(name);
    if (param==null) {
      return null;
    }
    UxModel model = UxModel.fromJson(param);
    if (model!=null) {
      return model;
    }
    throw new UxQueryParserException(UxErrorCode.PARAM_TYPE_MISMATCH, name, param.getClass().getSimpleName(), "object");
  }

  @Nullable
  public UxDocsEntryPath getPathParameter(String name) throws UxQueryParserException {
    Object param = getParameter(name);
    if (param==null) {
      return null;
    }
    if (param instanceof String) {
      OlapPath path = OlapPath.createFromSimplePath((String)param);
      return path!=null ? UxDocsEntryPath.fromOlapPath(path) : null;
    }
    Gson gson = UxJsonUtils.gson().create();
    String json = gson.toJson(param);
    UxDocsEntryPath path = gson.fromJson(json, UxDocsEntryPath.class);
    if (path!=null) {
      return path;
    }
    throw new UxQueryParserException(UxErrorCode.PARAM_TYPE_MISMATCH, name, param.getClass().getSimpleName(), "path");
  }

  @Nullable
  public List<String> getStringsParameter(String name) {
    Object param = getParameter(name);
    if (param==null) {
      return null;
    }
    if (param instanceof String[]) {
      List<String> items = new ArrayList<>();
      for (Object value : (String[])param) {
        if (value!=null) {
          items.add(value.toString());
        }
      }
      return items;
    }
    if (param instanceof List) {
      List<String> items = new ArrayList<>();
      for (Object value : (List<?>)param) {
        if (value!=null) {
          items.add(value.toString());
        }
      }
      return items;
    }
    return Collections.singletonList(param.toString());
  }

  @Nullable
  public List<Integer> getIntegersParameter(String name) throws UxQueryParserException {
    Object param = getParameter(name);
    if (param==null) {
      return null;
    }
    if (param instanceof String[]) {
      List<Integer> items = new ArrayList<>();
      for (Object value : (String[])param) {
        if (value!=null) {
          items.add(UxServerRequestParams.asIntValue(name, value.toString()));
        }
      }
      return !items.isEmpty() ? items : null;
    }
    if (param instanceof List) {
      List<Integer> items = new ArrayList<>();
      for (Object value : (List<?>)param) {
        if (value!=null) {
          items.add(UxServerRequestParams.asIntValue(name, value.toString()));
        }
      }
      return !items.isEmpty() ? items : null;
    }
    return Collections.singletonList(UxServerRequestParams.asIntValue(name, param.toString()));
  }

}
