/*
 * Decides whether the app is licensed for one product type and returns a SparseArray holding one
 * status code and a text value. doInBackground starts from a static licence code. The code is
 * decrypted to XML and the company serial, licence type, expiry and unique code for the configured
 * product are read from it. The licence type then chooses a date check, a remote unique-code
 * check, or the encrypted local licence file, which the constructor loads into responseLic. When
 * the local file cannot be used and the network is up, requestRegister posts an encrypted request
 * and stores or merges the returned licence into the file. Mutable fields such as validTime,
 * licType, companySn and responseLic carry results between steps, so the order of calls matters.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

class LicenseRegister extends AppRegister {

  /**
   * Sent unchanged as the register flag in every request; no shown code changes it.
   */
  private String registerFlag = "0";
  /**
   * requestRegister appends the current time to the trailing parameter of one of these two URLs,
   * choosing verifyUrl only when params[0] is "true".
   */
  private String registerUrl = "http://www.register.example:8080/iWebRegister/register/app2Register.htm?os=1&UUID=";
  private String verifyUrl = "http://www.register.example:8080/iWebRegister/register/app2RegisterVerify.htm?os=1&UUID=";
  /**
   * getInstance reuses this object only while licCode and productTypeValue are unchanged.
   */
  private static LicenseRegister instance;
  private static String licCode;
  private static String productTypeValue;
  private static String appCode;
  /**
   * Reassigned by every loadLicFile call; the checks below delete this file when validation fails.
   */
  private static File licFile;

  /**
   * Parsed licence in memory: loaded from the file at construction and replaced by each server
   * response in requestRegister; it stays null when no file exists.
   */
  private LicenseResponse responseLic;

  /**
   * These start empty so the concatenations and trim calls below work even when decrypting the
   * licence code fails.
   */
  private String companySn = "";
  private String licType = "";
  private String productCode = "";
  private String expireDate = "";
  private String companyName = "";
  private String uniqueCode;

  /**
   * Start true and are updated only by checkCompany; resolveLicFileStatus reads them to choose
   * 105.
   */
  private boolean companyMatched = true;
  private boolean hardSnMatched = true;

  /**
   * Holds the failure message of the last registration whenever checkRegisterStatus returns 300.
   */
  private String registerResult;

  private String offlineAuthUrl = "";

  /**
   * Device identifiers are read once per instance: hardSn identifies the device for plain
   * registration, androidId for verifying calls, and the other three are compared with the serial
   * stored in the file.
   */
  private String hardSn;
  private String deviceSerial;
  private String deviceMacId;
  private String androidId;
  private String appSecret;

  /**
   * An empty argument leaves the earlier static value in place, so a new instance can keep the
   * previous licCode, product type or app code, while appSecret and the device ids are always read
   * fresh.
   */
  private LicenseRegister(Context context, String licCode_, String licFilePath_, String productTypeValue_, String appCode_, String appSecret_, String offlineAuthUrl) {
    hardSn = LicFileDateUtil.getHardSn(context);
    deviceSerial = LicFileDateUtil.getDeviceSerial(context);
    deviceMacId = LicFileDateUtil.getDeviceMacId(context);
    androidId = LicFileDateUtil.getAndroidId(context);
    appSecret = appSecret_;
    if (!TextUtils.isEmpty(licCode_)) {
      licCode = licCode_;
    }
    if (!TextUtils.isEmpty(licFilePath_)) {
      licFilePath = licFilePath_;
    }
    if (!TextUtils.isEmpty(productTypeValue_)) {
      productTypeValue = productTypeValue_;
    }
    if (!TextUtils.isEmpty(appCode_)) {
      appCode = appCode_;
    }
    if (!TextUtils.isEmpty(offlineAuthUrl)) {
      this.offlineAuthUrl = offlineAuthUrl;
    }
    // Must come last because it reads licFilePath and productTypeValue set above.
    loadLicFile();
  }

  /**
   * Makes two server calls. The first posts to verifyUrl with androidId and writes no file, and
   * its "true" or other result becomes params[1] of the second call. The second call posts to
   * registerUrl, using androidId only if the first succeeded, and saves the licence file. Success
   * rechecks the new responseLic through resolveStatusCode with default 102. When z is true, a
   * failure falls back to the same check with 103; otherwise the message goes to registerResult
   * and 300 is returned.
   */
  private int checkRegisterStatus(boolean z) {
    if (DEBUG) Log.d("AppRegister", "hardSn = " + hardSn + ", androidId = " + androidId);
    String str2 = requestRegister(new String[]{"true", "false"});
    if (DEBUG) Log.i("AppRegister", "\u5224\u65ad\u662f\u5426\u6ce8\u518c\u8fc7\uff0cresult = " + str2);
    str2 = requestRegister(new String[]{"false", str2.equals("true") ? "true" : "false"});
    if (str2.equals("true")) return resolveStatusCode(false, 102);
    if (z) {
      Log.i("AppRegister", "failed:" + str2 + ",and read the local file.");
      return resolveStatusCode(false, 103);
    }
    registerResult = str2;
    return 300;
  }

  /**
   * A passed check maps remaining days to a code, for example validTime 12 gives 200, while 45 or
   * -1 (no expiry) gives 201. A failed check deletes the licence file and returns 111 when
   * validTime is -2, else defaultCode.
   */
  private int resolveStatusCode(boolean force, int defaultCode) {
    if (checkValidTime(force)) {
      if (validTime <= 30L && validTime != -1L)
        return 200;
      return 201;
    }
    if (licFile.exists()) {
      licFile.delete();
    }
    if (validTime == -2L)
      return 111;
    return defaultCode;
  }

  /**
   * Any decryption, parsing or missing-node error is only logged and leaves licType empty, so the
   * result is key 110 with an empty value. Note that appCode is overwritten with the licence type,
   * which later requests then send as the app code.
   */
  private SparseArray<String> registerWithLicCode(String licCode) {
    SparseArray<String> array = new SparseArray<>();
    String deadlineOrRemainingDays = "";
    int key = 110;
    try {
      String origin = CipherUtil.decrypt(licCode, "<LIC_CODE_KEY>", 0);
      if (!TextUtils.isEmpty(origin))
      {
        Document document = XmlCodec.getInstance().parse(origin);
        if (document != null)
        {
          companySn = document.selectSingleNode("/k/b/csn").getText();
          companyName = LicFileDateUtil.getCompanyName(companySn);
          // The XPath is built by concatenating productTypeValue; when no p entry has a matching
          // pc, dom4j returns null and getText throws into the catch below.
          licType = document.selectSingleNode("/k/p[pc=" + productTypeValue + "]/pt").getText();
          expireDate = document.selectSingleNode("/k/p[pc=" + productTypeValue + "]/ed").getText();
          productCode = productTypeValue;
          appCode = licType;
          uniqueCode = document.selectSingleNode("/k/p[pc=" + productTypeValue + "]/ssn").getText();
        }
      }
    } catch (Exception e) {
      Log.e("AppRegister", "doAppRegister_hasLicCode(...) error:" + e.toString());
    }
    if (DEBUG) Log.v("AppRegister", "licType:" + licType + ",expireDate:" + expireDate + ",companyName:" + companyName);

    // Value format is "authorization type,company name," with the remaining days appended only on
    // the type "3" success path.
    if (!TextUtils.isEmpty(licType))
    {
      deadlineOrRemainingDays = deadlineOrRemainingDays + getAuthorizationType(licType) + ",";
      deadlineOrRemainingDays = deadlineOrRemainingDays + companyName + ",";
      if (licType.equals("2"))
      {
        key = 202;
      } else if (licType.equals("3")) {
        // Dashes become slashes so the expiry matches the yyyy/MM/dd current date. For example, 20
        // days left sets validTime 20, key 200 and a value ending in ",20".
        long longDays = LicFileDateUtil.getValidDays(expireDate.replaceAll("-", "/"), LicFileDateUtil.getCurrentTime("yyyy/MM/dd"));
        if (DEBUG) Log.v("AppRegister", "validDays:" + longDays);
        // Fewer than one day gives 100 unless validTime is already -1; in that case the else
        // branch overwrites validTime with the computed days.
        if ((longDays < 1L) && (validTime != -1L)) {
          key = 100;
        } else {
          validTime = longDays;
          if ((validTime <= 30L) && (validTime != -1L))
            key = 200;
          else
            key = 201;
          deadlineOrRemainingDays = deadlineOrRemainingDays + validTime;
        }
      } else if (licType.equals("1")) {
        return authorizeFromLocal();
      } else if (licType.equals("0")) {
        // A permanent licence with a unique code is confirmed remotely; without one it falls back
        // to the local file.
        if (!TextUtils.isEmpty(uniqueCode))
        {
          if (DEBUG) Log.i("AppRegister", "\u552f\u4e00\u7801\u4e0d\u4e3a\u7a7a\uff0c\u53ef\u80fd\u6267\u884c\u79bb\u7ebf\u6388\u6743");
          return offlineAuthorize(uniqueCode, companyName);
        }
        if (DEBUG) Log.i("AppRegister", "\u6c38\u4e45\u8bb8\u53ef\uff0c\u552f\u4e00\u7801\u4e3a\u7a7a\uff0c\u8d70\u6b63\u5e38\u6388\u6743\u6d41\u7a0b");
        return authorizeFromLocal();
      }
    }

    array.put(key, deadlineOrRemainingDays);
    return array;
  }

  /**
   * Status stays 301 with an explanatory message for a missing unique code, a missing URL, an
   * empty server answer or a mismatch. Only an exact match of the server's unique code gives 203
   * with an empty message.
   */
  private SparseArray<String> offlineAuthorize(String uniqueCode, String companyName) {
    SparseArray<String> array = new SparseArray<>();
    String message = "";
    String remoteUniqueCode = "";
    int status = 301;

    if (!TextUtils.isEmpty(uniqueCode)) {
      if (!TextUtils.isEmpty(offlineAuthUrl)) {
        try {
          // The company name is sent as UTF-8 bytes encoded with Base64.NO_WRAP, so the query
          // parameter has no line breaks.
          String username = Base64.encodeToString(companyName.getBytes("UTF-8"), Base64.NO_WRAP);
          // requestAuthority2 yields null on any error, and TextUtils.isEmpty treats that like an
          // empty answer.
          remoteUniqueCode = requestAuthority2(offlineAuthUrl + "?username=" + username);
        } catch (UnsupportedEncodingException e) {
          Log.e("AppRegister", "doOffLineAuth:" + e.toString());
        }

        if (!TextUtils.isEmpty(remoteUniqueCode)) {
          if (uniqueCode.equals(remoteUniqueCode)) {
            status = 203;
          } else {
            if (DEBUG) Log.i("AppRegister", "\u4e0d\u5339\u914d:" + uniqueCode + "===" + remoteUniqueCode);
            message = "\u79bb\u7ebf\u6388\u6743\u68c0\u6d4b\u4e0d\u901a\u8fc7";
          }
        } else {
          message = "\u79bb\u7ebf\u6388\u6743\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5";
        }
      } else {
        message = "\u79bb\u7ebf\u6388\u6743\u670d\u52a1\u5668\u5730\u5740\u4e3a\u7a7a";
      }
    } else {
      message = "\u79bb\u7ebf\u6388\u6743\u552f\u4e00\u7801\u4e3a\u7a7a";
    }

    array.put(status, message);
    return array;
  }

  public static LicenseRegister getInstance(Context context, String licCode_, String licFilePath_, String productTypeValue_, String appCode_, String appSecret_, String offlineAuthUrl_) {
    // The null check short-circuits on the first call, before the static licCode and
    // productTypeValue are dereferenced.
    if (instance == null || !licCode.equals(licCode_) || !productTypeValue.equals(productTypeValue_))
      instance = new LicenseRegister(context, licCode_, licFilePath_, productTypeValue_, appCode_, appSecret_, offlineAuthUrl_);
    return instance;
  }

  // params[0] is "true" to verify an existing registration, "false" to register and save the licence file.
  // The device is identified by its android id when either parameter is "true", else by its hardware serial.
  // Returns "true" on success, otherwise an error message.
  private String requestRegister(String... params) {
    Encoder encoder = new Encoder();
    encoder.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
    String response = null;
    try {
      // The device id and appSecret go through Encoder.encode as UTF-8 bytes; the rest of the
      // request is plain text before the whole XML is encrypted.
      RegisterRequest request = new RegisterRequest();
      request.setVersion("2.0");
      request.setClientKey("<CLIENT_KEY>");
      request.setCompanySn(companySn);
      // Either flag being "true" selects androidId; only params[0] chooses the URL and whether the
      // file is written.
      boolean verify = params[0].equals("true") || params[1].equals("true");
      if (verify) {
        request.setHardSn(com.almetix.commonrequestauthority.Encoder.encode(androidId.getBytes("UTF-8")));
      } else {
        request.setHardSn(com.almetix.commonrequestauthority.Encoder.encode(hardSn.getBytes("UTF-8")));
      }
      request.setPlatform("1");
      request.setAppSecret(com.almetix.commonrequestauthority.Encoder.encode(appSecret.getBytes("UTF-8")));
      request.setRequestTime(LicFileDateUtil.getCurrentTime("yyyyMMddHHmmsss"));
      request.setProductType(productTypeValue);
      request.setAppCode(appCode);
      request.setRegisterFlag(registerFlag);
      String requestStr = XmlCodec.getInstance().toXml(request);
      // The same file key later decrypts both the stored licence file and the server response, so
      // all three share one cipher setup.
      String encryptedRequest = new String(CipherUtil.encrypt(requestStr, "<LIC_FILE_KEY>", 0), "UTF-8");
      String phpURL2 = (params[0].equals("true") ? verifyUrl : registerUrl) + LicFileDateUtil.getCurrentTime("yyyyMMddHHmmsss");
      // After the first post, up to ten more posts are made while the answer is empty, each
      // followed by a one-second sleep. For example, two empty answers and then a reply means
      // three posts and two sleeps; an interrupt stops the retries.
      response = LicFileDateUtil.postRequest(encryptedRequest, phpURL2, "requestStr=");
      int i = 0;
      while(i < 10){
        if(!TextUtils.isEmpty(response)){
          break;
        }else{
          response = LicFileDateUtil.postRequest(encryptedRequest, phpURL2, "requestStr=");
        }
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException e) {
          break;
        }
        i++;
      }

      if (TextUtils.isEmpty(response)) {
        return "\u670d\u52a1\u5668\u8fd4\u56de\u6ce8\u518c\u6570\u636e\u4e3a\u7a7a";
      } else {
        // Status "1" counts as success; any other status returns the server's message, which
        // callers treat as failure because it is not "true".
        responseLic = new LicenseResponse(response, true, productTypeValue);
        if (responseLic.getStatus().equals("1")) {
          if (DEBUG) Log.v("AppRegister", "\u6ce8\u518c\u6210\u529f\uff01\u8fc7\u671f\u65e5\u671f:" + responseLic.getExpireDate());
        } else {
          String message = responseLic.getMessage();
          Log.e("AppRegister", "\u6ce8\u518c\u5931\u8d25\uff01\u9519\u8bef\u4fe1\u606f:" + responseLic.getMessage());
          return message;
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return "";
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
    try {
      // Only register calls write the file. With no file yet, the encrypted response is stored as
      // it was received.
      if (params[0].equals("false")) {
        File legNoFile = new File(licFilePath);
        if (!legNoFile.exists()) {
          LicFileDateUtil.writeFile(licFilePath, response.getBytes("UTF-8"));
        } else {
          String xmlRequest = LicFileDateUtil.readFile(new File(licFilePath));
          String originXml = CipherUtil.decrypt(xmlRequest, "<LIC_FILE_KEY>", 0);
          if (originXml != null) {
            Document doc = XmlCodec.getInstance().parse(originXml);

            // update the existing product entry, or append the new one
            Node nodexxx = doc.selectSingleNode("/ks/k/rp[rpc=" + productCode + "]");
            // rt lives under the matching rp, while rd and ed live under its sibling rr, hence the
            // getParent lookups.
            if (nodexxx != null) {
              nodexxx.selectSingleNode("rt").setText(responseLic.getLicType());
              nodexxx.getParent().selectSingleNode("rr/rd").setText(responseLic.getRegisterDate());
              nodexxx.getParent().selectSingleNode("rr/ed").setText(responseLic.getExpireDate());
            } else {
              // The response is stored encrypted, so it is decrypted before its /ks/k entry is
              // cloned into the existing document.
              String responseStr = CipherUtil.decrypt(response, "<LIC_FILE_KEY>", 0);

              Document doc2 = XmlCodec.getInstance().parse(responseStr);
              Node node = doc2.selectSingleNode("/ks/k");
              doc.getRootElement().add((Element) node.clone());
            }
            LicFileDateUtil.writeFile(licFilePath, CipherUtil.encrypt(doc.asXML(), "<LIC_FILE_KEY>", 0));
          } else {
            LicFileDateUtil.writeFile(licFilePath, response.getBytes("UTF-8"));
          }
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "true";
  }

  /**
   * responseLic stays null when the file is missing, which the checks below treat as unusable.
   */
  private void loadLicFile() {
    licFile = new File(licFilePath);
    if (licFile.exists()) {
      String xmlRequest = LicFileDateUtil.readFile(licFile);
      responseLic = LicFileDateUtil.parseLicense(xmlRequest, true, productTypeValue);
    }
  }

  /**
   * The file is used only when its product type matches ignoring case and its licence type matches
   * exactly. Every other case, including a missing file, registers online without deleting the
   * file here.
   */
  private SparseArray<String> authorizeFromLocal() {
    if (DEBUG) Log.v("AppRegister", "file.exists()==" + licFile.exists());
    if (licFile.exists()) {
      if (responseLic != null) {
        if ((productTypeValue.equalsIgnoreCase(responseLic.getProductType())) &&
                (licType.equals(responseLic.getLicType()))) {
          if (DEBUG) Log.v("AppRegister", "\u89e3\u7801\u6210\u529f:" + productTypeValue + "---" + responseLic.getProductType() + ",and licType is " + licType + "---" + responseLic.getLicType());
          return registerWithLicFile();
        }
        if (DEBUG) Log.v("AppRegister", "file.exists,and responceLic is not null,but match failed: productTypeValue is " + productTypeValue + "---" + responseLic.getProductType() + ",and licType is " + licType + "---" + responseLic.getLicType());
      }
      else {
        if (DEBUG) Log.v("AppRegister", "file.exists,but responceLic is null ");
      }
      return registerNoLicFile();
    }
    return registerNoLicFile();
  }

  /**
   * Sends a POST with no body and 3 s connect and 5 s read timeouts, returning the body text or
   * null on any error.
   */
  private String requestAuthority2(String urlChar) {
    HttpURLConnection urlConnection;
    String response = null;
    try {
      URL url = new URL(urlChar);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setRequestMethod("POST");
      urlConnection.setConnectTimeout(3000);
      urlConnection.setReadTimeout(5000);

      response = LicFileDateUtil.readStream(urlConnection.getInputStream());
    } catch (Exception e) {
      Log.e("AppRegister", "requestAuthority(...) error:" + e.toString());
    }

    return response;
  }

  // Sets validTime to the remaining days (-1 for no expiry); force skips the company and device check.
  private boolean checkValidTime(boolean force) {
    boolean isOk = true;
    // With force set, checkCompany and its deletion of a mismatching file are skipped.
    if (!force)
    {
      isOk = checkCompany();
    }
    if (!isOk) return false;
    if (responseLic != null) {
      String xmlTime = null;
      String currentTime = "yyyy/MM/dd";
      currentTime = LicFileDateUtil.getCurrentTime(currentTime);
      xmlTime = LicFileDateUtil.getExpireTime(responseLic, licType);
      String response = LicFileDateUtil.getRegisterTime(responseLic, licType);

      if (DEBUG) Log.v("AppRegister", "currentTime" + currentTime + "====xmlTime:" + xmlTime);
      long validDays = -1L;
      // "true" from getExpireTime marks a licence without expiry, recorded as -1.
      if (xmlTime.equals("true"))
      {
        validDays = -1L;
      } else {
        validDays = LicFileDateUtil.getRemainingDays(xmlTime, currentTime, response);
        // -2 is stored before the rejection so callers can return 111. Other results below 1, such
        // as 0, return false and leave validTime unchanged.
        if (validDays == -2L) {
          validTime = -2L;
        }
        if (DEBUG) Log.v("AppRegister", "validDays:" + validDays);
        if (validDays < 1L) return false;
      }
      validTime = validDays;
    } else {
      return false;
    }

    return true;
  }

  /**
   * The default is 106 when there is no network. The value gets the validTime for 200 or 201,
   * registerResult for 300, and only the "type,company," prefix for any other code.
   */
  private SparseArray<String> registerNoLicFile() {
    SparseArray<String> array = new SparseArray<>();

    int key = 106;
    if (LicFileDateUtil.isNetworkAvailable())
      key = checkRegisterStatus(false);
    String deadlineOrRemainingDays = "";
    deadlineOrRemainingDays = deadlineOrRemainingDays + getAuthorizationType(licType) + ",";
    deadlineOrRemainingDays = deadlineOrRemainingDays + companyName + ",";
    switch (key) {
      case 200:
        deadlineOrRemainingDays = deadlineOrRemainingDays + validTime;
        break;
      case 201:
        deadlineOrRemainingDays = deadlineOrRemainingDays + validTime;
        break;
      case 300:
        deadlineOrRemainingDays = deadlineOrRemainingDays + registerResult;
      default:
        break;
    }

    if (DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_noLicFile(),code==" + key + ",value==" + deadlineOrRemainingDays);
    array.put(key, deadlineOrRemainingDays);
    return array;
  }

  /**
   * The file's serial passes if it equals deviceSerial, deviceMacId or androidId; hardSn itself is
   * not compared, and null fails.
   */
  private boolean isSnMatch(String sn) {
    boolean result = false;
    if (sn != null)
    {
      result = sn.equals(deviceSerial);
      if (!result)
        result = sn.equals(deviceMacId);
      if (!result)
        result = sn.equals(androidId);
    }
    return result;
  }

  /**
   * Shown callers reach this only with licType "1" or "0"; any other type gives 0.
   */
  private int dispatchByLicType(String response) {
    if (response.equals("1"))
      return resolveLicFileStatus();
    if (response.equals("0"))
      return resolvePermanentLic();
    if (DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
    return 0;
  }

  /**
   * The company name here comes from the file's companySn, not from the licence code. Codes other
   * than 200, 201 and 300 keep an empty value.
   */
  private SparseArray<String> registerWithLicFile() {
    SparseArray<String> array = new SparseArray<>();
    int key = 0;
    String deadlineOrRemainingDays = "";
    if (responseLic != null) {
      key = dispatchByLicType(licType);

      if (DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile,code_key==" + key);
      switch (key) {
        case 200:
          deadlineOrRemainingDays = deadlineOrRemainingDays + getAuthorizationType(licType) + ",";
          deadlineOrRemainingDays = deadlineOrRemainingDays + LicFileDateUtil.getCompanyName(responseLic.getCompanySn()) + ",";
          deadlineOrRemainingDays = deadlineOrRemainingDays + validTime;
          break;
        case 201:
          deadlineOrRemainingDays = deadlineOrRemainingDays + getAuthorizationType(licType) + ",";
          deadlineOrRemainingDays = deadlineOrRemainingDays + LicFileDateUtil.getCompanyName(responseLic.getCompanySn()) + ",";
          deadlineOrRemainingDays = deadlineOrRemainingDays + validTime;
          break;
        case 300:
          deadlineOrRemainingDays = registerResult;
      }
    }
    else {
      key = 109;
      deadlineOrRemainingDays = "\u672c\u5730\u6388\u6743\u6587\u4ef6\u5f02\u5e38\uff0c\u8bf7\u624b\u52a8\u5220\u9664\u540e\u518d\u64cd\u4f5c\uff01";
      if (DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
    }

    array.put(key, deadlineOrRemainingDays);
    return array;
  }

  /**
   * Requires both the trimmed company serial and the device serial to match. Exceptions, such as a
   * null field, leave the result false. Any failure deletes the licence file, although responseLic
   * remains in memory.
   */
  private boolean checkCompany() {
    boolean result = false;
    if (responseLic != null) {
      try {
        companyMatched = responseLic.getCompanySn().trim().equals(companySn.trim());
        hardSnMatched = isSnMatch(responseLic.getHardSn().trim());
        if (!companyMatched)
          Log.v("AppRegister", "File companySn:" + responseLic.getCompanySn().trim() + "==App companySn:" + companySn.trim());
        else if (!hardSnMatched) {
          Log.v("AppRegister", "File hardSn:" + responseLic.getHardSn().trim() + "==App hardSn:" + hardSn.trim());
        }
        result = (companyMatched) && (hardSnMatched);
      } catch (Exception e) {
        Log.v("AppRegister", "checkCompanyIsOK failed,error info:" + e.toString());
      }

    }

    if ((!result) && (licFile.exists()))
      licFile.delete();
    return result;
  }

  /**
   * Order matters: a valid licence gives 200 or 201, then -2 gives 111, then a company or device
   * mismatch gives 105 (checkCompany has already deleted the file), and anything else deletes the
   * file and gives 102.
   */
  private int resolveLicFileStatus() {
    if (checkValidTime(false)) {
      if (validTime <= 30L && validTime != -1L)
        return 200;
      return 201;
    }
    if (validTime == -2L) {
      if (licFile.exists())
        licFile.delete();
      return 111;
    }
    if ((!companyMatched) || (!hardSnMatched)) {
      return 105;
    }
    if (licFile.exists())
      licFile.delete();
    return 102;
  }

  /**
   * Permanent licences skip the date check; a matching company and device set validTime to -1 and
   * give 201.
   */
  private int resolvePermanentLic() {
    if (checkCompany())
    {
      validTime = -1L;
      return 201;
    }
    return 105;
  }

  /**
   * With an empty static licCode the result is 107 with an empty value; otherwise
   * registerWithLicCode produces the code and value.
   */
  @Override
  protected SparseArray<String> doInBackground(Void... arg0) {
    if (!TextUtils.isEmpty(licCode)) {
      if (DEBUG) Log.v("AppRegister", "doAppRegister(...) has licCode");
      return registerWithLicCode(licCode);
    }

    SparseArray<String> array = new SparseArray<>();
    array.put(107, "");
    return array;
  }

}
