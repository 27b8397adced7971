/*
 * Writes the answer to a file upload as a small JSON object straight to the servlet output stream.
 * Instances come only from the static factories, since every constructor is private, and each
 * carries either error text or an optional extra value. writeResponse turns those fields into a
 * map and serializes it with the Gson set up by UxJsonUtils.
 */
package rallemex.iccube.ux.common.reply;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rallemex.iccube.ux.common.json.UxJsonUtils;
import rallemex.iccube.ux.common.validation.UxValidationMessage;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxFileUploadReply extends UxReply {

  @Nullable
  private final String error;
  @Nullable
  private final Object extra;

  private UxFileUploadReply() {
    this(null);
  }

  private UxFileUploadReply(@Nullable String error) {
    this(error, null);
  }

  private UxFileUploadReply(@Nullable String error, @Nullable Object extra) {
    this.error = error;
    this.extra = extra;
  }

  public static UxFileUploadReply success() {
    return new UxFileUploadReply();
  }

  public static UxFileUploadReply success(@Nullable Object extra) {
    return new UxFileUploadReply(null, extra);
  }

  public static UxFileUploadReply error(String error) {
    return new UxFileUploadReply(error);
  }

  /**
   * Joins the messages in order with newlines, e.g. "a" and "b" give "a\nb"; an empty list gives
   * "", which is still non-null and so is written as an error.
   */
  public static UxFileUploadReply error(UxValidationResult errors) {
    StringBuilder error = new StringBuilder();

    List<UxValidationMessage> messages = errors.getMessages();

    for (int index = 0; index < messages.size(); index++) {
      UxValidationMessage message = messages.get(index);
      if (index > 0) {
        error.append("\n");
      }
      error.append(message.getMessage());
    }

    return new UxFileUploadReply(error.toString());
  }

  @Override
  public void writeResponse(UxBabylonService babylon,
                            HttpServletRequest request,
                            HttpServletResponse response,
                            UxApi api) throws IOException {

    GsonBuilder builder = UxJsonUtils.gson();
    Gson gson = builder.create();

    Map<String, Object> result = new HashMap<>();

    // extra is checked first, so a reply with extra reports success even if error were set; error
    // alone yields an object with no success key, and success(null) falls through to plain
    // success.
    if (extra != null) {
      result.put("success", true);
      result.put("extra", extra);
    } else if (error != null) {
      result.put("error", error);
    } else {
      result.put("success", true);
    }

    String content = gson.toJson(result);
    // Encoded explicitly as UTF-8 rather than with the platform default charset.
    byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);

    OutputStream out = response.getOutputStream();

    out.write(contentBytes);
    out.flush();
  }
}
