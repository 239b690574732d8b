package app.edittext.animation;

/**
 * Two tip shape modes, identified only by name.
 */
public enum TipShapeMode {
    BUBBLE,
    LINEAR
}
