package com.renrolia.mobbscan.offline.injection;

import android.content.Context;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentImageSection;
import com.renrolia.mobbscan.document.IDDocumentSection;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.ocr.OCREngineCalamariService;
import com.renrolia.mobbscan.ocr.OCRService;
import com.renrolia.mobbscan.offline.image.MobbScanImageBuilderImpl;
import com.renrolia.mobbscan.offline.image.OpenCVUtilsImpl;
import com.renrolia.mobbscan.offline.image.PDF417DecoderImpl;
import com.renrolia.mobbscan.parser.Parser;
import com.renrolia.mobbscan.preprocessor.OpenCVPreprocessor;
import com.renrolia.mobbscan.service.ScanService;
import com.renrolia.mobbscan.tools.OpenCVUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Builds the offline scanner on the device: the image builder, the OCR engine (Tesseract through
 * OCRService, with the OCR data MobbScanOfflineAPI copies to files/ocr/tessdata/mrz.traineddata),
 * the PDF417 decoder and the ScanService, and the documents of the settings file
 * document-services.properties with their sections. Documents without a document service are
 * registered with the scanner at once, the others by addDocumentServiceForType.
 */
public class MainDependencyInjector {

    private static final String PACKAGE = "com.renrolia.mobbscan.";

    private final Properties settings = new Properties();

    private final OpenCVUtils openCVUtils = new OpenCVUtilsImpl();

    private final OCREngineCalamariService ocrEngine = new OCREngineCalamariService();

    private final OpenCVPreprocessor preprocessor = new OpenCVPreprocessor(openCVUtils);

    private final MobbScanImageBuilderImpl imageBuilder = new MobbScanImageBuilderImpl();

    private final ScanService scanService = new ScanService();

    public MainDependencyInjector(Context context) {
        try (InputStream in = MainDependencyInjector.class.getResourceAsStream("document-services.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ocrEngine.setOpenCVUtils(openCVUtils);
        ocrEngine.setOCRService(new OCRService(openCVUtils,
                new File(context.getFilesDir(), "ocr/tessdata/mrz").getPath()));
        scanService.setOcrEngine(ocrEngine);
        scanService.setPdf417Decoder(new PDF417DecoderImpl());
        for (String type : types()) {
            if (settings.getProperty(type + ".service") == null) {
                register(type, null);
            }
        }
    }

    public ScanService getScanService() {
        return scanService;
    }

    public MobbScanImageBuilder getMobbScanImageBuilder() {
        return imageBuilder;
    }

    /**
     * Creates the document services of the settings, holding their sections, and registers their
     * documents and sections with the scanner.
     */
    public void addDocumentServiceForType() {
        for (String type : types()) {
            String service = settings.getProperty(type + ".service");
            if (service != null) {
                register(type, create(service));
            }
        }
    }

    /**
     * @return the document types of the settings
     */
    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (String key : settings.stringPropertyNames()) {
            if (key.endsWith(".document")) {
                types.add(key.substring(0, key.length() - ".document".length()));
            }
        }
        return types;
    }

    /**
     * Makes the sections of each side of the type, puts them in the document service (when there
     * is one) and registers them with the scanner.
     */
    @SuppressWarnings("unchecked")
    private void register(String type, Object service) {
        Class<? extends IDDocument> document = (Class<? extends IDDocument>) type(settings.getProperty(type + ".document"));
        for (MobbScanDocumentSide side : MobbScanDocumentSide.values()) {
            List<IDDocumentSection> sections = new ArrayList<>();
            for (int n = 1; settings.getProperty(type + "." + side + "." + n) != null; n++) {
                String[] entry = settings.getProperty(type + "." + side + "." + n).trim().split("\\s+");
                IDDocumentSection section = section(entry);
                if (service != null) {
                    hold(service, entry[0], section);
                }
                sections.add(section);
            }
            if (!sections.isEmpty()) {
                scanService.addSections(MobbScanDocumentType.valueOf(type), document, side, sections);
            }
        }
    }

    /**
     * @param entry the service property, section class, field, left, top, width, height and, for
     *              a text section, its OCR data type and parser class
     */
    private IDDocumentSection section(String[] entry) {
        IDDocumentSection section = (IDDocumentSection) create(entry[1]);
        int left = Integer.parseInt(entry[3]);
        int top = Integer.parseInt(entry[4]);
        int width = Integer.parseInt(entry[5]);
        int height = Integer.parseInt(entry[6]);
        if (section instanceof IDDocumentTextSection) {
            IDDocumentTextSection text = (IDDocumentTextSection) section;
            text.setOcrEngine(ocrEngine);
            text.setPreprocessor(preprocessor);
            text.setParser((Parser) create(entry[8]));
            text.setFieldName(entry[2]);
            text.setCoordinates(left, top, width, height);
            text.setDataTypeCalamariOCR(entry[7]);
            text.setOpenCVUtils(openCVUtils);
        } else {
            IDDocumentImageSection image = (IDDocumentImageSection) section;
            image.setFieldName(entry[2]);
            image.setCoordinates(left, top, width, height);
            image.setOpenCVUtils(openCVUtils);
        }
        return section;
    }

    /**
     * Puts the section in the service's property: through its setter, or added to its list.
     */
    @SuppressWarnings("unchecked")
    private static void hold(Object service, String property, IDDocumentSection section) {
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        try {
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals("set" + name) && method.getParameterTypes()[0].isInstance(section)) {
                    method.invoke(service, section);
                    return;
                }
            }
            ((List<IDDocumentSection>) service.getClass().getMethod("get" + name).invoke(service)).add(section);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No property " + property + " in " + service.getClass(), e);
        }
    }

    /**
     * @param name class name under com.renrolia.mobbscan
     */
    private static Class<?> type(String name) {
        try {
            return Class.forName(PACKAGE + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class " + name, e);
        }
    }

    private static Object create(String name) {
        try {
            return type(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + name, e);
        }
    }
}
