/*
 * Maps numeric result codes to a default message and a string resource id for display. Each
 * constant carries its code, its message and its resource id. The two lookup methods scan all
 * constants in declaration order and return the first one whose code matches. Codes are not
 * unique: 10009 appears twice. Most success entries use 0 instead of a resource id, while every
 * failure entry points to a string, many of them sharing R.string.network_error.
 */
package com.zaldenia.sdk;

/**
 * 返回信息。
 */
public enum CodeType {

    /**
     * 数据验证错误
     */
    DATA_VALIDATE_ERROR(10006, "请求错误", R.string.network_error),

    /**
     * 无效数据
     */
    ILLEGAL_DATA(50004, "请求错误", R.string.network_error),

    /**
     * 非法游戏请求
     */
    ILLEGAL_APP_GAME(10001, "请求错误", R.string.network_error),

    /**
     * 非法请求
     */
    ILLEGAL_REQUEST(10002, "请求错误", R.string.network_error),

    /**
     * 用户账号被封禁
     */
    USER_BAN_ACCOUNT(30027, "该账号已被封禁", R.string.user_ban_account),

    /**
     * 用户IP被封禁
     */
    USER_BAN_IP(30028, "该IP已被封禁", R.string.user_ban_ip),

    /**
     * 数据错误
     */
    DATA_FORMAT_ERROR(10005, "请求错误", R.string.network_error),

    /**
     * 获取版本支付成功
     */
    GET_VERSION_PAY_SUCCESS(40015, "获取版本支付成功", 0),

    /**
     * 获取游戏列表成功
     */
    GET_GAME_LIST_SUCCESS(50003, "获取游戏列表成功", 0),

    /**
     * 非法订单
     */
    ILLEGAL_ORDER(10003, "下单失败", R.string.illegal_order),

    /**
     * 下单成功
     */
    SUCCESS_ORDER(10004, "下单成功", 0),

    /**
     * 邦定
     */
    REGISTER_BOUNDED(30016, "注册失败，请重试", R.string.register_bounded),

    /**
     * 创建设备失败
     */
    CREATE_INIT_FAIL(20001, "请求错误", R.string.network_error),

    /**
     * 请求错误
     */
    UPDATE_INIT_FAIL(20002, "请求错误", R.string.network_error),

    /**
     * 初始化设备成功
     */
    INIT_SUCCESS(20003, "初始化设备成功", 0),

    /**
     * 用户注册成功
     */
    USER_REGISTER_SUCCESS(30001, "用户注册成功", 0),

    /**
     * 注册失败，请重试
     */
    USER_REGISTER_FAIL(30002, "注册失败，请重试", R.string.user_register_fail),

    /**
     * 用户登录成功
     */
    USER_LOGIN_SUCCESS(30003, "用户登录成功", 0),

    /**
     * 登录失败，请重试
     */
    USER_LOGIN_FAIL(30004, "登录失败，请重试", R.string.user_login_fail),

    /**
     * 用户退出成功
     */
    USER_LOGOUT_SUCCESS(30005, "用户退出成功", 0),

    /**
     * 退出失败，请重试
     */
    USER_LOGOUT_FAIL(30006, "退出失败，请重试", R.string.user_logout_fail),

    /**
     * 游客登录成功
     */
    TOURIST_LOGIN_SUCCESS(30007, "游客登录成功", 0),

    /**
     * 游客登录失败，请重试
     */
    TOURIST_LOGIN_FAIL(30008, "登录失败，请重试", R.string.tourist_login_fail),

    /**
     * 获取用户服务协议成功
     */
    GET_POLICY_SUCCESS(30009, "获取用户服务协议成功", 0),

    /**
     * 下单失败
     */
    PAY_FAIL(40001, "下单失败", R.string.illegal_order),

    /**
     * 生成订单成功
     */
    PAY_SUCCESS(40002, "生成订单成功", 0),

    /**
     * facebook登录成功
     */
    FACEBOOK_LOGIN_SUCCESS(30010, "facebook登录成功", 0),

    /**
     * facebook登录失败，请重新尝试
     */
    FACEBOOK_LOGIN_FAIL(30011, "登录失败，请重试", R.string.tourist_login_fail),

    /**
     * 非法订单
     */
    PAY_ORDER_REPEAT(40003, "非法订单", R.string.pay_order_repeat),

    /**
     * 支付发货成功
     */
    PAY_SEND_GOOD_SUCCESS(40004, "支付发货成功", 0),

    /**
     * 支付发货失败
     */
    PAY_SEND_GOODS_FAIL(40005, "发货失败 ，请联系客服人员", R.string.pay_send_goods_fail),

    /**
     * 支付未发货失败
     */
    PAY_CHANGE_NOT_SHIPPED_FAIL(40006, "发货失败 ，请联系客服人员", R.string.pay_send_goods_fail),

    /**
     * 支付请求错误失败
     */
    PAY_REQUEST_FAIL(40007, "发货失败 ，请联系客服人员", R.string.pay_send_goods_fail),

    /**
     * 非法订单
     */
    PAY_ILLEGAL_ORDER(40008, "非法订单", R.string.pay_order_repeat),

    /**
     * 用户请求签名错误
     */
    USER_SIGN_ERROR(30012, "请求错误", R.string.network_error),

    /**
     * 用户是在线
     */
    USER_IS_ONLINE(30013, "用户在线", 0),

    /**
     * 用户是离线
     */
    USER_IS_OFFLINE(30014, "请登录", 0),

    /**
     * 参数为空
     */
    PARAMS_IS_NULL(30015, "请求错误", R.string.network_error),

    /**
     * 邮件发送成功
     */
    EMAIL_SEND_SUCCESS(30017, "邮件已发送，请注意查收", R.string.email_send_success),

    /**
     * 邮件发送失败
     */
    EMAIL_SEND_FAIL(30018, "邮件发送失败，请重试", 0),

    /**
     * 该用户不存在
     */
    USER_NOT_EXIST(30019, "该用户不存在", R.string.user_not_exist),

    /**
     * 验证码过期
     */
    CODE_OUT_OF_DATE(30020, "验证码过期，请重试", R.string.code_out_of_date),

    /**
     * 验证码错误
     */
    CODE_IS_WRONG(30021, "验证码错误，请重新输入", R.string.code_is_wrong),

    /**
     * 密码重置成功
     */
    PASSWORD_CHANGE_SUCCESS(30022, "密码重置成功", R.string.password_change_success),

    /**
     * 密码重置失败
     */
    PASSWORD_CHANGE_FAIL(30023, "修改密码失败", R.string.password_change_fail),

    /**
     * 获取公告数据为空
     */
    INIT_NO_NOTICE(20004, "暂无公告", R.string.init_no_notice),

    /**
     * 获取公告列表成功
     */
    INIT_NOTICE_SUCCESS(20005, "获取游戏公告列表成功", 0),

    /**
     * 获取公告详情成功
     */
    INIT_NOTICE_DETAIL_SUCCESS(20006, "获取公告详情成功", 0),

    /**
     * 获取公告详情失败
     */
    INIT_NOTICE_DETAIL_FAIL(20007, "获取公告详情失败", 0),

    /**
     * 该邮箱已绑定
     */
    EMAIL_ALREADY_BIND(30024, "该邮箱已绑定", R.string.email_already_bind),

    /**
     * 邮箱绑定成功
     */
    EMAIL_BIND_SUCCESS(30025, "邮箱绑定成功", R.string.email_bind_success),

    /**
     * 邮箱绑定失败
     */
    EMAIL_BIND_FAIL(30026, "邮箱绑定失败", R.string.email_bind_fail),

    /**
     * 三方订单生成成功
     */
    THIRD_PARTY_GEN_SUCCESS(40009, "成功失败", 0),

    /**
     * 三方创建第三方订单失败
     */
    THIRD_PARTY_GEN_FAIL(40010, "下单失败", R.string.illegal_order),

    /**
     * 三方支付未生效
     */
    THIRD_PARTY_NO_PAY_EFFECT(40011, "下单失败", R.string.illegal_order),

    /**
     * 三方支付失败
     */
    THIRD_PAY_PAY_FAIL(40012, "支付失败，请重试", R.string.third_pay_pay_fail),

    /**
     * 三方支付成功
     */
    THIRD_PAY_PAY_SUCCESS(40013, "支付成功", 0),

    /**
     * 非法ip
     */
    ILLEGAL_IP(50001, "请求错误", R.string.network_error),

    /**
     * 非法平台的访问
     */
    ILLEGAL_PLATFORM(50002, "请求错误", R.string.network_error),

    /**
     * token错误
     */
    ACCESS_TOKEN_ERROR(10011, "请求错误", R.string.network_error),


    /**
     * 请求错误
     */
    REQUEST_ERROR(10010, "请求错误", R.string.network_error),

    /**
     * 用户错误
     */
    USER_ERROR(10009, "请求错误", R.string.network_error),

    /**
     * 用户登录token错误
     */
    LOGIN_TOKEN_ERROR(10009, "请求错误", R.string.network_error),

    /**
     * 签名错误
     */
    SIGN_ERROR(10007, "请求错误", R.string.network_error),

    /**
     * 邮箱不存在
     */
    EMAIL_ERROR(30031, "邮箱不存在", R.string.not_exist_email),

    /**
     * 密码错误
     */
    PASSWORD_ERROR(30032, "密码错误", R.string.sp_error_password_invalid),

    /**
     * 用户已存在
     */
    USER_EXIST_ERROR(30033, "用户已存在", R.string.user_is_exist),

    /**
     * 非法商品
     */
    GOODS_ERROR(40016, "非法商品", R.string.network_error),

    /**
     * 非法活动Id
     */
    ACTIVITY_ERROR(60011, "非法活动ID", R.string.network_error),

    /**
     * 旧密码错误
     */
    old_password_error(30036, "非法活动ID", R.string.old_password_error),
    /**
     * 积分不足
     */
    exchangeGoods(70013, "积分不足", R.string.no_points),

    /**
     * 该商品已兑换完
     */
    exchangeGoods_error(70012, "该商品已兑换完", R.string.exchange_error),

    /**
     * 通用错误的错误处理
     */
    COMMON_TYPE(500, "请求错误", R.string.network_error),
    /*
     *    未注册的用户
     * */
    NO_ACUUONT(300050, "您的账号不存在，请先注册", R.string.no_account),
    /*
     *    注销的用户
     * */
    USER_DELETE(300041, "您的账号已被注销，如有疑问请联系 %s", R.string.user_delete),
    /*
     *    请求过多
     * */
    Many_Requests(429, "429", 429);


    /**
     * Numeric result code that the lookup methods compare against; the same value can belong to
     * more than one constant.
     */
    public int code;
    /**
     * Default text. The USER_DELETE text contains a %s placeholder that nothing here fills in.
     */
    public String msg;
    /**
     * R.string id for the message shown to the user. Many success entries store 0, which Android
     * never assigns as a resource id.
     */
    public int stringId;

    /**
     * Only stores its three arguments; each constant is built once, when the enum class is
     * initialized.
     */
    CodeType(int code, String msg, int stringId) {
        this.code = code;
        this.msg = msg;
        this.stringId = stringId;
    }

    /**
     * Both lookup methods compare this value to find a match.
     */
    public int getCode() {
        return code;
    }

    /**
     * An instance method that never reads its receiver, so any constant can be used to call it.
     * For example, getCodeType(30027) returns the USER_BAN_ACCOUNT message. For 10009 the first
     * declared match, USER_ERROR, wins over LOGIN_TOKEN_ERROR.
     */
    public String getCodeType(int code) {
        // values() returns a fresh array on each call, so every lookup copies all constants and
        // scans them linearly.
        for (CodeType codeType : CodeType.values()) {
            if (codeType.getCode() == code) {
                return codeType.getMsg();
            }
        }
        // An unknown code gives an empty string, whereas getStringId(int) falls back to a
        // resource.
        return "";
    }


    public String getMsg() {
        return msg;
    }

    /**
     * Returns this constant's own id, which is 0 for many success entries.
     */
    public int getStringId() {
        return stringId;
    }

    /**
     * Runs the same scan as getCodeType but returns the resource id. getStringId(40001) gives
     * R.string.illegal_order, and a code without a constant, such as 12345, gives
     * R.string.network_error. A matching success code such as 30001 returns its stored 0 rather
     * than the fallback.
     */
    public int getStringId(int code) {
        for (CodeType codeType : CodeType.values()) {
            if (codeType.getCode() == code) {
                return codeType.getStringId();
            }
        }
        //默认返回请求错误
        return R.string.network_error;
    }

}
