import ij.ImagePlus;

/**
 * measures the area of a rosette. This is the most simple approach, as it 
 * requires only the mask of a rosette to estimate it's size
 * 
 *
 */
public class AreaMeasurer implements ImageMeasurement{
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
	 * create a new area measurer. The AreaMeasure uses only a segmentation to 
	 * estimate the area of a plant. Therefore this measurement is most robust 
	 * to different settings. The disadvantage is that is does not compensate 
	 * for slow movements, like tilting, bending or turning that might influence
	 * the measurement. Apart from that the total area is a good indicator for 
	 * fast movements that can be measured with only two frames. A disadvantage 
	 * of this type of measurement is that there is no way of comparing two 
	 * different measurements, which imposes the problem of calibrations with 
	 * known outliers. 
	 * @param settings the settings object, containing all setting and methods 
	 * that are needed to 
	 * calculate as setting symbolic and real information. 
	 */
	public AreaMeasurer(SettingContainer settings){
		this.settings=settings;
		// The minimum starts at a large sentinel so that the first measurement below it replaces
		// it. The maximum starts at 0.
		min=1000000000;
		max=0;			
	}	

	/**
	 * return the maximum estimated by this measurement type 
	 * @return the maximum estimated by this measurement type
	 */
	public double getMax() {
		return max;
	}

	/**
	 * return the minimum estimated by this measurement type 
	 * @return the minimum estimated by this measurement type
	 */
	public double getMin() {
		return min;
	}

	/**
	 * measure the area of the plant at hand. The result is transformed to real 
	 * values, using the callibration data. 
	 * @param mask the current mask of the plant of interest
	 * @param ind the index of the plant of interest
	 * @return the area of the plant of interest
	 */
	public double measure(int[][] mask, int ind) {
		double measurement=0;
		// Every row is assumed to be as long as mask[0]. An empty mask skips both loops and
		// measures 0.
		for(int cntx=0; cntx<mask.length; cntx++){
			for(int cnty=0; cnty<mask[0].length; cnty++){
				if(mask[cntx][cnty]==ind) measurement++;
			}
		}
		// The pixel count is multiplied by the area of a pixel, the resolution squared, so 500
		// pixels at resolution 2 give 2000.
		double res=measurement*settings.getResolution()*settings.getResolution();
		// The minimum and maximum cover every call made on this instance, across all plants and
		// frames.
		if(res>max) max=res;
		if(res<min) min=res;
		
		return res; 
	}

	/**
	 * The image is not used; the area depends on the mask alone.
	 */
	public double measure(int[][] mask, int ind, ImagePlus img) {
		return measure(mask, ind);
	}

}
