/*
 * Display-name string constants, one per measurement indicator abbreviation. As interface fields
 * they are implicitly public static final.
 */
package com.quarivio.mpcare.bean;

public interface ItemKey {
	String BP = "血压";
	String SBP = "收缩压";
	String DBP ="舒张压";
	String XINMAI_ZHISHU="心脉指数";
	String BVI="血容量指数";
	String PV="脉搏速度";
	String BVR="血液粘滞阻力";
	String CO="心输出量";
	String CI="心脏指数";
	String ESV="心缩末血量";
	String EDV="心舒末容量";
	String SV="每博血量";
	String EF="射血分数";
	String MCF="心肌收缩力";
	String TPR="总外周阻力";
	String VER="左室射血阻力";
	String VEP="左室射血压";
	String MPP="平均脉压";
	String SRC="综合循反射指数";
	String MCT="平均循环时间";
	String PRV="脉律指数";
	String LVC="左室顺应性";
	String MVO="心肌耗氧量";
	String PAC="外周动脉顺应性";
	String EVR="心内膜供血率";
	String MAP="平均动脉压";
	String ABV="动脉血容量";
	String STI="心缩时间间期";
	String PR="脉率";
}
