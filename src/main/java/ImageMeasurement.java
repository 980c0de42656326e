import ij.ImagePlus;

/**
 * an image measurement measures a single plant, given by its index in a mask
 * of plant labels. Every measurer keeps the minimum and maximum it measured.
 *
 */
public interface ImageMeasurement {
	/**
	 * return the maximum estimated by this measurement type 
	 * @return the maximum estimated by this measurement type
	 */
	public double getMax();

	/**
	 * return the minimum estimated by this measurement type 
	 * @return the minimum estimated by this measurement type
	 */
	public double getMin();

	/**
	 * measure the plant at hand using its mask alone
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @return the measurement of the plant of interest
	 */
	public double measure(int[][] mask, int ind);

	/**
	 * measure the plant at hand using its mask and an image
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @param img the image to be analysed
	 * @return the measurement of the plant of interest
	 */
	public double measure(int[][] mask, int ind, ImagePlus img);
}
