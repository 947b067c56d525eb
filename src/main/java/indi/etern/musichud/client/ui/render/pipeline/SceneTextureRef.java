package indi.etern.musichud.client.ui.render.pipeline;

/** A texture the scene can sample, whatever backend holds it. */
public interface SceneTextureRef {
}
