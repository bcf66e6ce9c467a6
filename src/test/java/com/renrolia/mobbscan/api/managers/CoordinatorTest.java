/*
 * Drives the Coordinator's engine chain with scripted engines and checks what it hands on, ends,
 * reports and posts. StepEngine lets a test push a status or a feedback event into the listener
 * the Coordinator installs, and it records its lifecycle calls. setUp registers the test on the
 * default EventBus and sends each feedback state into states. tearDown unregisters the test and
 * clears the whenIf condition on the shared instance, so one test's condition does not reach the
 * next. Each test builds a chain with startWith, optional continueWith, withParams, optional
 * whenIf or stopAt, and finally finish, whose callback collects statuses into finished.
 */
package com.renrolia.mobbscan.api.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.detection.DocumentDetectionFeedback;
import com.renrolia.mobbscan.api.detection.MobbScanDocumentDetectionFeedbackState;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentApiEngine;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentEvent;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentResultData;
import com.renrolia.mobbscan.document.IDDocument;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chain rules of the Coordinator: what moves to the next engine, what ends, what is posted. */
@RunWith(RobolectricTestRunner.class)
public class CoordinatorTest {

    /** An engine that reports what the test tells it to, and records its lifecycle calls. */
    static class StepEngine extends DocumentApiEngine {
        /**
         * Lifecycle calls in order, as the strings pause, start, stop and finish; the last test
         * compares the leading entries.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Passes the status to the listener the Coordinator set, wrapping document and image with
         * the engine's current side; the failure paths pass null for both.
         */
        void report(Status status, IDDocument document, Bitmap image) {
            statusListener.onStatus(status, new DocumentDetectionResult(new DocumentResultData(documentSide, document, image)));
        }

        /**
         * Sends a feedback event with no data attached; the tests expect the Coordinator to turn
         * it into a feedback state.
         */
        void event(DocumentEvent event) {
            statusListener.onFeedbackEvent(event, null);
        }

        /**
         * Exposes the protected document type so a test can see which type the Coordinator gave
         * the next engine.
         */
        MobbScanDocumentType type() {
            return documentType;
        }

        @Override
        public void pauseEngine() {
            calls.add("pause");
            super.pauseEngine();
        }

        /**
         * Skips the parent's finish; if still running, the engine reports FINISH_FAILED itself,
         * which is the failure the stopAt test waits for.
         */
        @Override
        public void finishEngine() {
            calls.add("finish");
            if (isRunning()) {
                report(Status.FINISH_FAILED, null, null);
            }
        }

        @Override
        protected void onStart() {
            calls.add("start");
        }

        @Override
        protected void onStop() {
            calls.add("stop");
        }
    }

    /**
     * Has an empty body, so only its class differs; the last test expects the Coordinator to start
     * it without pausing it first.
     */
    static class UnattendedVideoStepEngine extends StepEngine {
    }

    /**
     * Statuses given to the finish callback, in arrival order.
     */
    private final List<Status> finished = new ArrayList<>();
    private final List<MobbScanDocumentDetectionFeedbackState> states = new ArrayList<>();
    /**
     * Results posted on the default EventBus, collected by onResult.
     */
    private final List<DocumentDetectionResult> posted = new ArrayList<>();

    @Subscribe
    public void onResult(DocumentDetectionResult result) {
        posted.add(result);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        // Each feedback state is appended to states; the second argument is null.
        Coordinator.configure((DocumentDetectionFeedback) states::add, null);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Coordinator.getInstance().whenIf(null);
    }

    /**
     * Front side, TD1 card type and the string scan; the first test shows the type is replaced
     * along the chain.
     */
    private static Coordinator.EngineParams params() {
        return new Coordinator.EngineParams(MobbScanDocumentSide.FRONT, MobbScanDocumentType.TD1IDCard, "scan");
    }

    private static IDDocument document(MobbScanDocumentType type) {
        IDDocument document = new IDDocument();
        document.setDocumentType(type);
        return document;
    }

    @Test
    public void searchingDocumentHandsTypeAndDocumentToTheNextEngineWhichPostsItsOwnResult() {
        StepEngine searcher = new StepEngine();
        StepEngine detector = new StepEngine();
        Coordinator.startWith(searcher).continueWith(detector).withParams(params()).finish(finished::add);
        assertTrue(searcher.isRunning());

        IDDocument found = document(MobbScanDocumentType.ESPIDCardV4);
        // A SEARCHING_DOCUMENT status is a hand-over. It reaches finished, stops the searcher and
        // starts the detector with the found ESPIDCardV4 type, and it resets feedback to
        // NOT_DETECTED without posting anything.
        searcher.report(Status.SEARCHING_DOCUMENT, found, null);
        assertEquals(List.of(Status.SEARCHING_DOCUMENT), finished);
        assertFalse(searcher.isRunning());
        assertTrue(detector.isRunning());
        assertEquals(MobbScanDocumentType.ESPIDCardV4, detector.type());
        assertEquals(MobbScanDocumentDetectionFeedbackState.NOT_DETECTED, states.get(states.size() - 1));
        assertTrue(posted.isEmpty());

        Bitmap image = Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888);
        // The end posts one result. Its image is the detector's 8 by 5 bitmap, but its document is
        // the searcher's, not the TD1 document reported here.
        detector.report(Status.FINISH_SUCCESS, document(MobbScanDocumentType.TD1IDCard), image);
        assertEquals(Status.FINISH_SUCCESS, finished.get(finished.size() - 1));
        assertEquals(1, posted.size());
        // The detector's own data (its image) is posted, with the document found by the searcher.
        assertSame(image, posted.get(0).getData().getImage());
        assertSame(found, posted.get(0).getData().getDocument());
    }

    @Test
    public void statusOtherThanWhenIfEndsTheChainAndEngineEventsBecomeFeedback() {
        StepEngine first = new StepEngine();
        StepEngine second = new StepEngine();
        // With whenIf set to SEARCHING_DOCUMENT, any other status ends the chain, so FINISH_FAILED
        // below leaves the second engine with no lifecycle call.
        Coordinator.startWith(first).continueWith(second).withParams(params())
                .whenIf(Status.SEARCHING_DOCUMENT).finish(finished::add);
        first.event(DocumentEvent.SPARKLY_FRAME);
        assertEquals(MobbScanDocumentDetectionFeedbackState.SPARKLY_FRAME, states.get(states.size() - 1));

        first.report(Status.FINISH_FAILED, null, null);
        assertEquals(List.of(Status.FINISH_FAILED), finished);
        assertTrue(second.calls.isEmpty());
        // A failed end still posts one result, with a null image because the report gave none.
        assertEquals(1, posted.size());
        assertEquals(null, posted.get(0).getData().getImage());
    }

    @Test
    public void stopAtFinishesTheRunningEngineWhenTimeIsUp() {
        StepEngine engine = new StepEngine();
        Coordinator.startWith(engine).withParams(params()).stopAt(2).finish(finished::add);
        // Nothing has ended after one second of main-looper time; after three in total, the
        // engine's own finishEngine has reported FINISH_FAILED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(finished.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(Status.FINISH_FAILED), finished);
        assertFalse(engine.isRunning());
    }

    @Test
    public void onlyEnginesOtherThanUnattendedVideoArePausedBeforeTheyStart() {
        StepEngine engine = new StepEngine();
        Coordinator.startWith(engine).withParams(params()).finish(finished::add);
        StepEngine video = new UnattendedVideoStepEngine();
        Coordinator.startWith(video).withParams(params()).finish(finished::add);
        // The plain engine is paused and then started; only its first two calls are compared,
        // while the video engine records a lone start.
        assertEquals(List.of("pause", "start"), engine.calls.subList(0, 2));
        assertEquals(List.of("start"), video.calls);
    }
}
