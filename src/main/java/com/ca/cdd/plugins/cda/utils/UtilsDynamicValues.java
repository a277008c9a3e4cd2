/*
 * Turns lists of models or plain strings into the id/name pair lists used for dynamic value
 * pickers, keeping only entries whose name contains the filter text, ignoring case. Each method
 * builds a new pair list, may cut it to a maximum size, and sets the result count to the size of
 * the list actually returned.
 */
package com.ca.cdd.plugins.cda.utils;

import com.ca.cdd.plugins.cda.models.BaseModel;
import com.ca.cdd.plugins.cda.models.Folder;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UtilsDynamicValues {

    public static DynamicValuesOutput toDynamicValuesOutput(List<? extends BaseModel> items, String filter) {
        DynamicValuesOutput result = new DynamicValuesOutput();
        List<SerializablePair> list = new ArrayList<>();

        for (BaseModel item : items) {
            // A blank or null filter keeps every item. Otherwise the match ignores case, so the
            // filter "dev" matches "MyDev".
            if(StringUtils.isBlank(filter) || item.getName().toLowerCase().contains(filter.toLowerCase())) {
                list.add(new SerializablePair(String.valueOf(item.getId()), item.getName()));
            }
        }

        result.setValues(list);
        result.setNumOfResults(list.size());

        return result;
    }
    public static DynamicValuesOutput toDynamicValuesOutput(List<Folder> items, String filter, int maxResult) {
        DynamicValuesOutput result = new DynamicValuesOutput();
        List<SerializablePair> list = new ArrayList<>();
        for (Folder item : items) {
            if (StringUtils.isBlank(filter) || item.getName().toLowerCase().contains(filter.toLowerCase())) {
                list.add(new SerializablePair(String.valueOf(item.getId()), item.getName()));
            }
        }
        // A maxResult of zero or less means no limit. If 5 items match and maxResult is 3, only
        // the first 3 are returned in their original order, and the count is 3.
        if (maxResult > 0 && maxResult < list.size()) list = list.subList(0, maxResult);
        result.setValues(list);
        result.setNumOfResults(list.size());

        return result;
    }


    public static DynamicValuesOutput convertToDynamicValuesOutput(List<String> items, String filter, int maxResult) {
        DynamicValuesOutput result = new DynamicValuesOutput();
        List<SerializablePair> list = new ArrayList<>();
        int counter = 0;
        for (String item : items) {
            if(StringUtils.isBlank(filter) || item.toLowerCase().contains(filter.toLowerCase())) {
                // Ids are 1-based positions among the matches only, not positions in the input.
                // For items ["a","b","ab"] with filter "b", "b" gets id "1" and "ab" gets id "2".
                list.add(new SerializablePair(String.valueOf(++counter), item));
            }
        }
        if (maxResult > 0 && maxResult < list.size()) list = list.subList(0, maxResult);
        result.setValues(list);
        result.setNumOfResults(list.size());

        return result;
    }

}
