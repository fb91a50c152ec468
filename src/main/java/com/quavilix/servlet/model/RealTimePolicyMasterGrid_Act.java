/*
 * Turns a supplied list of policy masters into a six-column grid with one row per policy. Every
 * value, including the three counts, is rendered as text.
 */
package com.quavilix.servlet.model;

import com.quavilix.seculogic.define.policy.PolicyMaster;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class RealTimePolicyMasterGrid_Act implements IFrontEndDataSet {

    /**
     * Stored as given and streamed again on every getResultSet call, so an empty list gives an
     * empty result.
     */
    private final List<PolicyMaster> item;

    public RealTimePolicyMasterGrid_Act(List<PolicyMaster> data) {
        this.item = data;
    }

    @Override
    public List<String> getColType() {
        // Every column is typed String, the three count columns included.
        return Arrays.asList("String", "String", "String", "String", "String", "String");
    }

    @Override
    public List<String> getColName() {
        return Arrays.asList("base", "group", "type", "setCount", "ruleCount", "applyCount");
    }

    @Override
    public List<List<String>> getResultSet() {
        return item.stream()
                .map(this::mapper)
                .collect(Collectors.toList());
    }

    /**
     * The field order must match getColName: base, group, type, then the set, rule and apply
     * counts. String.valueOf renders each count, so a ruleCount of 12 becomes "12".
     */
    private List<String> mapper(PolicyMaster policyMasterItem) {
        return Arrays.asList(policyMasterItem.policyBase, policyMasterItem.policyGroup, policyMasterItem.policyType, String.valueOf(policyMasterItem.setCount),
                String.valueOf(policyMasterItem.ruleCount), String.valueOf(policyMasterItem.applyCount));
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
