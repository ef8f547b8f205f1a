/*
 * Rounds a double to a given number of decimals, either as a string or as a Double.
 */
package ca.cyrovio.bluejay.gui.util;

public class Rounding {

	public static String toString(double v, int dec)
	{
		if (dec<=0)
		{
			int n = (int)(v+ (v>0?.5:-.5));
			return n+"";
		}
		String value="";
		if (v<0)
		{
			value+="-";
			v*=-1;
		}

		v+=Math.pow(10,-dec)* .5;

		if (v>1)
		{
			int v_sig=(int)v;
			value+=v_sig;
			v-=v_sig;
		}
		else
		{
			value+="0";
		}

		if (v>0)
		{
			// Adding 1 before scaling keeps leading zeros: a fraction of 0.07 with two decimals
			// becomes 107 and is written as ".07".
			String str=((int)((v+1)*Math.pow(10,dec)))+"";
			value+="."+str.substring(1);
		}

		return value;
	}

	public static Double toDouble(double v1, int dec)
	{
		double a=Math.pow(10,dec);

		v1 *= a;

		int v2 = (int)(v1 + 0.5);

		return new Double((double)v2/a);
	}
}
