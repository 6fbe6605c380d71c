/*
 * Builds every server endpoint address as a static string from one base address, so all requests
 * share one host and path prefix. Each constant is computed once when the class is initialized.
 * Reassigning baseUrl later does not change mobileUrl or any endpoint, so the property must be set
 * before first use.
 */
package app.common;

public class ApiUrls {


  // The system property "soldero.baseUrl" points the app at another server (tests, local runs).
  public static String baseUrl = System.getProperty("soldero.baseUrl", "http://203.0.113.10:8089/api");

  /**
   * Ends in a slash so each endpoint below is a bare name appended to it; for example, mobileUrl +
   * "login" gives the base followed by "/mobile/login".
   */
  public static String mobileUrl = baseUrl + "/mobile/";
  /**
   * Account endpoints: login, registration, SMS code, password reset and the current user's
   * profile.
   */
  public static String loginUrl = mobileUrl + "login";
  public static String registerUrl = mobileUrl + "register";
  public static String smsCodeUrl = mobileUrl + "smscode";
  public static String resetPasswordUrl = mobileUrl + "reset-password";
  public static String meUrl = mobileUrl + "me";

  /**
   * Listing endpoints for companies, groups, projects, rankings and reminders, including the admin
   * reminder list.
   */
  public static String companyListUrl = mobileUrl + "company-list";
  public static String groupListUrl = mobileUrl + "group-list";
  public static String projectListUrl = mobileUrl + "project-list";
  public static String rankingsUrl = mobileUrl + "rankings";
  public static String remindListUrl = mobileUrl + "remind-list";
  public static String adminRemindListUrl = mobileUrl + "admin-remind-list";
  /**
   * Scheduling, task, dispatch and approval endpoints; each name is appended verbatim, so the
   * segment must match the server path exactly, spelling and hyphens included.
   */
  public static String scheduleListUrl = mobileUrl + "schedule-list";
  public static String scheduleTypeUrl = mobileUrl + "schedule-type";
  public static String scheduleUrl = mobileUrl + "schedule";
  public static String taskingListUrl = mobileUrl + "tasking-list";
  public static String taskDetailUrl = mobileUrl + "task-detail";
  public static String precarListUrl = mobileUrl + "precar-list";
  public static String preDispatchUrl = mobileUrl + "pre-dispatch";
  public static String carDriverUrl = mobileUrl + "car-driver";
  public static String approvalListUrl = mobileUrl + "approval-list";
  public static String approvalUrl = mobileUrl + "approval";
  public static String applyScheduleUrl = mobileUrl + "apply-schedule";
  public static String stepsScheduleUrl = mobileUrl + "steps-schedule";
  public static String signinCompensateUrl = mobileUrl + "sigin-compensate";
  public static String applyInfoUrl= mobileUrl + "apply-info";
  public static String projectUserUrl = mobileUrl + "project-user";
  public static String cancelScheduleUrl = mobileUrl + "cancel-schedule";
  public static String trackUrl = mobileUrl + "track";
  public static String gpsUrl = mobileUrl + "gps";
  public static String ratingTagsUrl = mobileUrl + "rating-tags";
  public static String ratingUrl = mobileUrl + "rating";
  public static String searchUrl = mobileUrl + "search";
  public static String signinUrl = mobileUrl + "signin";
  public static String confirmTaskUrl = mobileUrl + "confirm-task";
  public static String beginTaskUrl = mobileUrl + "begin-task";
  public static String completeTaskUrl = mobileUrl + "complete-task";
  public static String nextLevelUsersUrl = mobileUrl + "next-level-users";
  public static String driverQuestionListUrl = mobileUrl + "driver-question-list";
  public static String driverAnswerUrl = mobileUrl + "driver-answer";
  public static String driverTaskUrl = mobileUrl + "driver-task";
  public static String undoDispatchUrl = mobileUrl + "undo-dispatch";
  public static String dispatchCarUrl = mobileUrl + "dispatch-car";
  public static String rejectReasonUrl = mobileUrl + "rejectreason";
  /**
   * The remaining endpoints cover version checks, car purposes and driver binding, mileage, admin
   * validation, account deletion, partners and signature upload.
   */
  public static String appLatestVersionUrl = mobileUrl + "app-latest-version";
  public static String carPurposeUrl = mobileUrl + "car-purpose";
  public static String carBindDriverUrl = mobileUrl + "car-bind-driver";
  public static String calMileageUrl = mobileUrl + "cal-mileage";
  public static String validationAdminUrl = mobileUrl + "validation-admin";
  public static String deleteMeUrl = mobileUrl + "delete-me";
  public static String partnerListUrl = mobileUrl + "partner-list";
  public static String uploadSignUrl = mobileUrl + "upload-sign";





}
