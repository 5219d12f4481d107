/*
 * Serializable member profile that holds every attribute as a String, with helpers that turn those
 * strings into display labels or integers. The display getters concatenate directly, so a null
 * field shows as the text "null". The integer getters parse the text and fall back to a default
 * instead of throwing.
 */
package com.quarivio.mpcare.bean;

import java.io.Serializable;

public class Member implements Serializable {
    public String id;				// ID
    public String mainUserId;		// 父用户ID
    public String phone;				// 手机号码
    public String vcode;				// 验证码
    public String name;				// 姓名
    public String nickName;			// 昵称
    public String sex;				// 性别(1：男，否则女)
    public String age;				// 年龄
    public String height;			// 身高
    public String weight;			// 体重
    public String isDelete;		// 是否删除状态
    public String createDate;		// 创建时间
    public String updateDate;		// 修改时间
    public String status;			// 状态
    public String thirdId;		// 第三方ID
    public String thirdName;		// 第三方名称
    public String url;				// 头像url
    public String idCard;			// 身份证号
    public String phoneNumber;		// 联系方式
    public String address;			// 地址
    public String postcode;		// 邮编
    public String email;			// 邮箱
    public String isMainUser;		// 是否是主用户
    public String userName;		// 用户名
    public String telStbUserId;	// 关联用户ID
    public String stbUrl;
    public String relation;		// 与主账户关系
    public String isCheckPhone;
    /**
     * This field defaults to "0", while every other field starts as null.
     */
    public String isTemporary="0";

    public String getShowHeight() {
        return "身高: " + height + "cm";
    }

    public String getShowWeight() {
        return "体重: " + weight + "kg";
    }

    public String getShowAge() {
        return "年龄: " + age;
    }

    public String getShowSex() {
        // Only the exact string "1" selects the first label; null, "2" or any other text selects
        // the second.
        return "1".equals(sex) ? "性别: 男" : "性别: 女";
    }

    public int getIntAge() {
        int a = 0;
        try {
            // Integer.parseInt rejects null, padded or decimal text such as "30.5", which leaves
            // the default 0.
            a = Integer.parseInt(age);
        } catch (Exception e) {
        }
        return a;
    }

    public int getIntSex() {
        // Unlike the other integer getters, the fallback here is 1, so a null or non-numeric sex
        // is reported as 1.
        int s = 1;
        try {
            s = Integer.parseInt(sex);
        } catch (Exception e) {
        }
        return s;
    }

    public int getIntHeight() {
        int h = 0;
        try {
            h = Integer.parseInt(height);
        } catch (Exception e) {

        }
        return h;
    }

    public int getIntWeight() {
        int w = 0;
        try {
            w = Integer.parseInt(weight);
        } catch (Exception e) {
        }
        return w;
    }

    private String deleteShowRule(String string, String rule) {
        // Cuts the text at the first occurrence of rule, so "170cm" with rule "cm" gives "170".
        // Null, empty or rule-free text comes back unchanged.
        if (string != null && !"".equals(string) && string.contains(rule)) {
            string = string.substring(0, string.indexOf(rule));
        }
        return string;
    }

}
