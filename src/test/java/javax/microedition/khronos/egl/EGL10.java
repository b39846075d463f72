/*
 * Declares the EGL10 interface that EGLContext's dynamic proxy implements, so code compiled
 * against these signatures runs in tests with no native EGL behind it.
 */
package javax.microedition.khronos.egl;

/**
 * Stand-in for the device's EGL10, ahead of android-all's on the test class path: android-all's
 * builds its EGL_NO_CONTEXT and EGL_NO_SURFACE natively. Here the object constants are null; the
 * int constants are compiled into their callers, so none is repeated.
 */
public interface EGL10 extends EGL {
    /**
     * Because these are null, code comparing a returned handle with EGL_NO_CONTEXT or
     * EGL_NO_SURFACE finds a match whenever the proxy returns null, and the proxy returns null
     * from every method whose result is an object.
     */
    Object EGL_DEFAULT_DISPLAY = null;
    EGLDisplay EGL_NO_DISPLAY = null;
    EGLContext EGL_NO_CONTEXT = null;
    EGLSurface EGL_NO_SURFACE = null;

    /**
     * The only method the proxy gives a side effect: it writes 1 into numConfig[0] (args[4]) and,
     * like every boolean method, returns true, while the configs array is left untouched.
     */
    boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int size, int[] numConfig);
    boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap);
    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribList);
    EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList);
    EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribList);
    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribList);
    boolean eglDestroyContext(EGLDisplay display, EGLContext context);
    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
    boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig);
    EGLContext eglGetCurrentContext();
    EGLDisplay eglGetCurrentDisplay();
    EGLSurface eglGetCurrentSurface(int readdraw);
    EGLDisplay eglGetDisplay(Object nativeDisplay);
    /**
     * The proxy answers 0 here, as it does for every method that returns an int.
     */
    int eglGetError();
    boolean eglInitialize(EGLDisplay display, int[] majorMinor);
    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
    boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value);
    String eglQueryString(EGLDisplay display, int name);
    boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value);
    boolean eglReleaseThread();
    boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
    boolean eglTerminate(EGLDisplay display);
    boolean eglWaitGL();
    boolean eglWaitNative(int engine, Object bindTarget);
}
