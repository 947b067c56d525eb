package indi.etern.musichud.client.ui.render.gpu;

/** Vertices and indices uploaded for indexed scene draws. */
public interface SceneMesh {
}
