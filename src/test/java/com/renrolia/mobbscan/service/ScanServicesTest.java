/*
 * Runs the scan-process and ID-card scan services end to end, against the database and per-process
 * folders under a temporary root. Each test starts processes through start, which inserts a row
 * under the test's own licence and reads it back. folder creates the matching base/licence/scanId
 * directory, where results, images and validation files are written and later read by the get,
 * export and delete calls. services wires IDCardScanService to the same ScanProcessService, so
 * status changes made while reading sides land in the same rows. The DNN tests must call startDnn
 * before raw, because raw reads the running server's URL.
 */
package com.renrolia.mobbscan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.dao.ScanProcessDAO;
import com.renrolia.mobbscan.dao.UserDAO;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.pojos.ScanProcess;
import com.renrolia.mobbscan.pojos.result.GetDocumentResultExtended;
import com.renrolia.mobbscan.pojos.result.ResultIDCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import standin.ClassificationServer;

/**
 * The server-side scan services called as a scanning server calls them, over the H2
 * database and scan folders in a temporary folder; the DNN classification on its stand-in.
 */
public class ScanServicesTest {

    /**
     * A new folder for each test supplies base. JUnit also builds a new instance per test, so each
     * test gets a fresh licence.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each test's own licence keeps its rows apart in the shared database. */
    private final String licence = "lic-" + UUID.randomUUID();
    private final ScanProcessService scanProcesses = new ScanProcessService();
    private final IDCardScanService idCards = new IDCardScanService();
    /**
     * The temporary root with a trailing separator; every process folder is base + licence +
     * scanId.
     */
    private String base;
    /**
     * Stays null unless a test calls startDnn, which is why stop checks it first.
     */
    private ClassificationServer dnn;

    @Before
    public void services() {
        base = tmp.getRoot().getPath() + File.separator;
        // ScanProcessService needs both DAOs before IDCardScanService uses it to record side
        // results and statuses.
        scanProcesses.setScanProcessDAO(new ScanProcessDAO());
        scanProcesses.setUserDAO(new UserDAO());
        idCards.setScanProcessService(scanProcesses);
        idCards.setBlackListService(new BlackListService());
        idCards.setMobbScanDNN(new MobbScanDNNService());
    }

    @After
    public void stop() {
        // One DNN test sets this per-licence threshold as a System property, which outlives the
        // test. Clearing it keeps it from reaching later tests in the same JVM.
        System.clearProperty(MobbScanDNNService.THRESHOLD_PROPERTY + "." + licence);
        if (dnn != null) {
            dnn.stop();
        }
    }

    @Test
    public void startUpdateGetExportAndDeleteAScanProcess() throws IOException {
        // A two-sided process starts waiting for both sides.
        ScanProcess process = start("SCAN_BOTH_SIDES", "ESPIDCardV3");
        String scanId = process.getScanId();
        assertEquals("PENDING_BOTH_SIDES", process.getStatus());
        // Inserting again with the scanId already started is answered with this error description.
        assertEquals("MSG_ERROR_SCAN_PROCESS_ALREADY_STARTED",
                scanProcesses.insertScanProcess(0, "SCAN_BOTH_SIDES", licence, null, "ESPIDCardV3", scanId).getDescription());

        // The server keeps the two-sided result, the images, the liveness video and its verification.
        String folder = folder(process);
        // The back goes first and the front second: the personal number comes from the back and
        // the VIZ name from the front.
        ResultIDCard result = idCards.getScanResult(side("12345678Z", "MARIA"), side(null, "MARIA JOSE"), process, "ESPIDCardV3");
        result.saveResultIDCardJSON(folder + "ESPIDCardV3.json");
        // The content is a single byte; the URLs asserted below are built from these names without
        // their extensions.
        for (String file : new String[] {"front.jpg", "back.jpg", "VIDEO_LIVENESSVideo.mp4"}) {
            Files.write(new File(folder, file).toPath(), new byte[] {1});
        }
        // The liveness verification JSON, whose faceMatching VALID shows up later as the
        // faceMatchingResult column of the export.
        Files.write(new File(folder, "VIDEO_LIVENESS.json").toPath(), ("{\"code\":\"OK\",\"scores\":{\"faceMatching\":0.87},"
                + "\"validations\":{\"faceMatching\":\"VALID\"}}").getBytes(StandardCharsets.UTF_8));
        process.setUsedValidationMatrix(1);
        process.setValidProcess(true);
        scanProcesses.updateScanProcess(process);

        GetDocumentResultExtended got = (GetDocumentResultExtended) scanProcesses.getDocumentExtended(scanId, base);
        assertEquals("COMPLETE", got.getStatus());
        // The client version was inserted as 2.1;beta and comes back as 2.1 beta. The CSV export
        // checked later shows it as one field between separators.
        assertEquals("2.1 beta", got.getClientVersion());
        assertEquals("12345678Z", got.getDocument().getPersonalNumber());
        assertEquals("MARIA JOSE", got.getDocument().getVizData().getName());
        assertEquals(Arrays.asList("/mobbscan/" + scanId + "/images/front", "/mobbscan/" + scanId + "/images/back"), got.getImages());
        assertEquals("/mobbscan/" + scanId + "/evidence/VIDEO_LIVENESSVideo", got.getIdentityVerification().getVideo());
        assertEquals("VALID", got.getResultScanProcessValidation().getScanProcessValidationResult());

        // The bounds are yyyyMMddHHmmss and wide enough to include any start time; the format
        // argument selects CSV.
        List<String> csv = Arrays.asList(scanProcesses.exportScanProcessBetweenDates(licence, null, "20000101000000",
                "29991231235959", "CSV", null, base).split("\n"));
        assertEquals(2, csv.size());
        List<String> header = Arrays.asList(csv.get(0).split(";"));
        // A limit of -1 keeps trailing empty fields, so header positions still index the row.
        // Columns are then found by header name, not by a fixed position.
        List<String> row = Arrays.asList(csv.get(1).split(";", -1));
        assertEquals(scanId, row.get(header.indexOf("scanId")));
        assertEquals("VALID", row.get(header.indexOf("faceMatchingResult")));
        assertEquals("12345678Z", row.get(header.indexOf("personalNumber")));

        // Deleting removes both the process folder and its row.
        assertEquals("DELETE_DOCUMENT_SUCCESS", scanProcesses.deleteDocument(licence, scanId, base).getDescription());
        assertFalse(new File(folder).exists());
        assertNull(scanProcesses.getDocumentByScanId(scanId));
    }

    @Test
    public void findListCountAndDeleteInBatch() {
        ScanProcess pending = start("SCAN_BOTH_SIDES", "ESPIDCardV3");
        ScanProcess inProgress = start("SCAN_BOTH_SIDES", "ESPIDCardV3");
        inProgress.setStatus("IN_PROGRESS");
        scanProcesses.updateScanProcess(inProgress);
        ScanProcess complete = start("SCAN_ONLY_BACK", "TD3Passport");
        complete.setStatus("COMPLETE");
        scanProcesses.updateScanProcess(complete);
        List<String> licences = Arrays.asList(licence);
        Set<String> both = ids(pending.getScanId(), inProgress.getScanId());
        // Incomplete: never COMPLETE; only a PENDING_ status when asked; none started before the bound.
        assertEquals(ids(pending.getScanId()), ids(scanProcesses.findIncompleteScan(licence, null, true)));
        // With now as the bound, both unfinished processes appear, PENDING_ and IN_PROGRESS alike,
        // and the complete one does not.
        assertEquals(both, ids(scanProcesses.findIncompleteScan(licence, new Date(), false)));
        assertTrue(scanProcesses.findIncompleteScan(licence, new Date(0), false).isEmpty());
        // These bounds are yyyyMMdd; the ESPIDCardV3 filter leaves out the TD3Passport process.
        assertEquals(both, new HashSet<>(scanProcesses.findScanProcessBetweenDates(licence, "ESPIDCardV3", "20000101", "29991231").getScanIds()));
        assertEquals(both, new HashSet<>(scanProcesses.listScanProcesses("ESPIDCardV3", licences).getScanIds()));
        // A null type counts every process of the listed licences, so all three.
        assertEquals(3, scanProcesses.countScanProcesses(null, licences));

        scanProcesses.deleteScanProcesses(Arrays.asList(pending, inProgress));
        assertEquals(1, scanProcesses.countScanProcesses(null, licences));
        assertEquals(Arrays.asList(complete.getScanId()), scanProcesses.listScanProcesses(null, licences).getScanIds());
        // Only the COMPLETE process is left, so nothing incomplete remains.
        assertTrue(scanProcesses.findIncompleteScan(licence, null, false).isEmpty());
        assertNull(scanProcesses.getDocumentByScanId(pending.getScanId()));
    }

    @Test
    public void sidesMoveTheProcessToCompleteAndWriteTheResultFiles() {
        ScanProcess both = start("SCAN_BOTH_SIDES", "ESPIDCardV3");
        String folder = folder(both);
        // Reading the front of a two-sided scan moves the stored status to PENDING_BACK_SIDE, and
        // reading the back then completes it.
        idCards.getScanResult(side(null, "MARIA"), null, both, "ESPIDCardV3", MobbScanDocumentSide.FRONT, folder);
        assertEquals("PENDING_BACK_SIDE", scanProcesses.getDocumentByScanId(both.getScanId()).getStatus());
        idCards.getScanResult(side("12345678Z", null), null, both, "ESPIDCardV3", MobbScanDocumentSide.BACK, folder);
        assertEquals("COMPLETE", scanProcesses.getDocumentByScanId(both.getScanId()).getStatus());
        // Two-sided scans write one file per side, named by the type followed by front or back.
        assertTrue(new File(folder, "ESPIDCardV3front.json").exists() && new File(folder, "ESPIDCardV3back.json").exists());

        ScanProcess passport = start("SCAN_ONLY_BACK", "TD3Passport");
        String passportFolder = folder(passport);
        // The folder is passed here without its trailing separator, and the result is still
        // written where getDocument finds it.
        idCards.getScanResult(side("X1234567", "JOHN"), null, passport, "TD3Passport", MobbScanDocumentSide.BACK,
                passportFolder.substring(0, passportFolder.length() - 1));
        assertEquals("COMPLETE", scanProcesses.getDocumentByScanId(passport.getScanId()).getStatus());
        // The one-sided file is the document the server gives back.
        assertEquals("JOHN", ((GetDocumentResultExtended) scanProcesses.getDocument(passport.getScanId(), base)).getDocument().getName());
    }

    @Test
    public void dnnClassificationPicksTheFirstMatchingTypeAboveTheThresholdAndTellsTheSide() throws IOException {
        startDnn();
        // Back 125 and front 195 are each 5 grey levels from the V3 samples (120 and 200) and far
        // from the V2 ones (20 and 40), so V3 is picked.
        assertEquals("ESPIDCardV3", idCards.classifyDocumentDNN("ESPIDCard", null, raw("back", 125), raw("front", 195), null));
        // Asking only for the side: 195 is nearest the V3 front sample, and 15 is nearest the V2
        // back sample at 20.
        assertEquals("front", idCards.classifyOnlyDocumentSideDNN("ESPIDCard", raw("front", 195)));
        assertEquals("back", idCards.classifyOnlyDocumentSideDNN("ESPIDCard", raw("back", 15)));
        // Scored 0.76 (60 grey levels off): under the default threshold 0.8, over this licence's own.
        assertEquals("NOT_VALID_DOCUMENT", idCards.classifyDocumentDNN("ESPIDCard", null, null, raw("front", 140), null));
        // The property name is THRESHOLD_PROPERTY, a dot, then the licence. raw sets that licence
        // on each side, so this threshold applies to the call below.
        System.setProperty(MobbScanDNNService.THRESHOLD_PROPERTY + "." + licence, "0.7");
        assertEquals("ESPIDCardV3", idCards.classifyDocumentDNN("ESPIDCard", null, null, raw("front", 140), null));
    }

    @Test
    public void ruleClassificationCombinesTheClassesOfBothSides() {
        // The engine's per-side classifier, here telling versions apart by a mark read on the side.
        idCards.setDocumentService((raw, side, generalType, cameraType, builder) ->
                MobbScanDocumentType.getMobbScanDocumentType(generalType + raw.getOcrResult().get(0)));
        // The arguments are the general type, then the back, then the front. Here the front's V3
        // wins over the back's V2, and below the front's C wins over the back's D.
        assertEquals("ESPIDCardV3", idCards.classifyDocument("ESP", null, rawVersion("V2"), rawVersion("V3"), 0, null));
        // An unmarked front leaves the back's V3 as the result.
        assertEquals("ESPIDCardV3", idCards.classifyDocument("ESPIDCard", null, rawVersion("V3"), rawVersion(""), 0, null));
        assertEquals("MEXIDCardC", idCards.classifyDocument("MEXIDCard", null, rawVersion("D"), rawVersion("C"), 0, null));
        // With no back and an unmarked front, the Mexican card resolves to version D, and a back
        // alone marked V1 gives CHLIDCardE.
        assertEquals("MEXIDCardD", idCards.classifyDocument("MEXIDCard", null, null, rawVersion(""), 0, null));
        assertEquals("CHLIDCardE", idCards.classifyDocument("CHLIDCard", null, rawVersion("V1"), null, 0, null));
        // The overload given a side constant and a single raw side classifies that side alone.
        assertEquals("ESPIDCardV2", idCards.classifyDocument("ESPIDCard", true, IDCardScanService.FRONT_SIDE, rawVersion("V2"), 0, null));
    }

    @Test
    public void stateTransitionsFollowTheOperationMode() {
        ScanProcess front = start("SCAN_ONLY_FRONT", "ESPIDCardV3");
        front.setStatus("IN_PROGRESS");
        String folder = folder(front);
        // Only-front mode completes on the front and writes a single file named by the type alone.
        idCards.getScanResult(side(null, "MARIA"), null, front, "ESPIDCardV3", MobbScanDocumentSide.FRONT, folder);
        assertEquals("COMPLETE", scanProcesses.getDocumentByScanId(front.getScanId()).getStatus());
        assertTrue(new File(folder, "ESPIDCardV3.json").exists());

        ScanProcess back = start("SCAN_BOTH_SIDES", "ESPIDCardV3");
        back.setStatus("PENDING_BACK_SIDE");
        idCards.getScanResult(side(null, "MARIA"), null, back, "ESPIDCardV3", MobbScanDocumentSide.FRONT, folder(back));
        // This checks the in-memory process: a front read while the back is awaited leaves
        // PENDING_BACK_SIDE in place.
        assertEquals("PENDING_BACK_SIDE", back.getStatus());

        // An operation mode none of the three: the process stays in progress.
        back.setStatus("IN_PROGRESS");
        back.setOperationMode(null);
        // Even with no operation mode the call answers OK.
        assertEquals("OK", idCards.getScanResult(side(null, "MARIA"), null, back, "ESPIDCardV3",
                MobbScanDocumentSide.BACK, folder(back)).getCode());
        assertEquals("IN_PROGRESS", back.getStatus());
    }

    @Test
    public void twoSidedValidationsStartFromTheBackAndTakeEveryNotValid() {
        IDDocument back = side("12345678Z", "MARIA");
        back.setValidationDocumentContent(MobbScanValidationState.VALID);
        back.setValidationDocumentForensics(MobbScanValidationState.VALID);
        IDDocument front = side(null, null);
        front.setValidationDocumentForensics(MobbScanValidationState.NOT_VALID);
        // The merge starts from the back. The front's unset content state leaves the back's VALID,
        // and the front's NOT_VALID forensics replaces the back's VALID.
        IDDocument merged = idCards.getScanResult(back, front, start("SCAN_BOTH_SIDES", "ESPIDCardV3"), "ESPIDCardV3").getDocument();
        assertEquals(MobbScanValidationState.VALID, merged.getValidationDocumentContent());
        assertEquals(MobbScanValidationState.NOT_VALID, merged.getValidationDocumentForensics());
    }

    @Test
    public void dnnClassificationThresholdsAndTags() throws IOException {
        // TD1 expands to three region tags, EURDrivingLicense keeps only DrivingLicense, MEXIDCard
        // keeps only MEX, and an empty tag gives an empty list.
        assertEquals(Arrays.asList("EUR", "LTM", "ASI"), idCards.parseClassificationTag("TD1"));
        assertEquals(Arrays.asList("DrivingLicense"), idCards.parseClassificationTag("EURDrivingLicense"));
        assertEquals(Arrays.asList("MEX"), idCards.parseClassificationTag("MEXIDCard"));
        assertTrue(idCards.parseClassificationTag("").isEmpty());
        // Started only after the tag checks, which need no server.
        startDnn();
        // Under the threshold a generic input keeps its generic type.
        assertEquals("TD1IDCard", idCards.classifyDocumentDNN("TD1IDCard", null, null, raw("front", 140), null));
        // Both sides pass only when the lower one reaches its side's floor (0.65 for the back).
        assertEquals("ESPIDCardV3", idCards.classifyDocumentDNN("ESPIDCard", null, raw("back", 200), raw("front", 195), null));
        // The back at 220 is 100 grey levels from the V3 back sample, against 80 at 200. That
        // lower score falls under the back's floor, so the pair fails.
        assertEquals("NOT_VALID_DOCUMENT", idCards.classifyDocumentDNN("ESPIDCard", null, raw("back", 220), raw("front", 195), null));
    }

    @Test
    public void csvRowsKeepTheHeaderColumns() {
        ScanProcess complete = start("SCAN_BOTH_SIDES", "ESPIDCardV3");
        idCards.getScanResult(side("12345678Z", "MARIA"), side(null, null), complete, "ESPIDCardV3")
                .saveResultIDCardJSON(folder(complete) + "ESPIDCardV3.json");
        start("SCAN_ONLY_BACK", "TD3Passport");
        // Null dates, format and filters export every process of the licence: a header plus two
        // rows.
        String[] csv = scanProcesses.exportScanProcessBetweenDates(licence, null, null, null, null, null, base).split("\n");
        int columns = csv[0].split(";").length;
        assertEquals(3, csv.length);
        for (String row : Arrays.asList(csv[1], csv[2])) {
            // Each row has exactly one field more than the header, for the process with a result
            // file and for the one without.
            assertEquals(columns + 1, row.split(";", -1).length);
            assertTrue(row.contains(";2.1 beta;"));
        }
        // Only the process whose result file was saved carries the personal number.
        assertTrue(csv[1].contains(";12345678Z;") && !csv[2].contains("12345678Z"));
    }

    @Test
    public void pathsJoinWithOrWithoutTheTrailingSeparator() throws IOException {
        ScanProcess process = start("SCAN_ONLY_BACK", "TD3Passport");
        String folder = folder(process);
        // The folder keeps its trailing separator for writing; the read below drops it from base
        // instead.
        idCards.getScanResult(side("X1234567", "JOHN"), null, process, "TD3Passport", MobbScanDocumentSide.BACK, folder);
        // A face validation file whose score becomes the document's facial matching score.
        Files.write(new File(folder, "FACE.json").toPath(), "{\"code\":\"OK\",\"validation\":{\"score\":0.93,\"state\":\"VALID\"}}"
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "back.jpg").toPath(), new byte[] {1});
        IDDocument document = scanProcesses.getIDDocumentByJSON(process, base.substring(0, base.length() - 1));
        assertEquals("JOHN", document.getName());
        assertEquals(0.93, document.getValidationFacialMatchingScore(), 1e-9);
        // Only back.jpg exists, so only one image URL comes back.
        assertEquals(Arrays.asList("/mobbscan/" + process.getScanId() + "/images/back"), scanProcesses.getURLImages("/mobbscan", base,
                licence, process.getScanId(), MobbScanDocumentType.TD3Passport));
    }

    @Test
    public void aValidationFileReadIsClosed() throws IOException {
        // File drops the trailing separator, so folder.getName() is the scanId.
        File folder = new File(folder(start("SCAN_ONLY_BACK", "TD3Passport")));
        Path face = Files.write(new File(folder, "FACE.json").toPath(), "{\"code\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("OK", scanProcesses.getMobbScanValidation(base, licence, folder.getName(), "FACE").getCode());
        // No descriptor of this process still points at the file (Linux lists them under /proc/self/fd).
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            // link gives null for a descriptor it cannot read, and that counts as no match. The
            // listing needs a Linux-style /proc.
            assertFalse(descriptors.anyMatch(fd -> face.toAbsolutePath().equals(link(fd))));
        }
    }

    @Test
    public void appearanceScoresOfTheNamedThreadsReachFrontAndBack() {
        ThreadHandlerService appearance = new ThreadHandlerService();
        // The names carry the licence, so they are unique across tests. The asserts hold only if
        // synchronizeAppearanceThreads waits for these threads to finish.
        appearance.setFrontAppearanceThreadID("front-appearance-" + licence);
        appearance.setBackAppearanceThreadID("back-appearance-" + licence);
        Thread front = new Thread(() -> {
            // The 200 ms pause keeps both threads running when the synchronize call is made.
            pause();
            appearance.setFrontAppearanceScore(0.91f);
            appearance.setValidationFrontAppearance(MobbScanValidationState.VALID);
            appearance.setFrontPhotocopyScore(0.12f);
        }, appearance.getFrontAppearanceThreadID());
        Thread back = new Thread(() -> {
            pause();
            appearance.setBackAppearanceScore(0.33f);
            appearance.setValidationBackNotPhotocopy(MobbScanValidationState.NOT_VALID);
        }, appearance.getBackAppearanceThreadID());
        front.start();
        back.start();
        IDDocument frontDocument = new IDDocument();
        IDDocument backDocument = new IDDocument();
        appearance.synchronizeAppearanceThreads(frontDocument, backDocument);
        assertEquals(0.91f, frontDocument.getValidationFrontAppearanceScore(), 0);
        assertEquals(0.12f, frontDocument.getValidationFrontPhotocopyScore(), 0);
        assertEquals(MobbScanValidationState.VALID, frontDocument.getValidationFrontAppearance());
        assertEquals(0.33f, backDocument.getValidationBackAppearanceScore(), 0);
        assertEquals(MobbScanValidationState.NOT_VALID, backDocument.getValidationBackNotPhotocopy());
        // The back thread never sets the back appearance state, and it ends NOT_CHECKED.
        assertEquals(MobbScanValidationState.NOT_CHECKED, backDocument.getValidationBackAppearance());
    }

    private ScanProcess start(String operationMode, String documentType) {
        // A null scanId makes the service assign one. The row is then read back, so the returned
        // process carries the stored status.
        String scanId = scanProcesses.insertScanProcess(System.currentTimeMillis(), operationMode, licence, "2.1;beta",
                documentType, null).getScanId();
        return scanProcesses.getDocumentByScanId(scanId);
    }

    private static Set<String> ids(List<ScanProcess> processes) {
        Set<String> ids = new HashSet<>();
        processes.forEach(process -> ids.add(process.getScanId()));
        return ids;
    }

    private static Set<String> ids(String... scanIds) {
        return new HashSet<>(Arrays.asList(scanIds));
    }

    private String folder(ScanProcess process) {
        // mkdirs creates the licence folder too. The returned path ends in a separator, so callers
        // can append file names directly.
        File folder = new File(base + licence, process.getScanId());
        folder.mkdirs();
        return folder.getPath() + File.separator;
    }

    private static IDDocument side(String personalNumber, String name) {
        IDDocument document = new IDDocument();
        document.setPersonalNumber(personalNumber);
        document.setName(name);
        return document;
    }

    /** A side's raw data: a plain grey image in its scan's folder. */
    private IDDocumentRawData raw(String side, int grey) throws IOException {
        // Images are grouped under scan-<grey>, so two sides with different grey levels land in
        // different folders.
        File image = new File(tmp.getRoot(), "scan-" + grey + File.separator + side + ".png");
        image.getParentFile().mkdirs();
        ImageIO.write(grey(grey), "png", image);
        MobbScanImage detected = new MobbScanImage(side);
        detected.setPath(image.getPath());
        IDDocumentRawData raw = new IDDocumentRawData();
        raw.setDetectedDocumentImage(detected);
        raw.setLicenseId(licence);
        // dnn must already be running, because its URL is read here.
        raw.setMobbScanDNNClassificationURL(dnn.url());
        raw.setMobbScanDNNClassificationTimeout(5000);
        return raw;
    }

    /** Raw data of a side showing the mark of a version. */
    private static IDDocumentRawData rawVersion(String version) {
        IDDocumentRawData raw = new IDDocumentRawData();
        raw.setOcrResult(Arrays.asList(version));
        return raw;
    }

    /** The DNN stand-in with sample images of two Spanish card versions. */
    private void startDnn() throws IOException {
        // Each sample is named type-side, with grey levels far apart so that nearness decides the
        // type and the side.
        File samples = tmp.newFolder("samples");
        sample(samples, "ESPIDCardV3-front", 200);
        sample(samples, "ESPIDCardV3-back", 120);
        sample(samples, "ESPIDCardV2-front", 40);
        sample(samples, "ESPIDCardV2-back", 20);
        dnn = ClassificationServer.start(samples);
    }

    private static void sample(File samples, String name, int grey) throws IOException {
        ImageIO.write(grey(grey), "png", new File(samples, name + ".png"));
    }

    private static BufferedImage grey(int grey) {
        // grey must lie in 0..255; otherwise bits spill into the neighbouring channel. For
        // example, 256 << 8 equals 1 << 16, which lands in red.
        BufferedImage image = new BufferedImage(32, 20, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, grey << 16 | grey << 8 | grey);
            }
        }
        return image;
    }

    private static Path link(Path descriptor) {
        try {
            // Returns null for a descriptor that is no longer readable as a link, for example one
            // closed after the listing.
            return Files.readSymbolicLink(descriptor);
        } catch (IOException e) {
            return null;
        }
    }

    private static void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
