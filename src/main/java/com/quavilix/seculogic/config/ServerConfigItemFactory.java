/*
 * Maps a request key to the data set that serves it: "Read" to a read of listed configuration
 * values, "Write" to a write of key/value pairs, and any other non-null key to an empty Optional.
 */
package com.quavilix.seculogic.config;

import com.quavilix.servlet.frontend.IFrontEndDataSet;

import java.util.Optional;

public class ServerConfigItemFactory {
    public static Optional<IFrontEndDataSet> getConfigItems(String reqKey, String configItems) {
        switch (reqKey){
            case "Read": return Optional.of(new ServerConfigReadImpl_Act(configItems)) ;
            case "Write": return Optional.of(new ServerConfigWriteItem_Act(configItems));
            default:
                return Optional.empty() ;
        }
    }
}
