/*
 * Applies a write request given as key/value text to the live configuration and reports how many
 * keys were written in full, as a single Integer cell under "Success". Plain keys are copied,
 * given the new value and passed to ConfigManager.updateItem. Array keys have their stored
 * elements deleted through ServerConfigDAO and reinserted as one row per comma-separated value,
 * each successful insert also going into the live item's element map.
 */
package com.quavilix.seculogic.config;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.ServerConfigDAO;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class ServerConfigWriteItem_Act implements IFrontEndDataSet {
    static Logger logger = Logger.getLogger(ServerConfigWriteItem_Act.class);
    private final String readItems;

    public ServerConfigWriteItem_Act(String configItem) {
        this.readItems = configItem ;
    }
    @Override
    public List<String> getColType() {
        return Stream.of("Integer").collect(Collectors.toList());

    }

    @Override
    public List<String> getColName() {
        return Stream.of("Success").collect(Collectors.toList());
    }

    @Override
    public List<List<String>> getResultSet() {
        // The request text is split with "=" between key and value and "^^" between pairs, as
        // passed to StringUtil.
        Map<String, String> make = StringUtil.getStringsKeyValueMap(readItems, "=", "^^");
        long successCnt = make.keySet().stream().mapToInt((String k) -> {
            boolean ok = true;
            if (ConfigManager.getItem(k).isArray()) {
                ServerConfigItem item = ConfigManager.getItem(k);
                // Only the group and name are set, so this probe item names the whole array for
                // deleteArrayTypeAll.
                ServerConfigItem ci = new ServerConfigItem(item.getGroupName(), k, null, false, null, null, false, false, false,null, null);
                ServerConfigDAO.deleteArrayTypeAll(ci);
                List<String> toList = StringUtil.getStringsToArrayList(make.get(k), ",");
                // Every element insert runs, because reduce consumes the whole stream; one failed
                // insert makes ok false. Example: key "j2ee.tcp.ports" with "7701,7702" saves rows
                // named "j2ee.tcp.ports.1" and "j2ee.tcp.ports.2".
                ok = IntStream.range(0, toList.size()).mapToObj((p) -> {
                    // Each element starts from the array item's fields with no children, so a type
                    // other than "I" or "S" keeps that item's value.
                    ServerConfigItem src = item.toNewEmtpy();
                    String saveKey = Stream.of(new Serializable[]{k, p + 1})
                            .map(Objects::toString)
                            .collect(Collectors.joining("."));
                    src.setParameterName(saveKey) ;
                    String v = toList.get(p);
                    switch(src.getType()){
                        case "I": src.setIntValue(v); src.setValue(v); break ;
                        case "S": src.setValue(v); break ;
                        default: break;
                    }
                    boolean inserted = ServerConfigDAO.insertServerConfig(src);
                    if(inserted){
                        // Only inserted elements go into the live item's map, at the same 1-based
                        // index used in the saved name.
                        item.putItemArray(p + 1, src) ;
                    }
                    return inserted;
                }).reduce(true, (a, b) -> a && b);

            } else {
                // Working on a copy keeps the live item unchanged until updateItem receives the
                // new one.
                ServerConfigItem item = ConfigManager.getItem(k).toNewItem();
                String value = make.get(k);
                String type = item.getType()+(item.isArray()?"Y":"N");
                // For int and boolean both the derived field and the text are set, because
                // setValue alone leaves the derived field as it was; other type codes keep the
                // copied value.
                switch(type){
                    case "IN": item.setIntValue(value) ; item.setValue(value);; break ;
                    case "SN": item.setValue(value); break ;
                    case "SY": item.setValue(value); break ;
                    case "BN": item.setBoolean(value); item.setValue(value); break ;
                    default: break;
                }

                ConfigManager.updateItem(item);
            }
            // A key counts as 1 only when all its element inserts succeeded, so successCnt is the
            // number of keys written in full.
            return ok ? 1 : 0 ;
        }
        ).sum();


        // One row with one cell, matching the one-column header.
        return  Arrays.asList(Arrays.asList(String.valueOf(successCnt))) ;
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
