/*
 * Holds process-wide LogORM settings in static fields, each starting from a built-in default. The
 * static initializer registers a ConfigurationUtil observer per configuration key, and each
 * observer's callback overwrites its field with the value it receives. The getters return the
 * fields directly, so callers see the last value written. Most callbacks store the value
 * unchanged. The time-zone callback keeps the zone name and its ZoneId consistent, and the two
 * database batch counts are clamped before they are stored.
 */
package kd.bos.logorm.config;

import java.time.ZoneId;

import kd.bos.util.ConfigurationUtil;

/**
 * Static holder: every setting is a static field paired with a static getter.
 */
@SuppressWarnings("unused")
public class LogORMConfig {
    private static String timeZone = "Asia/Shanghai";
    /**
     * The zone is parsed once here from the default name. After that only the time-zone callback
     * changes it, and that callback replaces the name and the ZoneId together.
     */
    private static ZoneId timeZoneId = ZoneId.of(timeZone);
    private static int fetchSize = 10000;
    private static int maxPerRouteConn = 10;
    private static int maxTotalConn = 100;
    private static int socketTimeout = 5000;
    private static int queryTimeout = 300000;
    private static int connectionTimeout = 60000;
    private static int maxLikeValueLength = 500;
    private static int shardsNumber = 5;
    private static int replicasNumber = 1;
    private static int batchSplitCount = 10000;
    private static int dbBatchDeleteCount = 500000;
    private static int dbBatchUpdateCount = 500000;
    private static boolean logElasticRequest = true;
    private static boolean logElasticRequestRequestBody = false;
    private static boolean logElasticRequestResponseBody = false;
    private static boolean logElasticRequestHost = false;
    private static boolean useServerTranslateFilter = true;
    private static boolean traceSlowQueryStack = false;
    private static boolean enableOptimization = true;
    private static boolean optimizationSetNowAsEnd = true;
    private static boolean alwaysValidIndexOnSave = false;

    static {
        //LogORM time zone,default is Asia/Shanghai, see also ZoneID.getAvailableZoneIds()
        ConfigurationUtil.observeString("logorm.time_zone", timeZone, (value) -> {
            // The name is stored only once it parses, so an invalid name leaves both at the old zone.
            try {
                timeZoneId = ZoneId.of((String) value);
                timeZone = (String) value;
            } catch (Exception ignored) {
            }
        });

        // This and the other plain int callbacks do no range check, so a zero or negative value is
        // stored as given.
        ConfigurationUtil.observeInteger("logorm.fetch_size", fetchSize, (value) -> fetchSize = (int) value);

        //LogORM query timeout
        ConfigurationUtil.observeInteger("logorm.query_timeout", queryTimeout, (value) -> queryTimeout = (int) value);

        //LogORM socket timeout
        ConfigurationUtil.observeInteger("logorm.socket_timeout", socketTimeout, (value) -> socketTimeout = (int) value);
        ConfigurationUtil.observeInteger("logorm.connection_timeout", connectionTimeout, (value) -> connectionTimeout = (int) value);

        //LogORM max connection count
        ConfigurationUtil.observeInteger("logorm.max_total_conn", maxTotalConn, (value) -> maxTotalConn = (int) value);

        //LogORM per route connection count
        ConfigurationUtil.observeInteger("logorm.max_per_route_conn", maxPerRouteConn, (value) -> maxPerRouteConn = (int) value);

        ConfigurationUtil.observeInteger("logorm.max_like_value_length", maxLikeValueLength, (value) -> maxLikeValueLength = (int) value);

        ConfigurationUtil.observeInteger("logorm.shards_number", shardsNumber, (value) -> shardsNumber = (int) value);

        ConfigurationUtil.observeInteger("logorm.replicas_number", replicasNumber, (value) -> replicasNumber = (int) value);

        ConfigurationUtil.observeInteger("logorm.batch_split_count", batchSplitCount, (value) -> batchSplitCount = (int) value);

        // The value is made non-negative and raised to at least 10000. For example, -200 becomes
        // 200 and then 10000, while 300000 stays 300000. Math.abs(Integer.MIN_VALUE) is still
        // negative, so that input also ends at 10000.
        ConfigurationUtil.observeInteger("logorm.db.batch_delete_count", dbBatchDeleteCount, (value) -> dbBatchDeleteCount = Math.max(10000, Math.abs((int) value)));

        // Same clamp as the delete count: the result is never below 10000.
        ConfigurationUtil.observeInteger("logorm.db.batch_update_count", dbBatchUpdateCount, (value) -> dbBatchUpdateCount = Math.max(10000, Math.abs((int) value)));

        // Boolean settings are stored exactly as received, with no normalization.
        ConfigurationUtil.observeBoolean("logorm.request.log.enable", logElasticRequest, (value) -> logElasticRequest = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.request.log.request_body", logElasticRequestRequestBody, (value) -> logElasticRequestRequestBody = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.request.log.response_body", logElasticRequestResponseBody, (value) -> logElasticRequestResponseBody = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.request.log.host", logElasticRequestHost, (value) -> logElasticRequestHost = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.use_server_translate_filter", useServerTranslateFilter, (value) -> useServerTranslateFilter = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.trace_slow_query_stack", traceSlowQueryStack, (value) -> traceSlowQueryStack = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.optimization.enable", enableOptimization, (value) -> enableOptimization = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.optimization.set_now_as_end", optimizationSetNowAsEnd, (value) -> optimizationSetNowAsEnd = (boolean) value);

        ConfigurationUtil.observeBoolean("logorm.always_valid_index_on_save", alwaysValidIndexOnSave, (value) -> alwaysValidIndexOnSave = (boolean) value);
    }


    /**
     * A private constructor means the class is used only through its static members.
     */
    private LogORMConfig() {
    }

    public static String getTimeZone() {
        return timeZone;
    }

    public static int getFetchSize() {
        return fetchSize;
    }

    public static int getQueryTimeout() {
        return queryTimeout;
    }

    public static boolean isLogElasticRequest() {
        return logElasticRequest;
    }

    public static boolean isLogElasticRequestRequestBody() {
        return logElasticRequestRequestBody;
    }

    public static boolean isLogElasticRequestResponseBody() {
        return logElasticRequestResponseBody;
    }

    public static boolean isLogElasticRequestHost() {
        return logElasticRequestHost;
    }

    public static int getMaxPerRouteConn() {
        return maxPerRouteConn;
    }

    public static int getMaxTotalConn() {
        return maxTotalConn;
    }

    public static int getSocketTimeout() {
        return socketTimeout;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static int getMaxLikeValueLength() {
        return maxLikeValueLength;
    }

    /**
     * Returns the parsed form of getTimeZone(). Both start from the same default and are updated
     * together, so they describe the same zone.
     */
    public static ZoneId getTimeZoneId() {
        return timeZoneId;
    }

    public static boolean isUseServerTranslateFilter() {
        return useServerTranslateFilter;
    }

    public static int getShardsNumber() {
        return shardsNumber;
    }

    public static int getReplicasNumber() {
        return replicasNumber;
    }

    public static int getBatchSplitCount() {
        return batchSplitCount;
    }

    public static boolean isTraceSlowQueryStack() {
        return traceSlowQueryStack;
    }

    public static boolean isEnableOptimization() {
        return enableOptimization;
    }

    public static boolean isOptimizationSetNowAsEnd() {
        return optimizationSetNowAsEnd;
    }

    /**
     * Returns at least 10000 once the callback has run; before that it returns the 500000 default.
     */
    public static int getDbBatchDeleteCount() {
        return dbBatchDeleteCount;
    }

    public static int getDbBatchUpdateCount() {
        return dbBatchUpdateCount;
    }

    public static boolean isAlwaysValidIndexOnSave() {
        return alwaysValidIndexOnSave;
    }
}
