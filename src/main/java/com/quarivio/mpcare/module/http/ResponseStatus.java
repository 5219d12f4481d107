package com.quarivio.mpcare.module.http;

/**
 * 功能描述："http回应码"
 */
public class ResponseStatus {
    /*通用回应*/
    public static final int FAILED = -1;//失败
    /**
     * Success is 2000, while generic failures are negative. Account and follow codes are 3xxx and
     * parameter codes are 4xxx.
     */
    public static final int SUCCESS = 2000;//成功
    public static final int ERROR = -3;//错误


    // 通用错误
    public static final int EXCEPTION = -11;  // 发生异常

    /*账号类*/
    public static final int ACCOUNT_NOT_EXIST = 3001;//账号不存在
    public static final int ACCOUNT_ALREADY_EXIST = 3002;//此账号已存在
    public static final int PASSWORD_ERROR = 3003;//密码错误

    /*短信验证码相关*/
    public static final int PHONE_NUMBER_ALREADY_REGISTER = 3004;//此手机号码已被注册
    public static final int VALIDATE_CODE_OUT_DATE = 3005;//验证码超时
    public static final int VALIDATE_CODE_NOT_EXIST = 3006;//验证码不存在
    public static final int PHONE_NUMBER_NOT_EXIST = 3007;//手机号码不存在


    public static final int XY_NUMBER_NOT_EXIST = 3008;//关注关系不存在
    public static final int INPUT_USER_NAME = 3009;//请输入用户名称
    public static final int INPUT_EMAIL = 3010;//请输入邮箱


    /*参数格式信息*/
    public static final int PARAMS_EMPTY = 4001;//参数值为空
    public static final int PARAMS_FORMAT_ERROR = 4002;//参数值格式错误
    /**
     * These three belong to the 3xxx range even though they are declared after the 4xxx codes.
     * Values 3011–3013 and 3015 are not defined here.
     */
    public static final int ALREADY_ATTENTION = 3014;//已关注
    public static final int ATTENTION_APPLY_HANDLED = 3017;//关注申请已被处理


    public static final int WITHOUT_ATTENTION_APPLY_RECORD = 3016;//没有关注申请记录
}
