/*
 * Measures a plant as the sum of image pixel values over the mask pixels carrying its label. Every
 * sum measured through the image-taking overload widens a running minimum and maximum.
 */
import ij.ImagePlus;
import ij.process.ImageProcessor;

/**
 * the intensity measurer sums the intensity of all pixels that were assigned
 * to a plant. 
 *
 */
public class IntensityMeasurer implements ImageMeasurement{
	/** the minimal value that can be measured with the current method */
	private double min;
	/** the maximal value that can be measured with the current method */
	private double max;

	/**
	 * create a new intensity measurer, which sums the intensity of all pixels
	 * that were assigned to a plant. 
	 */
	public IntensityMeasurer(){
		// Starting min high and max at 0 lets the first measured sum replace both, as long as it
		// lies between them.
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
	 * without an image there is no intensity to measure
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @return 0
	 */
	public double measure(int[][] mask, int ind) {
		// Returns 0 without touching min or max.
		return 0;
	}

	/**
	 * measure the intensity that was emitted by a plant, by summing the pixel 
	 * values of the image over all pixels that were assigned to the plant.
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @param img the image to be measured
	 * @return the summed intensity of the plant of interest
	 */
	public double measure(int[][] mask, int ind, ImagePlus img) {
		ImageProcessor ip=img.getProcessor();
		double res=0;
		for(int cntx=0; cntx<mask.length; cntx++){
			for(int cnty=0; cnty<mask[0].length; cnty++){
				// The mask's first index is used as the image x, so mask and image must share one
				// grid.
				if(mask[cntx][cnty]==ind) res+=ip.getPixelValue(cntx, cnty);
			}
		}
		if(res>max) max=res;
		if(res<min) min=res;
		return res;
	}
}
