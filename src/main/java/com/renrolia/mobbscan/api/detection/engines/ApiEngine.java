package com.renrolia.mobbscan.api.detection.engines;

import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

/**
 * An engine of a detection chain. It is started, paused (it keeps its state but does no work),
 * stopped (it lets its resources go) or made to finish at once with what it has. Its lifecycle
 * calls come on the main thread.
 */
public abstract class ApiEngine {

    private static final Logger LOG = LoggerFactory.getLogger(ApiEngine.class);

    private EngineListener engineListener;

    private String scanId;

    private boolean started;

    private boolean paused;

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    /**
     * @param engineListener told once each time the engine goes from stopped to started
     */
    public void setEngineListener(EngineListener engineListener) {
        this.engineListener = engineListener;
    }

    /**
     * Starts the engine, or resumes it when paused. The engine listener is told only when the
     * engine was not started before, so a listener that starts the engine again is not called back.
     */
    public void startEngine() {
        paused = false;
        if (!started) {
            started = true;
            LOG.debug(getClass().getSimpleName() + " started for scan " + scanId);
            onStart();
            if (engineListener != null) {
                engineListener.onEngineStartedListener();
            }
        }
    }

    public void pauseEngine() {
        paused = true;
    }

    public void stopEngine() {
        if (started) {
            started = false;
            onStop();
        }
        paused = false;
    }

    /**
     * @return true while the engine is started and not paused
     */
    public boolean isRunning() {
        return started && !paused;
    }

    /**
     * Ends the engine at once, reporting what it has found so far.
     */
    public abstract void finishEngine();

    /**
     * The engine goes from stopped to started: it takes its resources.
     */
    protected abstract void onStart();

    /**
     * The engine is stopped: it lets its resources go.
     */
    protected abstract void onStop();

    public interface EngineListener {
        void onEngineStartedListener();
    }
}
