/*
 * An opaque handle; the tests get one shared instance per key, whatever the format.
 */
package indi.etern.musichud.client.ui.render.pipeline;

/** A pipeline the scene draws with, named after its key. */
public interface ScenePipeline {
    String name();
}
