package rallemex.iccube.ux.common.field;

public class UxHelpTextItemText extends UxHelpTextItem {

  private final String text;

  public UxHelpTextItemText(String text) {
    this.text = text;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UxHelpTextItemText that = (UxHelpTextItemText) o;

    return text.equals(that.text);
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  @Override
  public String toString() {
    return text;
  }
}
