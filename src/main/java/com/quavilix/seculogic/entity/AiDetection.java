/*
 * A plain holder for a prevention type, a key and a count. The constructor logs every instance it
 * creates at info level, labelling the key as id.
 */
package com.quavilix.seculogic.entity;

import org.apache.log4j.Logger;

public class AiDetection {
    static Logger logger = Logger.getLogger(AiDetection.class);

    public String preventionType;
    public String key;
    public long count;

    public AiDetection(String preventionType, String key, long count){
        logger.info("---->>>>>> new AiDetection preventionType=" + preventionType + ", id=" + key + ", cnt=" + count);
        this.preventionType = preventionType;
        this.key = key;
        this.count = count;
    }
}
