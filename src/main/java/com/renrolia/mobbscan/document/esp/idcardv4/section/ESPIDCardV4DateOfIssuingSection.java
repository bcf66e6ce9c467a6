package com.renrolia.mobbscan.document.esp.idcardv4.section;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.preprocessor.BinarizationPreprocessorParameters;
import com.renrolia.mobbscan.preprocessor.PreprocessorParameters;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ESPIDCardV4DateOfIssuingSection extends IDDocumentTextSection {

    /**
     * Determine if the section is complete or not
     *
     * @param helper DocumentHelper to retrieve the values
     */
    @Override
    public boolean isSectionComplete(IDDocumentHelper helper, int numberOfTries) {
        // The date must be non-empty and marked VALID. The date of issuing parser marks an
        // ill-formed date NOT_VALID without storing it, so such reads keep this section
        // incomplete. numberOfTries is ignored.
        return !StringUtils.isEmpty(helper.getDateOfIssuing()) && helper.getValidationDateOfIssuing() == MobbScanValidationState.VALID;
    }

    /**
     * Method which is overriding from the base class that defines the advanced configuration that this section of the ID need for processing the masks.
     * @return A list of configuration with the kind of processing that we want to apply to the different
     * masks of this section
     */
    @Override
    protected List<PreprocessorParameters> configurePreprocessor() {
        // First we need to define the configuration for the preprocessor of this section
        // Each section could have different configurations depending on their purpose
        // In this case we will treat this section with a binarization preprocessing with a specific parametrization.
        // We will have two tries using the different parameters.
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
