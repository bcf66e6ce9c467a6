/*
 * Tests MobbLicense's online, offline and validity checks, and LicenseUtils' usage reports, under
 * Robolectric with no licence server reachable. Results arrive through callbacks, so check
 * registers one that stores the LicenseResult and then waits for it with await, which pumps the
 * main looper. A LicenseUtils subclass replaces an instance's licenseUtils to force load failures.
 * An anonymous AndroidRSALicense supplies fixed terms to checkLicenseValidity.
 */
package com.renrolia.mobblicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MobbLicenseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs up to 500 rounds of idling and 10 ms sleeps, about five seconds, then asserts the
     * condition, so a timeout fails the test instead of returning quietly.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private LicenseResult check(MobbLicense license, String licenseId) throws InterruptedException {
        AtomicReference<LicenseResult> result = new AtomicReference<>();
        license.configureLicense(licenseId, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void onlineCheckIsRefusedWithoutTheLicenseServer() throws Exception {
        // With no licence server to answer, an online check is expected to end NOT_VALID.
        MobbLicense license = new MobbLicense(context, MobbLicenseProduct.MOBBSCAN, "1.0");
        assertEquals(MobbLicenseResult.NOT_VALID, check(license, "license-id").getResult());
    }

    @Test
    public void offlineStreamsThatDoNotVerifyAreRefused() throws Exception {
        // Builds a zip with a license entry and a signature entry, but the signature bytes are not
        // a real signature over the terms.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("license"));
            out.write(("product=mobbscan\npackage=" + context.getPackageName() + "\nexpiry=2999-01-01\n").getBytes());
            out.putNextEntry(new ZipEntry("signature"));
            out.write(new byte[256]);
        }
        String key = "-----BEGIN PUBLIC KEY-----\nAAAA\n-----END PUBLIC KEY-----\n";
        MobbLicense license = new MobbLicense(context, MobbLicenseProduct.MOBBSCAN, "1.0");

        // Both forms are expected to refuse: the two-argument form returns its result, and the
        // three-argument form calls back.
        assertEquals(MobbLicenseResult.NOT_VALID, license.configureLicense(
                new ByteArrayInputStream(zip.toByteArray()), new ByteArrayInputStream(key.getBytes())).getResult());
        AtomicReference<LicenseResult> heard = new AtomicReference<>();
        // Two bytes are not a zip at all. The callback form is expected to report NOT_VALID before
        // it returns, because heard is read without waiting.
        license.configureLicense(new ByteArrayInputStream(new byte[]{1, 2}),
                new ByteArrayInputStream(key.getBytes()), heard::set);
        assertEquals(MobbLicenseResult.NOT_VALID, heard.get().getResult());
    }

    @Test
    public void usagesAreWrittenReportedAndRemoved() throws Exception {
        MobbLicense license = new MobbLicense(context, MobbLicenseProduct.MOBBSCAN, "2.1");
        // An online configure with an ignored result, which sets the id that addUsage is then
        // recorded against.
        license.configureLicense("usage-id", result -> { });
        license.addUsage(true);
        LicenseUtils utils = new LicenseUtils(context);
        // The report need not exist right after addUsage returns, so the test waits for it.
        await(() -> utils.getUsageReport("usage-id") != null);

        String report = utils.getUsageReport("usage-id");
        // product_version joins "MobbScan" with the "2.1" given to the constructor.
        assertTrue(report, report.contains("\"product_version\":\"MobbScan2.1\""));
        assertTrue(report, report.contains("\"success\":\"true\""));
        // Reports are kept per licence id: another id has none, and removing one makes its lookup
        // return null.
        assertNull(utils.getUsageReport("other-id"));
        utils.removeUsageReport("usage-id");
        assertNull(utils.getUsageReport("usage-id"));
    }

    /** Licence utilities whose load fails with the given exception, recording each call. */
    private static class FailingUtils extends LicenseUtils {
        /**
         * The renew flag of each loadLicense call, in call order; every call throws the same
         * failure.
         */
        final List<Boolean> renewals = new ArrayList<>();
        final LicenseException failure;

        FailingUtils(Context context, LicenseException failure) {
            super(context);
            this.failure = failure;
        }

        @Override
        public AbstractRSALicense loadLicense(String licenseId, String deviceId, boolean renew)
                throws LicenseException {
            renewals.add(renew);
            throw failure;
        }
    }

    @Test
    public void eachLoadFailureMapsToItsResultAfterOneForcedRetry() throws Exception {
        Object[][] cases = {
                {LicenseException.LicenseExceptionReason.DEVICES_LIMIT, MobbLicenseResult.NUM_DEVICES_OVERCOMED},
                {LicenseException.LicenseExceptionReason.DEVICE_DEACTIVATED, MobbLicenseResult.DEVICE_DEACTIVATED},
                {LicenseException.LicenseExceptionReason.NO_LISTENER, MobbLicenseResult.NOT_VALID},
                {null, MobbLicenseResult.NOT_VALID},
        };
        for (Object[] c : cases) {
            MobbLicense license = new MobbLicense(context, MobbLicenseProduct.MOBBSCAN, "1.0");
            FailingUtils utils = new FailingUtils(context, c[0] == null ? new LicenseException("refused")
                    : new LicenseException((LicenseException.LicenseExceptionReason) c[0], "refused"));
            // Replacing the field after construction routes this instance's loads through
            // FailingUtils.
            license.licenseUtils = utils;
            assertEquals(c[1], check(license, "license-id").getResult());
            // [false, true] shows exactly one normal load and then one forced renewal before the
            // failure's result is reported.
            assertEquals(List.of(false, true), utils.renewals);
        }

        MobbLicense noId = new MobbLicense(context, MobbLicenseProduct.MOBBSCAN, "1.0");
        FailingUtils utils = new FailingUtils(context, new LicenseException("unused"));
        noId.licenseUtils = utils;
        // An empty id is refused before any load, which is why renewals stays empty.
        assertEquals(MobbLicenseResult.NOT_VALID, check(noId, "").getResult());
        assertTrue(utils.renewals.isEmpty());
    }

    /** A license whose terms are given, standing for one whose signature has verified. */
    private static AbstractRSALicense terms(String product, String pkg, String device, Date expiry) {
        // Fixes product, package, device and expiry, and answers "0" for every feature, without
        // any signature being checked.
        return new AndroidRSALicense() {
            @Override public String getProduct() { return product; }
            @Override public String getPackageName() { return pkg; }
            @Override public String getDeviceId() { return device; }
            @Override public Date getExpirationDate() { return expiry; }
            @Override public String getFeature(String name) { return "0"; }
        };
    }

    @Test
    public void validityNeedsProductPackageDeviceAndAFutureExpiry() {
        MobbLicense license = new MobbLicense(context, MobbLicenseProduct.MOBBSCAN, "1.0");
        String pkg = context.getPackageName();
        // One day each way, 86,400,000 ms, so the expiry cases do not hinge on clock precision.
        Date future = new Date(System.currentTimeMillis() + 86_400_000L);
        Date past = new Date(System.currentTimeMillis() - 86_400_000L);

        // Only this case matches all four terms; each later case changes exactly one term and must
        // be NOT_VALID.
        assertEquals(MobbLicenseResult.VALID, license.checkLicenseValidity(terms("mobbscan", pkg, "dev", future), "mobbscan", pkg, "dev"));
        assertEquals(MobbLicenseResult.NOT_VALID, license.checkLicenseValidity(terms("other", pkg, "dev", future), "mobbscan", pkg, "dev"));
        assertEquals(MobbLicenseResult.NOT_VALID, license.checkLicenseValidity(terms("mobbscan", "other.app", "dev", future), "mobbscan", pkg, "dev"));
        assertEquals(MobbLicenseResult.NOT_VALID, license.checkLicenseValidity(terms("mobbscan", pkg, "other", future), "mobbscan", pkg, "dev"));
        assertEquals(MobbLicenseResult.NOT_VALID, license.checkLicenseValidity(terms("mobbscan", pkg, "dev", past), "mobbscan", pkg, "dev"));
    }
}
