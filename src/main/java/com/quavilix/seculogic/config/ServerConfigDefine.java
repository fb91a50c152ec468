/*
 * Defines the string keys under which server settings are looked up; Config.setLog4JSetting, for
 * example, passes LOG4J_LEVEL to ConfigManager.getItem.
 */
package com.quavilix.seculogic.config;

import org.apache.log4j.Logger;

public class ServerConfigDefine {
    static Logger logger = Logger.getLogger(ServerConfigDefine.class);
    
    /**
     * The key is the string value, not the constant name, so renaming a constant changes nothing,
     * while changing a value changes the key that lookups use.
     */
    public final static String LANGUAGE = "language";
    public final static String DEFAULT_POPUP = "default_popup";
    public final static String OPENTAB_MAX_COUNT = "opentab_max_count";
    
    
    public final static String SMS_CALLBACK_NO = "sms_callback_no";
    public final static String SMS_EVENT_TELEGRAM_SEND_ENABLE = "sms_event_telegram_send_enable";
    public final static String SMS_EVENT_TELEGRAM_TOKEN = "sms_event_telegram_token";
    
    public final static String CONCURRENT_USER_EXPIRE_TIME = "concurrent_user_expire_time";
    
    public final static String EVENT_EXPIRE_TIME = "event_expire_time";
    public final static String USER_ID_CACHE_EXPIRE_TIME = "user_id_cache_expire_time";
    public final static String USER_ID_CACHE_ENABLE = "user_id_cache_enable";
    
    public final static String TCP_PACKET_QUEUE_SIZE = "tcp_packet_queue_size";
    
	public final static String TCP_NODELAY_ENABLE = "tcp_nodelay_enable";
    public final static String TCP_TIMEOUT_SEC = "tcp_timeout_sec";
    
    public final static String TCP_BACKLOG = "tcp_backlog";
	public final static String TCP_MANAGE_ACCEPT_COUNT = "tcp_manage_accept_count";
	public final static String TCP_MANAGE_CLIENT_COUNT = "tcp_manage_client_count";
	public final static String TCP_BUFFER_SIZE_MB = "tcp_buffer_size_mb";
	
    /**
     * Config.setLog4JSetting lower-cases this setting's value and recognises eight level names:
     * info, warn, debug, all, error, off, fatal and trace.
     */
    public final static String LOG4J_LEVEL = "log4j_level";
    
    public final static String ELASTIC_HTTP_HOST = "elastic_http_host";
    
    /**
     * Some values differ from their constant names. This one is elastic_index_name_prefix, the
     * pipeline key says dump, and AI_DETECTION_DELAY_SEC says seconds, so search by value when
     * tracing a setting.
     */
    public final static String ELASTIC_INDEX_PREFIX = "elastic_index_name_prefix";
    public final static String ELASTIC_TX_INDEX_PIPELINE = "elastic_tx_dump_pipeline";
    
    public final static String ELASTIC_EVENT_RETENTION_DAYS = "elastic_event_retention_days";    
    public final static String ELASTIC_TX_RETENTION_DAYS = "elastic_tx_retention_days";
    
    public final static String ELASTIC_TX_INDEX_SHARDS = "elastic_tx_index_number_of_shards";
    public final static String ELASTIC_TX_INDEX_REPLICAS = "elastic_tx_index_number_of_replicas";
    
    public final static String ELASTIC_DOMAIN_METRIC_RETENTION_DAYS = "elastic_domain_metric_retention_days";    
    public final static String ELASTIC_DOMAIN_METRIC_INDEX_SHARDS = "elastic_domain_metric_index_number_of_shards";
    public final static String ELASTIC_DOMAIN_METRIC_INDEX_REPLICAS = "elastic_domain_metric_index_number_of_replicas";
    
    public final static String ELASTIC_TX_SEARCH_AGGREGATION_ENABLE = "elastic_tx_search_aggregation_enable";
    public final static String AI_DETECTION_DELAY_SEC = "ai_detection_delay_seconds";
    
    
}
