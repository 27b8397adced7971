/*
 * Encrypts a map of string fields into a compact JWE string and decrypts such strings back into a
 * map. It uses direct AES-256-GCM with one random AES key made by the factory method. The key is
 * never exposed by this class, so a string can only be decrypted by the instance that encrypted
 * it. Both directions log library failures and rethrow them as RuntimeException.
 */
package rallemex.iccube.server.mcp;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;

import rallemex.iccube.olap.loggers.OlapLoggers;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.jetbrains.annotations.Nullable;

public class MCPTokenCrypto {

  /**
   * With "dir" the shared key is used directly as the content key, so there is no key-wrapping
   * step and the compact form's encrypted-key part is empty.
   */
  private static final JWEAlgorithm FIELD_JWE_ALG = JWEAlgorithm.DIR;
  private static final EncryptionMethod FIELD_ENC_METHOD = EncryptionMethod.A256GCM;

  /**
   * A 256-bit AES key, matching the key size that A256GCM needs for direct encryption.
   */
  private final SecretKey fieldEncryptionKey;

  private MCPTokenCrypto(SecretKey fieldEncryptionKey) {
    this.fieldEncryptionKey = fieldEncryptionKey;
  }

  /**
   * The constructor is private, so this is the only way to get an instance; it throws if the
   * runtime offers no AES key generator.
   */
  public static MCPTokenCrypto create() throws NoSuchAlgorithmException {
    KeyGenerator keyGen = KeyGenerator.getInstance("AES");
    keyGen.init(256);
    SecretKey fieldEncryptionKey = keyGen.generateKey();
    return new MCPTokenCrypto(fieldEncryptionKey);
  }

  //--

  @Nullable
  public String encryptField(Map<String, String> plain) {
    try {
      // Copying into a LinkedHashMap lets the String map be passed where the payload expects
      // Map<String, Object>, and keeps the caller's entry order in the JSON.
      Payload payload = new Payload(new LinkedHashMap<>(plain));
      JWEObject jwe = new JWEObject(
        new JWEHeader.Builder(FIELD_JWE_ALG, FIELD_ENC_METHOD).build(),
        payload
      );
      jwe.encrypt(new DirectEncrypter(fieldEncryptionKey));
      return jwe.serialize();
    } catch (JOSEException ex) {
      OlapLoggers.MCP.error("[MCP] encryption error", ex);
      throw new RuntimeException("[AI] token encryption error", ex);
    }
  }

  @Nullable
  public Map<String, String> decryptField(String encrypted) {
    try {
      // Parsing fails with ParseException if the input is not compact JWE; decryption throws
      // JOSEException if the authentication tag does not verify, for example with a changed string
      // or another instance's key.
      JWEObject jwe = JWEObject.parse(encrypted);
      jwe.decrypt(new DirectDecrypter(fieldEncryptionKey));
      Map<String, Object> raw = jwe.getPayload().toJSONObject();
      Map<String, String> result = new LinkedHashMap<>();
      // Values go through String.valueOf, so a JSON number 5 comes back as "5" and a JSON null as
      // "null".
      for (Map.Entry<String, Object> entry : raw.entrySet())
        result.put(entry.getKey(), String.valueOf(entry.getValue()));
      return result;
    } catch (JOSEException | ParseException ex) {
      OlapLoggers.MCP.error("[MCP] encryption error", ex);
      throw new RuntimeException("[AI] token encryption error", ex);
    }
  }

}
