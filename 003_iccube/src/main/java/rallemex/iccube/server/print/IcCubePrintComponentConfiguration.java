/*
 * JAXB-bound settings for server-side printing. validate checks required values and normalises
 * some fields, but only while printing is active. The getters apply defaults whether or not
 * validate ran, so unset or out-of-range values still produce usable numbers.
 */
package rallemex.iccube.server.print;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSizes;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "printComponentConfiguration")
public class IcCubePrintComponentConfiguration {
  /**
   * Used whenever maxActiveCount is zero or negative, including when the element is absent and the
   * int stays 0.
   */
  private static final int DEFAULT_ACTIVE_COUNT = 4;

  @XmlElementRef(type = FilterParam.class, required = false)
  @Nullable
  private List<FilterParam> filterParams;

  /**
   * An absent attribute leaves this null, which isPrintOnServerActive treats as active.
   */
  @XmlAttribute(name = "active", required = false)
  private Boolean active;

  @XmlElement(name = "url", required = true)
  private String url;

  @XmlElement(name = "printUrl", required = false)
  private String printUrl;

  @XmlElement(name = "exec", required = false)
  private String exec;

  @XmlElement(name = "execOptions", required = false)
  @Nullable
  private String execOptions;

  @XmlElement(name = "execConnectTimeoutS", required = false)
  private int execConnectTimeoutS = 10;

  @XmlElement(name = "timeout", required = false)
  private int timeout;

  @XmlElement(name = "waitPeriodMS", required = false)
  @Nullable
  private Integer waitPeriodMS;

  @XmlElement(name = "readingTimeoutMS", required = false)
  @Nullable
  private Integer readingTimeoutMS;

  @XmlElement(name = "maxActiveCount", required = false, defaultValue = "" + DEFAULT_ACTIVE_COUNT)
  private int maxActiveCount;

  @XmlElement(name = "paperSizes", required = false)
  @Nullable
  private IcCubePaperSizes paperSizes;

  //--

  protected IcCubePrintComponentConfiguration() {}

  //--

  public List<FilterParam> getFilterParams() {
    // When no filter params were configured this returns a new empty list on each call, so
    // anything added to it is not kept.
    return filterParams != null ? filterParams : new ArrayList<>();
  }

  public void validate() throws OlapConfigurationException {
    if (isPrintOnServerActive()) {
      if (CdStringUtils.isNullOrBlank(url))
        throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"url"});
      // The null check comes first, so paperSizes.validate is only called on a non-empty value.
      if (paperSizes == null || paperSizes.isEmpty())
        throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"paperSizes"});
      paperSizes.validate();
      // Normalises the stored field, so after validation getMaxActiveCount returns the stored
      // value directly; for example 0 becomes 4.
      if (maxActiveCount <= 0)
        maxActiveCount = DEFAULT_ACTIVE_COUNT;
      // The value "chrome" is cleared, so getExec returns null both for it and for an absent exec
      // element.
      if ("chrome".equals(exec)) // OKAY special case
        exec = null;
      if (execConnectTimeoutS <= 0)
        throw new OlapConfigurationException(OlapConfigurationErrorCode.GENERAL_ERROR, new Serializable[]{"invalid value for execConnectTimeoutS [" + execConnectTimeoutS + "]"});
    }
  }

  //--

  public boolean isPrintOnServerActive() {
    return active == null || active.booleanValue();
  }

  public String getUrl() {
    return url.trim();
  }

  public String getPrintUrl() {
    return printUrl;
  }

  @Nullable
  public String getExec() {
    return exec;
  }

  @Nullable
  public String getExecOptions() {
    return execOptions;
  }

  public int getExecConnectTimeoutS() {
    return execConnectTimeoutS;
  }

  public int getTimeout() {
    // Zero or negative means unset: 0 gives 120, and 300 gives 300.
    if (timeout <= 0)
      return 120;
    return timeout;
  }

  public IcCubePaperSizes getPaperSizes() {
    return paperSizes;
  }

  public int getWaitPeriodMS() {
    // Null or anything below 10 falls back to 1000 ms: 5 gives 1000, and 50 gives 50.
    return waitPeriodMS != null && waitPeriodMS >= 10 ? waitPeriodMS : 1000;
  }

  public int getReadingTimeoutMS() {
    // Null or anything below 10000 falls back to 120000 ms: 9000 gives 120000, and 30000 gives
    // 30000.
    return readingTimeoutMS != null && readingTimeoutMS >= 10000 ? readingTimeoutMS : 1000 * 120;
  }

  public int getMaxActiveCount() {
    return maxActiveCount <= 0 ? DEFAULT_ACTIVE_COUNT : maxActiveCount;
  }

  //--

  @XmlRootElement(name = "filterParam")
  public static class FilterParam {
    @XmlElement(name = "name", required = true)
    private String name;

    @XmlElement(name = "value", required = true)
    private String value;

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }
}
