/*
 * Picks a key generator by type name, runs it, then serves the fingerprint and key texts from that
 * one generator.
 */
package com.fenvenex.utilities.crypto;

import com.fenvenex.exception.StfwKeyGenException;
import com.fenvenex.utilities.crypto.generators.StfwKeyGenPGP;
import com.fenvenex.utilities.crypto.generators.absKeyGen;

public class KeyGen {

	private absKeyGen key;
	
	public KeyGen() {}
	
	/**
	 * Only PGP is accepted, in any letter case; call this before any getter below, since key stays
	 * null until then.
	 */
	public String generate(String type, String keyName, int bitStrength, String passphrase) throws StfwKeyGenException
	{
		if (type.equalsIgnoreCase("PGP")) {
			key = new StfwKeyGenPGP();
		}
		else {
			throw new StfwKeyGenException("Unkown key type [" + type + "]");
		}
		
		key.generate(bitStrength, keyName, passphrase);
		return getFingerPrint();
	}
	
	public String getFingerPrint()
	{
		return key.getFingerprint();
	}
	
	public String getPublic()
	{
		return key.getPublicKey();
	}
	
	public String getPrivate()
	{
		return key.getPrivateKey();
	}
	
	public String getShared()
	{
		return key.getSharedKey();
	}
}
