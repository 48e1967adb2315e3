/*
 * Bundles what an action needs besides its own arguments: the entity metadata provider and the
 * configured time zone.
 */
package kd.bos.logorm.request;

import java.util.TimeZone;

import kd.bos.logorm.config.LogORMConfig;
import kd.bos.logorm.impl.DataEntityMetaProvider;

public class RequestContext {
    private final DataEntityMetaProvider dataEntityMetaProvider;

    public RequestContext(DataEntityMetaProvider dataEntityMetaProvider) {
        this.dataEntityMetaProvider = dataEntityMetaProvider;
    }

    public DataEntityMetaProvider getDataEntityMetaProvider() {
        return dataEntityMetaProvider;
    }

    public TimeZone getTimeZone() {
        // Read from LogORMConfig on every call rather than cached, so a changed logorm.time_zone
        // applies to the next call.
        return TimeZone.getTimeZone(LogORMConfig.getTimeZoneId());
    }
}
