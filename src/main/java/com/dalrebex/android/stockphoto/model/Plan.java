package com.dalrebex.android.stockphoto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * JSON reply holding a stat and a list of Package plans; fields not declared here are skipped on
 * reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Plan {
    private List<Package> plans;
    private String stat;

    public List<Package> getPlans() {
        return plans;
    }

    public String getStat() {
        return stat;
    }
}
