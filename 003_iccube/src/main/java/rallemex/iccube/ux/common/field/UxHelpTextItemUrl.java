package rallemex.iccube.ux.common.field;

/**
 * A help-text link made of a URL and a caption.
 */
public class UxHelpTextItemUrl extends UxHelpTextItem {

  private final String url;
  private final String caption;

  public UxHelpTextItemUrl(String url, String caption) {
    this.url = url;
    this.caption = caption;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires exactly the same class, so a subclass instance never equals this one.
    if (o == null || getClass() != o.getClass()) return false;

    UxHelpTextItemUrl that = (UxHelpTextItemUrl) o;

    // Equality needs both url and caption to match.
    return url.equals(that.url) &&
        caption.equals(that.caption);
  }

  @Override
  public String toString() {
    // Renders as, for example, "[u] [docs]".
    return "[" + url + "] [" + caption + "]";
  }
}
