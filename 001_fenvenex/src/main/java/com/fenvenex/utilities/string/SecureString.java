package com.fenvenex.utilities.string;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the passwords kept in the configuration (AES-GCM under a key built
 * into the adapter). An encrypted value carries the ENC_PREFIX marker; decrypt hands any value
 * without it back unchanged, so plain text set by hand keeps working.
 */
public class SecureString
{
	public static final String ENC_PREFIX = "{AES}";

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Null or empty input is returned as it is; a value already encrypted is not encrypted again.
	 */
	public static String encrypt(String value)
	{
		if (!StringUtil.isValid(value) || isEncrypted(value))
		{
			return value;
		}
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return ENC_PREFIX + Base64.getEncoder().encodeToString(out);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Cannot encrypt: " + e.getMessage(), e);
		}
	}

	/**
	 * Gives plain text back unchanged; an encrypted value that cannot be decrypted throws.
	 */
	public static String decrypt(String value)
	{
		if (!isEncrypted(value))
		{
			return value;
		}
		try
		{
			byte[] in = Base64.getDecoder().decode(value.substring(ENC_PREFIX.length()));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new IllegalStateException("Cannot decrypt a stored value: " + e.getMessage(), e);
		}
	}

	public static boolean isEncrypted(String value)
	{
		return value != null && value.startsWith(ENC_PREFIX) && value.length() > ENC_PREFIX.length();
	}

	private static SecretKeySpec key() throws GeneralSecurityException
	{
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest("FenveNex Remote Adapter stored value".getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
