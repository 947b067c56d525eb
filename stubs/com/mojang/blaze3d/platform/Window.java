// Stand-in for the game window: its GLFW handle and GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;
    private int guiScale;

    public Window(long handle, int guiScale) {
        this.handle = handle;
        this.guiScale = guiScale;
    }

    public long getWindow() {
        return handle;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }
}
