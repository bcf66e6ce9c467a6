package com.renrolia.mobbscan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the SDK tests share: waiting on the main looper, and starting behind the licence check. */
final class SdkTests {

    private SdkTests() {
    }

    /** Runs the main looper until the condition holds (HTTP answers and engine events arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs initAPI as an app does (it answers NOT_VALID here), then takes the VALID step. */
    static MobbScanAPI initBehindLicence(Context context) {
        return initBehindLicence(context, null);
    }

    /** The same, with the configuration the app gives (when not null). */
    static MobbScanAPI initBehindLicence(Context context, MobbScanConfiguration configuration) {
        MobbScanAPI api = MobbScanAPI.getInstance();
        AtomicReference<MobbScanLicenseResult> checked = new AtomicReference<>();
        if (configuration == null) {
            api.initAPI("YOUR_MOBBSCAN_LICENSE_KEY", context, (result, date) -> checked.set(result));
        } else {
            api.initAPI("YOUR_MOBBSCAN_LICENSE_KEY", context, (result, date) -> checked.set(result), configuration);
        }
        waitFor(() -> checked.get() != null);
        assertEquals(MobbScanLicenseResult.NOT_VALID, checked.get());
        api.onLicenseChecked(MobbScanLicenseResult.VALID, null, null);
        return api;
    }
}
