/*
 * Android side of license handling: fetches the license file and the public key over HTTP into the
 * app's files directory and keeps a local usage log in the "license_usage" table. addUsage writes
 * one row per usage. downloadLicenseFile sends the accumulated rows for the license as a JSON
 * array by POST, or uses a plain GET when there are none, and saveLicenseResponse deletes those
 * rows once the server answers successfully. Rejected responses become LicenseExceptions, with a
 * reason for 405 and 406. These methods override AbstractLicenseUtils hooks and use the mLicenseId
 * and mDeviceId fields it holds.
 */
package com.renrolia.mobblicense;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import renrolia.http.Response;
import renrolia.http.renrolia.MobbRestClient;

import org.json.JSONArray;

/**
 * Util methods for the MobbLicense
 *
 */
@SuppressWarnings("ALL")
public class LicenseUtils extends AbstractLicenseUtils {

    /**
     * Decoded once at class load; every endpoint is built by appending to licenseApiUrl.
     */
    private static final String serverUrl =
            StringUtils.decodeBase64("aHR0cHM6Ly9saWNlbnNlczIubW9iYmVlbC5jb20=");
    private static final String licenseApiUrl = serverUrl + "/mobb-license/";
    private static final String logTag = LicenseUtils.class.getSimpleName();

    /**
     * Rest client to perform all http requests
     */
    protected MobbRestClient restClient =
            MobbRestClient.getInstance(30, 30, 30, true);

    /**
     * Needed for the database helper and the files directory; MobbLicense.release sets it to null
     * through setContext.
     */
    private Context context;

    public LicenseUtils(Context context) {
        this.context = context;
    }

    /**
     * Creates the license file
     * @param response
     * @param licenseFilePath
     * @throws LicenseException
     */
    private void saveLicenseResponse(Response response, String licenseFilePath)
            throws LicenseException {
        try {
            if (response.isSuccessful()) {
                // usage report has been sent, delete it
                removeUsageReport(mLicenseId);
                // The response body is streamed to licenseFilePath, replacing any existing file
                // content.
                IOUtils.copy(response.body().byteStream(), new FileOutputStream(licenseFilePath));
                Log.d(logTag, "The license file has been downloaded successfully");

            } else {
                // 403 throws without a reason, 405 gives DEVICE_DEACTIVATED and 406 gives
                // DEVICES_LIMIT, which MobbLicense.checkLicense maps to its results; any other
                // status throws a generic exception that includes the code.
                if (response.code() == 403) {
                    throw new LicenseException("Invalid license. " +
                            "Your license id is not valid or has expired");
                } else if (response.code() == 405) {
                    throw new LicenseException(LicenseException.LicenseExceptionReason.
                            DEVICE_DEACTIVATED,
                    "Invalid license. Device has been de-activated for this license");
                } else if (response.code() == 406) {
                    throw new LicenseException(LicenseException.LicenseExceptionReason.
                            DEVICES_LIMIT,
                    "Invalid license. You have passed the devices limit");
                } else {
                    Log.e(logTag, "An error occurred getting the license file. " +
                            "Server has rejected the request, HTTP status code = " + response.code());

                    throw new LicenseException("An error occurred getting the license file. " +
                            "The Server has rejected the request, HTTP status code = " + response.code());
                }
            }
        } catch (IOException e) {
            Log.e(logTag, "An error occurred talking with the server" +
                    " or writing the license file. Error = " + e.getCause());
            // I/O failures while reading the body or writing the file surface as a
            // LicenseException that wraps the cause.
            throw new LicenseException("Invalid license. Error getting license file", e);
        }
    }

    @Override
    public long addUsage(String licenseId, String productVersion, boolean succes) {
        // Inserts one row per call: usage_date is epoch milliseconds as text and success is "true"
        // or "false"; the id returned by writeValues is passed back.
        LicenseDbHelper dbHelper = new LicenseDbHelper(context);
        ContentValues newValues = new ContentValues();
        newValues.put( "license_id", licenseId );
        newValues.put( "usage_date", Long.toString(new java.util.Date().getTime()) );
        newValues.put( "product_version", productVersion );
        newValues.put( "deviceInfo", getDeviceInfo());
        newValues.put( "success", Boolean.toString(succes) );
        long id = dbHelper.writeValues(newValues, "license_usage");
        return id;
    }

    /**
     * Downloads the license file from the server
     * @throws LicenseException
     */
    @Override
    protected void downloadLicenseFile(String licensePath) throws LicenseException {
        Log.d(logTag, "Downloading the license file");

        Response response;
        // Placeholders are filled by literal replacement without encoding; licenseId "L1",
        // deviceId "abc" and deviceInfo "X1_Android13" give
        // ".../rsa/license/new/L1/device/abc/info/X1_Android13".
        String url = licenseApiUrl + "rsa/license/new/{licenseId}/device/{deviceId}/info/{deviceInfo}";

        String deviceInfo = getDeviceInfo();
        // Null ids become "" because String.replace rejects a null replacement; the fields keep
        // "", so later file paths are built with it too.
        if (mLicenseId == null){
            mLicenseId = "";
        }
        if (mDeviceId == null){
            mDeviceId = "";
        }
        if (deviceInfo == null){
            deviceInfo = "";
        }

        url = url.replace("{licenseId}", mLicenseId);
        url = url.replace("{deviceId}", mDeviceId);
        url = url.replace("{deviceInfo}", deviceInfo);

        // Pending usage rows decide the method: POST with the report as body, otherwise GET.
        String usageReport = getUsageReport(mLicenseId);
        if (usageReport != null) {
            try {
                response = restClient.post(url, usageReport);
                saveLicenseResponse(response, licensePath);
            } catch (IOException e) {
                Log.e(logTag, "An error occurred talking with the server" +
                        " or writing the license file. Error = " +
                        e.getCause());
                throw new LicenseException("Invalid license. " +
                        "Error getting license file", e);
            }
        } else {
            try {
                response = restClient.get(url);
                saveLicenseResponse(response, licensePath);
            } catch (IOException e) {
                Log.e(logTag, "An error occurred talking with the server" +
                        " or writing the license file. Error = " +
                        e.getCause());
                throw new LicenseException("Invalid license. " +
                        "Error getting license file", e);
            }
        }
    }

    @Override
    protected void downloadPublicKeyFile(String licensePath) throws LicenseException {
        Log.d(logTag, "Downloading the public key file of the license");

        Response response;
        // The key endpoint carries no license or device id, and the file is saved under the path
        // the caller passes.
        String url = licenseApiUrl + "rsa/publickey";

        try {
            response = restClient.get(url);
            if (response.isSuccessful()) {
                // copy the input stream to the file
                // write the inputStream to a FileOutputStream
                IOUtils.copy(response.body().byteStream(), new FileOutputStream(licensePath));
                Log.d(logTag, "The public key file has been downloaded successfully");

            } else {
                Log.e(logTag, "An error occurred getting the public key file. " +
                        "Server has rejected the request, HTTP status code = " + response.code());

                throw new LicenseException("An error occurred getting the public key file. " +
                        "The Server has rejected the request, HTTP status code = " + response.code());
            }
        } catch (IOException e) {
            Log.e(logTag, "An error occurred talking with the server" +
                    " or writing the public key file. Error = " + e.getCause());
            throw new LicenseException("Invalid license. Error getting public key file", e);
        }
    }

    @Override
    public String getDeviceInfo()
    {
        // Spaces are removed and dots in the release become underscores; model "AB 12" with
        // release "11.0.1" gives "AB12_Android11_0_1", a missing part is left out, and both
        // missing give "".
        String model = android.os.Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;

        String deviceInfo = "";

        if (model != null){
            model = model.replace(" ", "");
            deviceInfo += model;
        }

        if (androidVersion != null){
            androidVersion = androidVersion.replace(" ", "");
            androidVersion = androidVersion.replace( ".", "_");
            deviceInfo += "_Android" + androidVersion;
        }

        return deviceInfo;

    }

    @Override
    protected AbstractRSALicense getLicense() {
        return new AndroidRSALicense();
    }

    @Override
    protected String getLicenseFilePath() {
        // MobbLicense.getLicenseFilePath builds the same "<licenseId>_<deviceId>.lic" name to test
        // for an existing file, so both must stay in step.
        return context.getFilesDir() + File.separator + mLicenseId + "_" + mDeviceId + ".lic";
    }

    @Override
    protected String getPublicKeyFilePath() {
        // Named by license id alone, so every device id under that license shares one key file.
        return context.getFilesDir() + File.separator + mLicenseId + "-key.pem";
    }

    @Override
    public String getUsageReport(String licenseId){
        String[] colums = {
                "usage_date",
                "product_version",
                "deviceInfo",
                "success"
        };

        LicenseDbHelper dbHelper = new LicenseDbHelper(context);
        // Only rows whose license_id matches are returned, limited to the columns above.
        JSONArray jsonArray = dbHelper.queryUsages("license_usage",
                colums,
                "license_id=?",
                new String[]{licenseId},
                null,
                null,
                null);
        // Null rather than "[]" when there are no rows, which makes downloadLicenseFile fall back
        // to GET.
        if (jsonArray != null && jsonArray.length() > 0) {
            return jsonArray.toString();
        }else{
            return null;
        }
    }

    /**
     * Deletes the usage report
     * @param licenseId
     */
    @Override
    protected void removeUsageReport(String licenseId){
        LicenseDbHelper dbHelper = new LicenseDbHelper(context);
        // Deletes every usage row for the license once a license download succeeds.
        dbHelper.deleteValue("license_usage", "license_id = ?", new String[]{licenseId});
    }

    public void setContext(Context context){
        // MobbLicense.release passes null here to drop the context reference.
        this.context = context;
    }

}
