import ij.ImagePlus;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * the distance measurer takes the borders of the rosette, obtained by taking the
 * mask, and estimates the maximum distance between two points from this border 
 * of a single rosette. 
 *
 */
public class DiameterMeasurer implements ImageMeasurement{
	/**
	 * the settings object, containing all setting and methods that are needed to 
	 * calculate as setting symbolic and real information. 
	 */
	private SettingContainer settings;
	/** the minimal value that can be measured with the current method */
	private double min;
	/** the maximal value that can be measured with the current method */
	private double max;
	
	/**
	 * create a new diameter measure. The distance measurer takes the borders of 
	 * the rosette, obtained by taking the mask, and estimates the maximum 
	 * distance between two points from this border of a single rosette. Thus 
	 * this measurer shares all the advantages of the Area measurer. 
	 * @param settings the settings object, containing all setting and methods 
	 * that are needed to 
	 * calculate as setting symbolic and real information. 
	 */
	public DiameterMeasurer(SettingContainer settings){
		this.settings=settings;
		// The large start value lets the first measurement become the minimum. The maximum starts
		// at 0.
		min=1000000000;
		max=0;	
	}

	/**
	 * return the maximum estimated by this measurement type 
	 * @return the maximum estimated by this measurement type
	 */
	public double getMax() { return max; }

	/**
	 * return the minimum estimated by this measurement type 
	 * @return the minimum estimated by this measurement type
	 */
	public double getMin() { return min; }

	/**
	 * measure the distance between the two most separate points in a single 
	 * rosette. The result is transformed to real 
	 * values, using the callibration data. 
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @return the control distance in a rosette 
	 */
	public double measure(int[][] mask, int ind) {
		double measurement=0;
		int nb=0; //number of neighbours in the rosette
		//he array with borders; every cell contains a point of the border of the rosette 
		LinkedList<int[]> borders=new LinkedList<int[]>(); 
		//for every point of the image but omitting the border...
		for(int cntx=1; cntx<mask.length-1; cntx++){
			for(int cnty=1; cnty<mask[0].length-1; cnty++){
				nb=0;
				//if it is in the region....
				if(mask[cntx][cnty]==ind)
				{
					//count the neighbours in the region
					nb=nb+(mask[cntx-1][cnty-1]==ind?1:0);
					nb=nb+(mask[cntx-1][cnty]==ind?1:0);
					nb=nb+(mask[cntx-1][cnty+1]==ind?1:0);
					nb=nb+(mask[cntx][cnty-1]==ind?1:0);
					nb=nb+(mask[cntx][cnty+1]==ind?1:0);
					nb=nb+(mask[cntx+1][cnty-1]==ind?1:0);
					nb=nb+(mask[cntx+1][cnty]==ind?1:0);
					nb=nb+(mask[cntx+1][cnty+1]==ind?1:0);
					//if one or more are not in the region, we mark this point as a 
					//border point
					if(nb<8){						
						int[] co={cntx,cnty};
						borders.add(co);						
					}
				}
			}
		}
		//run through all measured border points
		Iterator<int[]> it1 = borders.listIterator();
		// Every pair of border points is compared, so the cost grows with the square of the border
		// length. Squared distances are compared and the root is taken once.
		double dist=0;
		//estimate the maximum distance between any two points in the index list
		while (it1.hasNext()) {
			int[] pt1 = it1.next();
			Iterator<int[]> it2 = borders.listIterator();
			while (it2.hasNext()) {
				int[] pt2 = it2.next();
				// the score of every element is its distance to the current particle
				dist = (pt1[0] - pt2[0]) * (pt1[0] - pt2[0]) + (pt1[1] - pt2[1])
						* (pt1[1] - pt2[1]);
				if (measurement < dist) {
					measurement=dist;
				}				
			}
		}		
		//transform the measurement to a real value using the calibration data 
		double res=Math.sqrt(measurement)*settings.getResolution();
		if(res>max) max=res;
		if(res<min) min=res;
		return res; 
	}

	/**
	 * measure the distance between the two most separate points in a single 
	 * rosette. The result is transformed to real 
	 * values, using the callibration data. 
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @param img the image to be analysed
	 * @return the control distance in a rosette 
	 */
	public double measure(int[][] mask, int ind, ImagePlus img) {
		// The image is not used; the diameter depends on the mask alone.
		return measure(mask,ind);
	}

}
