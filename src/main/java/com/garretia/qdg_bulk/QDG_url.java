/*
 * Collects the server endpoint URLs the app calls, as string constants. Most are formed by
 * appending a path to the private host base, while uploadLocation and MODIFY_PWD are complete URLs
 * of their own. Activities pass these constants to OkHttpUtils requests; for example,
 * AnnouncementActivity and AnnouncementHomeActivity use appGetAnnouncement and appCarInfo. All
 * values are fixed once the class is loaded.
 */
package com.garretia.qdg_bulk;

public class QDG_url {

    /**
     * Must stay declared above the constants that use it. Static initializers run in textual
     * order, and a simple-name forward reference to host would not compile. Although host is not
     * final, the derived constants are concatenated once when the class loads, so changing host
     * afterwards would not update them.
     */
    private static String host = "https://www.harbor-app.example/api/roadapp";

    /**
     * A complete URL on a different host, not built from host. Moving it onto host would change
     * the server it reaches.
     */
    public static final String uploadLocation = "https://tracking.harbor-app.example/QGDH/msgForAndroid.do";

    //登录验证
    public static final String user_login = host + "/user/login.do";
    //注销
    public static final String logoff = host + "/user/logout.do";
    //注册
    public static final String user_registration = host + "/regedit/appDbcRegisterDryDriver.do";
    //换车过程车牌校验
    public static final String car_ifExist = host + "/regedit/appDbcCarIfExist.do";

    //发送短信验证码
    public static final String appSendSmsCode = host + "/regedit/appSendSmsCode.do";

    //根据手机号一键获取车牌号接口
    public static final String appGetCarCode = host + "/regedit/appGetCarCode.do";

    //电子巡检、行程上传获取站点
    public static final String appGetAllStation = host + "/regedit/appGetAllStation.do";

    /**
     * Account recovery endpoint under the regedit path, next to the registration and SMS-code
     * endpoints.
     */
    public static final String retrieveAccount = host + "/regedit/appRetrieveAccount.do";
    //代表车签到/签退
    public static final String car_appCarGetTaskList = host + "/task/appCarGetTaskList.do";
    //代表车删除单据
    public static final String appDeleteBill = host + "/task/appDeleteBill.do";
    //代表车当前行程
    public static final String appCarGetCurrentTask = host + "/task/appGetCarCurrentTask.do";
    //代表车历史行程
    public static final String appGetCarHisTask = host + "/task/appGetCarHisTask.do";
    // 上传单据
    public static final String appDriverGrabSingle = host + "/task/appDbcCarBillSave.do"; //司机抢单
    //商品车业务 结束任务
    public static final String appEndTask = host + "/task/appEndTask.do";
    //代表车结束任务
    public static final String appShiRuUpload = host + "/task/appUploadPound.do";

    /**
     * Task endpoint for task counts, in the same task path group as the entries around it.
     */
    public static final String appAllTaskNum = host + "/task/appAllTaskNum.do";
    //首页皮肤处理类型(只有青岛港司机才有)
    public static final String skinTreatment = host + "/task/appBzhpTask.do";
    //企业绑定的代表车司机列表
    public static final String appGetDriverList = host + "/driver/appGetCarDriverList.do";
    //企业 未同步到pos系统的司机
    public static final String appGetNoSyncDriverList = host + "/driver/noSyncDriverList.do";
    //企业新增司机
    public static final String appAddDryDriver = host + "/driver/appDbcAddDryDriver.do";
    //企业更新司机信息
    public static final String appUpdateDryDriver = host + "/driver/appDbcUpdateDryDriver.do";
    //企业解绑司机与代表车的关系，执行该方法后，该司机将不再是该企业的司机
    public static final String appDeleteRelation = host + "/driver/appDbcDeleteRelation.do";
    //企业新增/更新人员前判断手机号是否已经存在
    public static final String appDbcDriverIfExist = host + "/driver/appDbcDriverIfExist.do";
    /**
     * Image uploads go to the shared upload path rather than a feature-specific one.
     */
    public static final String uploadImg = host + "/upload/upload.do";//上传图片
    public static final String appCarGetLineList = host + "/car/appCarGetLineList.do";//获取路线
    public static final String appCarGetAimList = host + "/car/appCarGetAimList.do";//获取目的地
    public static final String appUpdateDryCarHeadInfo = host + "/car/appUpdateDryCarHeadInfo.do";//商品车更新车头信息
    public static final String appUpdateStation = host + "/car/appBindCarAndStation.do";//巡检、行程车辆绑定站点
    //商品车车挂管理
    public static final String appDbcCarTrailerIfExist = host + "/car/appDbcCarTrailerIfExist.do";
    public static final String appDbcCarTrailerInsert = host + "/car/appDbcCarTrailerInsert.do";
    public static final String appDbcCarTrailerUpdate = host + "/car/appDbcCarTrailerUpdate.do";
    public static final String appDbcCarTrailerDel = host + "/car/appDbcCarTrailerDel.do";
    public static final String appDbcCarTrailerList = host + "/car/appDbcCarTrailerList.do";

    //普通司机更车
    public static final String checkCarZhouNum = host + "/car/checkCarZhouNum.do";
    //普通司机更新轴数
    public static final String updateCarZHouNum = host + "/car/updateCarZHouNum.do";
    //升级相关
    public static final String appGetVersion = host + "/version/appGetVersion.do";
    /**
     * Fetched by AnnouncementActivity with a plain GET and no parameters.
     */
    public static final String appGetAnnouncement = host + "/announcement/appGetAnnouncement.do";
    /**
     * The constant name and the server path use different wording for the same resource, so
     * searching by one name will not find the other.
     */
    public static final String appGetDailyExposure = host + "/dailyRevelations/appGetDailyRevelations.do";
    /**
     * Password-change API endpoint. MODIFY_PWD below is a web page, not this endpoint.
     */
    public static final String modifyPwd = host + "/regedit/updatePassword.do";

    //皮肤高度上次的值
    public static final String getLastValue = host + "/car/getLastZhouNumCarLoad.do";

    //检查是否自营
    public static final String checkIfKh = host + "/task/ifKh.do";
    /**
     * Phone-number change endpoint under the driver path.
     */
    public static final String updatePhone = host + "/driver/changePhone.do";

    //代表车用
    //获取车辆列表
    public static final String appGetVehicleList = host + "/car/appDbcCarList.do";
    //新增车辆
    public static final String appAddVehicle = host + "/car/appDbcDryCarAdd.do";
    //修改车辆
    public static final String appUpdateVehicle = host + "/car/appDbcDryCarUpdate.do";
    //删除车辆
    public static final String appDeleteVehicle = host + "/car/appDbcDryCarRemove.do";
    //驾驶员绑定车辆
    public static final String bindVehicle = host + "/car/appDbcCheckCar.do";
    //驾驶员选择绑定车辆列表
    public static final String chooseVehicleList = host + "/car/appCarGetCarNo.do";

    /**
     * Returns the logged-in driver's details. Reading the code, this relies on the session from
     * user_login.
     */
    public static final String getDriverInfo = host + "/driver/appGetLoginDriverInfo.do";

    /**
     * Emission-standard lookup under the car path.
     */
    public static final String appGetAllStandard = host + "/car/vehicleEmissionStatus.do";

    //获取车辆信息
    public static final String appCarInfo = host+"/car/appCarInfo.do";

    /**
     * A compile-time constant, so any condition on it is fixed when the code is compiled.
     */
    public static final boolean isProd = true;

    /**
     * A browser page URL whose route comes after the # fragment. It is not under host and is
     * separate from the modifyPwd API.
     */
    public static final String MODIFY_PWD = "https://www.harbor-app.example/h5/index.html#/forgetPass";
}
