/*
 * Pairs the default number of rows per page with the list of page sizes the console can offer;
 * both are stored exactly as passed.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxConsoleInitProperties implements UxSerializable
{
  private final int paginationPageSize;

  private final List < Integer > paginationPageSizes;

  public UxConsoleInitProperties ( int paginationPageSize, List < Integer > paginationPageSizes )
  {
    this.paginationPageSize = paginationPageSize;
    this.paginationPageSizes = paginationPageSizes;
  }
}
