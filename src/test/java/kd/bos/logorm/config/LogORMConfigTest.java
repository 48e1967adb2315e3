/*
 * Checks that LogORMConfig reads values set before startup and picks up values changed through
 * ConfigurationUtil. It also checks that an unknown time zone is rejected and that batch counts
 * are normalised.
 */
package kd.bos.logorm.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.ZoneId;

import org.junit.jupiter.api.Test;

import kd.bos.util.ConfigurationUtil;

class LogORMConfigTest {
    @Test
    void takesSettingsAtStartAndWhenTheyChange() {
        // logorm.max_like_value_length is set to 600 before the tests start (pom.xml)
        assertEquals(600, LogORMConfig.getMaxLikeValueLength());
        // Read back at once with no reload step. These settings stay in place for the rest of the
        // JVM.
        ConfigurationUtil.setProperty("logorm.socket_timeout", "7000");
        ConfigurationUtil.setProperty("logorm.optimization.enable", "false");
        assertEquals(7000, LogORMConfig.getSocketTimeout());
        assertEquals(false, LogORMConfig.isEnableOptimization());
    }

    @Test
    void invalidTimeZoneLeavesTheZone() {
        // An unknown zone ID keeps the previous zone rather than failing.
        ConfigurationUtil.setProperty("logorm.time_zone", "No/Where");
        assertEquals(ZoneId.of("Asia/Shanghai"), LogORMConfig.getTimeZoneId());
        // Set back to a valid zone so later tests in the JVM see a usable setting.
        ConfigurationUtil.setProperty("logorm.time_zone", "Asia/Shanghai");
    }

    @Test
    void batchCountsArePositiveAndAtLeast10000() {
        ConfigurationUtil.setProperty("logorm.db.batch_delete_count", "-20000");
        ConfigurationUtil.setProperty("logorm.db.batch_update_count", "500");
        // The sign is dropped: -20000 becomes 20000.
        assertEquals(20000, LogORMConfig.getDbBatchDeleteCount());
        // Counts below the minimum are raised: 500 becomes 10000.
        assertEquals(10000, LogORMConfig.getDbBatchUpdateCount());
    }
}
