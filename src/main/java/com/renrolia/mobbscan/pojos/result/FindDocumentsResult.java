package com.renrolia.mobbscan.pojos.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a search of scan processes: the scan ids found, in the order found.
 */
public class FindDocumentsResult extends Result {

    private final List<String> scanIds = new ArrayList<>();

    public List<String> getScanIds() {
        return scanIds;
    }
}
