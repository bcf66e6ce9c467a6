package com.renrolia.mobbscan.document.esp.idcardv3.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.ESIDCardsParser;
import com.renrolia.mobbscan.document.esp.ESPIDCard;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the full address of the back of the DNI 3.0: street lines, city (municipality) line and
 * region (province) line, below the label "DOMICILIO". Region and city are corrected to the known
 * Spanish ones closer than 3 edits, else kept as read.
 */
public class ESPIDCardV3FullAddressParser extends ESIDCardsParser {

    private static final String[] LABELS = {"DOMICILIO", "LUGAR DE NACIMIENTO"};

    @Override
    public void parse(List<String> lines, IDDocument document) {
        ESPIDCard idCard = (ESPIDCard) ((IDDocumentHelper) document).getDocument();
        List<String> values = values(lines);
        String[] cityAndRegion = cityAndRegion(values);
        if (cityAndRegion != null) {
            idCard.setCity(cityAndRegion[0]);
            idCard.setRegion(cityAndRegion[1]);
            if (values.size() > 2) {
                idCard.setAddress(String.join(" ", values.subList(0, values.size() - 2)));
            }
        }
    }

    /**
     * Reads the place of birth: the city line, then the region (province, or country for those
     * born abroad) line, below the label "LUGAR DE NACIMIENTO".
     *
     * @return true when a place was read
     */
    protected boolean setRegionAndCityOfBirth(List<String> lines, IDDocument document) {
        ESPIDCard idCard = (ESPIDCard) ((IDDocumentHelper) document).getDocument();
        String[] cityAndRegion = cityAndRegion(values(lines));
        if (cityAndRegion != null) {
            idCard.setCityOfBirth(cityAndRegion[0]);
            idCard.setRegionOfBirth(cityAndRegion[1]);
        }
        return cityAndRegion != null;
    }

    /**
     * @return the lines with text, trimmed, without the labels
     */
    private static List<String> values(List<String> lines) {
        List<String> values = new ArrayList<>();
        for (String line : lines) {
            String value = line.trim().toUpperCase();
            boolean label = false;
            for (String name : LABELS) {
                label |= StringUtils.findSubstring(name, value, name.length() / 4) != null;
            }
            if (!value.isEmpty() && !label) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * @return the city (the line before the last, or the last when alone) and the region (the last
     *         line), each corrected; null without lines
     */
    private String[] cityAndRegion(List<String> values) {
        if (values.isEmpty()) {
            return null;
        }
        String regionRead = values.get(values.size() - 1);
        String cityRead = values.size() > 1 ? values.get(values.size() - 2) : regionRead;
        LevenshteinResult region = getIdCardsCorrections().regionByDistance(regionRead);
        String regionValue = region.getDistance() < 3 ? region.getResult() : null;
        LevenshteinResult city = getIdCardsCorrections().cityByDistance(cityRead, regionValue);
        return new String[] {city.getDistance() < 3 ? city.getResult() : cityRead,
                regionValue != null ? regionValue : regionRead};
    }
}
