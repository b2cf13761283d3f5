/*
 * Translates AMap location results into this module's terms. A numeric SDK error code becomes both
 * a coarse LocationErrorType and a readable reason string, and a successful AMapLocation is copied
 * field by field into a new YZJLocation. The manager calls the two error helpers on the same code
 * when a fix fails, and calls parse when it succeeds.
 */
package com.galvonex.yzj_trajectory.location;

import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocation;

public class AMapLocationUtil {
    @NonNull
    public static LocationErrorType getErrorTypeByCode(int errorCode) {
        // Only codes 4 and 11 map to NET_UNAVAILABLE, and only 12 and 13 map to NO_PERMISSION.
        // Codes 7 to 10 are listed but return the same UNKNOWN as the default, so a code such as
        // 0, 5 or -2 also ends up as UNKNOWN.
        switch (errorCode) {
            case 7:
            case 8:
            case 9:
            case 10:
                return LocationErrorType.UNKNOWN;
            case 11:
                return LocationErrorType.NET_UNAVAILABLE;
            case 4:
                return LocationErrorType.NET_UNAVAILABLE;
            case 12:
            case 13:
                return LocationErrorType.NO_PERMISSION;
            default:
                return LocationErrorType.UNKNOWN;
        }
    }

    @NonNull
    public static String getReasonByCode(int errorCode) {
        // Codes 1 to 17 each have their own text, and anything else, including 0 and negative
        // codes, gets the generic unknown-error text. The error type is assigned separately by
        // getErrorTypeByCode, so changing a message here does not change how the code is
        // classified.
        switch (errorCode) {
            case 1:
                return "一些重要参数为空，如context；请对定位传递的参数进行非空判断";
            case 2:
                return "定位失败，由于仅扫描到单个wifi，且没有基站信息。请重新尝试";
            case 3:
                return "获取到的请求参数为空，可能获取过程中出现异常。请对所连接网络进行全面检查，请求可能被篡改";
            case 4:
                return "请求服务器过程中的异常，多为网络情况差，链路不通导致请检查设备网络是否通畅";
            case 5:
                return "返回的XML格式错误，解析失败。请稍后再试";
            case 6:
                return "定位服务返回定位失败。请将errorDetail（通过getLocationDetail()方法获取）信息通过工单系统反馈给我们";

            case 7:
                return "KEY鉴权失败。请仔细检查key绑定的sha1值与apk签名sha1值是否对应，或通过高频问题查找相关解决办法";
            case 8:
                return "Android exception常规错误请将errordetail（通过getLocationDetail()方法获取）信息通过工单系统反馈给我们";
            case 9:
                return "定位初始化时出现异常。请重新启动定位";
            case 10:
                return "定位客户端启动失败。请检查AndroidManifest.xml文件是否配置了APSService定位服务";
            case 11:
                return "定位时的基站信息错误。请检查是否安装SIM卡，设备很有可能连入了伪基站网络";
            case 12:
                return "缺少定位权限。请在设备的设置中开启app的定位权限";
            case 13:
                return "定位失败，由于设备未开启WIFI模块或未插入SIM卡，且GPS当前不可用。 建议开启设备的WIFI模块，并将设备中插入一张可以正常工作的SIM卡，或者检查GPS是否开启；如果以上都内容都确认无误，请您检查App是否被授予定位权限";
            case 14:
                return "S 定位失败，由于设备当前 GPS 状态差。 建议持设备到相对开阔的露天场所再次尝试";

            case 15:
                return "定位结果被模拟导致定位失败。 如果您希望位置被模拟，请通过setMockEnable(true);方法开启允许位置模拟";
            case 16:
                return "当前POI检索条件、行政区划检索条件下，无可用地理围栏。 建议调整检索条件后重新尝试，例如调整POI关键字，调整POI类型，调整周边搜区域，调整行政区关键字等";
            case 17:
                return "相同的地理围栏已经存在，无需重复添加";
            default:
                return "未知错误";
        }
    }

    @NonNull
    public static YZJLocation parse(@NonNull AMapLocation aMapLocation) {
        // Returns a new object on every call. The POI name becomes the feature name and the
        // bearing becomes the direction. The position time copied from the SDK is overwritten by
        // the manager's listener with the time captured when the request started.
        YZJLocation yzjLocation = new YZJLocation();
        yzjLocation.setLatitude(aMapLocation.getLatitude());
        yzjLocation.setLongitude(aMapLocation.getLongitude());
        yzjLocation.setProvince(aMapLocation.getProvince());
        yzjLocation.setCity(aMapLocation.getCity());
        yzjLocation.setDistrict(aMapLocation.getDistrict());
        yzjLocation.setStreet(aMapLocation.getStreet());
        yzjLocation.setFeatureName(aMapLocation.getPoiName());
        yzjLocation.setAddress(aMapLocation.getAddress());
        yzjLocation.setPositionTime(aMapLocation.getTime());
        yzjLocation.setDirection(aMapLocation.getBearing());

        return yzjLocation;
    }
}
