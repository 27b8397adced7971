/*
 * Wraps a stored binary together with its file name and MIME type, and serves its bytes as a
 * stream, a bounded string or a list of lines, all decoded as UTF-8. Both readers get their data
 * from getInputStream. When performRequireTenantCacheBusting has recorded a tenant from an entity,
 * the binary's stream is first passed to OlapTenantUtils.fixDashboardsFile; otherwise the raw
 * stream is returned. Repository and IO failures are rethrown as OlapDocsErrorException. dispose
 * releases the underlying binary.
 */
package rallemex.iccube.gwt.server.reporting.model;

import rallemex.common.io.CdStringWriter;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.server.repository.Binary;
import rallemex.iccube.server.repository.RepositoryException;
import rallemex.iccube.tenants.OlapTenantUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class OlapDocsDocFile
{
 /*
 ###############################################################################
 # MEMBERS
 ###############################################################################
 */
 private final String           filename;
 private final Binary           data;
 private final String           mimeType;

 /**
  * Null means the stream is returned unchanged; the value is set only through
  * performRequireTenantCacheBusting.
  */
 @Nullable
 private String requireTenantCacheBusting;

 /*
 ###############################################################################
 # CONSTRUCTOR
 ###############################################################################
 */
public OlapDocsDocFile(
  String filename, Binary data,
  String mimeType
)
{
  this.filename = filename;
  this.data = data;
  this.mimeType = mimeType;
}


 /*
 ###############################################################################
 # GETTERS
 ###############################################################################
 */
public String getFileName()
{
  return filename;
}

/**
 * Copies the entity's tenant value, null included, so calling this with an entity that has no
 * tenant switches the rewriting off again.
 */
public void performRequireTenantCacheBusting(OlapDocsEntity entity)
{
  this.requireTenantCacheBusting = entity.getRequireTenantCacheBusting();
}

 /*
 ###############################################################################
 # DELEGATE
 ###############################################################################
 */
public InputStream getInputStream()
  throws OlapDocsErrorException
{
  if (requireTenantCacheBusting != null)
  {
   /*
    * get the input stream
    */
    try
    {
      InputStream dataIn = data.createInputStream();

      // When the helper returns null, the untouched dataIn stream is returned instead of a
      // rewritten one.
      InputStream in = OlapTenantUtils.fixDashboardsFile(requireTenantCacheBusting, filename, dataIn);
      if (in != null)
        return in;

      return dataIn;
    }
    catch (RepositoryException ex)
    {
      throw new OlapDocsErrorException(ex);
    }
    catch (IOException ex)
    {
      throw new OlapDocsErrorException(ex);
    }
  }
  else
  {
    try
    {
      return data.createInputStream();
    }
    catch (RepositoryException ex)
    {
      throw new OlapDocsErrorException(ex);
    }
  }
}

public String getMimeType()
{
  return mimeType;
}

public String getEncoding()
{
  return "UTF-8";
}

/**
 * Copies the whole stream into a CdStringWriter sized by maxLen, then closes the stream in all
 * cases. An OlapDocsErrorException from getInputStream passes through unchanged; IO errors during
 * the copy are reported with DOC_FILE_IO_ERROR and the file name.
 */
public CdStringWriter getContentAsString(int maxLen)
  throws OlapDocsErrorException
{
  InputStream in = null;
  try
  {
    in = getInputStream();

    CdStringWriter sw = new CdStringWriter(maxLen);
    IOUtils.copy(in, sw, getEncoding());

    return sw;
  }
  catch (IOException ex)
  {
    throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_FILE_IO_ERROR, filename, ex);
  }
  finally
  {
    // in stays null if getInputStream throws, and closeQuietly accepts a null stream.
    IOUtils.closeQuietly(in);
  }
}

public List<String> getContentAsLines()
  throws OlapDocsErrorException
{
  BufferedReader in = null;
  try
  {
    in = new BufferedReader(new InputStreamReader(getInputStream(), getEncoding()));

    List<String> lines = new ArrayList<String>();
    String line;
    while ((line = in.readLine()) != null)
      lines.add(line);

    return lines;
  }
  catch (IOException ex)
  {
    throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_FILE_IO_ERROR, filename, ex);
  }
  finally
  {
    IOUtils.closeQuietly(in);
  }
}

public void dispose()
{
  data.dispose();
}

}
