/*
 * The context tests show a binding's choice being set as the texture's min filter.
 */
package indi.etern.musichud.client.ui.render.gpu;

public enum SceneSampling {
    NEAREST,
    LINEAR
}
