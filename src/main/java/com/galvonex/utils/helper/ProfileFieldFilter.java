/*
 * Static checks that read a map from profile field keys to Boolean flags and report whether each
 * field is shown. Every method looks up one fixed key and returns its flag, and a missing key
 * counts as hidden. The map itself must not be null, since containsKey is called on it.
 */
package com.galvonex.utils.helper;

import java.util.Map;

public class ProfileFieldFilter {
    /**
     * 是否展示岗位信息
     */
    public static boolean isJobTitleShown(Map<String,Boolean> profileFieldFilterMap){
        // An absent key counts as not shown, so an empty map hides every field.
        if(!profileFieldFilterMap.containsKey("jobTitle")){
            return false;
        }
        // The stored Boolean is unboxed and returned as is, so an explicit false also hides the
        // field.
        return profileFieldFilterMap.get("jobTitle");
    }

    /**
     * 是否展示性別选择栏
     */
    public static boolean isGenderShown(Map<String,Boolean> profileFieldFilterMap){
        if(!profileFieldFilterMap.containsKey("gender")){
            return false;
        }
        return profileFieldFilterMap.get("gender");
    }

    /**
     * 是否展示生日选择
     */
    public static boolean isBirthdayShown(Map<String,Boolean> profileFieldFilterMap){
        if(!profileFieldFilterMap.containsKey("birthday")){
            return false;
        }
        return profileFieldFilterMap.get("birthday");
    }
    /**
     * 是否显示工号
     */
    public static boolean isIdentityIdShown(Map<String,Boolean> profileFieldFilterMap){
        if(!profileFieldFilterMap.containsKey("identityId")){
            return false;
        }
        return profileFieldFilterMap.get("identityId");
    }

    /**
     * The remaining checks use the keys name, department, hireDate and positiveDate in the same
     * way.
     */
    public static boolean isNameShown(Map<String,Boolean> profileFieldFilterMap){
        if(!profileFieldFilterMap.containsKey("name")){
            return false;
        }
        return profileFieldFilterMap.get("name");
    }

    public static boolean isDepartmentShown(Map<String,Boolean> profileFieldFilterMap){
        if(!profileFieldFilterMap.containsKey("department")){
            return false;
        }
        return profileFieldFilterMap.get("department");
    }

    public static boolean isHireDateShown(Map<String,Boolean> profileFieldFilterMap){
        if(!profileFieldFilterMap.containsKey("hireDate")){
            return false;
        }
        return profileFieldFilterMap.get("hireDate");
    }

    public static boolean isPositiveDateShown(Map<String,Boolean> profileFieldFilterMap){
        if(!profileFieldFilterMap.containsKey("positiveDate")){
            return false;
        }
        return profileFieldFilterMap.get("positiveDate");
    }
}
