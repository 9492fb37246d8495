/*
 * Draws one texture over the whole target: with identity matrices when none are given, otherwise
 * with the given vertex and texture matrices. flip false reads the texture upside down, as a
 * camera or decoder frame needs.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.GlLog;

public class TextureDrawer extends TextureQuadRenderer {

    private final float[] identity = GlLog.identityMatrix();

    public TextureDrawer(boolean oesTexture) {
        super(oesTexture);
    }

    public void draw(boolean safe, int textureId) {
        draw(safe, textureId, identity, identity);
    }

    public void draw(boolean safe, int textureId, @NonNull float[] vertexMatrix, @NonNull float[] textureMatrix) {
        draw(safe, new int[]{textureId}, vertexMatrix, textureMatrix);
    }
}
