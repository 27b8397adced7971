/*
 * Parses PGP public key data into a ring collection via PGPKeyTools and caches facts about the
 * first key of the first ring: expiry, bit size, algorithm names, encryption ability, hex key id
 * and a cleaned name from its first user id. Both constructors store the raw bytes and parse at
 * once, so an unreadable key fails construction. After that the object only answers from its
 * cached fields.
 */
package com.fenvenex.utilities.crypto;

import com.fenvenex.utilities.crypto.bc.PGPKeyTools;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;

public class StfwPublicKey {
	
	private byte[] keyBytes;
	private String keyName;
	private String keyId;
	private long expire;
	private long expireDays;
	private int bitSize;
	private String algorithm;
	private String commonAlgorithm;
	private boolean canEncrypt;
	private PGPPublicKey pubKey;
	private boolean isExpired = false;
	
	public StfwPublicKey(String key)
	{
		// Converts the text with the platform default charset before parsing.
		this.keyBytes = key.getBytes();
		loadKey();
	}
	
	public StfwPublicKey(byte[] key)
	{
		this.keyBytes = key;
		loadKey();
	}

	public String getExpirationString()
	{
		// With no expiry set, expire is 0, so this formats the epoch start in the local time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(this.expire);		
		return sdf.format(cal.getTime());
	}
	
	public String toString()
	{
		return "Public Key: " + this.keyName + " (" + this.keyId + ") : " + this.bitSize + 
						" : " + this.algorithm + " : " + (this.canEncrypt?"encrypting":"non-encrypting");
	}
	
	public boolean isExpired()
	{
		return this.isExpired; 
	}
	
	private void loadKey()
	{
		try
		{
			// Read and PGP errors are rethrown below as IllegalArgumentException, so callers see
			// one unchecked failure type.
			PGPPublicKeyRingCollection pgpPubRingCollection = PGPKeyTools.loadPublicKeyCollection(this.keyBytes);
	    	
	    	PGPPublicKeyRing pgpPubRing = (PGPPublicKeyRing) pgpPubRingCollection.getKeyRings().next();
	    	PGPPublicKey key = pgpPubRing.getPublicKey();
	    	
	    	// Only a negative valid-seconds count marks the key expired; zero and positive counts
	    	// leave it false, and no comparison with the current time is made.
	    	if (key.getValidSeconds() < 0)
	    		this.isExpired = true;
	    	else
	    		this.isExpired = false;
	    	
	    	// Expiry is measured from the key's creation time. For example, 86400 valid seconds
	    	// gives creation plus 86,400,000 ms; with zero (never expires) the expiry is left at 0.
	    	if (key.getValidSeconds() > 0)
	    		this.expire = key.getCreationTime().getTime() + ((long)key.getValidSeconds() * 1000);
	    	else
	    		this.expire = 0;
	    	
	    	// Integer division truncates: 2,592,000 seconds gives 30 days, 100,000 gives 1, and
	    	// zero gives 0.
	    	this.expireDays = ( key.getValidSeconds() / 86400 ); // total seconds divided by seconds in a day
	    	
			// A fresh iterator is taken because the one above was consumed; the break at the end
			// means only the first ring is read, the same one used for the expiry fields.
			Iterator rIt = pgpPubRingCollection.getKeyRings();
			while (rIt.hasNext()) 
	         { 
	             PGPPublicKey k = ((PGPPublicKeyRing)rIt.next()).getPublicKey(); 
	             this.pubKey = k;
	             this.bitSize = k.getBitStrength();
	             this.canEncrypt = k.isEncryptionKey();
	             this.algorithm = resolveAlgorithm(k.getAlgorithm());
	             this.commonAlgorithm = resolveCommonAlgorithm(k.getAlgorithm());
	             // Long.toHexString renders the 64-bit id unsigned with no leading zeros, so an id
	             // of 0x0A becomes a.
	             this.keyId = Long.toHexString(k.getKeyID());
	             
	             // only the first user id is used as the key name
	             Iterator it = k.getUserIDs();
	             while (it.hasNext())
	             {
	            	 this.keyName = StringtoSafe((String)it.next());
	            	 break;
	             }
	             break;
	         } 
	         
				
		} catch (IOException e)
		{
			throw new IllegalArgumentException("Not a readable public key: " + e.getMessage(), e);
		} catch (PGPException e) {
			throw new IllegalArgumentException("Not a readable public key: " + e.getMessage(), e);
		}
			
	}
	
	// strips quotes and angle brackets from the given text
	private static String StringtoSafe(String in)
	{
		// For example, Name <x> yields Name x; every other character is kept in order.
		String out = "";
		char[] test = new char[1]; 
			
		for (int i=0;i<in.length();i++)
		{
			switch (in.charAt(i))
			{
			case '<':
				out += "";
				break;
			case '>':
				out += "";
				break;
			case '\'':
				out += "";
				break;
			case '\"':
				out += "";
				break;
			default:
				out += in.charAt(i);
			}
		}
		return out;
	}
	
	/**
	 * Maps a PGP algorithm tag to a label that tells the RSA and El Gamal variants apart; unlisted
	 * tags fall back to an Unknown label that includes the number.
	 */
	public static String resolveAlgorithm(int alg)
	{
		if (alg == PublicKeyAlgorithmTags.DIFFIE_HELLMAN)
			return "Diffie Hellman";
		else if (alg == PublicKeyAlgorithmTags.DSA)
			return "DSA";
		else if (alg == PublicKeyAlgorithmTags.ECDH)
			return "ECDH";
		else if (alg == PublicKeyAlgorithmTags.ECDSA)
			return "ECDSA";
		else if (alg == PublicKeyAlgorithmTags.EDDSA)
			return "EDDSA";
		else if (alg == PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT)
			return "El Gamal Encrypt";
		else if (alg == PublicKeyAlgorithmTags.ELGAMAL_GENERAL)
			return "El Gamal General";
		else if (alg == PublicKeyAlgorithmTags.RSA_ENCRYPT)
			return "RSA Encrypt";
		else if (alg == PublicKeyAlgorithmTags.RSA_GENERAL)
			return "RSA General";
		else if (alg == PublicKeyAlgorithmTags.RSA_SIGN)
			return "RSA Sign";
		else 
			return ("Unknown (" + Integer.toString(alg) + "}");
	}

	/**
	 * Same tags as resolveAlgorithm, but the three RSA tags all become RSA and both El Gamal tags
	 * become El Gamal.
	 */
	public static String resolveCommonAlgorithm(int alg)
	{
		if (alg == PublicKeyAlgorithmTags.DIFFIE_HELLMAN)
			return "Diffie Hellman";
		else if (alg == PublicKeyAlgorithmTags.DSA)
			return "DSA";
		else if (alg == PublicKeyAlgorithmTags.ECDH)
			return "ECDH";
		else if (alg == PublicKeyAlgorithmTags.ECDSA)
			return "ECDSA";
		else if (alg == PublicKeyAlgorithmTags.EDDSA)
			return "EDDSA";
		else if (alg == PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT)
			return "El Gamal";
		else if (alg == PublicKeyAlgorithmTags.ELGAMAL_GENERAL)
			return "El Gamal";
		else if (alg == PublicKeyAlgorithmTags.RSA_ENCRYPT)
			return "RSA";
		else if (alg == PublicKeyAlgorithmTags.RSA_GENERAL)
			return "RSA";
		else if (alg == PublicKeyAlgorithmTags.RSA_SIGN)
			return "RSA";
		else 
			return ("Unknown (" + Integer.toString(alg) + "}");
	}
	
	
	public String getKeyName() {
		return keyName;
	}

	public String getKeyId() {
		return keyId;
	}

	public long getExpire() {
		return expire;
	}

	public int getBitSize() {
		return bitSize;
	}
	
	public String getAlgorithm() {
		return algorithm;
	}

	public boolean isCanEncrypt() {
		return canEncrypt;
	}

	public String getCommonAlgorithm() {
		return commonAlgorithm;
	}

	public long getExpireDays() {
		return expireDays;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show through.
	 */
	public byte[] getKeyBytes() {
		return keyBytes;
	}

	public PGPPublicKey getPubKey() {
		return pubKey;
	}

}
