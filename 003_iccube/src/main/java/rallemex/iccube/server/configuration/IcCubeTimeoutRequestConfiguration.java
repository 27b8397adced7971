/*
 * Holds whether request timeouts are active and their periodS, bound from a
 * timeoutRequestConfiguration element, and its validation rejects a non-positive periodS only
 * while active.
 */
package rallemex.iccube.server.configuration;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Configuration for icCube request timeout.
 */
@SuppressWarnings("UnusedDeclaration")
@XmlRootElement(name = "timeoutRequestConfiguration")
public class IcCubeTimeoutRequestConfiguration
{
   @XmlAttribute(name = "active", required = true)
   private boolean active;

   @XmlElement(name = "periodS", required = true)
   private int periodS;

   public IcCubeTimeoutRequestConfiguration()
   {
   }

   public IcCubeTimeoutRequestConfiguration(boolean active, int periodS)
   {
      this.active = active;
      this.periodS = periodS;
   }

   /**
    * Active, with periodS 10.
    */
   public static IcCubeTimeoutRequestConfiguration defaultConfiguration()
   {
      return new IcCubeTimeoutRequestConfiguration(true, 10);
   }

   public void validate() throws OlapConfigurationException
   {
      // An inactive configuration accepts any periodS, including 0 or a negative value.
      if ( !active )
      {
         return;
      }

      // A periodS of 0 or -5 fails with GENERAL_ERROR naming the value; 1 passes.
      if ( periodS <= 0 )
      {
         throw new OlapConfigurationException(
            OlapConfigurationErrorCode.GENERAL_ERROR,
            "invalid value for periodS [" + periodS + "]");
      }
   }

   public boolean isActive()
   {
      return active;
   }

   public int getPeriodS()
   {
      return periodS;
   }
}
