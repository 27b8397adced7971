/*
 * Holds the settings for one certificate and, on generate, fills in its fingerprint and its public
 * and private texts by running a KeyGen with those settings. Callers set type, name and size
 * through the constructor or setters, call generate, then read the results from the getters or
 * toString. Before generate runs, the three result fields are null.
 */
package com.fenvenex.utilities.crypto;

import com.fenvenex.exception.StfwKeyGenException;
import com.fenvenex.server.main.ServerLogger;

public class StfwCertificate {
	
	private String type;
	private String certName;
	private int size;
	
	private String fingerprint;
	private String publicCert;
	private String privateCert;

	public StfwCertificate(String type, String certName, int size)
	{
		this.type = type;
		this.certName = certName;
		this.size = size;
	}
	
	/**
	 * Passes null as the passphrase and size as the bit strength; results are stored only after
	 * all three are read, so a failure leaves any earlier stored values in place.
	 */
	public String generate() throws StfwKeyGenException
	{
		KeyGen kg = new KeyGen();
		String fingerprint = "";
		String publicCert = "";
		String privateCert = "";
				
		try
		{
			fingerprint = kg.generate(this.type, this.certName, this.size, null);
			
			publicCert = kg.getPublic();
			privateCert = kg.getPrivate();
			
			System.out.println("Fingerprint (" + this.getSize() + "): " + fingerprint);
			System.out.println("------------------------------------------------------");
			System.out.println(publicCert);
			System.out.println("------------------------------------------------------");
			System.out.println("------------------------------------------------------");
			
			this.setFingerprint(fingerprint);
			this.setPublicCert(publicCert);
			this.setPrivateCert(privateCert);
			
		}
		catch (Exception e)
		{
			// Every failure, including the unknown-type StfwKeyGenException, is logged and
			// rethrown as a new StfwKeyGenException that keeps the original as its cause.
			ServerLogger.error(this, e);
			throw new StfwKeyGenException(e.getMessage(), e);
		}
		
		return this.getFingerprint();
	}
	
	public String toString()
	{
		String tmp="";
		tmp+= "FingerPrint: " + this.getFingerprint() + "\n";
		tmp+= "Name       : " + this.getCertName() + "\n";
		tmp+= "Size       : " + this.getSize() + "\n";
		tmp+= "Public Key : " + this.getPublicCert() + "\n";
		tmp+= "Private Key: " + this.getPrivateCert();
		return tmp;
	}
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCertName() {
		return certName;
	}
	public void setCertName(String certName) {
		this.certName = certName;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getPublicCert() {
		return publicCert;
	}

	public void setPublicCert(String publicCert) {
		this.publicCert = publicCert;
	}

	public String getPrivateCert() {
		return privateCert;
	}

	public void setPrivateCert(String privateCert) {
		this.privateCert = privateCert;
	}
	
}
