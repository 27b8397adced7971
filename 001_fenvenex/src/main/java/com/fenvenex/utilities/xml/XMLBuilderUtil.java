/*
 * Loads XML, given as text or as an XMLBuilder tree, into a Configuration through
 * Configuration.load. The convertToConfig overloads catch any Throwable, log the input and the
 * error, and return the Configuration loaded from an Exception element built around an
 * XMLException wrapper; convertToConfigE lets failures propagate.
 */
package com.fenvenex.utilities.xml;

import com.fenvenex.exception.XMLException;
import com.fenvenex.server.main.ServerLogger;

public class XMLBuilderUtil {
	
	public static Configuration convertToConfig(XMLBuilder xml)
	{
		Configuration ret = null;
		try
		{
			ret = Configuration.load(xml.toString());
		}catch(Throwable e)
		{
			XMLException xmle = new XMLException("convertToConfig: "+e.getMessage(), e);
			ServerLogger.debug(new XMLBuilderUtil(), xml);
			ServerLogger.error(new XMLBuilderUtil(), e);
			// The fallback goes through the XMLBuilder overload, which loads the element's
			// toString() text.
			ret = XMLBuilderUtil.convertToConfig(XMLBuilder.buildExceptionChild(xmle));
		}
		return ret;
	}
	public static Configuration convertToConfig(String xml)
	{
		Configuration ret = null;
		try
		{
			ret = Configuration.load(xml);
		}catch(Throwable e)
		{
			XMLException xmle = new XMLException("convertToConfig", e);
			ServerLogger.debug(new XMLBuilderUtil(), xml);
			ServerLogger.error(new XMLBuilderUtil(), e);
			ret = XMLBuilderUtil.convertToConfig(XMLBuilder.buildExceptionChild(xmle));
		}
		return ret;
	}
	
	public static Configuration convertToConfigE(String xml) throws Exception
	{
		Configuration ret = null;
		ret = Configuration.load(xml);
		return ret;
	}
}
