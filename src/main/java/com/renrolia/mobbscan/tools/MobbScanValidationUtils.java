package com.renrolia.mobbscan.tools;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Validations made from the data read on any document, after its own ones.
 */
public final class MobbScanValidationUtils {

    private MobbScanValidationUtils() {
    }

    /**
     * Name and surname present; the document not expired (not checked under the covid-19
     * exception); birth, issuing and expiry dates in that order. Dates are dd/MM/yyyy (dashes or
     * dots as separators too); one missing or unreadable leaves the checks that need it as they
     * were.
     *
     * @return the same document
     */
    public static IDDocument fillExtraValidations(IDDocument document, boolean isCovid19) {
        document.setValidationNameNotEmpty(state(!StringUtils.isEmpty(document.getName())));
        document.setValidationSurnameNotEmpty(state(!StringUtils.isEmpty(document.getSurname())));
        Date expiry = date(document.getDateOfExpiry());
        if (expiry != null && !isCovid19) {
            document.setValidationDocumentNotExpired(state(expiry.after(new Date())));
        }
        List<Date> dates = new ArrayList<>(Arrays.asList(date(document.getDateOfBirth()), date(document.getDateOfIssuing()), expiry));
        dates.removeIf(date -> date == null);
        if (dates.size() > 1) {
            boolean ordered = true;
            for (int i = 1; i < dates.size(); i++) {
                ordered &= dates.get(i - 1).before(dates.get(i));
            }
            document.setValidationDatesRelationship(state(ordered));
        }
        return document;
    }

    private static MobbScanValidationState state(boolean valid) {
        return valid ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID;
    }

    private static Date date(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return format.parse(text.trim().replaceAll("[-.]", "/"));
        } catch (ParseException e) {
            return null;
        }
    }
}
