// Stand-in for the game client, not a renderer. boot() opens a hidden GLFW window with a GL 3.3 core
// context on the calling thread, which becomes the render thread, and installs the GL device.
package net.minecraft.client;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public class Minecraft {
    private static Minecraft instance;
    private static GlDevice glDevice;
    public final Font font;
    /** The lightmap texture that text is drawn with. */
    public final GpuTextureView lightmap;
    /** Null until the shaders are loaded; a caller may replace it. */
    public ShaderManager shaderManager = new ShaderManager();
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager = new TextureManager();

    private Minecraft(Window window) {
        this.window = window;
        // Fixed at 854x480, unlike the game's main target, which is resized with the window.
        this.mainRenderTarget = new RenderTarget(glDevice, "Main", 854, 480);
        this.lightmap = glDevice.createTextureView(glDevice.createTexture(() -> "Light Texture",
                GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, 16, 16, 1, 1));
        this.font = new Font();
    }

    /** Null before boot(). */
    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Boots the client on the calling thread, with the GL device wrapped in NeoForge's validation
     * device when {@code validation} is set. A later call keeps the window and switches the device.
     */
    public static synchronized Minecraft boot(boolean validation) {
        if (instance == null) {
            GLFWErrorCallback.createPrint(System.err).set();
            if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW failed to initialize");
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
            long handle = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0L, 0L);
            if (handle == 0L) throw new IllegalStateException("No OpenGL 3.3 core context");
            GLFW.glfwMakeContextCurrent(handle);
            GL.createCapabilities();
            glDevice = new GlDevice((id, type) -> instance.shaderManager == null ? null : instance.shaderManager.getShader(id, type));
            RenderSystem.initRenderer(glDevice);
            instance = new Minecraft(new Window(2));
        }
        // The game installs its device once at startup; here every call installs it again.
        RenderSystem.initRenderer(validation ? new ValidationGpuDevice(glDevice) : glDevice);
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
