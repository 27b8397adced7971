/*
 * Describes one entry of a home page: a title, optional synopsis, left and right messages each
 * with a unit, a color and an optional action. The shorter constructors all chain to the
 * eight-argument one, filling missing text with null and the color with -1.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;

import org.jetbrains.annotations.Nullable;

public class UxHomeEntry implements UxSerializable {
  private final String title;
  @Nullable
  private final String synopsis;
  @Nullable
  private final String messageLeft;
  @Nullable
  private final String messageLeftUnit;
  @Nullable
  private final String messageRight;
  @Nullable
  private final String messageRightUnit;
  /**
   * -1 is the value passed by the constructors that take no color argument.
   */
  private final int color;
  @Nullable
  private final UxAction action;

  public UxHomeEntry(String title, @Nullable UxAction action) {
    this(title, null, null, null, null, -1, action);
  }

  /**
   * The single message lands in messageLeft, through the seven-argument constructor; the synopsis
   * stays null.
   */
  public UxHomeEntry(String title, @Nullable String message, @Nullable UxAction action) {
    this(title, message, null, null, null, -1, action);
  }

  public UxHomeEntry(String title, @Nullable String messageLeft, @Nullable String messageLeftUnit, int color, @Nullable UxAction action) {
    this(title, messageLeft, messageLeftUnit, null, null, color, action);
  }

  /**
   * Differs from the next constructor only by having no leading synopsis, for which it passes
   * null.
   */
  public UxHomeEntry(String title, @Nullable String messageLeft, @Nullable String messageLeftUnit,
                   @Nullable String messageRight, @Nullable String messageRightUnit, int color, @Nullable UxAction action) {
    this(title, null, messageLeft, messageLeftUnit, messageRight, messageRightUnit, color, action);
  }

  public UxHomeEntry(String title, @Nullable String synopsis, @Nullable String messageLeft, @Nullable String messageLeftUnit,
                     @Nullable String messageRight, @Nullable String messageRightUnit, int color, @Nullable UxAction action) {
    this.title = title;
    this.synopsis = synopsis;
    this.messageLeft = messageLeft;
    this.messageLeftUnit = messageLeftUnit;
    this.messageRight = messageRight;
    this.messageRightUnit = messageRightUnit;
    this.color = color;
    this.action = action;
  }

  /**
   * Named factory for a synopsis-only entry, with no messages and color -1.
   */
  public static UxHomeEntry synopsis(String title, String synopsis, @Nullable UxAction action) {
    return new UxHomeEntry(title, synopsis, null, null, null, null, -1, action);
  }
}
