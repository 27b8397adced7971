/*
 * Wraps one configuration value, held as the string in the XML value attribute, and converts it on
 * demand to a boolean, an int, an int list, a directory or plain text. Each validateAs method
 * first rewrites the stored string through CdConfigurationUtils.substVars, mapping null to empty,
 * then runs the matching conversion. Any RuntimeException from that conversion is wrapped as
 * PROPERTY_TYPE_ERROR. Because the rewrite is stored, later conversions see the substituted text.
 */
package rallemex.iccube.server.configuration;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * icCube server property.
 */
@SuppressWarnings("UnusedDeclaration")
@XmlRootElement(name = "icCubeProperty")
public class IcCubeServerProperty
{
   @XmlAttribute(name = "value", required = true)
   private String value;

   public IcCubeServerProperty()
   {
   }

   public IcCubeServerProperty(final String value)
   {
      this.value = value;
   }

   public String getValue()
   {
      return value;
   }

   /**
    * Stores its result in value, so the substitution persists for every later conversion.
    */
   private void preValidateForSystemProperty()
   {
      value = CdConfigurationUtils.substVars(value != null ? value : "");
   }

   public void validateAsBoolean(String name) throws OlapConfigurationException
   {
      preValidateForSystemProperty();
      try
      {
         asBoolean();
      }
      catch (RuntimeException ex)
      {
         throw new OlapConfigurationException(
            ex,
            OlapConfigurationErrorCode.PROPERTY_TYPE_ERROR,
            name,
            "boolean",
            ex.getMessage());
      }
   }

   public void validateAsInteger(String name) throws OlapConfigurationException
   {
      preValidateForSystemProperty();
      try
      {
         asInteger();
      }
      catch (RuntimeException ex)
      {
         throw new OlapConfigurationException(
            ex,
            OlapConfigurationErrorCode.PROPERTY_TYPE_ERROR,
            name,
            "integer",
            ex.getMessage());
      }
   }

   public void validateAsIntegers(String name) throws OlapConfigurationException
   {
      preValidateForSystemProperty();
      try
      {
         asIntegers();
      }
      catch (RuntimeException ex)
      {
         throw new OlapConfigurationException(
            ex,
            OlapConfigurationErrorCode.PROPERTY_TYPE_ERROR,
            name,
            "integers",
            ex.getMessage());
      }
   }

   /**
    * Blank is accepted as no root. The checks run in the order exists, directory, absolute, so a
    * relative name such as "data" that resolves to a directory from the working directory fails
    * only on the last one, with NOT_ABSOLUTE.
    */
   public void validateAsFileSystemRoot(String name) throws OlapConfigurationException
   {
      preValidateForSystemProperty();
      if ( CdStringUtils.isNullOrBlank(value) )
      {
         // file system can be set to empty
         return;
      }
      final File path = new File(value);
      if ( !path.exists() )
      {
         throw new OlapConfigurationException(
            OlapConfigurationErrorCode.CONFIGURATION_FILE_PROPERTY_NOT_EXISTING,
            name,
            value);
      }
      if ( !path.isDirectory() )
      {
         throw new OlapConfigurationException(
            OlapConfigurationErrorCode.CONFIGURATION_FILE_PROPERTY_NOT_DIRECTORY,
            name,
            value);
      }
      if ( !path.isAbsolute() )
      {
         throw new OlapConfigurationException(
            OlapConfigurationErrorCode.CONFIGURATION_FILE_PROPERTY_NOT_ABSOLUTE,
            name,
            value);
      }
   }
   
   public File asDirectory()
   {
      return new File(this.value);
   }

   /**
    * Never throws: "TRUE" and "Yes" give true, and every other text, including null or "1", gives
    * false.
    */
   public boolean asBoolean()
   {
      return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
   }

   /**
    * No trimming, so " 42" throws NumberFormatException.
    */
   public int asInteger()
   {
      return Integer.parseInt(value);
   }

   /**
    * Splits on commas, trims each entry and skips blank ones, so "5, 10,,20 " gives [5, 10, 20]
    * and an empty value gives an empty list. A non-number entry throws NumberFormatException.
    */
   public List<Integer> asIntegers()
   {
      final List<Integer> sizes = new ArrayList<>();
      final String[] vs = value.split(",");
      if ( vs != null )
      {
         for (String v : vs)
         {
            if ( CdStringUtils.isNotNullAndNotBlank(v) )
            {
               sizes.add(Integer.parseInt(v.trim()));
            }
         }
      }
      return sizes;
   }

   public String asString()
   {
      return value;
   }

   @Override
   public String toString()
   {
      // Prints "null" instead of throwing when value is unset.
      return String.valueOf(value);
   }
}
