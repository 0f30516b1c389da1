/*
 * Names each bundled font and the asset path FontLoader opens it from.
 */
package app.media.fonts;

public enum FontFace {
    RobotoLight("fonts/Roboto-Light.ttf"),
    RobotoRegular("fonts/Roboto-Regular.ttf"),
    RobotoThin("fonts/Roboto-Thin.ttf");

    public final String assetPath;

    FontFace(String assetPath) {
        this.assetPath = assetPath;
    }
}
