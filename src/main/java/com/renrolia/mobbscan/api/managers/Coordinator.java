/*
 * Runs a chain of detection engines (document or face) one after another on one shared instance,
 * with an optional parallel engine whose start signal kicks off detection. Callers first call
 * configure, then startWith or startWithParallel to reset the chain and queue its first engine,
 * add engines, params, a timeout and a required status, and call finish to start the first engine.
 * Each engine gets a StatusListener that forwards frame events to the DetectionFeedback. On a
 * status it stops the engine, merges any kept partial result, then either starts the next queued
 * engine or ends the chain through the FinishCallback, posting final results on EventBus.
 */
package com.renrolia.mobbscan.api.managers;

import android.os.CountDownTimer;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.camera.CameraController;
import com.renrolia.mobbscan.api.detection.DetectionFeedback;
import com.renrolia.mobbscan.api.detection.DocumentDetectionFeedback;
import com.renrolia.mobbscan.api.detection.FaceDetectionFeedback;
import com.renrolia.mobbscan.api.detection.MobbScanDocumentDetectionFeedbackState;
import com.renrolia.mobbscan.api.detection.MobbScanFaceDetectionFeedbackState;
import com.renrolia.mobbscan.api.detection.engines.ApiEngine;
import com.renrolia.mobbscan.api.detection.engines.ApiEngineCamera;
import com.renrolia.mobbscan.api.detection.engines.Event;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.detection.engines.StatusListener;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentApiEngine;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentEvent;
import com.renrolia.mobbscan.api.detection.engines.face.FaceApiEngine;
import com.renrolia.mobbscan.api.detection.engines.face.FaceDetectionEngine;
import com.renrolia.mobbscan.api.detection.engines.face.FaceEvent;
import com.renrolia.mobbscan.api.detection.pojo.BaseDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentResultData;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.Size;
import com.renrolia.mobbscan.utils.ClassUtils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class Coordinator {

  private static final Logger LOG = LoggerFactory.getLogger(Coordinator.class);
  private static Coordinator INSTANCE;
  /**
   * Both queues hold at most 5 entries, because add on an ArrayBlockingQueue throws
   * IllegalStateException once it is full; a sixth continueWith or withParams call therefore
   * fails.
   */
  private final Queue<ApiEngine> enginesToExecute = new ArrayBlockingQueue<>(5);
  private final Queue<EngineParams> enginesParams = new ArrayBlockingQueue<>(5);
  private ApiEngine engineRunning;
  private ApiEngine engineParallel;
  private EngineParams engineRunningParams;
  private DetectionFeedback detectionFeedback;
  private CameraController camera;
  private boolean shouldStop = false;
  /**
   * When set by whenIf, only this status lets the chain move on to a queued engine; any other
   * status ends the chain early.
   */
  private Status statusWhenIf = null;
  private CountDownTimer countDownTimer;
  /**
   * Holds a non-final result (a document search, or a face status that is not FINISH_*) so that
   * its document object or face image can be copied into the next final result; endDetectionEvent
   * clears it.
   */
  private BaseDetectionResult partialResult;

  private Coordinator() { }

  /**
   * Only these five statuses advance to the next engine. Any other status sends no feedback,
   * starts no engine and never calls the FinishCallback, so the chain waits where it is.
   */
  private void checkIfDetectionEngineHasEnded(Status status, FinishCallback finishCallback) {
    if (status == Status.FINISH_SUCCESS
        || status == Status.FINISH_FAILED
        || status == Status.SEARCHING_DOCUMENT
        || status == Status.PDF417_TIMEOUT
        || status == Status.PDF417_DETECTED) {
      // Feedback is reset to NOT_DETECTED so the UI does not keep showing the previous engine's
      // last state while the next one starts.
      if (detectionFeedback instanceof DocumentDetectionFeedback) {
        ((DocumentDetectionFeedback) detectionFeedback).onNewDetectionState(
            MobbScanDocumentDetectionFeedbackState.NOT_DETECTED);
      } else if (detectionFeedback instanceof FaceDetectionFeedback) {
        ((FaceDetectionFeedback) detectionFeedback).onNewDetectionState(
            MobbScanFaceDetectionFeedbackState.NOT_DETECTED, null);
      }
      // The next engine is set up paused, so startDetection must follow to restart the timer and
      // actually run it.
      continueWithNextEngine(finishCallback);
      startDetection();
    }
  }

  static void configure(DetectionFeedback detectionFeedback, CameraController camera) {
    getInstance().detectionFeedback = detectionFeedback;
    getInstance().camera = camera;
  }

  /**
   * Params are polled only when some are queued; otherwise the previous engineRunningParams are
   * reused. For example, with one withParams and two engines, the second engine gets the first
   * one's scanId and document side.
   */
  private void continueWithNextEngine(FinishCallback finishCallback) {
    if (!enginesParams.isEmpty()) {
      engineRunningParams = enginesParams.poll();
    }
    engineRunning = enginesToExecute.poll();
    // Every engine in the chain receives the scanId from whichever params are current at this
    // point.
    engineRunning.setScanId(engineRunningParams.getScanId());
    
    if (partialResult != null && partialResult instanceof DocumentDetectionResult) {
      final DocumentDetectionResult documentDetectionResult = (DocumentDetectionResult) partialResult;
      // Update document type
      if (documentDetectionResult.getData().getDocument() != null) {
        // This writes into the params object itself, so a later engine that reuses the same params
        // also sees the detected document type instead of the one it was given.
        engineRunningParams.documentType =
                documentDetectionResult.getData().getDocument().getDocumentType();
      }
    }
    
    // Engines other than an unattended video one are left paused here; startDetection starts them.
    if (isDocumentEngineRunning()) {
      final DocumentApiEngine engine = (DocumentApiEngine) engineRunning;
      engine.initialize(engineRunningParams.getDocumentSide(),
          engineRunningParams.getDocumentType());
      engine.setStatusListener(getStatusListener(finishCallback));
      if (!ClassUtils.isUnattendedVideo(engineRunning)) {
        engineRunning.pauseEngine();
      }
    } else {
      // Any engine that is not a DocumentApiEngine is treated as a face engine; an engine of
      // another kind makes this cast throw ClassCastException.
      FaceApiEngine engine = (FaceApiEngine) engineRunning;
      engine.initialize();
      engine.setStatusListener(getStatusListener(finishCallback));
      engineRunning.pauseEngine();
    }
  }

  /**
   * Teardown runs before the callback, so when onFinish runs the timer is cancelled and the
   * partial result is gone. An unattended video parallel engine is left running.
   */
  private void endDetectionEvent(Status status, FinishCallback finishCallback) {
    if(engineParallel!=null && !ClassUtils.isUnattendedVideo(engineParallel)) {
      engineParallel.stopEngine();
    }
    partialResult = null;
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    finishCallback.onFinish(status);
  }

  /**
   * Prefers the camera controller and focuses on the frame centre, e.g. a 1280x720 size gives
   * (640.0, 360.0). Without a controller it asks a camera-backed parallel engine to force focus;
   * with neither, nothing happens.
   */
  private void focusCamera() {
    if (camera != null) {
      LOG.info("Blurry frames, focusing on center");
      Size size = camera.getSize();
      camera.setFocusArea(size.getWidth() / 2.0F, size.getHeight() / 2.0F);
    } else if (engineParallel != null
               && engineParallel instanceof ApiEngineCamera) {
      ApiEngineCamera engineCamera = (ApiEngineCamera) engineParallel;
      engineCamera.forceFocus();
    }
  }

  /**
   * Created lazily on first use; configure, startWith and the builder methods all act on this one
   * instance.
   */
  public static Coordinator getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new Coordinator();
    }
    return INSTANCE;
  }

  /**
   * Used both for a parallel engine and, in finish, for the first running engine: once the engine
   * reports it has started, the running detection engine is started and document feedback gets
   * VIDEO_STARTED.
   */
  private ApiEngine.EngineListener getParallelEngineListener() {
    return new ApiEngine.EngineListener() {
      @Override
      public void onEngineStartedListener() {
        startDetection();
        if (detectionFeedback instanceof DocumentDetectionFeedback) {
          ((DocumentDetectionFeedback) detectionFeedback).onNewDetectionState(
              MobbScanDocumentDetectionFeedbackState.VIDEO_STARTED);
        }
      }
    };
  }

  /**
   * The returned listener keeps finishCallback, so every status from this engine ends up at the
   * same callback.
   */
  private StatusListener getStatusListener(FinishCallback finishCallback) {
    return new StatusListener() {
      @Override
      public void onFeedbackEvent(Event event, MobbScanFaceDetectionFeedbackData feedbackData) {
        processFeedBackEvent(event, feedbackData);
      }

      @Override
      public void onStatus(Status status, BaseDetectionResult result) {
        // The engine is stopped before any result handling, so it cannot report again while the
        // chain moves on.
        engineRunning.stopEngine();
        boolean shouldSendResult = true;
        if (engineRunning instanceof DocumentApiEngine) {
          // A document search is reported to the callback at once and kept as a partial result,
          // not posted; processOnStatusEvent below still decides whether the chain goes on.
          if (status == Status.SEARCHING_DOCUMENT) {
            finishCallback.onFinish(status);
            shouldSendResult = false;
            partialResult = result;
          } else {
            // Propagate metadata between results
            if (partialResult != null) {
              // partialResult must be a DocumentDetectionResult here, or this cast throws
              // ClassCastException.
              final DocumentDetectionResult documentDetectionResult =
                  (DocumentDetectionResult) partialResult;

              // Keep document object from partial result
              DocumentResultData dataToPropagate = documentDetectionResult.getData();
              DocumentResultData resultData = ((DocumentDetectionResult) result).getData();
              // When the new result has data, only the document object is carried over into it;
              // when it has none, the partial result's whole data is used.
              if (resultData != null) {
                resultData.setDocument(dataToPropagate.getDocument());
                dataToPropagate = resultData;
              }

              // Set to result in execution
              result.setResultData(dataToPropagate);
            }
          }
        } else if (engineRunning instanceof FaceDetectionEngine) {
          // Only final face statuses are posted, carrying the face image from an earlier partial
          // result; any other face status is kept as the partial result instead.
          if (status == Status.FINISH_FAILED || status == Status.FINISH_SUCCESS) {
            // Propagate metadata between results
            if (partialResult != null) {
              MobbScanFaceDetectionFeedbackData dataToPropagate = partialResult.getFaceData();

              MobbScanFaceDetectionFeedbackData dataInExecution = result.getFaceData();
              dataInExecution.setFaceImage(dataToPropagate.getFaceImage());
              result.setFaceData(dataInExecution);
            }
          }else{
            partialResult = result;
            shouldSendResult = false;
          }

        } else {
          // Results from engines that are neither document nor face detection engines are never
          // posted.
          shouldSendResult = false;
        }
        // The chain moves on, or ends, before the result is posted, so subscribers may see a
        // result after the next engine has already started.
        processOnStatusEvent(status, finishCallback);

        if (shouldSendResult) {
          sendToEventBus(result);
        }
      }
    };
  }

  private boolean isDocumentEngineParallel() {
    return engineParallel instanceof DocumentApiEngine;
  }

  private boolean isDocumentEngineRunning() {
    return engineRunning instanceof DocumentApiEngine;
  }

  /**
   * Events are routed by the kind of engine running; an event of the other kind, or a value not
   * listed in a switch, is ignored. detectionFeedback must match the engine kind, or the cast
   * throws.
   */
  private void processFeedBackEvent(Event event, MobbScanFaceDetectionFeedbackData feedbackData) {
    if (isDocumentEngineRunning()) {
      if (event instanceof DocumentEvent) {
        DocumentEvent docEvent = (DocumentEvent) event;
        DocumentDetectionFeedback feedback = (DocumentDetectionFeedback) detectionFeedback;
        switch (docEvent) {
          case BLURRY_FRAMES:
            // Blurry frames refocus the camera instead of telling the user.
            focusCamera();
            break;
          case DARK_FRAME:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.DARK_FRAME);
            break;
          case SPARKLY_FRAME:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.SPARKLY_FRAME);
            break;
          case OVEREXPOSED_FRAME:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.OVEREXPOSED_FRAME);

            break;
          case PDF417_STILL_LOOKING:
            feedback.onNewDetectionState(
                MobbScanDocumentDetectionFeedbackState.PDF417_STILL_LOOKING);
            break;
          case SEARCHING_DOCUMENT:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.SEARCHING_DOCUMENT);
            break;
          case DOCUMENT_DETECTED:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.DETECTED);
            break;
          case DOCUMENT_NOT_DETECTED:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.NOT_DETECTED);
            break;
          case DOCUMENT_TOO_FAR:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.DOCUMENT_TOO_FAR);
            break;
          case DOCUMENT_OUT_OF_OVERLAY_BOUNDS:
            feedback.onNewDetectionState(
                MobbScanDocumentDetectionFeedbackState.DOCUMENT_OUT_OF_OVERLAY_BOUNDS);
            break;
          case BAD_DOCUMENT_TD2:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.BAD_DOCUMENT_TD2);
            break;
          case BAD_DOCUMENT_TD1_FRONT:
            feedback.onNewDetectionState(
                MobbScanDocumentDetectionFeedbackState.BAD_DOCUMENT_TD1_FRONT);
            break;
          case BAD_DOCUMENT_TD1_BACK:
            feedback.onNewDetectionState(
                MobbScanDocumentDetectionFeedbackState.BAD_DOCUMENT_TD1_BACK);
            break;
          case BAD_DOCUMENT_TD3:
            feedback.onNewDetectionState(MobbScanDocumentDetectionFeedbackState.BAD_DOCUMENT_TD3);
            break;
        }
      }
    } else {
      if (event instanceof FaceEvent) {
        FaceEvent faceEvent = (FaceEvent) event;
        FaceDetectionFeedback feedback = (FaceDetectionFeedback) detectionFeedback;
        switch (faceEvent) {
          case TOO_BLURRED:
          case BLURRY_FRAMES:
            focusCamera();
            break;
          case FACE_DETECTED:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.DETECTED, feedbackData);
            break;
          case FACE_NOT_DETECTED:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.NOT_DETECTED,
                feedbackData);
            break;
          case DETECTING_FACE:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.DETECTING_FACE,
                    feedbackData);
            break;
          case FACE_NOT_CENTERED:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.NOT_CENTERED,
                feedbackData);
            break;
          case TOO_DARK:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.TOO_DARK, feedbackData);
            break;
          case OVEREXPOSED_IMAGE:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.OVEREXPOSED,
                feedbackData);
            break;
          case OUT_OF_OVERLAY_BOUNDS:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.OUT_OF_OVERLAY_BOUNDS,
                feedbackData);
            break;
          case TOO_FAR:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.TOO_FAR, feedbackData);
            break;
          case MOUTH_OCCLUSION:
            feedback.onNewDetectionState(MobbScanFaceDetectionFeedbackState.MOUTH_OCCLUSION,
                feedbackData);
            break;
        }
      }
    }
  }

  /**
   * With engines still queued, the chain continues only when no whenIf status is set or the status
   * equals it. For example, after whenIf(FINISH_SUCCESS), a FINISH_FAILED with one engine left
   * ends the chain with FINISH_FAILED.
   */
  private void processOnStatusEvent(Status status, FinishCallback finishCallback) {
    if (!enginesToExecute.isEmpty()) {
      if (statusWhenIf == null || statusWhenIf == status) {
        checkIfDetectionEngineHasEnded(status, finishCallback);
      } else {
        endDetectionEvent(status, finishCallback);
      }
    } else {
      endDetectionEvent(status, finishCallback);
    }
  }

  /**
   * Null results are dropped; others go to the default EventBus, where subscribers receive them by
   * result class.
   */
  private void sendToEventBus(BaseDetectionResult detectionResult) {
    if (detectionResult != null) {
      EventBus.getDefault().post(detectionResult);
    }
  }

  private void startDetection() {
    // The timeout timer exists only after stopAt, and each engine start calls start on it again.
    if (shouldStop && countDownTimer != null) {
      countDownTimer.start();
    }
    engineRunning.startEngine();
  }

  /**
   * Needs both a parallel engine and current params; it sets up the parallel engine with the
   * running params' scanId, and side and type for a document engine. It returns false and does
   * nothing if either is missing.
   */
  private boolean startParallelEngine() {
    if (engineParallel != null && engineRunningParams != null) {
      engineParallel.setEngineListener(getParallelEngineListener());
      engineParallel.setScanId(engineRunningParams.getScanId());
      if (isDocumentEngineParallel()) {
        final DocumentApiEngine engine = (DocumentApiEngine) engineParallel;
        engine.initialize(engineRunningParams.getDocumentSide(),
            engineRunningParams.getDocumentType());
      } else if (engineParallel instanceof FaceApiEngine) {
        FaceApiEngine engine = (FaceApiEngine) engineParallel;
        engine.initialize();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Resets the chain to a single engine. A parallel engine from an earlier chain is kept only
   * while it is still running.
   */
  static Coordinator startWith(ApiEngine engine) {
    final Coordinator coordinator = getInstance();
    if (coordinator.engineParallel != null && !coordinator.engineParallel.isRunning()) {
      coordinator.engineParallel = null;
    }
    coordinator.engineRunning = null;
    coordinator.engineRunningParams = null;
    coordinator.shouldStop = false;
    coordinator.enginesParams.clear();
    coordinator.enginesToExecute.clear();
    coordinator.enginesToExecute.add(engine);
    return coordinator;
  }

  /**
   * The given engine is both the parallel engine and the first engine in the chain.
   */
  static Coordinator startWithParallel(ApiEngine engine) {
    final Coordinator coordinator = getInstance();
    coordinator.engineParallel = engine;
    coordinator.engineRunning = null;
    coordinator.engineRunningParams = null;
    coordinator.shouldStop = false;
    coordinator.enginesParams.clear();
    coordinator.enginesToExecute.clear();
    coordinator.enginesToExecute.add(engine);
    return coordinator;
  }

  public void cancelCountDownTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * Engines run in the order they are added, after the one given to startWith.
   */
  Coordinator continueWith(ApiEngine engine) {
    enginesToExecute.add(engine);
    return this;
  }

  /**
   * At least one withParams call must come first, or this throws before any engine is started.
   */
  void finish(FinishCallback finishCallback) {
    if (!enginesParams.isEmpty()) {
      continueWithNextEngine(finishCallback);
    } else {
      throw new IllegalArgumentException("It's necessary at least one engine params");
    }
    if (shouldStop && countDownTimer != null) {
      countDownTimer.start();
    }
    // The first engine gets the parallel listener, so when it reports having started,
    // startDetection and the VIDEO_STARTED feedback follow.
    engineRunning.setEngineListener(getParallelEngineListener());
    engineRunning.startEngine();
  }

  public void releaseParallelEngine() {
    if (engineParallel != null) {
      engineParallel.stopEngine();
      engineParallel = null;
    }
  }

  /**
   * stopAt(10) gives a 10000 ms countdown with 1000 ms ticks that are ignored. The timer only
   * starts when an engine starts; on expiry it asks the running engine to finish, which is
   * expected to report a status through its listener.
   */
  Coordinator stopAt(int seconds) {
    shouldStop = true;
    countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) { }

      @Override
      public void onFinish() {
        if (engineRunning != null) {
          countDownTimer = null;
          engineRunning.finishEngine();
        }
      }
    };
    // INSTANCE is the same object as this, since getInstance is the only place a Coordinator is
    // created.
    return INSTANCE;
  }

  Coordinator whenElse(Status status) {
    // The status is ignored; the chain is returned unchanged.
    return INSTANCE;
  }

  Coordinator whenIf(Status status) {
    statusWhenIf = status;
    return INSTANCE;
  }

  Coordinator withParallel(ApiEngine engine) {
    // Only records the engine; startWith or startWithParallel later decides whether it is kept.
    engineParallel = engine;
    return INSTANCE;
  }

  Coordinator withParams(EngineParams params) {
    enginesParams.add(params);
    return this;
  }

  /**
   * Built with either constructor: the document one sets side, type and scanId, the capture one
   * sets scanId, JPEG quality and output file. Fields a constructor does not set stay null or 0.
   */
  public static class EngineParams {

    private final String scanId;
    private MobbScanDocumentSide documentSide;
    private MobbScanDocumentType documentType;
    private int quality;
    private File outputFile;

    EngineParams(MobbScanDocumentSide documentSide, MobbScanDocumentType documentType,
        String scanId) {
      this.documentSide = documentSide;
      this.documentType = documentType;
      this.scanId = scanId;
    }

    public MobbScanDocumentSide getDocumentSide() {
      return documentSide;
    }

    public MobbScanDocumentType getDocumentType() {
      return documentType;
    }

    public File getOutputFile() {
      return outputFile;
    }

    public int getQuality() {
      return quality;
    }

    public String getScanId() {
      return scanId;
    }

    EngineParams(String scanId, int jpegQuality, File outputFile) {
      this.scanId = scanId;
      this.quality = jpegQuality;
      this.outputFile = outputFile;
    }
  }

  /**
   * Called with the status that ended the chain, and also at once for a document
   * SEARCHING_DOCUMENT status.
   */
  public interface FinishCallback {

    void onFinish(Status status);
  }
}
