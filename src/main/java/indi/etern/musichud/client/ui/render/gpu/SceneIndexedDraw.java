package indi.etern.musichud.client.ui.render.gpu;

/** A draw of the mesh's indexed triangles. */
public record SceneIndexedDraw(SceneDraw draw, SceneMesh mesh) {
}
