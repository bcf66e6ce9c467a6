package com.renrolia.mobbscan.document.esp;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.tools.StringUtils;

/**
 * Spanish identity card: the common fields plus the address (street, city, region) and the place
 * of birth (city, region or country).
 */
public class ESPIDCard extends IDDocument {

    private String address;
    private String city;
    private String region;
    private String cityOfBirth;
    private String regionOfBirth;

    /**
     * @return true when the card holds a personal number; by default when one was read
     */
    public boolean hasPersonalNumber() {
        return !StringUtils.isEmpty(getPersonalNumber());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCityOfBirth() {
        return cityOfBirth;
    }

    public void setCityOfBirth(String cityOfBirth) {
        this.cityOfBirth = cityOfBirth;
    }

    public String getRegionOfBirth() {
        return regionOfBirth;
    }

    public void setRegionOfBirth(String regionOfBirth) {
        this.regionOfBirth = regionOfBirth;
    }
}
