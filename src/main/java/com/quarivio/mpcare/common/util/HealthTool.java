/*
 * Stateless static lookups for measurement items. getChineseName and getAbbreviation convert in
 * both directions over the same 25 pairs. getItemMark grades a value from -2 to 2 against fixed
 * thresholds, and getInterval returns the normal range as text for the same 13 labels. getBPText
 * assigns a pair of pressure readings to a text band.
 */
package com.quarivio.mpcare.common.util;

public class HealthTool {
	/**
	 * The private constructor stops instantiation, so callers use only the static methods.
	 */
	private HealthTool(){}
	//获取中文名称
	public static String getChineseName(String en){
		if(StringUtils.isEmpty(en)){
			return "";
		}
		else if(en.equals("PR")){
			return "脉率";
		}else if(en.equals("LVC")){
			return "左室顺应性";
		}else if(en.equals("EDV")){
			return "心舒末容量";
		}else if(en.equals("MCF")){
			return "心肌收缩力";
		}else if(en.equals("STI")){
			return "心缩时间间期";
		}else if(en.equals("EF")){
			return "射血分数";
		}else if(en.equals("SV")){
			return "每博血量";
		}else if(en.equals("CO")){
			return "心输出量";
		}else if(en.equals("CI")){
			return "心脏指数";
		}else if(en.equals("ESV")){
			return "心缩末血量";
		}else if(en.equals("MVO")){
			return "心肌耗氧量";
		}else if(en.equals("VEP")){
			return "左室射血压";
		}else if(en.equals("EVR")){
			return "心内膜供血率";
		}else if(en.equals("PV")){
			return "脉搏速度";
		}else if(en.equals("PAC")){
			return "外周动脉顺应性";
		}else if(en.equals("MPP")){
			return "平均脉压";
		}else if(en.equals("MAP")){
			return "平均动脉压";
		}else if(en.equals("VER")){
			return "左室射血阻力";
		}else if(en.equals("TPR")){
			return "总外周阻力";
		}else if(en.equals("BVR")){
			return "血液粘滞阻力";
		}else if(en.equals("ABV")){
			return "动脉血容量";
		}else if(en.equals("BVI")){
			return "血容量指数";
		}else if(en.equals("MCT")){
			return "平均循环时间";
		}else if(en.equals("SRC")){
			return "综合循反射指数";
		}else if(en.equals("PRV")){
			return "脉律指数";
		}
		return "";
	}
	
	//获取缩写
	public static String getAbbreviation(String cn){
		if(StringUtils.isEmpty(cn)){
			return "";
		}
		else if(cn.equals("脉率")){
			return "PR";
		}else if(cn.equals("左室顺应性")){
			return "LVC";
		}else if(cn.equals("心舒末容量")){
			return "EDV";
		}else if(cn.equals("心肌收缩力")){
			return "MCF";
		}else if(cn.equals("心缩时间间期")){
			return "STI";
		}else if(cn.equals("射血分数")){
			return "EF";
		}else if(cn.equals("每博血量")){
			return "SV";
		}else if(cn.equals("心输出量")){
			return "CO";
		}else if(cn.equals("心脏指数")){
			return "CI";
		}else if(cn.equals("心缩末血量")){
			return "ESV";
		}else if(cn.equals("心肌耗氧量")){
			return "MVO";
		}else if(cn.equals("左室射血压")){
			return "VEP";
		}else if(cn.equals("心内膜供血率")){
			return "EVR";
		}else if(cn.equals("脉搏速度")){
			return "PV";
		}else if(cn.equals("外周动脉顺应性")){
			return "PAC";
		}else if(cn.equals("平均脉压")){
			return "MPP";
		}else if(cn.equals("平均动脉压")){
			return "MAP";
		}else if(cn.equals("左室射血阻力")){
			return "VER";
		}else if(cn.equals("总外周阻力")){
			return "TPR";
		}else if(cn.equals("血液粘滞阻力")){
			return "BVR";
		}else if(cn.equals("动脉血容量")){
			return "ABV";
		}else if(cn.equals("血容量指数")){
			return "BVI";
		}else if(cn.equals("平均循环时间")){
			return "MCT";
		}else if(cn.equals("综合循反射指数")){
			return "SRC";
		}else if(cn.equals("脉律指数")){
			return "PRV";
		}
		return "";
	}
	
	//高低值判断：2、1 偏高，0 正常，-1、-2 偏低
	public static int getItemMark(String name,float value){
		int result = 0;
		// There are only two outcomes: 59.9 gives -2, and any value from 60 up, however large,
		// gives 0.
		if(name.equals("心脉指数")){
			if(value >= 60){
				result = 0;
			}else{
				result = -2;
			}
		}else if(name.equals("收缩压")){
			if(value >= 180){
				result = 2;
			}else if(value > 140 && value < 180){
				result = 1;
			}else if(value >= 90 && value <=140){
				result = 0;
			}else if(value > 50 && value < 90){
				result = -1;
			}else{
				result = -2;
			}
			
		}else if(name.equals("舒张压")){
			if(value >= 110){
				result = 2;
			}else if(value > 90 && value < 110){
				result = 1;
			}else if(value >= 60 && value <=90){
				result = 0;
			}else if(value >40 && value < 60){
				result  = -1;
			}else{
				result = -2;
			}
			
		}else if(name.equals("脉率")){
			if(value < 40){
				result = -2;
			}else if(value >= 40 && value < 60 ){
				result = -1;
			}else if(value > 100 && value <= 120){
				result = 1;
			}else if( value > 120){
				result = 2;
			}else{
				result = 0;
			}
		}else if(name.equals("平均动脉压")){
			if(value < 7.01f){
				result = -2;
			}else if(value >= 7.01f && value < 9.34f){
				result = -1;
			}else if(value > 14 && value <= 16.33f){
				result  = 1;
			}else if(value >= 16.33f){
				result = 2;
			}else {
				result = 0;
			}
		}else if(name.equals("脉律指数")){
			if(value < 0.5 && value > 0.1f){
				result = 1;
			}else if(value >= 0.5){
				result = 2;
			}else{
				result = 0;
			}
		}else if(name.equals("心肌耗氧量")){
			if(value > 16.71f && value <= 18.13f){
				result = 1;
			}else if(value > 18.13f){
				result = 2;
			}else{
				result = 0;
			}
		}else if(name.equals("心内膜供血率")){
			if(value < 48.04f){
				result = -2;
			}else if(value >= 48.04f && value < 74.03f){
				result = -1;
			}else{
				result = 0;
			}
		}else if(name.equals("外周动脉顺应性")){
			if(value >= 1.1f){
				result = 0;
			}else if(value < 0.63f){
				result = -2;
			}else if(value >= 0.63f && value < 1.1f){
				result = -1;
			}
			
		}else if(name.equals("总外周阻力")){
			if(value <= 206.4f && value > 164.8f){
				result = 1;
			}else if(value > 206.4f){
				result = 2;
			}else {
				result = 0;
			}
		}else if(name.equals("左室射血压")){
			if(value > 27.1f){
				result = 2;
			}else if(value <= 27.1f && value > 24.12){
				result = 1;
			}else {
				result = 0;
			}
		}else if(name.equals("心肌收缩力")){
			if(value < 0.82f){
				result = -2;
			}else if(value >=0.82f && value < 0.98f){
				result = -1;
			}else if(value > 1.3f && value <= 1.46f){
				result = 1;
			}else if(value > 1.46f){
				result = 2;
			}else{
				result = 0;
			}
		}else if(name.equals("左室顺应性")){
			// b counts the shortfall below 0.481 in steps of 0.043: 0.45 gives b of about -0.72
			// and a mark of -1, while 0.4 gives about -1.88 and -2. Values above the range are
			// never marked high, and the final else is reached only for NaN.
			float a = value-0.481f;
			float b = a /0.043f;
			if (a >= 0){
				result = 0;
			}else if(b >= -1 && b < 0){
				result = -1;
			}else if( b < -1){
				result = -2;
			}else{
				result = 0;
			}
		}
		return result;
	}
	
	//各项参数参考区间
	public static String getInterval(String name){
		// Returns "low,high" text, or "" for an unlisted label, and name must not be null. Several
		// ranges equal the 0 band in getItemMark, for example 收缩压 "90,140".
		String result = "";
		if(name.equals("心脉指数")){
			result = "60,100";
		}else if(name.equals("收缩压")){
			result = "90,140";
		}else if(name.equals("舒张压")){
			result = "60,90";
		}else if(name.equals("脉率")){
			result = "60,100";
		}else if(name.equals("平均动脉压")){
			result = "9.34,14";
		}else if(name.equals("脉律指数")){
			result = "0,0.1";
		}else if(name.equals("心肌耗氧量")){
			result = "13.87,16.71";
		}else if(name.equals("心内膜供血率")){
			result = "74.03,126.01";
		}else if(name.equals("外周动脉顺应性")){
			result = "1.1,3.92";
		}else if(name.equals("总外周阻力")){
			result = "0,164.8";
		}else if(name.equals("左室顺应性")){
			result = "0.481,0.825";
		}else if(name.equals("心肌收缩力")){
			result = "0.98,1.3";
		}else if(name.equals("左室射血压")){
			result = "18.16,24.12";
		}
		return result;
	}
	
	
	
	/**
	 * Bands are tested in order and the first match wins, so every pair gets a band; where the two
	 * readings fall in different grades the higher grade applies.
	 */
	public static String getBPText(float b_ssy,float b_szy){
		String result = "";
		 // (130, 85) stops at the second test, (150, 85) at the third and (110, 95) at the fourth.
		 // (125, 95) and (110, 90) both land in the fifth, the latter because 90 fails both "< 90"
		 // and "> 90". Only NaN input misses every band and returns "".
		 if(b_ssy<=120 && b_szy<=80){
			  result = "正常血压";
		 }else if(b_ssy<140 && b_szy<90){
			 result = "正常高值血压";
		 }else if(b_ssy>=140 && b_szy<90 ){
			 result = "单纯收缩期高血压";
		 }else if(b_ssy<120 && b_szy>90 &&b_szy<100){
			 result = "单纯舒张期高血压";
		 }else if(b_ssy<160 && b_szy<100){
			 result = "1级高血压（轻度）";
		 }else if(b_ssy<180 && b_szy<110){
			 result = "2级高血压（中度）";
		 }else if(b_ssy>=180 || b_szy>=110 ){
			 result = "3级高血压（重度）";
		 }
		return result;
	}


}
