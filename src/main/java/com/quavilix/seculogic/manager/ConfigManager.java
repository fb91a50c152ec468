/*
 * Keeps server configuration items in memory, keyed by parameter name, and pushes selected values
 * into the static fields of Config. init checks the home directory, prepares the Derby repository
 * and then loads every row from ServerConfigDAO through reloadItem and addItem. Entries whose
 * names carry a dot and an index are grouped under the name before the dot. updateItem changes an
 * entry at run time and can write it back to the database. immediateJob and updateStaticVar copy
 * known parameter names into Config fields; the second runs at load, or at any time for items
 * flagged immediate.
 */
package com.quavilix.seculogic.manager;

import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.config.ServerConfigItem;
import com.quavilix.seculogic.db.dao.ServerConfigDAO;
import com.quavilix.seculogic.db.derby.CheckRepositoryDerby;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.google.common.base.Splitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class ConfigManager
{
    static Logger logger = Logger.getLogger(ConfigManager.class);

    /**
     * Sorted by parameter name. Array items are stored under the part of the name before the dot,
     * so "x.2" is found under "x". reloadItem swaps in a new map.
     */
    private static ConcurrentNavigableMap<String, ServerConfigItem> mConfigItem = new ConcurrentSkipListMap<String, ServerConfigItem>();
    /**
     * The steps run in a fixed order: home dir, then database, then config rows, then
     * Config.initConfig. Config.initConfig therefore runs after every item is already in the map.
     */
    public static void init()
    {
        //load home dir
        Config.homeDir = System.getProperty("seculogic.home");
        // A missing property and a path that does not exist are handled the same way: log at fatal
        // level and end the JVM with status -1.
        if(Config.homeDir == null || !new File(Config.homeDir).exists())
        {
            logger.fatal("ERROR : seculogic.home is not set or dose not exists");
            System.exit(-1);
        }
        initDerbyDb();
        loadConfigItem();
        Config.initConfig();
    }

    private static void initDerbyDb()
    {
        //load DerbyUtil
        logger.info("CommonConfig.homeDir=" + Config.homeDir);
        // The Derby store is created under the home dir, and its repository is checked before any
        // config rows are read.
        DerbyUtil.create(Config.homeDir);
        CheckRepositoryDerby.checkRepository();
    }

    public static void loadConfigItem()
    {
        reloadItem(true);
    }

    /**
     * isFirst is passed to every addItem call, so on the first load each non-array item is copied
     * into Config whatever its immediate flag is.
     */
    public static void reloadItem(boolean isFirst)
    {
        int cnt = 0;
        // Each reload starts from an empty map, so entries that are no longer in the database list
        // disappear.
        mConfigItem = new ConcurrentSkipListMap<String, ServerConfigItem>();
        ArrayList<ServerConfigItem> alList = ServerConfigDAO.getServerConfigList();
        for(ServerConfigItem ci : alList)
        {
            logger.info(ci.getParameterInfo());

            addItem(ci,isFirst);
            cnt++;
        }
        logger.info("ServerConfigItem reloaded cnt=" + cnt);
    }

    public static ServerConfigItem getItem(String key)
    {
        ServerConfigItem sci = mConfigItem.get(key);
        if(sci == null && logger.isDebugEnabled())
        {
            logger.debug("ServerConfigItem is null id=" + key);
        }
        return sci;
    }

    /**
     * Throws if the key has no entry, because getItem then returns null. Also throws if pos is
     * outside the item list.
     */
    public static ServerConfigItem getItem(String key,int pos)
    {
        return getItem(key).getItemList().get(pos);
    }

    public static void addItem(ServerConfigItem ci)
    {
        addItem(ci,false);
    }

    /**
     * For a non-array name that is already present, the existing entry is kept and the incoming
     * item is ignored. Every Throwable, including a bad index, is logged and not rethrown.
     */
    public static void addItem(ServerConfigItem sciIn,boolean isFirst)
    {
        ServerConfigItem sci = null;
        try
        {
            if(sciIn.isArray())
            {
                // Example: "servers.3" splits into ["servers", "3"], giving key "servers" and
                // index 3. An array item with no dot in its name is skipped.
                List<String> ci = Splitter.on(".").trimResults().splitToList(sciIn.getParameterName() );
                if(ci.size() > 1)
                {
                    String parameterName = ci.get(0);
                    // A non-numeric index such as "servers.a" throws NumberFormatException, which
                    // the outer catch logs.
                    int parameterIdx = Integer.parseInt( ci.get(1) );
                    sci = mConfigItem.get(parameterName);
                    if(sci == null)
                    {
                        // The first element seen for a name becomes the group's container and is
                        // also stored in its own array at its index.
                        sci = sciIn;
                        mConfigItem.put(parameterName, sci);
                    }
                    sci.putItemArray(parameterIdx, sciIn);
                }
            }
            else
            {
                sci = mConfigItem.get(sciIn.getParameterName());
                if(sci == null)
                {
                    sci = sciIn;
                    mConfigItem.put(sciIn.getParameterName(), sci);
                }
                // Only non-array items reach Config; array elements are never copied into static
                // fields here.
                updateStaticVar(sci,isFirst);
            }
        }
        catch(Throwable e)
        {
            logger.error(e,e);
        }
    }
    public static void updateItem(ServerConfigItem ci)
    {
        updateItem(ci,true);
    }
    /**
     * The change is logged first, then the map is updated, then the database, then any immediate
     * Config update runs. A failure while logging does not stop the update.
     */
    public static void updateItem(ServerConfigItem sciIn,boolean dbUpdate)
    {
        // for log
        try {
            if(!sciIn.isArray()) {
                final String key = sciIn.getParameterName();
                // If the key is unknown, item is null and the next line throws. The catch below
                // logs it and the method carries on.
                final var item = getItem(key);
                final String v1 = item.getValue();
                final String v2 = sciIn.getValue();
                if(!Objects.equals(v1, v2)) {
                    // For this key only the name is logged, never the old or new value.
                    if("sms_event_telegram_token".equals(key)) {
                        logger.info("Changed Config : " + key);
                    } else {
                        logger.info(Stream.of("Changed Config : "+key + "=", v2 , " [Old Value="+v1+"]").collect(Collectors.joining(""))  );
                    }
                }
            }
        } catch (Throwable e) {
            logger.error(e,e);
        }
        try{
            // An array element is placed into the existing group by its index. If the group is
            // missing, getItem returns null and the inner catch logs the failure.
            if(sciIn.isArray()){
                String itemName;
                int itemNumber;
                try{
                    final List<String> ci = Splitter.on(".").trimResults().splitToList(sciIn.getParameterName());
                    logger.info(ci);
                    if(ci.size() > 1) {
                        itemName = ci.get(0);
                        itemNumber = Integer.valueOf( ci.get(1) );
                        getItem(itemName).putItemArray(itemNumber, sciIn);
                    }
                }catch (Throwable e) {
                    logger.error(e,e);
                }
            }
            else{
                // replace only changes keys that already exist, so an unknown non-array name is
                // not added to the map. It is still saved when dbUpdate is true.
                mConfigItem.replace(sciIn.getParameterName(), sciIn);
            }
            if(dbUpdate) {
                ServerConfigDAO.updateServerConfig(sciIn);
            }
            if(sciIn.isImmediate()){
                immediateJob(sciIn);
            }
        }catch (Throwable e) {
            logger.error(e,e);
        }
    }

    /**
     * Copies a value into Config right after an update. Unlike updateStaticVar, it sets the
     * Elasticsearch shard and replica counts through Config setters. Names that match no branch
     * change nothing.
     */
    public static void immediateJob(ServerConfigItem ci){
        final String name = ci.getParameterName();
        if(name.equals("language")) {
            Config.defaultLang = ci.getValue();
        } else if(name.equals("log4j_level")) {
            Config.setLog4JSetting();
        } else if(name.equals("opentab_max_count")) {
            Config.maxOpenTabCnt = ci.getIntValue();
        } else if(name.equals("concurrent_user_expire_time")) {
            // Minutes to milliseconds: 30 becomes 30 * 60 * 1000 = 1,800,000. The product is int
            // arithmetic, so values above about 35,791 minutes overflow.
            Config.concurrentUserExpireTime = ci.getIntValue()* 60 * 1000;
            logger.info( "concurrentuser_expire_time / apply value : " + Config.concurrentUserExpireTime);
        } else if(name.equals("user_id_cache_expire_time")) {
            // Hours to milliseconds: 2 becomes 7,200,000. Int arithmetic overflows above about 596
            // hours.
            Config.userIdCacheExpireTime = ci.getIntValue()* 60 * 60 * 1000; // hour
            logger.info( "user_id_cache_expire_time / apply value : " + Config.userIdCacheExpireTime);
        } else if(name.equals("user_id_cache_enable")) {
            Config.userIdCacheEnable = ci.isTrue();
        } else if(name.equals("elastic_index_name_prefix")) {
            Config.setElasticSearchIndexPrefixName( ci.getValue() );
        } else if(name.equals("elastic_tx_dump_pipeline")) {
            Config.setElasticSearchTxIndexPipeline( ci.getValue() );
        } else if(name.equals("elastic_tx_index_number_of_shards")) {
            Config.setElasticSearchTxIndexShards( ci.getIntValue() );
        } else if(name.equals("elastic_tx_index_number_of_replicas")) {
            Config.setElasticSearchTxIndexReplicas( ci.getIntValue() );
        } else if(name.equals("elastic_domain_metric_index_number_of_shards")) {
            Config.setElasticSearchDomainMetricIndexShards( ci.getIntValue() );
        } else if(name.equals("elastic_domain_metric_index_number_of_replicas")) {
            Config.setElasticSearchDomainMetricIndexReplicas( ci.getIntValue() );
        }

        switch (name){
            case "sms_event_telegram_send_enable":
                Config.smsEventTelegramSendEnable = ci.isTrue();
                break;
            case "sms_event_telegram_token":
                Config.smsEventTelegramToken = ci.getValue();
                break;
            case "sms_callback_no":
                Config.smsCallBackNo = ci.getValue();
                break;

            case "ai_detection_delay_seconds":
                Config.aiDetectionDelaySec = ci.getIntValue();
                break;
            case "event_expire_time":
                Config.eventExpireTime = ci.getIntValue();
                break;
        }
    }

    public static void updateStaticVar(ServerConfigItem ci,boolean isFirst)
    {
        // Skips the copy unless this is the first load or the item is flagged immediate.
        if( !(ci.isImmediate()||isFirst) ){
            return;
        }

        final String name = ci.getParameterName();
        if(name.equals("language")) {
            Config.defaultLang = ci.getValue();
        } else if(name.equals("log4j_level")) {
            Config.setLog4JSetting();
        } else if(name.equals("opentab_max_count")) {
            Config.maxOpenTabCnt = ci.getIntValue();
        } else if(name.equals("concurrent_user_expire_time")) {
            Config.concurrentUserExpireTime = ci.getIntValue()* 60 * 1000;
            logger.info("Concurrentuser_expire_time / apply value : " + Config.concurrentUserExpireTime );
        } else if(name.equals("user_id_cache_expire_time")) {
            Config.userIdCacheExpireTime = ci.getIntValue() * 60 * 60 * 1000; // hour
            logger.info( "user_id_cache_expire_time / apply value : " + Config.userIdCacheExpireTime);
        } else if(name.equals("user_id_cache_enable")) {
            Config.userIdCacheEnable = ci.isTrue();
        } else if(name.equals("elastic_index_name_prefix")) {
            Config.setElasticSearchIndexPrefixName( ci.getValue() );
        } else if(name.equals("elastic_tx_dump_pipeline")) {
            Config.setElasticSearchTxIndexPipeline( ci.getValue() );
        } else if(name.equals("elastic_tx_index_number_of_shards")) {
            // The count is written straight into the Config field, where immediateJob goes through
            // a setter.
            Config.elasticTxIndexShards = ci.getIntValue();
        } else if(name.equals("elastic_tx_index_number_of_replicas")) {
            Config.elasticTxIndexReplicas = ci.getIntValue();
        } else if(name.equals("elastic_domain_metric_index_number_of_shards")) {
            Config.elasticDomainMetricIndexShards = ci.getIntValue();
        } else if(name.equals("elastic_domain_metric_index_number_of_replicas")) {
            Config.elasticDomainMetricIndexReplicas = ci.getIntValue();
        }

        switch (name){
            case "sms_event_telegram_send_enable":
                Config.smsEventTelegramSendEnable = ci.isTrue();
                break;
            case "sms_event_telegram_token":
                Config.smsEventTelegramToken = ci.getValue();
                break;
            case "sms_callback_no":
                Config.smsCallBackNo = ci.getValue();
                break;

            case "ai_detection_delay_seconds":
                Config.aiDetectionDelaySec = ci.getIntValue();
                break;
            case "event_expire_time":
                Config.eventExpireTime = ci.getIntValue();
                break;
        }
    }
    /**
     * Only the database row is removed. The in-memory entry remains until the next reloadItem.
     */
    public static void deleteItem(ServerConfigItem ci)
    {
        ServerConfigDAO.deleteServerConfig(ci);
    }
    /**
     * The default is returned only when the name has no entry. An entry that exists always
     * supplies its own value.
     */
    public static boolean getBooleanValue(String itemName,boolean def)
    {
        ServerConfigItem item = ConfigManager.getItem(itemName);
        return Objects.nonNull(item) ? item.isTrue() : def;
    }

    public static int getIntValue(String itemName,int def)
    {
        ServerConfigItem item = ConfigManager.getItem(itemName);
        return Objects.nonNull(item) ? item.getIntValue() : def;
    }

    public static String getStringValue(String itemName,String def)
    {
        ServerConfigItem item = ConfigManager.getItem(itemName);
        return Objects.nonNull(item) ? item.getValue() : def;
    }
}
