package com.ca.cdd.plugins.cda.utils;

import com.ca.cdd.plugins.cda.models.DetailModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class UtilsCommon {

    /**
     * Drops archived entries; a null list stays null.
     */
    public static <T extends DetailModel> List<T> unarchivedData(List<T> data) {
        if (data == null) {
            return null;
        }
        return data.stream().filter(item -> !item.isArchived()).collect(Collectors.toList());
    }

    public static String decimalToHex(long value) {
        return Long.toHexString(value);
    }

    /**
     * A suffix such as "_20261216203000" when the flag is "true" in any case, else "".
     */
    public static String appendTimestamp(String flag) {
        return "true".equalsIgnoreCase(flag) ? "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) : "";
    }

    public static String convertToJSONString(Object value) {
        return ModelConvert.writeString(value);
    }
}
