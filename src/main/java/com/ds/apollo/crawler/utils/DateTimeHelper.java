package com.ds.apollo.crawler.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DateTimeHelper {
    
    
    
    
    /**
     * Parses the value as local time in the JVM default zone, moves it to UTC, then formats it
     * with the output formatter. If either formatter is null, the value is returned unchanged.
     */
    public static final String formatLocalDateTimeValueToUTC(final String value, final DateTimeFormatter inputDateTimeFormatter, final DateTimeFormatter utcDateTimeFormatter) {
        if (inputDateTimeFormatter == null || utcDateTimeFormatter == null) {
            return value;
        }

        final LocalDateTime localDateTime = LocalDateTime.parse(value, inputDateTimeFormatter);
        final ZoneId systemDefaultZoneId = ZoneId.systemDefault();
        final ZonedDateTime systemZonedDateTime = localDateTime.atZone(systemDefaultZoneId);

        return systemZonedDateTime.withZoneSameInstant(ZoneOffset.UTC).format(utcDateTimeFormatter);
    }

    private DateTimeHelper() {
    }
    
    
    
    
}
