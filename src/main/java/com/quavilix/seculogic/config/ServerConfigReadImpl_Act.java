/*
 * Answers a read request for a comma-separated list of parameter names with one row per name,
 * taken from ConfigManager, in columns Key, Value and Type, each typed as String.
 */
package com.quavilix.seculogic.config;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ServerConfigReadImpl_Act implements IFrontEndDataSet {
    private final String readItems;

    public ServerConfigReadImpl_Act(String configItem) {
        this.readItems = configItem ;
    }

    @Override
    public List<String> getColType() {
        return Stream.of("String","String","String").collect(Collectors.toList());
    }

    @Override
    public List<String> getColName() {
        return Stream.of("Key","Value","Type").collect(Collectors.toList());
    }

    @Override
    public List<List<String>> getResultSet() {

        // Array parameters show their element values sorted as text and joined with commas, so "9"
        // comes after "10" and index order is not kept; Type is the type code plus "Y" for an
        // array or "N" otherwise, e.g. "IN" for a plain int.
        return  StringUtil.getStringsToArrayList(readItems,",").stream()
                .map(k -> ConfigManager.getItem(k))
                .map((ServerConfigItem item) -> Stream.of(item.getParameterName(), item.isArray()
                        ?item.getItemList().values().stream().map(sc -> sc.getValue()).sorted().collect(Collectors.joining(","))
                        :item.getValue() , item.getType()+(item.isArray()?"Y":"N")).collect(Collectors.toList()))
                .collect(Collectors.toList());

    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
