/*
 * Two parallel arrays pair Chinese item labels with integer values by position, and getIndex finds
 * a label's position so its value can be read.
 */
package com.quarivio.mpcare.bean;

public class PrivateItems {
    public static String[] keys = {  
        "心脉指数",
        "收缩压",
        "舒张压",
        "脉率",
        "平均动脉压",
        "脉律指数",
        "左室顺应性",
        "心肌收缩力",
        "外周动脉顺应性",
        "总外周阻力",
        "心肌耗氧量",
        "左室射血压",
        "心内膜供血率"
        }; 
    public static int[] values = {27,26,26,1,17,25,2,4,15,19,11,12,13};
    /**
     * Returns the first matching index; null, empty or unmatched input gives 0, the same as a
     * match on the first key.
     */
    public static int getIndex(String item){
    		if((item==null)||(item=="")){
    	    		return 0;
    	    }else{
    	    		for(int i=0;i<keys.length;i++)
    	    	    {
    	    	        if (keys[i].equals(item))
    	    	        	return i;
    	    	    }
    	    }
    		return 0;
    }   
}
