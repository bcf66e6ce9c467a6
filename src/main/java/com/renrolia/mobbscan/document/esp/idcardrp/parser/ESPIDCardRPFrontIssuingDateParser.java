package com.renrolia.mobbscan.document.esp.idcardrp.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.documents.IDCardDateUtils;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the date of issuing of the front, "dd-MM-yyyy" or "dd MM yyyy", as dd/MM/yyyy. It is VALID
 * when it is a real day already passed; the first VALID date wins.
 */
public class ESPIDCardRPFrontIssuingDateParser extends IDDocumentParser {

    static final Logger LOG = LoggerFactory.getLogger(ESPIDCardRPFrontIssuingDateParser.class);

    @Override
    public void parse(List<String> document, IDDocument iddoc) {
        IDDocumentHelper iddochelp = (IDDocumentHelper) iddoc;
        Pattern pattern = Pattern.compile("[0-9]{2}[- ][0-9]{2}[- ][0-9]{4}");
        for (String line : document) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                String date = formatDate(line.substring(m.start(), m.end()).replaceAll("[- ]", ""));
                if (date != null) {
                    iddochelp.setDateOfIssuing(date);
                    if (checkIssuingDate(date)) {
                        iddochelp.setValidationDateOfIssuing(MobbScanValidationState.VALID);
                        break;
                    }
                }
                iddochelp.setValidationDateOfIssuing(MobbScanValidationState.NOT_VALID);
            }
        }
    }

    /**
     * @param date the eight digits ddMMyyyy
     * @return the date as dd/MM/yyyy, or null when it is no real day
     */
    protected String formatDate(String date) {
        date = date.substring(0, 2) + "/" + date.substring(2, 4) + "/" + date.substring(4, 8);
        return StringCorrections.isDateValidFormat(date, "dd/MM/yyyy") ? date : null;
    }

    /**
     * @return true when the date (dd/MM/yyyy) is already passed
     */
    protected boolean checkIssuingDate(String date) {
        try {
            return IDCardDateUtils.checkIfDatePassed(date);
        } catch (ParseException e) {
            LOG.error("Not a date: " + date);
            return false;
        }
    }
}
