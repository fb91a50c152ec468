/*
 * Supplies hex color strings: two synchronized methods pick at random from fixed palettes, and
 * getColor looks a color up by index in a third fixed list.
 */
package com.quavilix.common.util;

/**
 * color util class
 * 
 */
public class ColorItemUtil {

	/**
	 * Palette drawn from by getColorItemV1.
	 */
	protected static String [] colorListV0 = {"#93DAFF","#87CEFA","#00BFFF","#00A5FF","#1EA4FF","#1E90FF"
			,"#96A5FF","#86A5FF","#6495ED","#0078FF","#0064FF","#0000FF","#4169E1","#0064CD","#5A5AFF"
			,"#7B68EE","#6A5ACD","#0000CD","#483D8B","#3DFF92","#55EE94","#66CDAA","#AAEBAA","#80E12A"
			,"#52E252","#64CD3C","#13C7A3","#46B4B4","#20B2AA","#5F9EA0","#3CB371","#2E8B57","#228B22"
			,"#497649","#006400","#008C8C","#008080","#FFB6C1","#FFAAAF","#FF9E9B","#FF7A85","#FF5675"
			,"#FF82FF","#FF7DB4","#FF69B4","#FF1493","#DB7093","#D7567F","#C71585","#CD1039","#B9062F"
			,"#FAEB78","#FFDC3C","#FFC81E","#FFB400","#FDCD8C","#FAC87D","#FFA500","#FFD700","#FF8200"
			,"#FFA98F","#FFA374","#FF9473","#FF7F50","#CD853F","#D2691E","#AE5E1A","#8B4513","#FF9696"
			,"#F08080","#F56E6E","#F06464","#FF0000","#EB0000","#CD0000","#CD5C5C","#B90000","#B22222"
			,"#A52A2A","#800000","#CD853F","#DB631F","#D2691E","#A0522D","#8B4513","#DA70D6","#BA55D3"
			,"#9932CC","#9400D3","#942894","#8c008c","#800080","#834683","#828282"};
	
	/**
	 * Palette of 40 entries drawn from by getColorItem; repeated entries such as "#98B25D" and
	 * "#6DB3AE" are twice as likely to be picked.
	 */
	protected static String [] colorList = {"#B8A963","#65BC74","#65BC9F","#65ADBC","#6591BC","#9F65BC"
		,"#ADA893","#5FA258","#7FBE79","#488641","#98B25D","#5AB3A3"
		,"#98B25D","#7A9343","#5F7333","#A096BF","#8174A8","#529175"
		,"#998A44","#AB9D59","#5A958D","#4D6B82","#698AA3","#518B83"
		,"#65A395","#8DB35E","#657E97","#6DB3AE","#72A1B7","#6DB3AE"
		,"#73C1A1","#25996C","#6D7270","#29A39A","#898D8D","#97B35A"
		,"#4D9699","#81994D","#4D9978","#407D80"};
	
	
	
	/**
	 * get color.
	 * @return
	 */
	synchronized public static String getColorItem() {
		// Math.random is in [0,1), so truncation gives 0..length-1; for example, 0.999 * 40 =
		// 39.96 gives 39, the last index.
		int pos = (int)(Math.random() * colorList.length);
		return colorList[pos];
	}

	/**
	 * get color.
	 * @return
	 */
	synchronized public static String getColorItemV1() {
		// Same uniform pick over the larger palette.
		int pos = (int)(Math.random() * colorListV0.length);
		return colorListV0[pos];
	}
	

	/**
	 * get a specific color.
	 * @param idx
	 * @return
	 */
	public static String getColor(int idx) {
		// Splits 29 colors on each call; idx must be 0..28, and anything else throws
		// ArrayIndexOutOfBoundsException rather than wrapping.
		String[] c = "#7cb5ec,#434348,#90ed7d,#f7a35c,#8085e9,#f15c80,#e4d354,#2b908f,#f45b5b,#91e8e1,#2f7ed8,#0d233a,#8bbc21,#910000,#1aadce,#492970,#f28f43,#77a1e5,#c42525,#a6c96a,#4572A7,#AA4643,#89A54E,#80699B,#3D96AE,#DB843D,#92A8CD,#A47D7C,#B5CA92".split(",");
		return c[idx];
	}
	
}
