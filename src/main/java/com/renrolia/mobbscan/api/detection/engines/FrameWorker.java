package com.renrolia.mobbscan.api.detection.engines;

import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Works on the frames of an engine one at a time on a background thread: a frame that comes while
 * another is worked on, or after the worker is stopped, is dropped.
 */
public final class FrameWorker {

    private static final Logger LOG = LoggerFactory.getLogger(FrameWorker.class);

    private final AtomicBoolean busy = new AtomicBoolean();

    private ExecutorService executor;

    public void start() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void stop() {
        executor.shutdown();
    }

    /**
     * Works on a frame unless another one is being worked on.
     */
    public void submit(Runnable work) {
        if (!busy.compareAndSet(false, true)) {
            return;
        }
        try {
            executor.execute(() -> {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    LOG.error("Frame not processed: " + e);
                } finally {
                    busy.set(false);
                }
            });
        } catch (RejectedExecutionException e) {
            busy.set(false);
        }
    }

    /**
     * Takes the next frame from now on, before the current frame's events are seen.
     */
    public void ready() {
        busy.set(false);
    }
}
