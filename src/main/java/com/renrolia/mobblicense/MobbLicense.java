package com.renrolia.mobblicense;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 *  MobbLicense class
 *
 */
@SuppressWarnings("ALL")
public class MobbLicense extends AbstractLicense {

    /**
     * License front end for Android. License checks and usage writes run on AsyncTasks that hold
     * this object only weakly.
     */
    private static final String TAG = "MobbLicense";

    /**
     * Key to store into the preferences number of usages without reporting
     */
    public static final String PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING =
            "com.renrolia.mobblicense.CURRENT_NUM_USAGES_WITHOUT_REPORTING";

    /**
     * Key to store into the preferences the timestamp of the last license renewal attempt
     */
    public static final String PREFERENCE_LAST_RENEWAL_ATTEMPT =
            "com.renrolia.mobblicense.LAST_RENEWAL_ATTEMPT";

    /**
     * License id from server
     */
    private String licenseId;

    /**
     * Context
     */
    private Context context;

    /**
     * Only the most recently created task of each kind is kept, and only those are cancelled by
     * release().
     */
    private LicenseTask licenseTask;

    private UsageTask usageTask;

    /**
     * Product to check the license
     */
    private MobbLicenseProduct product;

    private String productVersion;

    public MobbLicense(Context context, MobbLicenseProduct product, String productVersion) {
        super();
        this.context = context;
        this.licenseUtils = new LicenseUtils(this.context);
        this.product = product;
        this.productVersion = productVersion;
        setLogger(new AndroidLog());
        licenseUtils.setLogger(new AndroidLog());
    }

    /**
     * Returns the interval between renewals in milliseconds
     *
     * @return The interval in milliseconds
     */
    private long getRenewalIntervalMillis() {
        // One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int. The long cast keeps
        // a larger multiplier from overflowing.
        return ((long) 1) * getDayInMillis();
    }

    /**
     * Returns a day in milliseconds
     *
     * @return The miliseconds in a day
     */
    private long getDayInMillis() {
        return 24 * 60 * 60 * 1000;
    }

    /**
     * Reloads the license, forcing its renewal from the server
     *
     * @throws LicenseException if not possible to load the license
     */
    private AbstractRSALicense reloadLicense() throws LicenseException {
        return licenseUtils.loadLicense(licenseId, getDeviceIdentifier(), true);
    }

    @Override
    public void addUsage(boolean success) {
        // Register the usage in background
        UsageTask task = createUsageTask();
        // AsyncTask.execute must be called from the main thread. The usage write itself runs in
        // the background.
        task.execute(success);
    }

    /**
     * Verify license id and gets the license file. If there is no license, downloads it from server
     * @param licenseId
     * @param listener
     */
    @Override
    public void configureLicense(String licenseId, LicenseStatusListener listener) {
        this.licenseId = licenseId;
        mLicenseStatusListener = listener;

        // Get the license data
        createLicenseTask(false).execute();
    }

    /**
     * Returns the number of usages since the last report
     *
     * @return the number of usages
     */
    @Override
    protected int getCurrentNumUsages() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        int versions = preferences.getInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING, 0);
        return versions;
    }

    /**
     * Returns the device unique identifier used on license activation.
     **/
    public String getDeviceIdentifier() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The first ANDROID_ID read is cached under this key and reused afterwards. Changing the
        // key yields a new device id and therefore a different license file name.
        String id = preferences.getString("com.renrolia.mobbsign.DEVICE_IDENTIFIER", null);
        if (id == null) {
            id = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("com.renrolia.mobbsign.DEVICE_IDENTIFIER", id);
            editor.apply();
        }
        return id;
    }

    /**
     * Returns the device info to get the license file
     *
     * @return String
     */
    public String getDeviceInfo(){
        return licenseUtils.getDeviceInfo();
    }

    /**
     * Call this method to release resources to avoid memory leaks
     */
    public void release() {
        // release context
        context = null;
        // release context reference on license utils
        if (licenseUtils != null && licenseUtils instanceof LicenseUtils) {
            ((LicenseUtils)licenseUtils).setContext(null);
        }
        if (licenseTask != null) {
            licenseTask.cancel(true);
        }
        if (usageTask != null) {
            usageTask.cancel(true);
        }
    }

    public void renewLicense(String licenseId, LicenseStatusListener licenseStatusListener) {
        this.licenseId = licenseId;
        mLicenseStatusListener = licenseStatusListener;
        // Get the license data
        createLicenseTask(true).execute();
    }

    /**
     * Never throws. Every LicenseException becomes a result, and the license is left unset in that
     * case.
     */
    private LicenseResult checkLicense(boolean renew) {
        LicenseResult result = new LicenseResult();
        try {
            // Get or download license file
            AbstractRSALicense license;
            // fetchLicense validates the configuration first, so context is non-null when
            // getPackageName is called below.
            license = fetchLicense(renew);
            // Verify the license
            MobbLicenseResult valid = checkLicenseValidity(license, product.getId(),
                    context.getPackageName(), getDeviceIdentifier());
            result.setLicense(license);
            result.setResult(valid);
        } catch (LicenseException e) {
            if (e.getReason() != null) {
                switch (e.getReason()) {
                    case DEVICES_LIMIT:
                        result.setResult(MobbLicenseResult.NUM_DEVICES_OVERCOMED);
                        break;
                    case DEVICE_DEACTIVATED:
                        result.setResult(MobbLicenseResult.DEVICE_DEACTIVATED);
                        break;
                    default:
                        result.setResult(MobbLicenseResult.NOT_VALID);
                        break;
                }
            } else {
                result.setResult(MobbLicenseResult.NOT_VALID);
            }
        }
        return result;
    }

    private LicenseTask createLicenseTask(boolean renew) {
        licenseTask = new LicenseTask(this, renew);
        return licenseTask;
    }

    private AbstractRSALicense fetchLicense(boolean renew) throws LicenseException {
        AbstractRSALicense license;

        // Validate the configuration, from this point on we can be sure our configuration is
        // valid as it would throw an exception otherwise
        validateConfiguration();

        // Load the license
        try {
            // Checked before loadLicense so the renewal policy sees whether a file existed before
            // this call.
            boolean licenseFileExists = licenseFileExists(licenseId, getDeviceIdentifier());

            license = licenseUtils.loadLicense(licenseId, getDeviceIdentifier(), renew);

            license = applyRenewalPolicy(renew, license, licenseFileExists);
        } catch (LicenseException e){
            Log.w(TAG, "Error checking license. Reason: " + e.getMessage());
            throw e;
        }
        return license;
    }

    private UsageTask createUsageTask() {
        usageTask = new UsageTask(this);
        return usageTask;
    }

    /**
     * Configures the license from the given license and public key streams
     * @param inputStream Stream of the license zip file
     * @param inputStream1 Stream of the public key file
     * @return The result of the license check
     */
    public LicenseResult configureLicense(InputStream inputStream, InputStream inputStream1){
        // Uses context directly, so this needs a live context and must not follow release().
        return super.configureLicense(inputStream, inputStream1, product, context.getPackageName(), getDeviceIdentifier());
    }

    /**
     * Configures the license from the given license and public key streams
     * @param inputStream Stream of the license zip file
     * @param inputStream1 Stream of the public key file
     * @param licenseStatusListener Implementation of the LicenseStatusListener, returns the
     *                              LicenseResult object
     */
    public void configureLicense(InputStream inputStream, InputStream inputStream1, LicenseStatusListener licenseStatusListener){
        super.configureLicense(inputStream, inputStream1, product, licenseStatusListener, context.getPackageName(), getDeviceIdentifier());
    }

    /**
     * Get the file path
     * @param licenseId
     * @param deviceId
     * @return string with the path to look for the file
     */
    private String getLicenseFilePath(String licenseId, String deviceId) {
        // Must build the same path as LicenseUtils.getLicenseFilePath, or the existence check
        // looks at the wrong file.
        return context.getFilesDir() + File.separator + licenseId + "_" + deviceId + ".lic";
    }

    /**
     * Apply the renewal policy over the license
     *
     * @param renewLicense true if the license should be renewed
     * @param license The license where to apply the renewal policy
     * @param licenseFileExists true if the license (even if not valid) already exists on disk.
     * @return The license after applying the renewal policy
     * @throws LicenseException
     */
    private AbstractRSALicense applyRenewalPolicy(boolean renewLicense,
                                                  AbstractRSALicense license,
                                                  boolean licenseFileExists)
            throws LicenseException {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Despite the name, this holds epoch milliseconds from Date.getTime(), and -1 means never
        // attempted. If the last attempt was at 10:00 and it is 10:01 the next day, elapsed time
        // is 86,460,000 > 86,400,000, so a new attempt runs.
        long lastAttemptSeconds =
                preferences.getLong(PREFERENCE_LAST_RENEWAL_ATTEMPT, -1);
        if ((lastAttemptSeconds == -1) ||
                (new Date().getTime() - lastAttemptSeconds > getRenewalIntervalMillis())) {
            // Now report to the server the amount of usages
            int currentNumUsages =
                    preferences.getInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING, 0);
            // Usages are reported only on a non-forced load over an existing file. A forced
            // renewal or a first download records the attempt time and nothing else.
            if (!renewLicense) {
                if (licenseFileExists) {
                    try {
                        if (shouldReportUsages(license)) {
                            // Reload the license, this way we will inform the server of the number of
                            // usages
                            license = reloadLicense();
                            // If everything went ok, set the current number of usages to 0
                            preferences.edit().putInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING, 0).
                                    apply();
                        }
                    } catch (LicenseException e) {
                        Log.w(TAG,
                                "Unable to report to the license server, will retry next day");
                        // A failed report bumps the counter, while a successful one resets it to
                        // 0. In both cases the attempt time is stored, so the next try waits
                        // another interval.
                        preferences.edit().
                                putInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING,
                                        currentNumUsages + 1).apply();
                    }
                }
            }
            // Mark last renewal attempt
            preferences.edit().
                    putLong(PREFERENCE_LAST_RENEWAL_ATTEMPT, new Date().getTime()).apply();
        }
        return license;
    }

    /**
     * Returns true if there exist any number of usages to report
     *
     * @return true if the should report the usages, false otherwise
     */
    private boolean shouldReportUsages(AbstractRSALicense license) {
        // getFeature must not return null here. Exactly "0" skips reporting, and any other value
        // triggers a reload.
        return !license.getFeature("max-usages").equals("0");
    }

    /**
     * Returns true if the license file already exists
     *
     * @return true if the license file exists, false otherwise
     */
    private boolean licenseFileExists(String licenseId, String deviceId) {
        String licenseFilePath = getLicenseFilePath(licenseId, deviceId);
        File licenseFile = new File(licenseFilePath);
        return licenseFile.exists();
    }

    /**
     * Validates the configuration parameters, if any of the is not configured, then throws
     * LicenseException
     *
     * @throws LicenseException if the configuration is not valid
     */
    private void validateConfiguration() throws LicenseException {
        // Checks run in this order and the first failure wins. A missing license id is reported
        // even when the listener is also missing.
        if (licenseId == null || licenseId.length() == 0) {
            Log.w(TAG,
                    "No license id set. Call configureLicense method before loading any document");
            throw new LicenseException(LicenseException.LicenseExceptionReason.NO_LICENSE_ID,
                    "No license id set. Call configureLicense method before loading any document");
        } else if (mLicenseStatusListener == null) {
            Log.w(TAG,
                    "No license listener set. Call configureLicense method before loading any document");
            throw new LicenseException(LicenseException.LicenseExceptionReason.NO_LISTENER,
                    "No license listener set. Call configureLicense method before loading any document");
        } else if (context == null) {
            Log.w(TAG, "Error checking license. Reason: The activity with the MobbSignView " +
                    "view has been destroyed");
            throw new LicenseException("Error checking license, application will not work. " +
                    "Reason: The activity with the MobbSignView view has been destroyed");
        }
    }

    /**
     * AsyncTask to check the license in a background thread
     */
    public static class LicenseTask extends AsyncTask<Void, Void, LicenseResult> {

        private WeakReference<MobbLicense> licenseRef;
        private boolean renew;

        public LicenseTask(MobbLicense license, boolean renew) {
            this.licenseRef = new WeakReference(license);
            this.renew = renew;
        }

        @Override
        protected LicenseResult doInBackground(Void... voids) {
            // Get the instance of the outer class
            MobbLicense license = licenseRef.get();
            LicenseResult result;
            if (license != null) {
                result = license.checkLicense(renew);
                // A non-forced check that is not VALID gets exactly one retry with a forced
                // download. A forced check is never retried.
                if (!renew && result.getResult() != MobbLicenseResult.VALID) {
                    Log.w(TAG, "Existing license file is not valid, " +
                            "trying to download a new one");
                    result = license.checkLicense(true);
                }
            } else {
                // If the owner has been collected, the result is NOT_VALID with a null license.
                Log.e(TAG, "Error, license could not be checked");
                result = new LicenseResult();
                result.setLicense(null);
                result.setResult(MobbLicenseResult.NOT_VALID);
            }
            return result;
        }

        @Override
        protected void onPostExecute(LicenseResult validationResult) {
            // If the owner has been collected by now, the result is dropped and no listener is
            // called.
            AbstractLicense license = licenseRef.get();
            if (license != null) {
                // Send license result status to the listener
                license.sendLicenseStatusToListener(validationResult);
            }
        }
    }

    /**
     * AsyncTask to register a usage in a background thread
     */
    public static class UsageTask extends AsyncTask<Boolean, Void, Void> {

        private WeakReference<MobbLicense> licenseRef;

        public UsageTask(MobbLicense license) {
            this.licenseRef = new WeakReference(license);
        }

        @Override
        protected Void doInBackground(Boolean... succes) {
            // Get the instance of the outer class
            MobbLicense license = licenseRef.get();
            if (license != null) {
                // Product name and version are joined with no separator, so "App" and "1.2" are
                // stored as "App1.2". Exactly one Boolean is expected, as addUsage passes.
                license.licenseUtils.addUsage(
                        license.licenseId,
                        license.product.getName()+license.productVersion,
                        succes[0]);
            }
            return null;
        }
    }
}
