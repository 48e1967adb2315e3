package kd.bos.logorm.codec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Encodes column values for the storage server: dates as ISO-8601 text with the calendar zone's
 * offset, every other value as it is.
 */
public final class CodecFactory {
    public interface Codec {
        Object encode(Object value, Calendar calendar);
    }

    private static final Codec DATE_CODEC = (value, calendar) -> {
        if (!(value instanceof Date)) {
            return value;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        format.setTimeZone(calendar.getTimeZone());
        return format.format((Date) value);
    };

    private static final Codec DEFAULT_CODEC = (value, calendar) -> value;

    private CodecFactory() {
    }

    public static Codec getBySQLType(int sqlType) {
        return DataType.getByJdbcType(sqlType) == DataType.DATE ? DATE_CODEC : DEFAULT_CODEC;
    }
}
