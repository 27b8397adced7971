/*
 * Turns a description string into help text made of plain-text and link items. Text without "<a"
 * becomes one text item. Otherwise a regular expression splits out one link with the text before
 * and after it, falling back to a single text item when there is no match or matching throws.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.UxSerializable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class UxHelpText implements UxSerializable {

  /**
   * A match needs exactly one character other than '>' between "<a" and href, then whitespace and
   * further attributes after the quoted URL. With DOTALL and greedy groups, the last matchable
   * link is the one split out. Example: 'See <a href="u" target="t">docs</a> now' gives prefix
   * "See ", url "u", caption "docs" and suffix " now".
   */
  private static final Pattern PATTERN = Pattern.compile("^(.*)<a[^>]href=\"(.*)\"\\s[^>]+>([^<]+)</a>(.*)$", Pattern.DOTALL);

  private List<UxHelpTextItem> items;

  public UxHelpText(List<UxHelpTextItem> items) {
    this.items = items;
  }

  public List<UxHelpTextItem> getItems() {
    return items;
  }

  @Nullable
  public static UxHelpText create(@Nullable String description) {
    if (description == null) {
      return null;
    }
    List<UxHelpTextItem> items;
    if (!description.contains("<a")) {
      items = Collections.singletonList(new UxHelpTextItemText(description));
    } else {
      items = createFromRegExp(description);
    }
    if (items.isEmpty()) {
      return null;
    }
    return new UxHelpText(items);
  }

  private static List<UxHelpTextItem> createFromRegExp(String input) {
    try {
      Matcher matcher = PATTERN.matcher(input);
      boolean found = matcher.find();
      if (found) {
        String prefix = matcher.group(1);
        String url = matcher.group(2);
        String caption = matcher.group(3);
        String suffix = matcher.group(4);
        List<UxHelpTextItem> items = new ArrayList<>();
        // An empty prefix or suffix adds no item, so a description that is only a link yields just
        // the URL item.
        if (!prefix.isEmpty()) {
          items.add(new UxHelpTextItemText(prefix));
        }
        items.add(new UxHelpTextItemUrl(url, caption));
        if (!suffix.isEmpty()) {
          items.add(new UxHelpTextItemText(suffix));
        }
        return items;
      }
      return Collections.singletonList(new UxHelpTextItemText(input));
    } catch (RuntimeException ex) {
      OlapLoggers.GENERAL.warn("could not extract the URL from [" + input + "]", ex);
      return Collections.singletonList(new UxHelpTextItemText(input));
    }
  }
}
