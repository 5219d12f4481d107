/*
 * Holds one measured result from a physical exam report: a short item code in itemMark and the raw
 * reading as text in testValue. getName maps the code to a Chinese display name. getTag2 and
 * getTag both parse testValue as a float and grade it against figures chosen by the code. getTag2
 * yields "", "+" or "++", and getTag yields up or down arrows, sometimes from the same figures and
 * sometimes from fixed cut-offs. An unknown or null itemMark makes all three return an empty
 * string. Both graders still parse testValue first, so it must hold numeric text before either is
 * called.
 */
package com.quarivio.mpcare.bean;

import com.quarivio.mpcare.common.util.DebugUtil;

import java.io.Serializable;

/**
 * Every field is a string, so the reading and the date keep whatever text form their setters were
 * given.
 */
public class PhyExamItem implements Serializable{
	/**
	 * Starts as an empty string, while every other field stays null until its setter runs.
	 */
	private String define = "";
	private String id;
	private String createDate ;
	private String reportId;
	private String itemId;
	/**
	 * Raw reading as text; getTag and getTag2 pass it to Float.parseFloat, which throws on null or
	 * non-numeric text.
	 */
	private String testValue;
	/**
	 * Item code that picks both the display name and the grading rule; every match against it is
	 * exact and case-sensitive.
	 */
	private String itemMark;
	  
	
	
	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTestValue() {
		return testValue;
	}

	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

	public String getItemMark() {
		return itemMark;
	}

	public void setItemMark(String itemMark) {
		this.itemMark = itemMark;
	}

	/**
	 * Walks a fixed if-else chain and returns the Chinese label for the code; any unlisted code,
	 * including null, returns the empty string. PRV has a name here and a rule in getTag but no
	 * branch in getTag2.
	 */
	public String getName() {
		String name = "";
		
	    if ("PR".equals(itemMark)) {
	    	name = "心率";
        } else if ("LVC".equals(itemMark)) {
        	name = "左室顺应性";     
        } else if ("EDV".equals(itemMark)) {
        	name = "心舒末容量";
        } else if ("MCF".equals(itemMark)) {
        	name = "心肌收缩力";     
        } else if ("STI".equals(itemMark)) {
        	name = "心缩时间间期";
        } else if ("EF".equals(itemMark)) {
        	name = "射血分数";     
        } else if ("SV".equals(itemMark)) {
        	name = "每博血量";
        } else if ("CO".equals(itemMark)) {
        	name = "心输出量";     
        } else if ("CI".equals(itemMark)) {
        	name = "心脏指数";
        } else if ("ESV".equals(itemMark)) {
        	name = "心缩末血量";     
        } else if ("MVO".equals(itemMark)) {
        	name = "心肌耗氧量";
        } else if ("VEP".equals(itemMark)) {
        	name = "左室射血压";     
        } else if ("EVR".equals(itemMark)) {
        	name = "心内膜供血率";
        } else if ("PV".equals(itemMark)) {
        	name = "脉搏速度";     
        } else if ("PAC".equals(itemMark)) {
        	name = "外周动脉顺应性";
        } else if ("MPP".equals(itemMark)) {
        	name = "平均脉压";     
        } else if ("MAP".equals(itemMark)) {
        	name = "平均动脉压";
        } else if ("VER".equals(itemMark)) {
        	name = "左室射血阻力";     
        } else if ("TPR".equals(itemMark)) {
        	name = "总外周阻力";
        } else if ("BVR".equals(itemMark)) {
        	name = "血液粘滞阻力";     
        } else if ("ABV".equals(itemMark)) {
        	name = "动脉血容量";
        } else if ("BVI".equals(itemMark)) {
        	name = "血容量指数";     
        } else if ("MCT".equals(itemMark)) {
        	name = "平均循环时间";
        }else if("SRC".equals(itemMark)){
        	name = "综合反射系数" ;
        }else if("PRV".equals(itemMark)){
        	name = "脉搏节律" ;
        }
	    return name;
	}
	
	/**
	 * Grades the reading from a reference value and spread per code. Two-sided codes use the
	 * absolute deviation. LVC, MCF, EF, PV, PAC and SRC grade only readings below the reference,
	 * and VER, TPR and BVR only readings above it. Codes with no branch, PRV among them, return
	 * "".
	 */
	public String getTag2(){
		// 与标准值的差值除以标准差：小于1无标识，1~2的标识为+，其余为++
		// 单侧项目只计偏低或偏高一侧，另一侧无标识
		float v = Float.parseFloat(testValue);
		String tag = "";
		float a = 0;
		float temp = 0;
		// Example: a PR reading of 110 gives |110-80|/20 = 1.5, which falls in [1,2) and yields
		// "+"; 125 gives 2.25 and "++"; exactly 2 also gives "++".
		if("PR".equals(itemMark)){
        	a = Math.abs(v-80)/20;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        }else if("LVC".equals(itemMark)){
        	// temp keeps its sign, so readings at or above 0.481 skip grading. Below it a is
        	// negative and the bands are mirrored: 0.39 gives -0.091/0.043 ≈ -2.12, so "++".
        	temp = v-0.481f;
        	if(temp<0){
        		a = temp/0.043f;
	        	if (a>-1){
	        		tag = "";
	        	}else if(a<=-1&&a>-2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag ="";
        	}
        } else if ("EDV".equals(itemMark)) {
        	a = Math.abs(v-116.2f)/17.1f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("MCF".equals(itemMark)) {
        	temp = v-1.14f;
        	if(temp<0){
        		a = temp/0.16f;
	        	if (a>-1){
	        		tag = "";
	        	}else if(a<=-1&&a>-2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        } else if ("STI".equals(itemMark)) {
        	a = Math.abs(v-0.345f)/0.153f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("EF".equals(itemMark)) {
        	// Example: EF 0.55 gives -0.12/0.07 ≈ -1.71 and "+"; readings that land exactly on a
        	// band edge depend on float rounding of these constants.
        	temp = v-0.67f;
        	if(temp<0){
        		a = temp/0.07f;
	        	if (a>-1){
	        		tag = "";
	        	}else if(a<=-1&&a>-2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        } else if ("SV".equals(itemMark)) {
        	a = Math.abs(v-78.59f)/17.58f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("CO".equals(itemMark)) {
        	a = Math.abs(v-5.84f)/1.3f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("CI".equals(itemMark)) {
        	a = Math.abs(v-3.58f)/0.9f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("ESV".equals(itemMark)) {
        	a = Math.abs(v-37.58f)/4.72f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("MVO".equals(itemMark)) {
        	a = Math.abs(v-15.29f)/1.42f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("VEP".equals(itemMark)) {
        	a = Math.abs(v-21.14f)/2.98f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("EVR".equals(itemMark)) {
        	a = Math.abs(v-100.02f)/25.99f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("PV".equals(itemMark)) {
        	temp = v-6.32f;
        	if(temp<0){
        		a = temp/0.8f;
	        	if (a>-1){
	        		tag = "";
	        	}else if(a<=-1&&a>-2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        } else if ("PAC".equals(itemMark)) {
        	temp = v-1.57f;
        	if(temp<0){
        		a = temp/0.47f;
	        	if (a>-1){
	        		tag = "";
	        	}else if(a<=-1&&a>-2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        } else if ("MPP".equals(itemMark)) {
        	a = Math.abs(v-1.64f)/0.38f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("MAP".equals(itemMark)) {
        	a = Math.abs(v-11.22f)/0.88f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("VER".equals(itemMark)) {
        	// Upper side only: 24 gives 4.37/2.17 ≈ 2.01 and "++", while anything at or below
        	// 19.63 stays "".
        	temp = v-19.63f;
        	if(temp>0){
        		a = temp/2.17f;
	        	if (a<1){
	        		tag = "";
	        	}else if(a>=1&&a<2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        } else if ("TPR".equals(itemMark)) {
        	// Example: TPR 200 gives 76.8/41.6 ≈ 1.85 and "+".
        	temp = v-123.2f;
        	if(temp>0){
        		a = temp/41.6f;
	        	if (a<1){
	        		tag = "";
	        	}else if(a>=1&&a<2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        } else if ("BVR".equals(itemMark)) {
        	temp = v-14.57f;
        	if(temp>0){
        		a = temp/1.45f;
	        	if (a<1){
	        		tag = "";
	        	}else if(a>=1&&a<2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        } else if ("ABV".equals(itemMark)) {
        	a = Math.abs(v-0.494f)/0.109f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("BVI".equals(itemMark)) {
        	a = Math.abs(v-76.15f)/18.1f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        } else if ("MCT".equals(itemMark)) {
        	a = Math.abs(v-12.76f)/5.15f;
        	if (a<1){
        		tag = "";
        	}else if(a>=1&&a<2){
        		tag = "+";
        	}else{
        		tag = "++";
        	}
        }else if("SRC".equals(itemMark)){
        	// Lower side only, like LVC: readings at or above 1.12 stay "".
        	temp = v-1.12f;
        	if(temp<0){
        		a = temp/0.19f;
	        	if (a>-1){
	        		tag = "";
	        	}else if(a<=-1&&a>-2){
	        		tag = "+";
	        	}else{
	        		tag = "++";
	        	}
        	}else{
        		tag = "";
        	}
        }
		// Single exit for every branch; "" means an unknown code, a reading within one spread, or
		// a reading on the ungraded side.
		return tag; 
		
	}
	
	/**
	 * Grades the reading as one or two up or down arrows, or "" when in range or when the code is
	 * unknown. Fifteen codes reuse getTag2's reference and spread but treat exactly one spread as
	 * normal and keep exactly two spreads at a single arrow, where getTag2 gives "+" and "++". The
	 * other ten use fixed cut-offs. Each graded case returns at once; any case a branch leaves
	 * open falls through to the final "".
	 */
	public String getTag() {
		
		String u = "↑";
		String u2 = "↑↑";
		String d = "↓";
		String d2 = "↓↓";
		float a = 0;
		float temp = 0;
		float v = Float.parseFloat(testValue);
		// Runs on every call, before a branch is chosen, sending the code and parsed value to
		// DebugUtil.printInfo under the EXAMTAG tag.
		DebugUtil.printInfo("EXAMTAG","=11=("+itemMark+")===>V:"+v);
        if ("PR".equals(itemMark)) {
        	 DebugUtil.printInfo("EXAMTAG","==(PR)==>V:"+v);
        	// Cut-offs equal 80 minus or plus two and three times 20, so 40 < v < 120 falls
        	// through to ""; 130 gives one up arrow.
        	if(v<20){
        		return d2;
        	}else if(v>=20&&v<=40){
        		return d;
        	}else if(v>=120&&v<140){
        		return u;
        	}else if(v>=140){
        		return u2;
        	}       	
        } else if ("LVC".equals(itemMark)) {
       		// Lower side only: readings at or above 0.481 fall through to "".
       		temp = v-0.481f;
       		a = temp/0.043f;
    		if (temp<0){   			
    				if(a>=-2&&a<-1){
    					return  d;
    				}else if(a<-2){
    					return  d2;
    				}
    		}	
        } else if ("EDV".equals(itemMark)) {
       		// Two-sided example: EDV 150 gives 33.8/17.1 ≈ 1.98, one up arrow; 90 gives ≈ -1.53,
       		// one down arrow.
       		temp = v-116.2f;
    		a = temp/17.1f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return  d2;
    			}
    		}
        } else if ("MCF".equals(itemMark)) {
    		// Cut-offs are 1.14 plus or minus one and two times 0.16, so the spread matches
    		// getTag2. Unlike getTag2, high readings are marked too.
    		if (v<0.82f){
    			return  d2;
    		}else if (v>=0.82f&&v<0.98f){
    			return  d;
    		}else if (v>1.3f&&v<=1.46f){
    			return  u;
    		}else if (v>1.46f){
    			return  u2;
    		}
        } else if ("STI".equals(itemMark)) {
    		// Bands are 0.345 plus or minus one and two times 0.153. These literals are doubles,
    		// so v is widened before each comparison. The in-range case returns "" explicitly.
    		if (v>0.651){
    			return  u2;
    		}else if (v<=0.651&&v>0.498){
    			return  u;
    		}else if (v<=0.498&&v>=0.192){
    			return  "";
    		}else if (v<0.192&&v>=0.039){
    			return  d;
    		}else if (v<0.039){
    			return  d2;
    		} 
        } else if ("EF".equals(itemMark)) {
    		// Only low readings are marked, using fixed cut-offs instead of getTag2's figures;
    		// 0.55 and above returns "".
    		if (v<0.55f&&v>=0.50f){
    			return  d;
    		}else if (v<0.50f){
    			return  d2;
    		}  
        } else if ("SV".equals(itemMark)) {
       		temp=v-78.59f;
    		a = temp/17.58f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return   d2;
    			}
    		}
        } else if ("CO".equals(itemMark)) {
       		temp=v-5.84f;
    		a = temp/1.3f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return   d2;
    			}
    		}
        } else if ("CI".equals(itemMark)) {
       		temp=v-3.58f;
    			// No sign check here, so only the downward bands can match and any high reading
    			// falls through to "".
    			a = temp/0.9f;
       			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return  d2;
    			}
        } else if ("ESV".equals(itemMark)) {
       		temp=v-37.58f;
    		a = temp/4.72f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return   d2;
    			}
    		}
        } else if ("MVO".equals(itemMark)) {
    		// Cut-offs are 15.29 plus or minus two and three times 1.42, a wider normal band than
    		// getTag2 uses; 12 gives one down arrow.
    		if (v<=11.03f){
    			return  d2;
    		}else if (v>11.03f&&v<=12.45f){
    			return  d;
    		}else if (v>=18.13f&&v<19.55f){
    			return  u;
    		}else if (v>=19.55f){
    			return  u2;
    		}
        } else if ("VEP".equals(itemMark)) {
       		temp=v-21.14f;
    		a = temp/2.98f;
    		if(temp<0){
	    		if(a>=-2&&a<-1){
					return  d;
				}else if(a<-2){
					return  d2;
				}
    		}else if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}
        } else if ("EVR".equals(itemMark)) {
    		// Fixed cut-offs: 160 lies in [152.00, 177.99) and gives one up arrow.
    		if (v<=22.15f){
    			return  d2;
    		}else if (v>22.15f&&v<=48.14f){
    			return  d;
    		}else if (v>=152.00f&&v<177.99f){
    			return  u;
    		}else if (v>=177.99f){
    			return  u2;
    		}
        } else if ("PV".equals(itemMark)) {
       		temp=v-6.32f;
    		a = temp/0.80f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return  d2;
    			}
    		}
        } else if ("PAC".equals(itemMark)) {
    		// Only low readings are marked; anything above 0.64 returns "".
    		if (v<=0.17f){
    			return  d2;
    		}else if (v>0.17f&&v<=0.64f){
    			return  d;
    		}
        } else if ("MPP".equals(itemMark)) {
       		temp=v-1.64f;
    		a = temp/0.38f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return   d2;
    			}
    		}
        } else if ("MAP".equals(itemMark)) {
    		// Fixed cut-offs: 17 lies in [16.33, 18.66) and gives one up arrow.
    		if (v<=4.78f){
    			return  d2;
    		}else if (v>4.78f&&v<=7.01f){
    			return  d;
    		}else if (v>=16.33f&&v<18.66f){
    			return  u;
    		}else if (v>=18.66f){
    			return  u2;
    		}
            
        } else if ("VER".equals(itemMark)) {
       		// Upper side only, so a reading at or below 19.63 returns "".
       		temp=v-19.63f;
    		a = temp/2.17f;
    		if(temp>0){
	    		if(a>1&&a<=2){
					return  u;
				}else if(a>2){
					return  u2;
				}
    		}
        } else if ("TPR".equals(itemMark)) {
    		// Cut-offs are 123.2 plus two and three times 41.6; low readings are never marked.
    		if (v<248f&&v>=206.4f){
    			return  u;
    		}else if (v>=248f){
    			return  u2;
    		}
        } else if ("BVR".equals(itemMark)) {
        	temp=v-14.57f;
        	if(temp>0){
	    		a = temp/1.45f;
	    		if(a>1&&a<=2){
					return  u;
				}else if(a>2){
					return  u2;
				}
        	}
        } else if ("ABV".equals(itemMark)) {
    		temp=v-0.494f;
    		a = temp/0.109f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return  d2;
    			}
    		}
      } else if ("BVI".equals(itemMark)) {
    		temp=v-76.15f;
    		a = temp/18.1f;
    		if(temp>0){
	    		if(a>1&&a<=2){
					return  u;
				}else if(a>2){
					return  u2;
				}
    		}else if(temp<0){
	    		if(a>=-2&&a<-1){
					return  d;
				}else if(a<-2){
					return  d2;
				}
    		}
      } else if ("MCT".equals(itemMark)) {
       		temp=v-12.76f;
    		a = temp/5.15f;
    		if(temp>0){
    			if(a>1&&a<=2){
    				return  u;
    			}else if(a>2){
    				return  u2;
    			}
    		}else if(temp<0){
    			if(a>=-2&&a<-1){
    				return  d;
    			}else if(a<-2){
    				return   d2;
    			}
    		}
       }else if("SRC".equals(itemMark)){
    	   // Lower side only: 0.8 gives -0.32/0.19 ≈ -1.68 and one down arrow.
    	   temp=v-1.12f;
    	   if(temp<0){
		   		a = temp/0.19f;
		   		if(a>=-2&&a<-1){
	        		return  d;
	        	}else if(a<-2){
	        		return   d2;
	        	}
    	   }
       }else if("PRV".equals(itemMark)){
    	   // No reference figures: any reading above 0.1 gets two up arrows, never one, and
    	   // nothing is marked low.
    	   if(v>0.1f){
    		   return u2;
    	   }
       }
        // Shared exit for unknown codes, in-range readings and any band a branch leaves open, such
        // as PR between 40 and 120.
        return "";
	}
}
