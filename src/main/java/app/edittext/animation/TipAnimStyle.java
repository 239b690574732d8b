package app.edittext.animation;

/**
 * Two tip animation styles, identified only by name.
 */
public enum TipAnimStyle {
    BUBBLE,
    LINEAR
}
