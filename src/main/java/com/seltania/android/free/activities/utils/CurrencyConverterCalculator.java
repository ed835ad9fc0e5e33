/*
 * Parses a reference row and a rate row, both already split on commas, into floats. calculate then
 * derives a converted value, a profit figure and that profit as a percentage, so callers construct
 * first and then call calculate.
 */
package com.seltania.android.free.activities.utils;

public class CurrencyConverterCalculator {
	
	float average;
	float spread;
	float diff;
	float profit;
	float percent;
	float valueA;
	float valueB;
	
	boolean compact=false;
	
	float rateC1low;
	float rateC1high;
	float rateC2;
	float refC1low;
	float refC1high;
	float refC2;
	
	public CurrencyConverterCalculator(String[] refString,String[] rateString) {
		// reference rows with five fields carry no high value
		if(refString.length==5)
		compact = true;
		// A null rateString or a too-short row is only printed, leaving the unread fields at 0. A
		// non-numeric field throws NumberFormatException out of the constructor.
		try{
		if(!compact){
			rateC1low = Float.valueOf(rateString[2]);
			rateC1high = Float.valueOf(rateString[3]);
			rateC2 = Float.valueOf(rateString[4]);
			refC1low = Float.valueOf(refString[2]);
			refC1high = Float.valueOf(refString[3]);
			refC2 = Float.valueOf(refString[4]);
		}
		else{
			rateC1low = Float.valueOf(rateString[2]);
			rateC1high = Float.valueOf(rateString[3]);
			rateC2 = Float.valueOf(rateString[4]);
			refC1low = Float.valueOf(refString[2]);
			// In compact rows, field 3 is the second reference value and refC1high stays 0.
			refC2 = Float.valueOf(refString[3]);
		}
		}
		catch(NullPointerException npe){
			npe.printStackTrace();
		}
		catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
			
		}
	}
	
	public float[] calculate() {
		float[] result;
		if(!compact){
			// For example, rate fields 2, 4, 1 and reference fields 10 and 8 give average 3,
			// spread 2, diff 2, profit 30 - 4 = 26 and percent 26/4*100 = 650. A zero diff or
			// spread makes percent infinite or NaN.
			average = ((rateC1low + rateC1high)/2);
			spread = average-rateC2;
			diff = refC1low - refC2;
			profit = (refC1low * (average)) - (diff * spread);
			percent = (profit)/(diff*spread)*100;
			valueA = refC1low * average;
			valueB = refC1high * average;
			result = new float[4];
			result[0] = valueA;
			result[1] = valueB;
			result[2] = profit;
			result[3] = percent;

		}
		else{
			average = ((rateC1low + rateC1high)/2);
			spread = average-rateC2;
			diff = refC1low - refC2;
			profit = (refC1low * (average)) - (diff * spread);
			percent = profit/(diff*spread)*100;
			valueA = refC1low * average;
			valueB = refC1high * average;
			// Compact results drop valueB, so profit and percent shift to indexes 1 and 2.
			result = new float[3];
			result[0] = valueA;
			result[1] = profit;
			result[2] = percent;


		}

		return result;

	}
}
