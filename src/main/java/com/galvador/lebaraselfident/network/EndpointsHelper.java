/*
 * Builds absolute page URLs by joining one fixed host with a path constant on each call. The
 * rejection URL carries its status as a query string, giving the host followed by
 * /result?status=rejected.
 */
package com.galvador.lebaraselfident.network;

public class EndpointsHelper {

    private static String K_INSTRUCTIONS_PATH = "/instructions";
    private static String K_PERSONAL_DATA_PATH = "/personal";
    private static String K_REJECTION_PATH = "/result?status=rejected";

    public static String getInstructionsPath() {
        return  "https://onboarding-service.example" +  K_INSTRUCTIONS_PATH;
    }

    public static String getPersonalDataPath() {
        return "https://onboarding-service.example" + K_PERSONAL_DATA_PATH;
    }

    // Result page showing a rejected status
    public static String getRejectionPath() {
        return "https://onboarding-service.example" + K_REJECTION_PATH;
    }
}
