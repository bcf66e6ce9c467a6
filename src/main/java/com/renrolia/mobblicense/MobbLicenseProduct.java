package com.renrolia.mobblicense;

/**
 * Products a license is issued for.
 */
public enum MobbLicenseProduct {
    MOBBSCAN("mobbscan", "MobbScan");

    private final String id;

    private final String name;

    MobbLicenseProduct(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @return the product id written in the license
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
