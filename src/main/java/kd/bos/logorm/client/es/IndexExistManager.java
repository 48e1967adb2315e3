/*
 * Makes sure an index slice and its mapping exist before data is saved, and creates them when the
 * existence check fails. A process-wide map, keyed by tenant, account and slice name, caches one
 * AtomicBoolean per slice, which also serves as the lock for the check. Once the flag is set,
 * later calls return without any request, unless the cache is cleared or LogORMConfig asks for
 * validation on every save. Creation is retried recursively while the lock is held.
 */
package kd.bos.logorm.client.es;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.config.LogORMConfig;
import kd.bos.logorm.datasource.es.ESDataSource;
import kd.bos.logorm.exception.LogORMExceptionFactory;
import kd.bos.logorm.request.RequestContext;
import kd.bos.threads.ThreadPools;

public class IndexExistManager {

    private static final Log log = LogFactory.getLog("LogORM");

    /**
     * Entries are not removed one by one; clearIndexExistCache() empties the whole map and forces
     * fresh checks.
     */
    private static final Map<String, AtomicBoolean> INDEX_EXIST_LOCK = new ConcurrentHashMap<>();

    private IndexExistManager() {
    }

    public static void asyncCreateMappingIfNotExist(RequestContext context, ESDataSource ds, String tenantId,
                                                    String accountId, String tableName, String entityName, Date date) {
        // 线程池中
        ThreadPools.executeOnce("LogORM-CreateMappingRequest-" + entityName, () -> {
            createMappingIfNotExist(context, ds, tenantId, accountId, tableName, entityName, date);
        });
    }

    public static void createMappingIfNotExist(RequestContext context, ESDataSource ds, String tenantId,
            String accountId, String tableName, String entityName, Date date) {


        if ("t_isv_1".equalsIgnoreCase(tableName)) {
            log.warn("Create elastic mapping fail,the table name is default value:t_isv_1");
            return;
        }

        IndexExistAction indexExistRequest = new IndexExistAction(context, ds, tenantId, accountId, tableName, date);
        
        // In this mode a fresh flag is used on each call and the retry count starts at 5, so the
        // first failed creation throws without retrying.
        if(LogORMConfig.isAlwaysValidIndexOnSave()) {
            AtomicBoolean exist = new AtomicBoolean(false);
            createMappingIfNotExist0(exist,indexExistRequest,context,ds,tenantId,accountId,entityName,5,date);
            return;
        }

        // computeIfAbsent makes concurrent callers for the same slice share one flag, and so one
        // lock.
        AtomicBoolean mappingExist = INDEX_EXIST_LOCK.computeIfAbsent(createKey(tenantId, accountId, indexExistRequest.getSliceTableName()), (k) -> new AtomicBoolean(false));
        if (mappingExist.get()) {
            return;
        }
        createMappingIfNotExist0(mappingExist,indexExistRequest,context,ds,tenantId,accountId,entityName,0,date);

    }

    private static void createMappingIfNotExist0(AtomicBoolean mappingExist,IndexExistAction indexExistAction,RequestContext context, ESDataSource ds,
                    String tenantId, String accountId,String entityName,int retryCount,Date date){
        // The flag is rechecked under the lock, so threads that waited do not repeat the first
        // thread's work.
        synchronized (mappingExist) {
            if (mappingExist.get()) {
                return;
            }
            try {
                // Any exception from the existence check is treated as a missing index and leads
                // to creation.
                indexExistAction.execute();
                mappingExist.set(true);
            } catch (Exception ex) {
                // 索引不存在或者类型不存在
                CreateMappingAction createMappingRequest = new CreateMappingAction(context, ds,
                        tenantId, accountId, entityName, date);
                try {
                    createMappingRequest.execute();
                    FlushIndexAction flushIndexAction = new FlushIndexAction(context, ds,
                            tenantId, accountId, entityName, date);
                    flushIndexAction.execute();
                    mappingExist.set(true);

                } catch (Exception createMappingEx) {

                    log.warn("Try to create mapping error,retry count:" + retryCount + ": " + createMappingEx.getMessage(), createMappingEx);
                    // Starting from 0, creation is tried up to six times (counts 0 to 5) before
                    // the error is thrown; the recursion re-enters the same monitor, which Java
                    // allows.
                    if (retryCount >= 5) {
                        throw LogORMExceptionFactory.createWithContext("Try to create mapping error: " + createMappingEx.getMessage(), createMappingEx);
                    }
                    retryCount++;
                    createMappingIfNotExist0(mappingExist,indexExistAction,context,ds,tenantId,accountId,entityName,retryCount,date);
                }

                return;
            }
        }

    }


    private static String createKey(String tenantId, String accountId, String tableName) {

        // Example: tenant "t1", account "a1" and slice "s1" give the key "t1#a1#s1".
        return String.format("%s#%s#%s", tenantId, accountId, tableName);
    }

    public static void clearIndexExistCache() {
        INDEX_EXIST_LOCK.clear();
    }


}
