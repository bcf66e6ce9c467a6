package com.renrolia.mobbscan.document.esp.idcardv4.section;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.preprocessor.BinarizationPreprocessorParameters;
import com.renrolia.mobbscan.preprocessor.PreprocessorParameters;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ESPIDCardV4DateOfExpirySection extends IDDocumentTextSection {

    /**
     * Determine if the section is complete or not
     *
     * @param helper DocumentHelper to retrieve the values
     */
    @Override
    public boolean isSectionComplete(IDDocumentHelper helper, int numberOfTries) {
        // A stored date alone is not enough: it must also be marked VALID, so a NOT_VALID or
        // unvalidated date keeps the section open. numberOfTries is ignored.
        return !StringUtils.isEmpty(helper.getDateOfExpiry()) && helper.getValidationDateOfExpiry() == MobbScanValidationState.VALID;
    }

    /**
     * Method which is overriding from the base class that defines the advanced configuration that this section of the ID need for processing the masks.
     * @return A list of configuration with the kind of processing that we want to apply to the different
     * masks of this section
     */
    @Override
    protected List<PreprocessorParameters> configurePreprocessor() {
        // Two binarization sets with the same method and k, differing only in window size: 25
        // first, then 40, in list order.
        List<PreprocessorParameters> preprocessorParametersList = new ArrayList<PreprocessorParameters>();

        // We will configure the binarization process with some specific parameters
        BinarizationPreprocessorParameters binarizationPreprocessorParameters = new BinarizationPreprocessorParameters();
        binarizationPreprocessorParameters.method = 'w';
        binarizationPreprocessorParameters.windowsSize = 25;
        binarizationPreprocessorParameters.k = 0.3d;
        preprocessorParametersList.add(binarizationPreprocessorParameters);

        // We will configure the binarization process with some specific parameters
        binarizationPreprocessorParameters = new BinarizationPreprocessorParameters();
        binarizationPreprocessorParameters.method = 'w';
        binarizationPreprocessorParameters.windowsSize = 40;
        binarizationPreprocessorParameters.k = 0.3d;
        preprocessorParametersList.add(binarizationPreprocessorParameters);

        return preprocessorParametersList;
    }
}
